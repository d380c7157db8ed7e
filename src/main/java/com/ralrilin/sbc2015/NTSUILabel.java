/*
 * A multi-line text label that can draw a rounded border or a rounded filled background, with
 * colors given as "R:G:B:A" strings. SetBackColor stores the color and reapplies ShowBorder with
 * the current border flag, so the color shows in either mode. Release points of touches are kept
 * in nTouchX/nTouchY, and every touch is passed on to a parent NTSUIPanel.
 */
package com.ralrilin.sbc2015;

import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class NTSUILabel extends TextView {
    public String Name = "";
    boolean   bBorder=false;
    int nBackColor=Color.WHITE;
    public NTSUIForm oFrmParent=null;

    public NTSUILabel(Context context) {
        super(context);

        setTextSize(FrmMain.N(getTextSize()) / FrmMain.dFontDivide);
        setLines(99);
        setTextColor(FrmMain.COLOR_LABEL_TEXT);

        setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    NTSUILabel Ctrl = ((NTSUILabel)v);

                    Ctrl.nTouchX=event.getX();
                    Ctrl.nTouchY=event.getY();
                }

                // Only a parent of exactly NTSUIPanel class receives the event; returning false
                // leaves it unconsumed.
                if (v.getParent().getClass().getName().equals(FrmMain.PACKAGE_NAME + ".NTSUIPanel")) {
                    ((NTSUIPanel)v.getParent()).NTSUIPanel_OnTouch(event );
                }

                return false;
            }
        });

    }

    /**
     * -1 means no touch has been released on this label yet.
     */
    public Float nTouchX = -1.0F;
    public Float nTouchY = -1.0F;

    public void ShowBorder(boolean bValue) {
        if (bValue) {
            bBorder=true;

            int nOutlinePx = FrmMain.N(1);
            int nRadiusPx = FrmMain.N(1);
            int nSpaceX = FrmMain.N(4);
            setPadding(nSpaceX, nRadiusPx, nSpaceX, 0);

            float[] Rad = new float[] { nRadiusPx, nRadiusPx, nRadiusPx, nRadiusPx, nRadiusPx, nRadiusPx, nRadiusPx, nRadiusPx };
            RectF Spessori = new RectF( nOutlinePx, nOutlinePx, nOutlinePx, nOutlinePx );

            // Color.WHITE is 0xFFFFFFFF, which as an int is -1, so the default white back color
            // (or "" in SetBackColor) draws only a ring nOutlinePx wide in the border color with a
            // transparent inside; any other color draws a filled rounded rectangle.
            if (nBackColor==-1) {
                // Arrotondato
                RoundRectShape oRound = new RoundRectShape(Rad, Spessori, new float[] { nOutlinePx, nOutlinePx, nOutlinePx, nOutlinePx, nOutlinePx, nOutlinePx, nOutlinePx, nOutlinePx });

                // Riempimento
                ShapeDrawable oDrw = new ShapeDrawable(oRound);
                oDrw.getPaint().setColor(FrmMain.COLOR_LABEL_BORDER);   // Colore riempimento
                setBackgroundDrawable(oDrw);
            } else {
                // Arrotondato
                RoundRectShape oRound = new RoundRectShape(Rad, null, null);

                // Riempimento
                ShapeDrawable oDrw = new ShapeDrawable(oRound);
                oDrw.getPaint().setColor(nBackColor);   // Colore riempimento
                setBackgroundDrawable(oDrw);
            }

        } else {
            bBorder=false;
            setBackgroundDrawable(null);
            // White (-1) again leaves no background at all, not a white one.
            if (nBackColor!=-1) {
                setBackgroundColor(nBackColor);   // Colore riempimento
            }
        }
    }

    public void SetBackColor(String strColor) {
        if (strColor.equals("")) {
            nBackColor = Color.WHITE;
        } else {
            //"63:209:102:255"
            String[] oAux=strColor.split(":");
            // Parts are red, green, blue, alpha in that order, so "63:209:102:255" gives argb(255,
            // 63, 209, 102); fewer than four parts or a non-number part throws.
            nBackColor = Color.argb(Integer.parseInt(oAux[3]), Integer.parseInt(oAux[0]), Integer.parseInt(oAux[1]), Integer.parseInt(oAux[2]));
        }
        ShowBorder(bBorder);
    }

    public void SetForeColor(String strColor) {
        //"63:209:102:255"
        String[] oAux=strColor.split(":");
        setTextColor(Color.argb(Integer.parseInt(oAux[3]), Integer.parseInt(oAux[0]), Integer.parseInt(oAux[1]), Integer.parseInt(oAux[2])));
    }
}
