/*
 * Callback taking only the grid that raised the config event.
 */
package com.ralrilin.sbc2015;

public interface OnGriConfig {
	void onConfig(NTSUIGrid sender);
}
