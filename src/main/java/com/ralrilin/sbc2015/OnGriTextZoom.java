/*
 * Callback taking the grid, a row, its text box and a stop flag.
 */
package com.ralrilin.sbc2015;

public interface OnGriTextZoom {
	void onTextZoom(NTSUIGrid sender, int iRow, NTSUITextBox txtValue, boolean bolStop);
}
