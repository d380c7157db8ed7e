/*
 * Callback taking the grid and the name of the newly focused column.
 */
package com.ralrilin.sbc2015;

public interface OnFocusedColumnChanged {
	void onColumnChanged(NTSUIGrid sender, String sName);
}
