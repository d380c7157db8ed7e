/*
 * Callback taking only the grid whose row height changed.
 */
package com.ralrilin.sbc2015;

public interface OnRowHeightChanged {
	void onRowHeightChanged(NTSUIGrid sender);
}
