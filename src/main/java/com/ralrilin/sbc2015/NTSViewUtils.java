/*
 * Gives out view ids, using the platform generator from API 17 on and its own atomic counter on
 * older versions.
 */
package com.ralrilin.sbc2015;

import android.os.Build;
import android.view.View;

import java.util.concurrent.atomic.AtomicInteger;

public class NTSViewUtils {

	private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

	public static int generateViewId() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			for (;;) {
				final int result = sNextGeneratedId.get();
				int newValue = result + 1;
				if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
				// compareAndSet retries when another thread took the value first, so each caller
				// gets a different id, cycling from 1 to 0x00FFFFFF.
				if (sNextGeneratedId.compareAndSet(result, newValue)) {
					return result;
				}
			}
		}else{
			return View.generateViewId();
		}
	}

}
