/*
 * Check box whose text and box image are scaled by FrmMain.N and dFontDivide, with a larger box
 * image for grid use. setReadOnly switches between disabled and enabled looks, using either the
 * background color or the text color, as chosen by the caller.
 */
package com.ralrilin.sbc2015;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.widget.CheckBox;

public class NTSUICheckBox extends CheckBox {
	public String Name = "";
	private boolean bReadOnly = false;
	/**
	 * -999 marks a color as unset; a custom color takes priority over nBackColor.
	 */
	public int 	nBackColor = -999;
	public int 	nBackColorCustom = -999;
	Boolean bGrid = false;
	
	public NTSUICheckBox(Context context) {
		super(context);
		
		setTextColor(FrmMain.COLOR_CHECKBOX_TEXT);
		//Imposto il font in base alle percentuali schermo
		setTextSize(FrmMain.N(getTextSize())/FrmMain.dFontDivide);
		
		Drawable dCheck = getResources().getDrawable( R.drawable.check_box );
		// The box image is enlarged through ScalingDrawable, because CheckBox sizes its button
		// from the drawable's intrinsic size.
		float fScale = FrmMain.N(1.0F)/FrmMain.dFontDivide;
		ScalingDrawable sDraw = new ScalingDrawable(dCheck, fScale, fScale );
		setButtonDrawable(sDraw);
	}
	
	public void setGrid(){
		bGrid = true;
		Drawable dCheck = getResources().getDrawable( R.drawable.check_box_grid );
		float fScale = FrmMain.N(1.4F)/FrmMain.dFontDivide;
		ScalingDrawable sDraw = new ScalingDrawable(dCheck, fScale, fScale );
		setButtonDrawable(sDraw);
	}
	
	public boolean getReadOnly(){
		return bReadOnly;
	}
	
	/**
	 * Read-only disables the control and then colors either the background, using the custom color
	 * or the grid disabled color, or the text. Editable restores the custom color, then
	 * nBackColor, then no background; or it restores the normal text color.
	 */
	public void setReadOnly(boolean _bReadOnly, boolean _bUseBackground){
		setEnabled(!_bReadOnly);
		if(_bReadOnly){
			//Non scrivibile
			if(_bUseBackground){
				if(nBackColorCustom != -999) setBackgroundColor(nBackColorCustom);
				else setBackgroundColor( FrmMain.COLOR_GRID_ENABLE_BACKDISABLED );
			} else setTextColor( FrmMain.COLOR_GRID_DISABLE_BACK );
		} else {
			// setEnabled(true) has just run in this branch, so this check holds unless isEnabled
			// is overridden.
			if(isEnabled()){
				if(_bUseBackground){
					if(nBackColorCustom != -999) setBackgroundColor(nBackColorCustom);
					else if(nBackColor != -999) setBackgroundColor(nBackColor);
					else setBackgroundDrawable(null);
				} else {
					setTextColor(FrmMain.COLOR_CHECKBOX_TEXT);
				}
			}
		}
		bReadOnly = _bReadOnly;
	}
	
    /**
     * Single-layer drawable that reports scaled intrinsic sizes, so the box is laid out bigger
     * while the image stretches to fit. The sizes are truncated: 32 px times 1.5 gives 48.
     */
    public class ScalingDrawable extends LayerDrawable {
        float scaleX, scaleY;

        ScalingDrawable( Drawable d, float fx, float fy) {
            super(new Drawable[] { d } );
            setScale(fx, fy);
        }

        /**
         * defaults to scale x and y by same amount.
         */
        ScalingDrawable( Drawable d, float f ) {
            this(d, f, f);
        }
        void setScale(float fx, float fy) {
            scaleX = fx;
            scaleY = fy;
        }
        void setScale(float f) {
            setScale(f, f);
        }
        @Override
        public int getIntrinsicWidth() {
            return (int) (super.getIntrinsicWidth() * scaleX);
        }
        @Override
        public int getIntrinsicHeight() {
            return (int)(super.getIntrinsicHeight() * scaleY);
        }

    }
	
}
