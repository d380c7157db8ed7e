/*
 * A container with an optional caption strip at the top and a lock overlay that covers its
 * children while disabled. setEnabled shrinks the overlay button to zero size when enabled, or
 * stretches it to the box's own layout size and brings it to the front when disabled. setText
 * shows the caption only for non-empty text and setTextSize resizes its strip. Touches on the box
 * hide autocomplete and the keyboard, then go to frmMain's global handler.
 */
package com.ralrilin.sbc2015;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.Button;

public class NTSUIGroupBox extends android.widget.AbsoluteLayout {
    public String Name = "";
    public FrmMain frmMain;
    private Button    pnLockControl = null;
    private NTSUILabel lbCaption = null;

    public NTSUIGroupBox(Context context) {
        super(context);
        pnLockControl=new Button(context);
        // The lock button must be added before the setEnabled call below, which reads its layout
        // params.
        addView(pnLockControl);
        setEnabled(true);


        lbCaption = new NTSUILabel(context);
        lbCaption.setTextColor(FrmMain.COLOR_GROUPBOX_TEXT);
        lbCaption.setBackgroundColor(FrmMain.COLOR_GROUPBOX_HEADER);
        addView(lbCaption);
        lbCaption.setFocusable(false);
        lbCaption.setVisibility(View.INVISIBLE);

        // AbsoluteLayout gives added children AbsoluteLayout.LayoutParams, so this cast is valid
        // only after addView.
        AbsoluteLayout.LayoutParams oParam = (AbsoluteLayout.LayoutParams)lbCaption.getLayoutParams();
        oParam.y=0;
        oParam.x=FrmMain.N(5);
        oParam.height=FrmMain.N(18);
        oParam.width=ViewGroup.LayoutParams.MATCH_PARENT;

        setFocusable(false);
        setBackgroundColor(FrmMain.COLOR_GROUPBOX_BACK);
        // AutoScrollTouch is a field initializer, which runs before this constructor body, so it
        // is already set here.
        setOnTouchListener(AutoScrollTouch);
    }

    public boolean CaptionVisible() {
        return (lbCaption.getVisibility() == View.VISIBLE);
    }

    public void ShowCaption(boolean p_bShow) {
        AbsoluteLayout.LayoutParams oParam = (AbsoluteLayout.LayoutParams) lbCaption.getLayoutParams();
        // Only the stored height changes; with false the caption keeps its text and visibility but
        // its strip is zero high.
        if (p_bShow) {
            oParam.height = FrmMain.N(18);
        } else
            oParam.height = 0;
    }

    public void setText(String Value) {
        lbCaption.setText(Value);
        if (Value.equals("")){
            lbCaption.setVisibility(View.INVISIBLE);
        } else {
            lbCaption.setVisibility(View.VISIBLE);
        }
    }

    public String getText() {
        return lbCaption.getText().toString();
    }

    public void setTextSize(float Value) {
        lbCaption.setTextSize(Value);

        AbsoluteLayout.LayoutParams oParam = (AbsoluteLayout.LayoutParams) lbCaption.getLayoutParams();
        // For Value 10 the height is 10 × (N(1) + dFontDivide), truncated to an int.
        oParam.height=(int) (Value * (FrmMain.N(1) + FrmMain.dFontDivide));
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        pnLockControl.setBackgroundColor(FrmMain.COLOR_LOCK_PANEL);
        pnLockControl.setEnabled(false);
        pnLockControl.setFocusable(false);
        pnLockControl.setText("");

        AbsoluteLayout.LayoutParams oParam = (AbsoluteLayout.LayoutParams) pnLockControl.getLayoutParams();

        oParam.x=0;
        oParam.y=0;
        if (enabled) {
            oParam.width=0;
            oParam.height=0;
            pnLockControl.setLayoutParams(oParam);
        } else {
            // The overlay copies the box's size at this moment, so the box must already have
            // layout params, and a later resize of the box is not followed.
            oParam.width=getLayoutParams().width;
            oParam.height=getLayoutParams().height;

            pnLockControl.setLayoutParams(oParam);
            pnLockControl.bringToFront();
        }
    }

    /**
     * Attached in the constructor: hides autocomplete and keyboard before forwarding the event,
     * and never consumes the event.
     */
    View.OnTouchListener AutoScrollTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (frmMain != null) {
                frmMain.NascondiAutocompletamento();
                frmMain.NascondiTastiera();
                frmMain.GlobalMotionEvent(v, event);
            }
            return false;
        }
    };

}
