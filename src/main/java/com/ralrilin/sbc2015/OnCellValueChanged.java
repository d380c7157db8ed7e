/*
 * Callback taking the grid, column index, row Id and new cell value.
 */
package com.ralrilin.sbc2015;

public interface OnCellValueChanged {
	void onCellValueChanged(NTSUIGrid sender, int Column, String Id, String Value);
}
