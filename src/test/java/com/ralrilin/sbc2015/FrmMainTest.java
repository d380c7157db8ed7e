/*
 * Starts FrmMain under Robolectric and checks that the content view holds pnMainScrollView, which
 * holds oFrmMain, and that both point back to the activity; it also checks two N results under the
 * xhdpi qualifier.
 */
package com.ralrilin.sbc2015;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class FrmMainTest {

    @Test
    @Config(qualifiers = "xhdpi")
    public void startShowsScrollViewWithRootFormAndScales() {
        FrmMain frm = Robolectric.buildActivity(FrmMain.class).setup().get();

        ViewGroup content = frm.findViewById(android.R.id.content);
        // assertSame compares identity, so a copied or rebuilt view anywhere in this chain fails
        // the test.
        assertSame(frm.pnMainScrollView, content.getChildAt(0));
        assertSame(frm.oFrmMain, frm.pnMainScrollView.getChildAt(0));
        assertSame(frm, frm.pnMainScrollView.frmMain);
        assertSame(frm, frm.oFrmMain.frmMain);
        // xhdpi fixes the density factor at 2, which matches expected values of twice each
        // argument; the float check allows zero error.
        assertEquals(20, FrmMain.N(10));
        assertEquals(3f, FrmMain.N(1.5f), 0f);
    }
}
