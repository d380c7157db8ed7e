/*
 * Sets up a radio button with the app's text color and a scaled text size, and wraps its radio
 * image in a one-layer drawable that reports a scaled intrinsic size, so the button lays the image
 * out larger or smaller without changing the image resource.
 */
package com.ralrilin.sbc2015;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.widget.RadioButton;

public class NTSUIRadioButton extends RadioButton {
    public String Name = "";

    // Modifica il disegno del RadioButton
    public NTSUIRadioButton(Context context) {
        super(context);
        setTextColor(FrmMain.COLOR_RADIOBUTTON_TEXT);
        setTextSize(FrmMain.N(getTextSize()) / FrmMain.dFontDivide);

        Drawable d = getResources().getDrawable(R.drawable.radio_button);
        // The image factor is N(1.0f) divided by dFontDivide, the same division applied to the
        // text size above.
        float fScaledImage = FrmMain.N(1.0f) / FrmMain.dFontDivide;
        setButtonDrawable(new ScalingDrawable(d, fScaledImage, fScaledImage));
    }

    public class ScalingDrawable extends LayerDrawable {
        float scaleX;
        float scaleY;

        ScalingDrawable(Drawable d, float scaleX, float scaleY) {
            super(new Drawable[] { d });
            setScale(scaleX, scaleY);
        }

        ScalingDrawable(Drawable d, float scale) {
            this(d, scale, scale);
        }

        void setScale(float scaleX, float scaleY) {
            this.scaleX = scaleX;
            this.scaleY = scaleY;
        }

        void setScale(float scale) {
            setScale(scale, scale);
        }

        @Override
        public int getIntrinsicWidth() {
            // The cast truncates: an intrinsic width of 32 with scaleX 0.7 gives 22.4, reported as
            // 22.
            return (int) (super.getIntrinsicWidth() * scaleX);
        }

        @Override
        public int getIntrinsicHeight() {
            return (int) (super.getIntrinsicHeight() * scaleY);
        }
    }
}
