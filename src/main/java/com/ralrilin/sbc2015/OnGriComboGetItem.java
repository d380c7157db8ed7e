/*
 * Callback taking the grid, a row index and a text box for a combo item.
 */
package com.ralrilin.sbc2015;

public interface OnGriComboGetItem {
	void onComboGetItem(NTSUIGrid sender, int Row, NTSUITextBox value);
}
