/*
 * Plain record pairing a numeric id and a name with a View and a form flag.
 */
package com.ralrilin.sbc2015;

import android.view.View;

public class Arcontrols {
	public long ID = -1;
	public String NAME = "";
	public View CTRL = null;
	public boolean ISFORM = false;
}
