/*
 * Holds one tab's content and copies its Visible, Enabled and Text properties onto the parent
 * NTSUITabControl's bar button named "cmd" plus this page's Name. The setters cast getParent() to
 * NTSUITabControl, so the page must already have been added with AddPage before any of them is
 * called.
 */
package com.ralrilin.sbc2015;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.View;
import android.widget.AbsoluteLayout;

public class NTSUITabPage extends AbsoluteLayout {
	
	public String Name = "";
	
	public NTSUITabPage(Context context) {
        super(context);           
		int nBordo = FrmMain.N(1);
		int cornerRadius = FrmMain.N(2);
		
		// Same border-ring background as the tab control, painted in COLOR_TABPAGE_BORDER.
		if (nBordo != 0 || cornerRadius != 0) {
			
			float[] outerRadii = new float[8];
			outerRadii[0] = cornerRadius;
			outerRadii[1] = cornerRadius;
			outerRadii[2] = cornerRadius;
			outerRadii[3] = cornerRadius;
			outerRadii[4] = cornerRadius;
			outerRadii[5] = cornerRadius;
			outerRadii[6] = cornerRadius;
			outerRadii[7] = cornerRadius;
			RectF inset = new RectF(nBordo,nBordo,nBordo,nBordo);
			float[] innerRadii = new float[8];
			innerRadii[0] = nBordo;
			innerRadii[1] = nBordo;
			innerRadii[2] = nBordo;
			innerRadii[3] = nBordo;
			innerRadii[4] = nBordo;
			innerRadii[5] = nBordo;
			innerRadii[6] = nBordo;
			innerRadii[7] = nBordo;
			
			RoundRectShape rr = new RoundRectShape(outerRadii, inset, innerRadii);
			ShapeDrawable roundRectShape = new ShapeDrawable(rr);
				
			//set the color
			roundRectShape.getPaint().setColor(FrmMain.COLOR_TABPAGE_BORDER);
	    	setBackgroundDrawable(roundRectShape);
		}					
    }

	/**
	 * Last value passed to setVisibile; 0 means visible, and any other value hides the page's
	 * button.
	 */
	private int nVisible = 0; //Visible self.Visible
	
	public void setVisibile(int nVisibile) { //Visible
		// A repeated call with the same value does nothing.
		if (nVisible != nVisibile) {
			AbsoluteLayout BAR = ((NTSUITabControl)this.getParent()).BAR;
			if (nVisibile !=0) { //Visible = false						
				// When the page being hidden is the one shown, the first other button whose page
				// is still visible is selected. If there is no such button, the page stays shown.
				if (getVisibility() == View.VISIBLE) {
					for (int i=0;i<BAR.getChildCount();i++) {
						if (((NTSUIButton)BAR.getChildAt(i)).oPageClient.getVisible() == true) { // Visible = true
							if (((NTSUIButton)BAR.getChildAt(i)).oPageClient.Name.equals(Name) == false) {
								((NTSUITabControl)this.getParent()).setSelectedTab(((NTSUIButton)BAR.getChildAt(i)).oPageClient);
								break;
							}
						}
					}
				}
			}

			//Mostro/nascondo il pulsante della pagina
			for (int i=0;i<BAR.getChildCount();i++) {
				if (((NTSUIButton)BAR.getChildAt(i)).Name.equals( "cmd" + this.Name)) {
					((NTSUIButton)BAR.getChildAt(i)).setVisibility(nVisibile);
					break;
				}
			}
			nVisible = nVisibile;
			((NTSUITabControl)this.getParent()).DisponiComandiTabPage();		    
		}
	}
	
	public boolean getVisible() { //Visible
		// True when the last setVisibile value was 0, which equals View.VISIBLE.
		return nVisible == 0;
	}

	
	private boolean bEnabled = true; //Enabled
	
	public boolean getEnabled() { //Enabled
		return bEnabled;
	}
	
	@Override
	public void setEnabled(boolean value) { //Enabled
		// Stores the flag and enables or disables only the bar button; the page's own View enabled
		// state is not changed.
		bEnabled = value;
		AbsoluteLayout BAR = ((NTSUITabControl)this.getParent()).BAR;
		for (int i=0;i<BAR.getChildCount();i++) {
			if (((NTSUIButton)BAR.getChildAt(i)).Name.equals( "cmd" + this.Name)) {
				((NTSUIButton)BAR.getChildAt(i)).setEnabled(value); //Enabled
				break;
			}
		}
	}
	
	private String strText = "";
	
	public String getText() { //Text
		return strText;
	}
	
	public void setText(String value) { //Text
		// The text is kept here as well, because AddPage reads getText() to label the new button.
		strText = value;
		AbsoluteLayout BAR = ((NTSUITabControl)this.getParent()).BAR;
		for (int i=0;i<BAR.getChildCount();i++) {
			if (((NTSUIButton)BAR.getChildAt(i)).Name.equals( "cmd" + this.Name)) {
				((NTSUIButton)BAR.getChildAt(i)).setText(value); //Text
				break;
			}
		}
	}
	
	public void setTextSize(float dFontSize) { //Text
		AbsoluteLayout BAR = ((NTSUITabControl)this.getParent()).BAR;
		for (int i=0;i<BAR.getChildCount();i++) {
			if (((NTSUIButton)BAR.getChildAt(i)).Name.equals( "cmd" + this.Name)) {
				// The font is applied only while the button has the default width N(120).
				if (BAR.getChildAt(i).getLayoutParams().width == FrmMain.N(120)) ((NTSUIButton)BAR.getChildAt(i)).setTextSize(dFontSize); //Text
			}
		}
	}
	
}
