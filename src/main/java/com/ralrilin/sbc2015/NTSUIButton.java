/*
 * Android button with two modes. As a plain button it takes a style background and a state list
 * built from up to three images: pressed, selected and disabled variants are made with color
 * filters when not given. As a picture box with NTSEdit set, touch events draw freehand strokes on
 * a mutable bitmap. setBackgroundImage with bPictureBox already true must run before any drawing,
 * because it creates the canvas and paint the touch listener draws with. Toolbar buttons share a
 * static maximum height held in FrmMain.
 */
package com.ralrilin.sbc2015;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

public class NTSUIButton extends Button {
	public String	Name = "";
	public boolean bSubmenu = false;
	public boolean bPictureBox = false;
	public boolean NTSEdit = false;
	/**
	 * Previous and current touch coordinates. Each stroke segment runs from the old point to the
	 * new one, so the old point must be reset on every DOWN.
	 */
	int		nEditxOld = 0;
	int		nEdityOld = 0;
	int		nEditx = 0;
	int		nEdity = 0;
	/**
	 * Stroke width in pixels; it is also the offset used to turn a single tap into a visible dot.
	 */
	int		nPenSize = 6;
	/**
	 * Mutable bitmap that strokes are drawn on; cPictureBox wraps it and pPictureBox styles the
	 * lines.
	 */
	public Bitmap bitmapPictureBox = null;
	Canvas 	cPictureBox = null;
	Paint 	pPictureBox = null; 
	/**
	 * Set by any stroke and cleared when a new image is loaded, so callers can tell whether the
	 * picture was edited.
	 */
	public boolean bEditImageChanged = false;
	StateListDrawable states = null;
	public NTSUIScrollView pnMainScrollView;
	public NTSUITabPage oPageClient = null;

	/**
	 * Removes the default background and padding, scales the text through FrmMain.N and
	 * dFontDivide, then chooses the background drawable by FrmMain.NSTYLE.
	 */
	public NTSUIButton(Context context) {
		super(context);
		//Annullo il background pre impostato per il button
		setBackgroundDrawable(null);
		//Annullo il padding
		setPadding(0, 0, 0, 0);
		//Imposto il font in base alle percentuali schermo
		setTextSize(FrmMain.N(getTextSize())/ FrmMain.dFontDivide);

		//
		// Setto il Background del button::
		if(FrmMain.NSTYLE == 1)
			setBackgroundResource(R.drawable.button_cube);
		else
			setBackgroundResource(R.drawable.button);

		setTextColor(FrmMain.COLOR_BUTTON_TEXT);

		// The listener always returns false, so the normal Button click and press handling still
		// runs after it.
		this.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// In plain mode, only DOWN is handled, and only when the button is enabled;
				// release is left to the default handling.
				if(bPictureBox==false){
					//Pulsante colorato
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						//Imposto PRESSED a TRUE
						NTSUIButton oCtrl = ((NTSUIButton)v);
						if(oCtrl.isEnabled())
							oCtrl.setPressed(true);
					}
					
				} else {
					//Se sono modificabile FREEHAND
					NTSUIButton oCtrl = ((NTSUIButton)v);
					if(oCtrl.NTSEdit){
						//HO IL FREEHAND..
						boolean bChanged = false;
						// DOWN starts a stroke: the scroll view is told not to steal the gesture,
						// so vertical moves draw instead of scrolling. pnMainScrollView must
						// therefore be assigned before an editable picture box is touched.
						if(event.getAction() == MotionEvent.ACTION_DOWN){
							//disabilito lo scrollview

							pnMainScrollView.requestDisallowInterceptTouchEvent(true); 

							//cancello x e y old
							nEditxOld = (int)event.getX();
							nEdityOld = (int)event.getY();
						}
						
						// A tap whose UP lands on the DOWN point draws a short diagonal: DOWN and
						// UP at (100,50) with nPenSize 6 give a line to (106,56).
						if(event.getAction() == MotionEvent.ACTION_UP && nEditxOld == (int)event.getX() && nEdityOld == (int)event.getY()){
							//Utente ha fatto solo 1 puntino: disegno un piccolo segmento
							nEditx = nEditxOld+nPenSize;
							nEdity = nEdityOld+nPenSize;
							bChanged = true;
						}
						
						//Intercetto col MOVE
						if(event.getAction() == MotionEvent.ACTION_MOVE){
							nEditx = (int)event.getX();
							nEdity = (int)event.getY();
							bChanged = true;
						}
						
						// Each change draws on the shared bitmap and sets a new BitmapDrawable, so
						// the stroke shows at once.
						if(bChanged){
							bEditImageChanged = true;
							//Disegno sul Bitmap e lo riassegno
							cPictureBox.drawLine(nEditxOld, nEdityOld, nEditx, nEdity, pPictureBox);
							oCtrl.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmapPictureBox));
						}
						
						// Updates the old point only after drawing, so the next MOVE continues the
						// line from here.
						if(event.getAction() == MotionEvent.ACTION_MOVE){
							
							nEditxOld = (int)event.getX();
							nEdityOld = (int)event.getY();
						}
					}
				}
				return false; // Diciamo al listener di propagare l'evento
			}
		});

	}
	
	/**
	 * A null image restores the default button background. Otherwise the image must be a
	 * BitmapDrawable, because it is cast without a check. bAsIs skips both resizing and framing.
	 */
	public void setBackgroundImage(Drawable myDrawable, Drawable myDrawableSelect, Drawable myDrawableDisable, boolean bAsIs){
		
		if (myDrawable==null) {

	    	setBackgroundDrawable(null);
	        setBackgroundResource(R.drawable.button);
	        
	    } else {

	    	// Trasformo l'immagine attuale di questo button in un bitmap
	    	int nWidth = 0; int nHeight = 0;
	    	// The target size comes from the layout params, so they must be set before this call;
	    	// without them the size stays 0 and no resizing or framing happens.
	    	if(getLayoutParams() != null){
	    		nWidth = getLayoutParams().width;
	    		nHeight = getLayoutParams().height;
	    		// In a panel whose Name ends with IS_PNTOOLBAR, a taller button raises the shared
	    		// toolbar size, and any other button adopts it. If a 40 px button comes first, a
	    		// later 30 px one is given 40 and the first one's width.
	    		if(getParent().getClass().getName().equals(FrmMain.PACKAGE_NAME + ".NTSUIPanel") && ((NTSUIPanel)getParent()).Name.endsWith("IS_PNTOOLBAR")){
	    			//Nella Toolbar tutti i pulsanti usano la dimensione del pulsante piu alto
	    			if(FrmMain.TOOLBAR_BUTTON_HEIGHT < nHeight){
	    				FrmMain.TOOLBAR_BUTTON_WIDTH = nWidth;
	    				FrmMain.TOOLBAR_BUTTON_HEIGHT = nHeight;
	    			} else {
	    				nWidth = FrmMain.TOOLBAR_BUTTON_WIDTH;
	    				nHeight = FrmMain.TOOLBAR_BUTTON_HEIGHT;
	    			}
	    		}
	    	}
	    	
	        Bitmap bitmap = (((BitmapDrawable) myDrawable).getBitmap());
	        if(!bitmap.isMutable()){
	        	bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
	        }
			
			//Controllo la grandezza dell'immagine
			if (!bAsIs && nWidth > 0 && nHeight > 0 && (bitmap.getWidth() > nWidth || bitmap.getHeight() > nHeight)) {
				//Scalo l'immagine mantenendo le proporzioni
				int nPercDiffAltezza = bitmap.getHeight() - nHeight; 
				int nPercDiffLarghezza = bitmap.getWidth() - nWidth;

				if (nPercDiffAltezza < 0) nPercDiffAltezza = 0;
				if (nPercDiffLarghezza < 0) nPercDiffLarghezza = 0;
				
				if(nPercDiffAltezza > 0 && nPercDiffAltezza > nPercDiffLarghezza) {
				//prima altezza
					float nCalcoloLarghezza = (float)bitmap.getWidth() * nHeight / bitmap.getHeight();
					
					bitmap = Bitmap.createScaledBitmap(bitmap, (int)nCalcoloLarghezza-1, nHeight-1, true);
				} else if	(nPercDiffLarghezza > 0 && nPercDiffLarghezza > nPercDiffAltezza) {
				//prima Larghezza
					float nCalcoloAltezza = (float)bitmap.getHeight() * nWidth / bitmap.getWidth();
					
					bitmap = Bitmap.createScaledBitmap(bitmap, nWidth-1, (int)nCalcoloAltezza-1, true);

				}
			}

			//Se l'immagine e piu piccola dell'area del pulsante
			//la circondo di un bordo..
			if (!bAsIs && nWidth > 0 && nHeight > 0 && (bitmap.getWidth() < nWidth && bitmap.getHeight() < nHeight)) {
			
				Bitmap immage = Bitmap.createBitmap(nWidth, nHeight, Bitmap.Config.ARGB_8888);  
				Canvas c = new Canvas(immage);  			
				c.drawColor(FrmMain.COLOR_BUTTON_WITH_IMAGE_BORDER);  
				c.drawBitmap(immage ,1,1,null);
				
				Paint p = new Paint();
				p.setColor(FrmMain.COLOR_BUTTON_WITH_IMAGE_BACK);
				p.setStrokeWidth(3);
				c.drawRect(1, 1, nWidth-1, nHeight-1, p);
				Rect src = new Rect(0, 0, nWidth, nHeight);
				Rect dst = new Rect(src);
				dst.offset((nWidth - bitmap.getWidth())/2, (nHeight - bitmap.getHeight())/2); // Center it.
				c.drawBitmap(bitmap, src, dst, null);  
				
				myDrawable = new BitmapDrawable(getResources(), immage);
				
			 	bitmap = immage;
			} else {
				// Outside the framed case, the state variants below are built from the drawable's
				// own bitmap.
				bitmap = (((BitmapDrawable) myDrawable).getBitmap());
			}
	    
			// Picture box mode keeps a mutable copy as the drawing surface. The background is the
			// given drawable until the first stroke replaces it with the drawing bitmap.
			if(bPictureBox){
				bitmapPictureBox = (((BitmapDrawable) myDrawable).getBitmap());
		        if(!bitmapPictureBox.isMutable()){
		        	bitmapPictureBox = bitmapPictureBox.copy(Bitmap.Config.ARGB_8888, true);
		        }
				
				cPictureBox = new Canvas(bitmapPictureBox);
				pPictureBox = new Paint();
				
				pPictureBox.setStrokeWidth(nPenSize);
				
				cPictureBox.drawBitmap(bitmapPictureBox, 0, 0, pPictureBox);
				
				setBackgroundDrawable(myDrawable);
				
				bEditImageChanged = false;
				
			} else {
			    // The pressed variant is the image passed through a LightingColorFilter that
			    // multiplies its channels by COLOR_BUTTON_DOWN.
			    Bitmap Dn = Bitmap.createBitmap( bitmap );
			    if(!Dn.isMutable()){
			    	Dn = Dn.copy(Bitmap.Config.ARGB_8888, true);
		        }
		    	Canvas cDn = new Canvas( Dn );
		    	Paint pDn = new Paint();
		    	pDn.setColorFilter(new LightingColorFilter(FrmMain.COLOR_BUTTON_DOWN, 0));
		    	cDn.drawBitmap( Dn, 0, 0, pDn );
	    		BitmapDrawable dDown = new BitmapDrawable( getResources(), Dn );
	    		BitmapDrawable dSelect = (BitmapDrawable) myDrawable;
	    		BitmapDrawable dDisab;
	    		if(myDrawableSelect != null){
	    			dSelect = (BitmapDrawable) myDrawableSelect;
	    		}
	    		// Without a disabled image, one is made the same way with COLOR_BUTTON_DISABLE as
	    		// the multiplier and 20 as the add color.
	    		if(myDrawableDisable == null){
					Bitmap Db = Bitmap.createBitmap( bitmap );
				    if(!Db.isMutable()){
				    	Db = Db.copy(Bitmap.Config.ARGB_8888, true);
			        }
			    	Canvas cDb = new Canvas( Db );
			    	Paint pDb = new Paint();
			    	pDb.setColorFilter(new LightingColorFilter(FrmMain.COLOR_BUTTON_DISABLE, 20));
			    	cDb.drawBitmap( Db, 0, 0, pDb );
		    		dDisab = new BitmapDrawable( getResources(), Db );
	    		} else {
	    			dDisab = (BitmapDrawable) myDrawableDisable;
	    		}

	    	    // StateListDrawable uses the first entry that matches, so pressed beats selected,
	    	    // which beats disabled. The empty state set must come last as the fallback.
	    	    states = new StateListDrawable();
	    	    states.addState(new int[] {android.R.attr.state_pressed}, dDown );
	    	    states.addState(new int[] {android.R.attr.state_selected}, dSelect );
	    	    states.addState(new int[] {-android.R.attr.state_enabled}, dDisab );
	    	    states.addState(new int[] { }, myDrawable ); // Nulla

				setBackgroundDrawable(states);
			
			}
	    }
		
		
	}

	
	/**
	 * true shows a small "*" in the top-left corner, sized for the zoomed control. false only
	 * clears the text and leaves the gravity, color and size as they were.
	 */
	public void setDown(boolean bDown) {
		if(bDown){
			setText("*");
			setGravity(Gravity.TOP | Gravity.LEFT);
			setTextColor(FrmMain.COLOR_BUTTON_TEXTDOWN);
			setTextSize(FrmMain.N(31.0F)/ FrmMain.dPercZoom); //Imposto il font in base al controllo ingrandito
		} else {
			setText("");
		}
	}
}
