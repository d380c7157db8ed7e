/*
 * Callback taking the grid and the index of the newly focused row.
 */
package com.ralrilin.sbc2015;

public interface OnFocusedRowChanged {
	void onRowChanged(NTSUIGrid sender, int Row);
}
