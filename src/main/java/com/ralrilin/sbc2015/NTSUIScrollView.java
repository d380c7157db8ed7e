package com.ralrilin.sbc2015;

import android.content.Context;
import android.content.res.Configuration;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * Pannello di scroll principale: keeps its vertical position fixed unless a touch, a fling or a
 * forced scroll moves it.
 */
public class NTSUIScrollView extends ScrollView {

    public float       nOldY          = 0;
    public boolean     bTouchdown     = false;
    public boolean     mIsFling       = false;
    private boolean    bForceScroll   = false; // Variabile usata quando forzo lo scroll via codice con NTSForzaScrollTo 
    private boolean    bFling         = false; // fling in corso: i suoi frame arrivano da computeScroll
    private boolean    bFlingMosso    = false; // il fling ha gia' spostato la vista
    public FrmMain          frmMain;

    public NTSUIScrollView(Context context) {
        super(context);
        this.setBackgroundDrawable(null);
        OnTouchListener oOnEvent = new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent motionEvent) {

                int action = motionEvent.getAction();
                if (frmMain != null) {
                    // Events refused by the global handler are passed on untouched.
                    if (frmMain.GlobalMotionEvent(v, motionEvent) == false) {
                        return false;
                    }
                }
                // A DOWN on a clickable child never reaches this listener: a drag shows here as MOVE.
                if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
                    ((NTSUIScrollView) v).bTouchdown = true;
                    ((NTSUIScrollView) v).bFling = false;   // il dito ferma il fling
                }
                if (action == MotionEvent.ACTION_DOWN) {
                    ((NTSUIScrollView) v).nOldY = v.getScrollY();
                }

                // CANCEL also ends the drag, so a stolen gesture does not leave bTouchdown set.
                // Where the drag ends is the position to keep.
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    ((NTSUIScrollView) v).bTouchdown = false;
                    ((NTSUIScrollView) v).nOldY = v.getScrollY();
                }

                // Ritorno false per lasciare gestire l'evento alla ScrollView.
                return false;

            }// ontouch
        };
        this.setOnTouchListener(oOnEvent);
    }

    // Lo richiamo dal grid
    public void setNoldYFromGrid() {
        bTouchdown = true;
        // Stores the current scroll position as the anchor, not a touch coordinate.
        this.nOldY = this.getScrollY();
        bTouchdown = false;
    }

    // Permette di forzare lo scroll senza che onScrollChanged riporti alla
    // posizione precedente
    public void ScrollToForce(int x, int y) {
        // Marking the change as a fling makes onScrollChanged accept it and store the new y.
        mIsFling = true;
        bForceScroll = false;
        bFling = false;
        this.scrollTo(x, y);
    }

    public void fling(int velocityY) {

        super.fling(velocityY);
        bFling = true;
        bFlingMosso = false;
    }

    // Ogni frame del fling vale come un fling, finche' un frame non sposta piu' la vista
    // (un primo frame senza tempo trascorso non lo ferma)
    @Override
    public void computeScroll() {
        int nY = getScrollY();
        mIsFling = bFling;
        super.computeScroll();
        if (getScrollY() != nY) bFlingMosso = true;
        else if (bFlingMosso) bFling = false;
        mIsFling = false;
    }

    @Override
    protected void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // In portrait mode without vertical scrolling allowed, the view is always pinned to the
        // top; frmMain must be set.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
                && frmMain.bAllowScrollV == false) {
            this.scrollTo(0, 0);
            return;
        }// if

        // A disconnected tablet is always held at the top.
        if (frmMain.IsConnesso() == false && frmMain.IsTablet() == true) {
            this.scrollTo(0, 0);
            return;
        }

        if (bForceScroll) {
            return;
        }
        // Se non e' un trascinamento ne' un fling, resto sulla Y memorizzata
        if (bTouchdown == false && mIsFling == false) {
            this.scrollTo(0, (int) nOldY);
        }// if

        // Dopo un fling memorizzo la nuova posizione
        if (mIsFling) {
            nOldY = getScrollY();
            mIsFling = false;
        }
    }
    
    public void NTSForzaScrollTo(int nX, int nY) {
    	// Impedisce il riposizionamento in onScrollChanged
    	bForceScroll = true;
    	bFling = false;
    	this.scrollTo(nX, nY);
        nOldY = nY;
        bForceScroll = false;
    }

}// class
