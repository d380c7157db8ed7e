/*
 * Callback taking the grid and the column label whose width changed.
 */
package com.ralrilin.sbc2015;

public interface OnColWidthChanged {
	void onWidthChanged(NTSUIGrid sender, NTSUILabel cbColonna);
}
