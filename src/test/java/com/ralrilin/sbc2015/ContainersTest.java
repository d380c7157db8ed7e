/*
 * Robolectric tests for the root form and its containers: the name registry, tab control,
 * scrolling and locked panels, splitters, group boxes and the main scroll view. Each test starts a
 * fresh FrmMain and places controls with Forms.place, so each is both added to a parent and
 * registered in a form. It then runs the main looper with Forms.idle so layout is done, and sends
 * synthetic touches. The helpers set the back-references the form builder would set. Sizes are raw
 * pixels: at Robolectric's default mdpi density N leaves numbers unchanged, and only the xhdpi
 * test doubles them.
 */
package com.ralrilin.sbc2015;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ContainersTest {

    /**
     * The instance id matters, because the test expects TrovaFormXX to match on both name and
     * nIstanceID.
     */
    static NTSUIForm form(FrmMain frm, String strName, int nIstance) {
        NTSUIForm f = new NTSUIForm(frm);
        f.Name = strName;
        f.nIstanceID = nIstance;
        f.frmMain = frm;
        return f;
    }

    static NTSUIPanel panel(FrmMain frm, String strName) {
        NTSUIPanel p = new NTSUIPanel(frm);
        p.Name = strName;
        p.frmMain = frm;
        p.pnMainScrollView = frm.pnMainScrollView;
        return p;
    }

    /**
     * Every control placed with Forms.place has AbsoluteLayout params, so the cast holds for
     * those.
     */
    static AbsoluteLayout.LayoutParams lp(View v) {
        return (AbsoluteLayout.LayoutParams) v.getLayoutParams();
    }

    @Test
    public void formRegistersFindsAndRemovesControls() {
        FrmMain frm = Forms.start();
        NTSUIForm root = frm.oFrmMain;
        NTSUILabel lb = Forms.place(root, "lbTitolo", new NTSUILabel(frm), 0, 0, 100, 30);
        NTSUIForm figlio = Forms.place(root, "frmFiglio", form(frm, "frmFiglio", 2), 0, 40, 300, 300);
        NTSUIForm nipote = Forms.place(figlio, "frmNipote", form(frm, "frmNipote", 1), 0, 0, 200, 200);
        NTSUITextBox ed = Forms.place(nipote, "edNested", Forms.textBox(frm, "edNested"), 0, 0, 100, 30);
        // A label registered under its own form's name, to test looking up that name inside the
        // form.
        NTSUILabel lbSelf = Forms.place(figlio, "frmFiglio", new NTSUILabel(frm), 0, 250, 100, 30);
        // The registered key differs from the panel's Name, and the lookup below passes only
        // "IS_PNTOOLBAR".
        NTSUIPanel bar = Forms.place(figlio, "frmFiglio.pnIS_PNTOOLBAR", panel(frm, "pnIS_PNTOOLBAR"), 0, 210, 300, 40);

        // The first control registered on a fresh root form is expected to get id 1.
        assertEquals(1, lb.getId());
        assertSame(lb, root.FindControlByName("lbTitolo"));
        // Lookups from the root are expected to reach controls registered in nested forms.
        assertSame(ed, root.FindControlByName("edNested"));
        assertSame(bar, root.FindControlByName("IS_PNTOOLBAR"));
        assertSame(lbSelf, figlio.FindControlByName("frmFiglio"));
        assertNull(figlio.FindControlByName("frmFiglio", true));
        assertNull(root.FindControlByName("nessuno"));

        // Name and instance must both match; instance 3 of frmFiglio does not exist.
        assertSame(figlio, root.TrovaFormXX("frmFiglio", 2));
        assertSame(nipote, root.TrovaFormXX("frmNipote", 1));
        assertNull(root.TrovaFormXX("frmFiglio", 3));
        // The nearest enclosing form is returned, not the root.
        assertSame(figlio, frm.FindFormFromControl(bar));

        NTSUIPanel pn = Forms.place(root, "pnDati", panel(frm, "pnDati"), 0, 400, 300, 100);
        NTSUITextBox edCod = Forms.place(root, pn, "edCod", Forms.textBox(frm, "edCod"), 0, 0, 100, 30);
        // cmdZoom is linked to edCod and placed in the same panel, so the removal below must
        // unregister it too.
        edCod.oCmdZoom = Forms.place(root, pn, "cmdZoom", new NTSUIButton(frm), 100, 0, 30, 30);
        Forms.place(root, pn, "lbCod", new NTSUILabel(frm), 0, 40, 100, 30);

        // Removing the panel is expected to detach it and unregister it and every control placed
        // inside it, while lbTitolo stays registered.
        root.ControlsRemove(pn);
        assertNull(pn.getParent());
        assertEquals(1, pn.getChildCount());
        assertNull(root.FindControlByName("edCod"));
        assertNull(root.FindControlByName("cmdZoom"));
        assertNull(root.FindControlByName("lbCod"));
        assertNull(root.FindControlByName("pnDati"));
        assertSame(lb, root.FindControlByName("lbTitolo"));
    }

    /**
     * Pages get their text after AddPage. Idle runs the bar layout so button sizes can be read.
     */
    static NTSUITabControl tabs(FrmMain frm, int nWidth, int nPages) {
        NTSUITabControl tc = Forms.place(frm.oFrmMain, "tc", new NTSUITabControl(frm), 0, 0, nWidth, 300);
        tc.pnMainScrollView = frm.pnMainScrollView;
        for (int i = 1; i <= nPages; i++) {
            NTSUITabPage p = new NTSUITabPage(frm);
            p.Name = "p" + i;
            tc.AddPage(p);
            p.setText("Pagina " + i);
        }
        Forms.idle();
        return tc;
    }

    static NTSUITabPage page(NTSUITabControl tc, int i) {
        // Each bar button's oPageClient is its page, so pages are reached in bar order.
        return ((NTSUIButton) tc.BAR.getChildAt(i)).oPageClient;
    }

    @Test
    public void tabsSwitchPageOnTapAndBySelection() {
        FrmMain frm = Forms.start();
        NTSUITabControl tc = tabs(frm, 400, 3);
        List<String> ev = new ArrayList<>();
        tc.setOnSelectedIndexChanged(v -> ev.add(((NTSUITabControl) v).getSelectedTab().Name));

        assertSame(page(tc, 0), tc.getSelectedTab());
        assertTrue(tc.BAR.getChildAt(0).isSelected());
        assertEquals("Pagina 2", ((NTSUIButton) tc.BAR.getChildAt(1)).getText().toString());

        Forms.tap(tc.BAR.getChildAt(1), 10, 10);
        assertSame(page(tc, 1), tc.getSelectedTab());
        // The page left behind is hidden as INVISIBLE.
        assertEquals(View.INVISIBLE, page(tc, 0).getVisibility());
        assertTrue(tc.BAR.getChildAt(1).isSelected());
        Forms.tap(tc.BAR.getChildAt(1), 10, 10);
        // Tapping the already selected tab again adds no second event.
        assertEquals("[p2]", ev.toString());

        tc.setSelectedTab(page(tc, 2));
        assertSame(page(tc, 2), tc.getSelectedTab());
        assertFalse(tc.BAR.getChildAt(1).isSelected());

        // Hiding the selected page is expected to move the selection to the first page and hide
        // its bar button.
        page(tc, 2).setVisibile(View.GONE);
        assertSame(page(tc, 0), tc.getSelectedTab());
        assertEquals(View.GONE, tc.BAR.getChildAt(2).getVisibility());
        assertFalse(page(tc, 2).getVisible());

        page(tc, 1).setEnabled(false);
        assertFalse(tc.BAR.getChildAt(1).isEnabled());
    }

    @Test
    public void tabBarHeightFollowsTextSizeAndButtonsShrinkToFit() {
        FrmMain frm = Forms.start();
        NTSUITabControl tc = tabs(frm, 400, 4);

        // Four tabs share the 400 px bar: 100 each, with the fourth at 3 × 100 = 300.
        assertEquals(100, lp(tc.BAR.getChildAt(3)).width);
        assertEquals(300, lp(tc.BAR.getChildAt(3)).x);
        tc.setTextSize(10);
        // Both cases fit bar height = text size + 21 at scale 1: 10 gives 31 and 19 gives 40.
        assertEquals(31, lp(tc.BAR).height);
        tc.setTextSize(19);
        assertEquals(40, lp(tc.BAR).height);

        // addPage sets no text and runs no idle. The fifth button is expected to be 100 wide right
        // after AddPage.
        addPage(tc, frm);
        assertEquals(100, lp(tc.BAR.getChildAt(4)).width);
    }

    static void addPage(NTSUITabControl tc, FrmMain frm) {
        NTSUITabPage p = new NTSUITabPage(frm);
        p.Name = "p5";
        tc.AddPage(p);
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void tabTextSizeReachesTheButtonOnAScaledScreen() {
        FrmMain frm = Forms.start();
        NTSUITabControl tc = tabs(frm, 1000, 2);

        // A page's text size reaches its bar button scaled: N(12) = 24 px.
        page(tc, 1).setTextSize(12);
        assertEquals(24f, ((NTSUIButton) tc.BAR.getChildAt(1)).getTextSize(), 0.01f);

        for (int i = 0; i < 3; i++) addPage(tc, frm);
        // Five tabs in 1000 px gives 200 each. The second button's text is then expected at
        // N(10f), which is 20 px.
        assertEquals(200, lp(tc.BAR.getChildAt(1)).width);
        assertEquals(FrmMain.N(10f), ((NTSUIButton) tc.BAR.getChildAt(1)).getTextSize(), 0.01f);
    }

    @Test
    public void panelLockBackColourAndDragWithinExtentAndLinkedPanels() {
        FrmMain frm = Forms.start();
        NTSUIForm root = frm.oFrmMain;
        // The 200-wide holder contains a 400-wide panel, so it has 200 px to scroll sideways.
        NTSUIPanel pnTopHolder = Forms.place(root, "pnTopHolder", panel(frm, "pnTopHolder"), 0, 0, 200, 30);
        Forms.place(root, pnTopHolder, "pnTop", panel(frm, "pnTop"), 0, 0, 400, 30);
        NTSUIPanel pnLeft = Forms.place(root, "pnLeft", panel(frm, "pnLeft"), 0, 40, 30, 100);
        NTSUIPanel pn = Forms.place(root, "pn", panel(frm, "pn"), 40, 40, 200, 100);
        // Content of 350×300 in a 200×100 panel can scroll 150 across and 200 down.
        Forms.place(root, pn, "lbLungo", new NTSUILabel(frm), 0, 0, 350, 300);
        pn.SetAutoScroll(true);
        // The horizontal sync is given as a path from holder to panel, and the test expects the
        // holder itself to scroll.
        pn.NTSPanelTopSyncScrollH = "pnTopHolder/pnTop";
        pn.NTSPanelLeftSyncScrollV = "pnLeft";
        Forms.idle();

        // The drag below moves 50 px left and 60 px up, so the panel is expected to scroll by (50,
        // 60).
        assertTrue(Forms.touch(pn, MotionEvent.ACTION_DOWN, 150, 90));
        Forms.touch(pn, MotionEvent.ACTION_MOVE, 100, 30);
        assertEquals(50, pn.getScrollX());
        assertEquals(60, pn.getScrollY());
        assertEquals(50, pnTopHolder.getScrollX());
        assertEquals(60, pnLeft.getScrollY());
        // The last child is expected to be visible while some content is scrolled off.
        View imgUp = pn.getChildAt(pn.getChildCount() - 1);
        assertEquals(View.VISIBLE, imgUp.getVisibility());
        // An overlong drag is clamped to 350 − 200 = 150 and 300 − 100 = 200.
        Forms.touch(pn, MotionEvent.ACTION_MOVE, -500, -500);
        Forms.touch(pn, MotionEvent.ACTION_UP, -500, -500);
        assertEquals(150, pn.getScrollX());
        assertEquals(200, pn.getScrollY());

        // Shrinking child 1 to 50×50 lets everything fit, so after AdjustSize the last child is
        // expected GONE.
        lp(pn.getChildAt(1)).height = 50;
        lp(pn.getChildAt(1)).width = 50;
        pn.AdjustSize();
        assertEquals(View.GONE, imgUp.getVisibility());

        // The test expects this colour string to give Color.RED.
        pn.SetBackColor("255:0:0:255");
        assertEquals(Color.RED, ((ColorDrawable) pn.getBackground()).getColor());
        // Scrolled back so the button at (0, 0) is under the tap.
        pn.scrollTo(0, 0);
        List<String> clic = button(frm, pn, 0, 0);
        pn.setEnabled(false);
        // While disabled, the last child covers the whole 200×100 panel and takes the tap, so the
        // button underneath gets no click.
        View lock = pn.getChildAt(pn.getChildCount() - 1);
        assertEquals(200, lp(lock).width);
        assertEquals(100, lp(lock).height);
        Forms.idle();
        Forms.tap(pn, 10, 10);
        assertEquals(0, clic.size());
        pn.setEnabled(true);
        // Re-enabling collapses that cover to width 0.
        assertEquals(0, lp(lock).width);
    }

    /** An 80x40 button in a container of the root form; the list records its clicks. */
    static List<String> button(FrmMain frm, ViewGroup oParent, int x, int y) {
        // Registered in the root form under "cmd", though it is added to oParent.
        NTSUIButton cmd = Forms.place(frm.oFrmMain, oParent, "cmd", new NTSUIButton(frm), x, y, 80, 40);
        List<String> clic = new ArrayList<>();
        cmd.setOnClickListener(v -> clic.add("clic"));
        return clic;
    }

    @Test
    public void splitterDragResizesItsNeighbourAndWithoutOneStaysYellow() {
        FrmMain frm = Forms.start();
        NTSUIForm root = frm.oFrmMain;
        NTSUIPanel pnSopra = Forms.place(root, "pnSopra", panel(frm, "pnSopra"), 0, 0, 200, 100);
        NTSUIPanel spl = Forms.place(root, "spl", panel(frm, "spl"), 0, 100, 200, 10);
        // No strSplitControl is set here, and the test expects pnSopra, the panel just above, to
        // follow the drag.
        spl.bSplitter = true;
        Forms.idle();

        // The y values match the bar's place in the root form (100 to 110); only the 20 px between
        // down and move matters for the result.
        Forms.touch(spl, MotionEvent.ACTION_DOWN, 50, 105);
        Forms.touch(spl, MotionEvent.ACTION_MOVE, 50, 125);
        Forms.touch(spl, MotionEvent.ACTION_UP, 50, 125);
        Forms.idle();
        // The bar and the panel above both gain the 20 px: 100 becomes 120.
        assertEquals(120, lp(spl).y);
        assertEquals(120, pnSopra.getHeight());
        assertEquals(FrmMain.COLOR_SPLITTER, ((ColorDrawable) spl.getBackground()).getColor());
        Forms.tap(spl, 50, 125);    // a tap without a drag resizes nothing
        assertEquals(120, pnSopra.getHeight());

        NTSUIPanel splSolo = Forms.place(root, "splSolo", panel(frm, "splSolo"), 300, 0, 10, 200);
        splSolo.bSplitter = true;
        // "manca" matches no registered control. The test expects the bar to turn yellow on touch
        // and not move.
        splSolo.strSplitControl = "manca";
        Forms.touch(splSolo, MotionEvent.ACTION_DOWN, 305, 50);
        assertEquals(Color.YELLOW, ((ColorDrawable) splSolo.getBackground()).getColor());
        Forms.touch(splSolo, MotionEvent.ACTION_MOVE, 340, 50);
        assertEquals(300, lp(splSolo).x);
    }

    @Test
    public void groupBoxCaptionSizeLockAndTouchHidesKeyboardAndAutocomplete() {
        FrmMain frm = Forms.start();
        NTSUIForm root = frm.oFrmMain;
        NTSUIGroupBox gb = Forms.place(root, "gb", new NTSUIGroupBox(frm), 0, 200, 250, 150);
        gb.frmMain = frm;
        // Child 1 of the group box is its caption label.
        NTSUILabel lbCaption = (NTSUILabel) gb.getChildAt(1);

        // The caption is expected to show only while the text is non-empty.
        assertFalse(gb.CaptionVisible());
        gb.setText("Dati");
        assertTrue(gb.CaptionVisible());
        gb.setText("");
        assertFalse(gb.CaptionVisible());
        gb.ShowCaption(false);
        assertEquals(0, lp(lbCaption).height);
        gb.setTextSize(10);
        // At scale 1 a text size of 10 gives a caption 20 tall, even after ShowCaption(false) had
        // made it 0.
        assertEquals(20, lp(lbCaption).height);

        List<String> clic = button(frm, gb, 10, 40);
        gb.setEnabled(false);
        // Like a panel, a disabled group box is expected to put its last child over the full
        // 250×150.
        View lock = gb.getChildAt(gb.getChildCount() - 1);
        assertEquals(250, lp(lock).width);
        assertEquals(150, lp(lock).height);
        Forms.idle();
        Forms.tap(gb, 20, 50);
        assertEquals(0, clic.size());
        gb.setEnabled(true);
        Forms.idle();
        // After re-enabling, the same tap at (20, 50) reaches the button at (10, 40).
        Forms.tap(gb, 20, 50);
        assertEquals(1, clic.size());

        NTSUITextBox ed = Forms.place(root, "ed", Forms.textBox(frm, "ed"), 0, 0, 200, 40);
        NTSUIPanel pnAuto = Forms.place(root, "pnAuto", new NTSUIPanel(frm), 0, 50, 200, 100);
        // The list sits in its own panel and is registered in the root form. CallAutoComplete
        // therefore finds it through ed's form and moves pnAuto under ed.
        NTSUIListBox lbAuto = Forms.place(root, pnAuto, "lbAuto", new NTSUIListBox(frm), 0, 0, 200, 100);
        lbAuto.edAutoComplete = ed;
        Forms.idle();
        frm.CallAutoComplete(ed, false);
        frm.VisualizzaTastiera(ed);
        InputMethodManager imm = (InputMethodManager) frm.getSystemService(Context.INPUT_METHOD_SERVICE);
        assertTrue(shadowOf(imm).isSoftInputVisible());

        // A tap anywhere on the group box is expected to hide both the autocomplete panel and the
        // keyboard.
        Forms.tap(gb, 100, 100);
        assertEquals(View.GONE, pnAuto.getVisibility());
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }

    static NTSUIScrollView tallScreen(FrmMain frm) {
        // A label at y 2000 makes the root form taller than the screen, so the scroll view has
        // room to move.
        Forms.place(frm.oFrmMain, "lbFondo", new NTSUILabel(frm), 0, 2000, 100, 40);
        Forms.idle();
        return frm.pnMainScrollView;
    }

    @Test
    public void mainScrollViewStaysPutUnlessDraggedFlungOrForced() {
        FrmMain frm = Forms.start();
        NTSUIScrollView sv = tallScreen(frm);

        sv.scrollTo(0, 300);
        // A plain scrollTo is expected to be ignored; only the forcing calls move the view.
        assertEquals(0, sv.getScrollY());

        sv.ScrollToForce(0, 500);
        assertEquals(500, sv.getScrollY());
        sv.NTSForzaScrollTo(0, 400);
        assertEquals(400, sv.getScrollY());
        sv.scrollTo(0, 100);
        assertEquals(400, sv.getScrollY());

        Forms.touch(sv, MotionEvent.ACTION_DOWN, 100, 400);
        // Starting from 400, a 300 px drag in 10 px steps should end past 600, and scrollTo
        // afterwards still has no effect.
        for (int y = 390; y >= 100; y -= 10) Forms.touch(sv, MotionEvent.ACTION_MOVE, 100, y);
        Forms.touch(sv, MotionEvent.ACTION_UP, 100, 100);
        int nDragged = sv.getScrollY();
        assertTrue(nDragged > 600);
        sv.scrollTo(0, 0);
        assertEquals(nDragged, sv.getScrollY());

        sv.ScrollToForce(0, 100);
        // A fling of 2500 px/s, stepped through 60 frames of 16 ms (about one second) with
        // computeScroll after each.
        sv.fling(2500);
        sv.computeScroll();
        for (int i = 0; i < 60; i++) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.MILLISECONDS);
            sv.computeScroll();
        }
        int nFlung = sv.getScrollY();
        assertTrue(nFlung > 1000);
        sv.scrollTo(0, 0);
        assertEquals(nFlung, sv.getScrollY());
        sv.ScrollToForce(0, 300);
        assertEquals(300, sv.getScrollY());
    }

    @Test
    public void mainScrollViewPinnedToTopWithoutVerticalScroll() {
        FrmMain frm = Forms.start();
        NTSUIScrollView sv = tallScreen(frm);
        frm.bAllowScrollV = false;

        sv.ScrollToForce(0, 500);
        assertEquals(0, sv.getScrollY());
    }

    @Test
    @Config(qualifiers = "large")
    public void mainScrollViewPinnedOnATabletWithoutConnection() {
        FrmMain frm = Forms.start();
        NTSUIScrollView sv = tallScreen(frm);
        sv.ScrollToForce(0, 500);
        assertEquals(500, sv.getScrollY());

        ConnectivityManager cm = (ConnectivityManager) frm.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network IsConnesso is false, and on a tablet the view is then expected
        // pinned at 0.
        shadowOf(cm).setActiveNetworkInfo(null);
        sv.ScrollToForce(0, 600);
        assertEquals(0, sv.getScrollY());
    }
}
