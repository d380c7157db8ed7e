/*
 * Builds a tab strip: a bar of NTSUIButton children along the top and NTSUITabPage children
 * stacked below it. AddPage places each page under the bar, creates its button named "cmd" plus
 * the page Name, and wires that button's touch handler. The touch handler and setSelectedTab both
 * use that name pair to show the chosen page, hide the others and set the buttons' selected state.
 * DisponiComandiTabPage lays the visible buttons out left to right and narrows them when they
 * overflow the control width.
 */
package com.ralrilin.sbc2015;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;

import java.io.IOException;
import java.io.InputStream;

public class NTSUITabControl extends AbsoluteLayout {
	public String Name = "";
	
	/**
	 * Set to true only while the page show/hide steps in AddPage, setSelectedTab and the button
	 * touch handler run, and reset to false right after them.
	 */
	public boolean bInCambioTab = false;
	public String strPageFocusedStartup = "";
	/**
	 * Must be set before any tab button is tapped, because the touch handler calls
	 * setNoldYFromGrid on it without a null check.
	 */
	public NTSUIScrollView pnMainScrollView = null;
	public AbsoluteLayout BAR = null;
	/**
	 * Current bar height; setTextSize recomputes it and AddPage reads it for each page's vertical
	 * offset.
	 */
	public int nBarHeight = FrmMain.N(40);
	/**
	 * Button width; DisponiComandiTabPage may lower it, and the field keeps the lower value for
	 * every later layout.
	 */
	public int nButtonWidth = FrmMain.N(120);
	/**
	 * Bar height, before FrmMain.N, that matches a text size of 19 in setTextSize.
	 */
	int nBarHeightBase = 40;
	float dTextSize = 14;
	
    public NTSUITabControl(Context context) {
        super(context);           
        
		int nBordo = FrmMain.N(1);
		int cornerRadius = FrmMain.N(2);
		
		// The outer rounded rectangle minus an inner one inset by nBordo on every side paints only
		// a border ring in COLOR_TABCONTROL_BORDER.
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
			roundRectShape.getPaint().setColor(FrmMain.COLOR_TABCONTROL_BORDER);
			setBackgroundDrawable(roundRectShape);
		}
		// With style 1 this plain colour fill replaces the border drawable set above.
		if(FrmMain.NSTYLE == 1) setBackgroundColor(FrmMain.COLOR_TABCONTROL_BACK);
    	BAR = new AbsoluteLayout(getContext());
        // BAR is added before any page, so it already has layout params when AddPage sizes it for
        // the first page.
        addView(BAR);
        BAR.bringToFront();
        if(FrmMain.NSTYLE == 1) BAR.setBackgroundColor(FrmMain.COLOR_TABCONTROL_BARBACK);
    }
	////
	/// Events
	/// 
	 private OnSelectedIndexChanged _OnSelectedIndexChanged;

	 /**
	  * Registers a callback to be invoked when
	  * OnSelectedIndexChanged is raised
	  */
	 public void setOnSelectedIndexChanged(OnSelectedIndexChanged l){
	  this._OnSelectedIndexChanged = l;
	 }

	 /**
	  * Calls the OnSelectedIndexChanged event,
	  * if it is registered
	  */
	 protected void raiseOnSelectedIndexChanged(View v){
	  if (_OnSelectedIndexChanged != null) {
	   // The view argument is not passed on; listeners receive this control and can call
	   // getSelectedTab.
	   this._OnSelectedIndexChanged.onIndexChanged(this);
	  }
	 }
	 
	////
	/// Property
	///
	private boolean bEnabled = true; 
	
	public boolean getEnabled()
	{
		return bEnabled;
	}

	@Override
	public void setEnabled(boolean value)
	{
		// Only stores the flag; the View's own enabled state and the bar buttons are left
		// unchanged.
		bEnabled = value;
	}
		
	public void setTextSize(float dTextSize) {
		this.dTextSize = dTextSize;
		float fSize = dTextSize;
		if (dTextSize < 15) fSize = 15; //se il font è minore di 15 non accetto font più piccoli
		// Scales the base height by fSize/19. For example, a text size of 14 is raised to 15,
		// giving 40/19*15 = 31.57, which is cast to 31 before FrmMain.N. Pages and buttons added
		// earlier keep their old offset and height, so this must be called before AddPage to
		// affect them.
		nBarHeight = FrmMain.N((int) ((nBarHeightBase/19f)*fSize));
		((LayoutParams)BAR.getLayoutParams()).height = nBarHeight;
	}
	
	public void AddPage(NTSUITabPage oPageClient) {
		final NTSUITabControl thisTab = this;
		// The first page added sizes BAR to the full width and the current nBarHeight at the top
		// edge.
		if (BAR.getChildCount() == 0) {
			LayoutParams lpBar = (LayoutParams) BAR.getLayoutParams();
			lpBar.width = LayoutParams.FILL_PARENT;
			lpBar.height = nBarHeight;
			lpBar.x = 0;
			lpBar.y = 0;
			BAR.setLayoutParams(lpBar);
		}
		addView(oPageClient);
		LayoutParams lp = (LayoutParams) oPageClient.getLayoutParams();
		lp.width = LayoutParams.FILL_PARENT;
		lp.height = LayoutParams.FILL_PARENT;
		lp.x = 0;
		// Pages fill the control below the bar, offset by nBarHeight.
		lp.y = nBarHeight;
		oPageClient.setLayoutParams(lp);
		
		final NTSUIButton cmdBarButton = new NTSUIButton(getContext());
		cmdBarButton.oPageClient = oPageClient;
		
		try {
			// The try-with-resources closes both asset streams. If either asset cannot be opened,
			// the IOException is swallowed and the button keeps its default background.
			if(FrmMain.NSTYLE == 1) try (InputStream oImg = getContext().getAssets().open("button_tabpage_cube.png"); InputStream oSel = getContext().getAssets().open("button_tabpage_sel_cube.png")) {
				cmdBarButton.setBackgroundImage(Drawable.createFromStream(oImg, null), Drawable.createFromStream(oSel, null), null, true);
			}
			else try (InputStream oImg = getContext().getAssets().open("button_tabpage.png"); InputStream oSel = getContext().getAssets().open("button_tabpage_sel.png")) {
				cmdBarButton.setBackgroundImage(Drawable.createFromStream(oImg, null), Drawable.createFromStream(oSel, null), null, true);
			}
		} catch (IOException e) {
		}
		///
		cmdBarButton.setFocusableInTouchMode(true);
		cmdBarButton.setFocusable(true);
		cmdBarButton.setTextSize(dTextSize);
		// This name links the page to its button in every lookup, so page Names need to be unique.
		cmdBarButton.Name = "cmd" + oPageClient.Name;
		
		/////
		BAR.addView(cmdBarButton);
		LayoutParams lpButton = (LayoutParams) cmdBarButton.getLayoutParams();
		lpButton.width = nButtonWidth;
		lpButton.height = BAR.getLayoutParams().height;
		// Provisional position after the earlier buttons; DisponiComandiTabPage recomputes x and
		// width right after.
		lpButton.x = (BAR.getChildCount()-1) * nButtonWidth;
		lpButton.y = 0;
		cmdBarButton.setLayoutParams(lpButton);
		
		cmdBarButton.setText(oPageClient.getText());
		DisponiComandiTabPage();
		cmdBarButton.setOnTouchListener(
		    new View.OnTouchListener() {
		        public boolean onTouch(View view, MotionEvent event) {
		        	NTSUIButton cmdBarButton = (NTSUIButton)view;
		        	
		            // A button that is already selected ignores all touches.
		            if (cmdBarButton.isSelected()) return false;
		            
		            if (event.getAction()==MotionEvent.ACTION_DOWN) {
		            	cmdBarButton.setPressed(true);
		                return false;
		            	
		            }
		            else if (event.getAction()==MotionEvent.ACTION_UP) {
		                 // Releasing on the button of the page already shown changes nothing.
		                 if (cmdBarButton.oPageClient.getVisibility()==View.VISIBLE) {
		                	 return false;
		                 }
		                 
		 	    	    thisTab.pnMainScrollView.setNoldYFromGrid();
		            	   // Every button is deselected first, so only the touched one ends up
		            	   // selected.
		            	   for (int i=0;i<BAR.getChildCount();i++) {
		            			BAR.getChildAt(i).setSelected(false);
		            	   }
		            	   cmdBarButton.setSelected(true);
		     	    	   bInCambioTab = true;
			    	       int iIndicePanelCorrentementeAttivo = -1;
			    	       for (int i=0;i<thisTab.getChildCount();i++) {
			            			// Matching by class name skips BAR and any other child view; a
			            			// subclass of NTSUITabPage would not match either.
			            			if (thisTab.getChildAt(i).getClass().getName().equals(FrmMain.PACKAGE_NAME + ".NTSUITabPage")) {
			            				NTSUITabPage oP = (NTSUITabPage)thisTab.getChildAt(i);
			            				if (("cmd" + oP.Name).equals(cmdBarButton.Name)) {
			            					thisTab.getChildAt(i).setVisibility(View.VISIBLE);
			            					thisTab.getChildAt(i).requestFocus();
			            					iIndicePanelCorrentementeAttivo = i;
			            				} else {
			            					thisTab.getChildAt(i).setVisibility(View.INVISIBLE);
			            				}
			            			}
			    	       }
		     		       bInCambioTab = false;
		     		       
		     		       // Listeners are notified even when no page matched; in that case null
		     		       // is passed.
		     		       if (iIndicePanelCorrentementeAttivo != -1) {
		    	    		   raiseOnSelectedIndexChanged(thisTab.getChildAt(iIndicePanelCorrentementeAttivo));
		    	    	   } else {
		    	    		   raiseOnSelectedIndexChanged(null);
		    	    	   }
		     		       
		                // Returning false leaves the event to the button's own handling.
		                return false;
		            }
		            return false;
		        }
		    } 
		);   
		
		// Every new page starts hidden, and only the first page added is selected and shown, so
		// later pages do not replace the current tab.
		bInCambioTab = true;
		oPageClient.setVisibility(View.INVISIBLE);
		if (BAR.getChildCount() == 1) { //Se il bottone che sto aggiungendo è il primo allora lo abilito...
			setSelectedTab(oPageClient);
			oPageClient.setVisibility(View.VISIBLE);
		}
		bInCambioTab = false;
		

	}
 
	/**
	 * Returns the first visible page in child order, or null when none is visible.
	 */
	public NTSUITabPage getSelectedTab() {
		for (int i=0;i<getChildCount();i++) {
			if (getChildAt(i).getClass().getName().equals(FrmMain.PACKAGE_NAME + ".NTSUITabPage")) {
				if (getChildAt(i).getVisibility()==View.VISIBLE) return (NTSUITabPage)getChildAt(i); 
			}
		}
		return null;
    }
	
	public void setSelectedTab(NTSUITabPage tabPage) {
		bInCambioTab = true;
		for (int i=0;i<getChildCount();i++) {
			if (getChildAt(i).getClass().getName().equals(FrmMain.PACKAGE_NAME + ".NTSUITabPage")) {
				NTSUITabPage oPage = (NTSUITabPage)getChildAt(i);
				// Pages and buttons are matched by Name, so two pages with the same Name would
				// both be shown.
				if (oPage.Name.equals(tabPage.Name)) {
					oPage.setVisibility(View.VISIBLE);
				} else {
					oPage.setVisibility(View.INVISIBLE);
				}
			}
		}		
		
		for (int i=0;i<BAR.getChildCount();i++) {
			NTSUIButton oB = (NTSUIButton)BAR.getChildAt(i);
			if (oB.Name.equals("cmd" + tabPage.Name)) oB.setSelected(true);
			else oB.setSelected(false);
		}
		bInCambioTab = false;
	}
	
	public void DisponiComandiTabPage() {
		// The count includes hidden buttons. For example, with nButtonWidth 120 and five buttons
		// nTotWidth is 600; a layout width of 400 gives 400/5 = 80, which is then raised to the
		// minimum of 100.
		int nTotWidth = nButtonWidth * BAR.getChildCount();
		
		if (nTotWidth > this.getLayoutParams().width){
			nButtonWidth = this.getLayoutParams().width / (BAR.getChildCount());
			if (nButtonWidth < 100) nButtonWidth = 100;
		}
		
		int nTemLeft=0;
		for (int i=0;i<BAR.getChildCount();i++) {
			// Hidden buttons are skipped without advancing nTemLeft, so the visible ones pack to
			// the left with no gaps.
			if (BAR.getChildAt(i).getVisibility() == View.VISIBLE) {
				LayoutParams lpButton = (LayoutParams) BAR.getChildAt(i).getLayoutParams();
				lpButton.x = nTemLeft;
				lpButton.width = nButtonWidth;
				nTemLeft += nButtonWidth;
				BAR.getChildAt(i).setLayoutParams(lpButton);
				// Buttons still at the default width get the control's text size; narrowed buttons
				// get a fixed smaller size.
				if (nButtonWidth == FrmMain.N(120))  {
					((NTSUIButton)BAR.getChildAt(i)).setTextSize(dTextSize);										
				} else {
					((NTSUIButton)BAR.getChildAt(i)).setTextSize(FrmMain.N(10f) / FrmMain.dFontDivide);
				}
			}
		}
	}
}
