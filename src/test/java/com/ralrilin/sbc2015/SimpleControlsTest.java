/*
 * Robolectric tests for simpler controls. They cover label borders, colour strings and touch
 * scrolling, button state images built from bitmaps, shared toolbar button sizing, finger drawing
 * in a picture-box button, check-box read-only looks and grid style, web view settings and touch
 * interception, and generated view ids. Native graphics mode makes Robolectric render real pixels,
 * which the getPixel checks depend on.
 */
package com.ralrilin.sbc2015;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SimpleControlsTest {

    static BitmapDrawable image(FrmMain frm, int w, int h, int nColor) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(nColor);
        return new BitmapDrawable(frm.getResources(), b);
    }

    /**
     * Returns the bitmap behind state i of the button's StateListDrawable. The tests read index 3
     * as the plain image, index 1 as the second image, and indexes 0 and 2 as altered looks.
     */
    static Bitmap state(NTSUIButton cmd, int i) {
        return ((BitmapDrawable) ((StateListDrawable) cmd.getBackground()).getStateDrawable(i)).getBitmap();
    }

    @Test
    public void labelBorderColoursAndTouches() {
        FrmMain frm = Forms.start();
        NTSUIPanel pn = Forms.place(frm.oFrmMain, "pn", new NTSUIPanel(frm), 0, 0, 200, 100);
        pn.pnMainScrollView = frm.pnMainScrollView;
        pn.SetAutoScroll(true);
        NTSUILabel lb = Forms.place(frm.oFrmMain, pn, "lb", new NTSUILabel(frm), 0, 0, 200, 300);
        Forms.idle();

        // The border is a ShapeDrawable painted in the label border colour.
        lb.ShowBorder(true);
        ShapeDrawable ring = (ShapeDrawable) lb.getBackground();
        assertEquals(FrmMain.COLOR_LABEL_BORDER, ring.getPaint().getColor());
        // Colour strings are R:G:B:A, so "63:209:102:255" becomes argb(255, 63, 209, 102). With
        // the border on, the colour is painted into the rounded shape.
        lb.SetBackColor("63:209:102:255");
        assertEquals(Color.argb(255, 63, 209, 102), ((ShapeDrawable) lb.getBackground()).getPaint().getColor());
        assertTrue(((ShapeDrawable) lb.getBackground()).getShape() instanceof RoundRectShape);
        lb.ShowBorder(false);
        // Removing the border keeps the colour as a plain ColorDrawable.
        assertEquals(Color.argb(255, 63, 209, 102), ((ColorDrawable) lb.getBackground()).getColor());
        lb.SetBackColor("");
        assertNull(lb.getBackground());
        lb.SetForeColor("10:20:30:128");
        assertEquals(Color.argb(128, 10, 20, 30), lb.getCurrentTextColor());
        // A string with fewer than four parts throws instead of being ignored.
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> lb.SetBackColor("1:2"));

        Forms.touch(lb, MotionEvent.ACTION_DOWN, 50, 80);
        Forms.touch(lb, MotionEvent.ACTION_MOVE, 50, 30);
        // The label is 300 tall inside a 100-tall auto-scrolling panel. Dragging up by 50 (80 to
        // 30) scrolls the panel by 50, and nTouchY holds the last y.
        Forms.touch(lb, MotionEvent.ACTION_UP, 50, 30);
        assertEquals(50, pn.getScrollY());
        assertEquals(30f, lb.nTouchY, 0f);
    }

    @Test
    public void buttonImageLooksFitFrameAndPlainBackground() {
        FrmMain frm = Forms.start();
        NTSUIButton cmd = Forms.place(frm.oFrmMain, "cmd", new NTSUIButton(frm), 0, 0, 100, 80);

        // A 200x100 image fit into 100x80 keeps its 2:1 ratio as 100x50, centred from y 15 to 65.
        // So (50,40) is red, (50,5) is the back colour and (0,0) is the border.
        cmd.setBackgroundImage(image(frm, 200, 100, Color.RED), null, null, false);
        Bitmap normal = state(cmd, 3);
        assertEquals(100, normal.getWidth());
        assertEquals(80, normal.getHeight());
        assertEquals(Color.RED, normal.getPixel(50, 40));
        assertEquals(FrmMain.COLOR_BUTTON_WITH_IMAGE_BACK, normal.getPixel(50, 5));
        assertEquals(FrmMain.COLOR_BUTTON_WITH_IMAGE_BORDER, normal.getPixel(0, 0));
        int nDown = state(cmd, 0).getPixel(50, 40);
        // The pressed state is a darker copy, so its red channel drops below 255.
        assertTrue(Color.red(nDown) < 255);
        assertNotEquals(Color.RED, state(cmd, 2).getPixel(50, 40));

        cmd.setBackgroundImage(image(frm, 40, 20, Color.BLUE), image(frm, 40, 20, Color.GREEN), null, false);
        assertEquals(Color.BLUE, state(cmd, 3).getPixel(50, 40));
        // The second image fills state 1.
        assertEquals(Color.GREEN, state(cmd, 1).getPixel(20, 10));

        cmd.setBackgroundImage(null, null, null, false);
        // With no image, the button falls back to a three-state list.
        assertEquals(3, ((StateListDrawable) cmd.getBackground()).getStateCount());

        cmd.setDown(true);
        // The down state shows "*" in the down text colour; releasing it clears the text.
        assertEquals("*", cmd.getText().toString());
        assertEquals(FrmMain.COLOR_BUTTON_TEXTDOWN, cmd.getCurrentTextColor());
        cmd.setDown(false);
        assertEquals("", cmd.getText().toString());
    }

    @Test
    public void toolbarButtonsTakeTheTallestSize() {
        FrmMain frm = Forms.start();
        // These statics are shared by every toolbar button, so they are reset before the test.
        FrmMain.TOOLBAR_BUTTON_WIDTH = 0;
        FrmMain.TOOLBAR_BUTTON_HEIGHT = 0;
        NTSUIPanel bar = Forms.place(frm.oFrmMain, "frm.pnIS_PNTOOLBAR", new NTSUIPanel(frm), 0, 0, 300, 60);
        bar.Name = "pnIS_PNTOOLBAR";
        NTSUIButton cmd1 = Forms.place(frm.oFrmMain, bar, "cmd1", new NTSUIButton(frm), 0, 0, 60, 50);
        NTSUIButton cmd2 = Forms.place(frm.oFrmMain, bar, "cmd2", new NTSUIButton(frm), 70, 0, 40, 30);

        cmd1.setBackgroundImage(image(frm, 20, 20, Color.RED), null, null, false);
        cmd2.setBackgroundImage(image(frm, 20, 20, Color.RED), null, null, false);
        // The 40x30 button cmd2 gets a 60x50 bitmap, the size cmd1 left in the shared statics.
        // This depends on cmd1 setting its image first.
        assertEquals(50, state(cmd2, 3).getHeight());
        assertEquals(60, state(cmd2, 3).getWidth());
    }

    @Test
    public void pictureBoxDrawsTheFingerStrokesAndADot() {
        FrmMain frm = Forms.start();
        NTSUIButton pic = Forms.place(frm.oFrmMain, "pic", new NTSUIButton(frm), 0, 0, 100, 100);
        pic.pnMainScrollView = frm.pnMainScrollView;
        pic.bPictureBox = true;
        pic.NTSEdit = true;
        // bPictureBox and NTSEdit are set before the image, with the last argument true; no change
        // is flagged until a touch.
        pic.setBackgroundImage(image(frm, 100, 100, Color.WHITE), null, null, true);
        assertFalse(pic.bEditImageChanged);

        Forms.touch(pic, MotionEvent.ACTION_DOWN, 10, 10);
        Forms.touch(pic, MotionEvent.ACTION_MOVE, 50, 10);
        Forms.touch(pic, MotionEvent.ACTION_UP, 50, 10);
        assertTrue(pic.bEditImageChanged);
        // The stroke from x 10 to 50 on y 10 marks (30,10) black and sets the changed flag.
        assertEquals(Color.BLACK, pic.bitmapPictureBox.getPixel(30, 10));

        Forms.touch(pic, MotionEvent.ACTION_DOWN, 80, 80);
        Forms.touch(pic, MotionEvent.ACTION_UP, 80, 80);
        // A tap without a move draws a dot. (83,83), about 4.2 pixels from the tap, is black,
        // while an untouched spot stays white.
        assertEquals(Color.BLACK, pic.bitmapPictureBox.getPixel(83, 83));
        assertEquals(Color.WHITE, pic.bitmapPictureBox.getPixel(30, 60));
    }

    static int back(android.view.View v) {
        // Returns 0 when there is no background.
        return v.getBackground() == null ? 0 : ((ColorDrawable) v.getBackground()).getColor();
    }

    @Test
    public void checkBoxReadOnlyLooksAndGridStyle() {
        FrmMain frm = Forms.start();
        NTSUICheckBox ck = new NTSUICheckBox(frm);
        assertEquals(24, ck.getButtonDrawable().getIntrinsicWidth());

        // With the second argument true, a read-only box is disabled and takes the disabled
        // background, or nBackColorCustom when one is set.
        ck.setReadOnly(true, true);
        assertFalse(ck.isEnabled());
        assertTrue(ck.getReadOnly());
        assertEquals(FrmMain.COLOR_GRID_ENABLE_BACKDISABLED, back(ck));
        ck.nBackColorCustom = Color.CYAN;
        ck.setReadOnly(true, true);
        assertEquals(Color.CYAN, back(ck));
        // With the second argument false, the test checks the text colour instead.
        ck.setReadOnly(true, false);
        assertEquals(FrmMain.COLOR_GRID_DISABLE_BACK, ck.getCurrentTextColor());

        // -999 clears a colour field. With no custom colour, an editable box shows nBackColor, and
        // with both cleared it has no background.
        ck.nBackColorCustom = -999;
        ck.nBackColor = Color.MAGENTA;
        ck.setReadOnly(false, true);
        assertTrue(ck.isEnabled());
        assertEquals(Color.MAGENTA, back(ck));
        ck.nBackColor = -999;
        ck.setReadOnly(false, true);
        assertNull(ck.getBackground());
        ck.setReadOnly(false, false);
        assertEquals(FrmMain.COLOR_CHECKBOX_TEXT, ck.getCurrentTextColor());

        ck.setGrid();
        assertTrue(ck.bGrid);
        // Grid style enlarges the box drawable from 24 to 33 pixels wide.
        assertEquals(33, ck.getButtonDrawable().getIntrinsicWidth());

        NTSUIRadioButton rb = new NTSUIRadioButton(frm);
        assertEquals(24, rb.getButtonDrawable().getIntrinsicWidth());
        assertEquals(FrmMain.COLOR_RADIOBUTTON_TEXT, rb.getCurrentTextColor());
    }

    @Test
    public void webBrowserRunsScriptsLoadsAPageAndHoldsTheScrollWhileTouched() {
        FrmMain frm = Forms.start();
        NTSUIWebBrowser wb = Forms.place(frm.oFrmMain, "wb", new NTSUIWebBrowser(frm), 0, 0, 300, 200);
        wb.frmMain = frm;
        wb.pnMainScrollView = frm.pnMainScrollView;

        assertTrue(wb.getSettings().getJavaScriptEnabled());
        wb.loadUrl("file:///android_asset/pagina.html");
        assertEquals("file:///android_asset/pagina.html", shadowOf(wb).getLastLoadedUrl());

        // While a finger is down, the main scroll view is told not to intercept touches; lifting
        // it restores interception.
        Forms.touch(wb, MotionEvent.ACTION_DOWN, 10, 10);
        assertTrue(shadowOf(frm.pnMainScrollView).getDisallowInterceptTouchEvent());
        Forms.touch(wb, MotionEvent.ACTION_UP, 10, 10);
        assertFalse(shadowOf(frm.pnMainScrollView).getDisallowInterceptTouchEvent());
    }

    @Test
    public void generatedViewIdsDifferAndArePositive() {
        int a = NTSViewUtils.generateViewId();
        int b = NTSViewUtils.generateViewId();
        assertTrue(a > 0);
        assertTrue(b > 0);
        assertNotEquals(a, b);
    }
}
