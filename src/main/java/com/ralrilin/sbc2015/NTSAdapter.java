/*
 * Array adapter that shows each string as a TextView. The text is sized in pixels as the stored
 * size times the shared FrmMain.dFontDivide factor, and drop-down rows also get a fixed padding of
 * about 10 dp on every side.
 */
package com.ralrilin.sbc2015;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class NTSAdapter extends ArrayAdapter<String> {
	float dTextSize = 18;
	int px = 0;

	public NTSAdapter(Context context, int textViewResourceId,
			List<String> objects) {
		super(context, textViewResourceId, objects);
		
		TextView tv = new TextView(context);
		// A fresh TextView's getTextSize is in pixels, which matches the COMPLEX_UNIT_PX unit used
		// when the rows are drawn.
		dTextSize = tv.getTextSize();
		// Converts 10 dp to pixels with rounding: at density 2.0 this is (int)(20 + 0.5) = 20 px.
		px = (int) (10 * getContext().getResources().getDisplayMetrics().density + 0.5f);
	}

	public void setTextSize(float d){
		dTextSize = d;
	}

	public float getTextSize(){
		return dTextSize;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv = (TextView) super.getView(position, convertView, parent);
		tv.setText(super.getItem(position));

		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, dTextSize * FrmMain.dFontDivide);
		
		return tv; 
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// Takes its row from super.getView, the closed-spinner layout, rather than the drop-down
		// layout, and then widens it with padding.
		TextView tv = (TextView) super.getView(position, convertView, parent);
		tv.setText(super.getItem(position));

  		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, dTextSize * FrmMain.dFontDivide);
  		
  		tv.setPadding(px, px, px, px);
  		
   		return tv; 
	}
}
