/*
 * Callback that NTSUITreeView fires on a node click and after an expand, passing the tree as
 * sender.
 */
package com.ralrilin.sbc2015;

import android.view.View;

public interface OnSelectedIndexChanged {
	void onIndexChanged(View sender);
}
