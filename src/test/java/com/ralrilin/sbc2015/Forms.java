/*
 * Helpers that do what the form builder would do: start FrmMain through Robolectric, add and
 * register controls on a form, build a grid from a short spec, and send touches and taps. place
 * adds a control to its parent before registering it in the form. grid builds through place and
 * runs idle, so the rows exist before cell reads them.
 */
package com.ralrilin.sbc2015;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** Test helpers: start FrmMain and place controls on a form as the form builder would. */
final class Forms {

    static FrmMain start() {
        // setup runs create, start and resume and makes the window visible, so onCreate has
        // already built the scroll view and root form.
        return Robolectric.buildActivity(FrmMain.class).setup().get();
    }

    static <T extends View> T place(NTSUIForm oFrm, String strName, T oCtrl, int x, int y, int w, int h) {
        return place(oFrm, oFrm, strName, oCtrl, x, y, w, h);
    }

    /** Adds to a parent inside the form and registers in the form. */
    static <T extends View> T place(NTSUIForm oFrm, ViewGroup oParent, String strName, T oCtrl, int x, int y, int w, int h) {
        // LayoutParams(w, h, x, y) place the control at (x, y) in pixels. The name registered in
        // the form may differ from the control's own Name.
        oParent.addView(oCtrl, new AbsoluteLayout.LayoutParams(w, h, x, y));
        oFrm.ControlsAdd(strName, oCtrl);
        return oCtrl;
    }

    static NTSUITextBox textBox(FrmMain frm, String strName) {
        NTSUITextBox ed = new NTSUITextBox(frm);
        ed.Name = strName;
        ed.frmMain = frm;
        ed.pnMainScrollView = frm.pnMainScrollView;
        return ed;
    }

    static void idle() {
        ShadowLooper.idleMainLooper();
    }

    static boolean touch(View v, int nAction, float x, float y) {
        // Down time and event time are equal and meta state is 0; the event is recycled after
        // dispatch.
        MotionEvent ev = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), nAction, x, y, 0);
        boolean b = v.dispatchTouchEvent(ev);
        ev.recycle();
        return b;
    }

    static void tap(View v, float x, float y) {
        touch(v, MotionEvent.ACTION_DOWN, x, y);
        touch(v, MotionEvent.ACTION_UP, x, y);
        // Idle runs the click that the view posts on ACTION_UP.
        idle();
    }

    /**
     * A grid as the form builder makes it: spec "name:type:width,..." (the first column is *ID*),
     * one array of values a row for the columns after *ID*.
     */
    static NTSUIGrid grid(FrmMain frm, String strSpec, String[]... aRows) {
        NTSUIGrid g = new NTSUIGrid(frm);
        g.Name = "grRighe";
        g.frmMain = frm;
        g.pnMainScrollView = frm.pnMainScrollView;
        g.oFrm = frm.oFrmMain;
        g.setTextSize(14);
        g.setRowHeight(50);
        // "*ID*:S:40,codart:S:110" gives two columns in that order, and VisibleIndex follows the
        // position in the spec.
        String[] aSpec = strSpec.split(",");
        for (int i = 0; i < aSpec.length; i++) {
            String[] a = aSpec[i].split(":");
            Column c = new Column();
            c.Name = a[0];
            c.Caption = a[0];
            c.NTSTipoColonna = a[1];
            c.Width = Integer.parseInt(a[2]);
            c.VisibleIndex = i;
            g.Columns.add(c);
        }
        for (String[] aRow : aRows) {
            DataRow r = new DataRow();
            r.setValue("*ID*", "");
            // Row values start at the second column, so {"A-1001"} sets codart. More values than
            // there are columns after *ID* throw IndexOutOfBoundsException.
            for (int i = 0; i < aRow.length; i++) r.setValue(g.Columns.get(i + 1).Name, aRow[i]);
            g.Data.add(r);
        }
        place(frm.oFrmMain, g.Name, g, 0, 0, 300, 230);
        // The inner list gets 300×200 of the 300×230 grid. The params are changed in place before
        // idle lays them out.
        g.GRIGLIA.getLayoutParams().width = 300;
        g.GRIGLIA.getLayoutParams().height = 200;
        g.AggColumnZorder();
        g.AddColumnsHeader(true);
        idle();
        return g;
    }

    /** The view of column strName in row nRow (which must be shown). */
    static View cell(NTSUIGrid g, int nRow, String strName) {
        // The row index minus the first visible position gives the index of the row's view among
        // the list's children.
        ViewGroup pnG = (ViewGroup) g.GRIGLIA.getChildAt(nRow - g.GRIGLIA.getFirstVisiblePosition());
        for (int i = 0; i < pnG.getChildCount(); i++) {
            View v = pnG.getChildAt(i);
            if (v instanceof NTSUITextBox && ((NTSUITextBox) v).Name.equals(strName)) return v;
            if (v instanceof NTSUICheckBox && ((NTSUICheckBox) v).Name.equals(strName)) return v;
        }
        // Returns null when the row has no text box or check box of that name.
        return null;
    }
}
