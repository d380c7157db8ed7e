/*
 * Single-line text field that styles itself with FrmMain colours and reports touch and Enter key
 * events to the FrmMain held in frmMain. The constructor saves the original key listener so that
 * setReadOnly can clear it and later restore it, and the key listener swallows every key while the
 * field is read-only. setType switches between text, number, date and memo behaviour. The
 * background and length helpers return values recorded or read by this class. frmMain must be set
 * before Enter is released in the field, because onKeyUp calls it without a null check.
 */
package com.ralrilin.sbc2015;

import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.InputFilter;
import android.text.method.KeyListener;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import java.lang.reflect.Field;

public class NTSUITextBox extends EditText{
	
	public String Name = "";
	public int nOrgMaxLength;
	
	private String strTipo = "S";
	
	public String TipoDatetime = "D";
	
	public FrmMain frmMain;
	public NTSUIButton oCmdZoom = null;	
	
	public NTSUIScrollView pnMainScrollView;
	public String strTextEnter = "";
	/**
	 * -999 means unset; setReadOnly then falls back to the next colour choice.
	 */
	public int nBackColorGridRow = -999;
	public int nBackColorGridRowCustom = -999;
	/**
	 * Original key listener captured in the constructor; setReadOnly puts it back after clearing
	 * it.
	 */
	private KeyListener keyList = null;
	public NTSUIGrid oGrid = null;

	/**
	 * Last colour given to setBackgroundColor; setBackgroundDrawable calls do not update it.
	 */
	private int nRealBackColor = 0;
	
	private boolean bImgDx = false;

	public boolean DisableTextWatcher = false;
	public int NTSSmartArt = -1;
		public boolean NTSSmartArt_New = true;
		public boolean NTSSmartArt_Open = true;
		public boolean NTSSmartArt_Zoom = true;
		public boolean NTSSmartArt_Recent = true;
		public boolean NTSSmartArt_Menu = true;
	
	private boolean bReadOnly = false;
	
    public NTSUITextBox(Context context) {    	
        super(context);
        setTextSize(FrmMain.N(getTextSize())/FrmMain.dFontDivide);
    	setSingleLine(true);
    	setLines(1);
    	setMaxLines(1);
    	setHorizontallyScrolling(true);
    	
    	setTextColor(FrmMain.COLOR_TEXTBOX_TEXT);
    	int nPadding = FrmMain.N(4);
    	setPadding(nPadding, 0, nPadding, 0);
    	float[] outerRadii = new float[8];
		outerRadii[0] = 0;
		outerRadii[1] = 0;
		outerRadii[2] = 0;
		outerRadii[3] = 0;
		outerRadii[4] = 0;
		outerRadii[5] = 0;
		outerRadii[6] = 0;
		outerRadii[7] = 0;
		RectF inset = new RectF(0,0,0,0);
		float[] innerRadii = new float[8];
		innerRadii[0] = 0;
		innerRadii[1] = 0;
		innerRadii[2] = 0;
		innerRadii[3] = 0;
		innerRadii[4] = 0;
		innerRadii[5] = 0;
		innerRadii[6] = 0;
		innerRadii[7] = 0;
		
		// Zero radii and zero inset give a plain filled rectangle in COLOR_TEXTBOX_BACK.
		RoundRectShape rr = new RoundRectShape(outerRadii, inset, innerRadii);
		ShapeDrawable roundRectShape = new ShapeDrawable(rr);
			
		//set the color
		roundRectShape.getPaint().setColor(FrmMain.COLOR_TEXTBOX_BACK);
		setBackgroundDrawable(roundRectShape);
    	setGravity(Gravity.LEFT | Gravity.TOP);
		setSelectAllOnFocus(true);
		setFocusable(true);
		setFocusableInTouchMode(true);
		keyList = getKeyListener();
		// This replaces the LEFT|TOP gravity set above, so the text ends up vertically centred.
		setGravity(Gravity.CENTER_VERTICAL);
		
		setOnKeyListener(mOnKeyListener);		
		edNTSTextWatcher = new NTSTextWatcher();
		edNTSTextWatcher.edText = this;
		addTextChangedListener(edNTSTextWatcher);
		
		setOnTouchListener(
			new View.OnTouchListener() {
				static final int MAX_DURATION = 200;
				long startTime = 0;
				
			    public boolean onTouch(View view,  MotionEvent motionEvent) {
			    	// If FrmMain's global handler rejects the event, it is left unhandled here.
			    	if (frmMain != null) { if (frmMain.GlobalMotionEvent(view, motionEvent) == false) return false; }

			    	if(motionEvent.getAction()== MotionEvent.ACTION_DOWN) {
						// While the finger is down, the enclosing scroll view may not take over
						// the gesture, so drags stay inside the field; ACTION_UP lifts that block.
						if (pnMainScrollView != null) pnMainScrollView.requestDisallowInterceptTouchEvent(true);
					}
								    	
		            if(motionEvent.getAction()==MotionEvent.ACTION_UP) {
		            	if (pnMainScrollView != null) pnMainScrollView.requestDisallowInterceptTouchEvent(false);
						
		            	if (frmMain != null) {
		            		if (frmMain.IsUseKeyboard() == 0) {		            			
		            			frmMain.VisHideTxtContextMenu(true, (NTSUITextBox)view);
		            		}
		            	}
		            	
			            // Tocco rapido: riattivo la selezione e mostro la tastiera
			            if (frmMain != null && (System.currentTimeMillis()-startTime)<=MAX_DURATION) {
			            	if (frmMain.IsUseKeyboard() == -1) frmMain.NascondiTastiera();
				            NTSUITextBox oTB = (NTSUITextBox)view;
				            // Turning selectability off and on again resets the selection state
				            // before the keyboard opens.
				            oTB.setTextIsSelectable(false);
				            oTB.setTextIsSelectable(true);
				            frmMain.VisualizzaTastiera(view);	
			            }		            						
						startTime =  System.currentTimeMillis();
		            } 
		            // Always returns false, so EditText still handles every touch.
		            return false;
			    }
			}
		);
    }
    
    public void setReadOnly(boolean bReadOnly, boolean bGrid) {
    	if (bReadOnly == true) {
    		// Fields named "*ID*" keep their colours, but their key listener is still cleared.
    		if (Name.equals("*ID*") == false) {
    			if (bGrid == true) {
    				if (nBackColorGridRowCustom != -999) {
        				setBackgroundColor(nBackColorGridRowCustom);
    				} else {
        				setBackgroundColor(FrmMain.COLOR_GRID_ENABLE_BACKDISABLED);
    				}
    			} else {
    				setTextColor(FrmMain.COLOR_GRID_DISABLE_BACK);
    			}
			}
			setKeyListener(null);
    	} else if (isEnabled()) {
    		if (bGrid == true) {
    			if (nBackColorGridRowCustom != -999) {
    				setBackgroundColor(nBackColorGridRowCustom);
    			}  else if (nBackColorGridRow != -999) {
    				setBackgroundColor(nBackColorGridRow);
    			} else {
    				// With no row colour at all, the grid cell gets no background.
    				setBackgroundDrawable(null);
    			}
    		} else {
    			setTextColor(FrmMain.COLOR_TEXTBOX_TEXT);
    		}
    		setKeyListener(keyList);
    	}  		
		this.bReadOnly = bReadOnly;
    }
    
    public boolean getReadOnly() { //ReadOnly
    	return bReadOnly;
    }
    
    @Override
    public boolean onCheckIsTextEditor() {
    	// Requires the context to be a FrmMain. Returning false when IsUseKeyboard() is 0 keeps
    	// the soft keyboard from attaching.
    	if (((FrmMain)getContext()).IsUseKeyboard() == 0) {
    		return false;
    	} else {
            return super.onCheckIsTextEditor();
    	}
    }
        
    ///////////
    //On Key
    ///////////
    View.OnKeyListener mOnKeyListener = new View.OnKeyListener() {
        
        public boolean onKey(View v, int keyCode, KeyEvent event) {
        	NTSUITextBox oT = (NTSUITextBox)v;       	
        	// Consuming every key while read-only blocks typing, even if a key listener is still
        	// attached.
        	if (oT.bReadOnly) return true;
        	return false;
        }
    };
    
	///////////
	//Text Watch
	///////////
	NTSTextWatcher edNTSTextWatcher = null;
    void RemoveTextListner() {
    	// Clears the watcher's reference to this box and unregisters it; edNTSTextWatcher itself
    	// is kept.
    	edNTSTextWatcher.edText = null;
    	removeTextChangedListener(edNTSTextWatcher);
    }

    //=======================================
	//ENTER attraverso andriod
	//=======================================
    
    public boolean bInReadBarcode = false;	

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// bInReadBarcode is true only between the key down and key up of key code 10036.
    	if (keyCode == 10036) bInReadBarcode = true;    	    
    	return super.onKeyDown(keyCode, event);
    }
   
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == 10036) bInReadBarcode = false;
		
		boolean ret = false;
		
		// Enter is sent to FrmMain as "VBENTER" and consumed, so EditText never sees the release.
		if (keyCode==KeyEvent.KEYCODE_ENTER) {
			frmMain.SendKey(this,"VBENTER");
			ret = true;
		} else {
			ret = super.onKeyUp(keyCode, event);
		}

		return ret;
	}
    
	//=======================================
	//Alla Focus
	//=======================================
	public void CtrlEnter() {
		// Grid cells and disabled boxes keep their colour on focus.
		if (oGrid == null && isEnabled() == true) setBackgroundColor(FrmMain.COLOR_CAMPO_FOCUS);
	}
	
	public void CtrlLeave() {		
		if (oGrid == null && isEnabled() == true) setBackgroundColor(FrmMain.COLOR_TEXTBOX_BACK);
	}
	
    @Override
    public void setBackgroundColor(int color) {
    	nRealBackColor = color;
    	super.setBackgroundColor(color);
    }

    public int getBackgroundColor() {
    	return nRealBackColor;
    }
    
    public void SetForeColor(String strForeColor) {
    	String[] arrParams = strForeColor.split(":");
    	// Parts are in R:G:B:A order, so "255:0:0:128" becomes argb(128, 255, 0, 0). Fewer than
    	// four parts or a non-numeric part throws.
    	setTextColor(Color.argb(Integer.parseInt(arrParams[3]), Integer.parseInt(arrParams[0]), Integer.parseInt(arrParams[1]), Integer.parseInt(arrParams[2])));    	    	 
    }
        
	public void setType(String value) {
		// Earlier settings are not undone when the type changes again; a number box set back to
		// "S" keeps its right gravity.
		if (value.equals("TEXTBOXNUM")) {
			strTipo = "N";	
			setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);		
		}  else if (value.equals("TEXTBOXDATA")) {
			strTipo = "D";
			TipoDatetime = "D";
		} else if (value.equals("MEMOBOX")) {
			strTipo = "M";
			setSingleLine(false);   // il memo mostra le sue righe
			setSelectAllOnFocus(false);
		} else {
			strTipo = "S"; 
		} 	
	}
	
	public String getType() {
    	return strTipo;
	}
	
	public void setImgDx(Drawable drawable){
		bImgDx = false;
		if (drawable != null) bImgDx = true;
		setCompoundDrawablesWithIntrinsicBounds(null,null,drawable,null);
		int nPadV = FrmMain.N(2);
		int nPadLR = FrmMain.N(4);
		
		if (drawable == null) {
			// Without an image the right padding matches the left; with one it is 0, so the
			// drawable sits at the edge.
			setPadding(nPadLR,nPadV,nPadLR,0);
		} else {
			setPadding(nPadLR,nPadV,0,0);
		}
	}
	
	public boolean isImgDx(){
		return bImgDx;
	}
	
	public void setMaxLength(int max) {
		// The limit is applied only when oCmdZoom is set, and it replaces any other input filters.
		if (oCmdZoom != null) {
			setFilters(new InputFilter[]{new InputFilter.LengthFilter(max)});
		}
	}

	public int getMaxLength() {
		InputFilter[] arr = getFilters();
		int nMaxLenght = -1;
		
		// Reads the mMax field of each LengthFilter by reflection. The last filter read wins, and
		// -1 means no LengthFilter was found or its field could not be read.
		for (InputFilter f : arr) {
			if (f instanceof InputFilter.LengthFilter) {
				try {
					Field fieldMaxLength = f.getClass().getDeclaredField("mMax");
					fieldMaxLength.setAccessible(true);
					
					if (fieldMaxLength.isAccessible()) nMaxLenght = fieldMaxLength.getInt(f);
					
				} catch (IllegalAccessException e) {
					// Reflection failures are only logged; nMaxLenght keeps its previous value.
					Log.w(f.getClass().getName(),e);
				} catch (IllegalArgumentException e) {
					Log.w(f.getClass().getName(),e);
				} catch (NoSuchFieldException e) {
					Log.w(f.getClass().getName(),e);
				}
			}
		}
		
		return nMaxLenght;		
	}
}
