/*
 * Robolectric tests for the list controls. They cover NTSUIComboBox list parsing, selection and
 * drop-down, NTSAdapter text size and padding, NTSUIListBox tap selection in single and multiple
 * mode, and NTSUITreeView selection, expansion, collapse and hidden rows. The selection strings
 * under test use the form ":i:j:", with ":" for an empty selection.
 */
package com.ralrilin.sbc2015;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    /**
     * Joins every adapter item with a trailing '|', so three items give "A|B|C|".
     */
    static String items(NTSUIComboBox cb) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < cb.getAdapter().getCount(); i++) sb.append(cb.getAdapter().getItem(i)).append('|');
        return sb.toString();
    }

    @Test
    public void comboFlatListSelectsTheGivenItem() {
        FrmMain frm = Forms.start();
        NTSUIComboBox cb = Forms.place(frm.oFrmMain, "cb", new NTSUIComboBox(frm), 0, 0, 200, 50);

        // Empty entries between separators are dropped, so "A||B|C" gives three items.
        cb.ShowList("A||B|C", false, "B");
        assertEquals("A|B|C|", items(cb));
        assertEquals("B", cb.getSelectedItem());

        // An empty selection argument keeps the previous selection "B".
        cb.ShowList("A||B|C", false, "");
        assertEquals("B", cb.getSelectedItem());

        // A leading empty entry becomes a " " item. A selection not in the list, "Z", falls back
        // to that first item.
        cb.ShowList("|X|Y", false, "Z");
        assertEquals(" |X|Y|", items(cb));
        assertEquals(" ", cb.getSelectedItem());
    }

    @Test
    public void comboStructuredListShowsSubmenusAndABlankItem() {
        FrmMain frm = Forms.start();
        NTSUIComboBox cb = Forms.place(frm.oFrmMain, "cb", new NTSUIComboBox(frm), 0, 0, 200, 50);

        cb.ShowList("1\u00a7Uno\u00a7ITEM| |2\u00a7Altro\u00a7SUB", true, "");
        assertEquals("Uno|< Altro >| |", items(cb));
    }

    @Test
    public void comboDropDownClosesWithChiudiDropDown() {
        FrmMain frm = Forms.start();
        NTSUIComboBox cb = Forms.place(frm.oFrmMain, "cb", new NTSUIComboBox(frm), 0, 0, 200, 50);
        cb.ShowList("A|B", false, "A");
        Forms.idle();

        cb.raisePerformClick();
        // Robolectric's latest popup window is the combo's drop-down, opened by raisePerformClick.
        PopupWindow popup = shadowOf(frm.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        cb.ChiudiDropDown();
        assertFalse(popup.isShowing());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void adapterDrawsRowsAtStoredSizeTimesFontDivideAndPadsDropDownRows() {
        FrmMain frm = Forms.start();
        NTSAdapter ad = new NTSAdapter(frm, android.R.layout.simple_spinner_item, Arrays.asList("uno", "due"));
        ad.setTextSize(20);
        TextView tv = (TextView) ad.getView(1, null, new LinearLayout(frm));
        assertEquals("due", tv.getText().toString());
        // At xhdpi, the stored size of 20 gives 40 pixels, both in the row view and in the
        // drop-down view.
        assertEquals(40f, tv.getTextSize(), 0.01f);
        TextView dd = (TextView) ad.getDropDownView(0, null, new LinearLayout(frm));
        assertEquals(40f, dd.getTextSize(), 0.01f);
        // Drop-down rows also get 20 pixels of left and bottom padding.
        assertEquals(20, dd.getPaddingLeft());
        assertEquals(20, dd.getPaddingBottom());
    }

    static NTSUIListBox listBox(FrmMain frm, List<String> ev) {
        NTSUIListBox lb = Forms.place(frm.oFrmMain, "lb", new NTSUIListBox(frm), 0, 0, 200, 300);
        // The list box is given the activity and the main scroll view before any touch is sent to
        // it.
        lb.frmMain = frm;
        lb.pnMainScrollView = frm.pnMainScrollView;
        for (int i = 0; i < 12; i++) lb.addItem("voce" + i);
        // Records the selection string after each change.
        lb.setOnSelectedIndexChanged(v -> ev.add(((NTSUIListBox) v).getSelected()));
        Forms.idle();
        return lb;
    }

    static int rowBack(NTSUIListBox lb, int nPos) {
        // ListView children are only the visible rows, so the item position is shifted by the
        // first visible position; the row's first child is the label.
        View label = ((ViewGroup) lb.getChildAt(nPos - lb.getFirstVisiblePosition())).getChildAt(0);
        return ((ColorDrawable) label.getBackground()).getColor();
    }

    @Test
    public void listBoxTapSelectsInSingleModeOnceAndDragIsNoTap() {
        FrmMain frm = Forms.start();
        List<String> ev = new ArrayList<>();
        NTSUIListBox lb = listBox(frm, ev);

        Forms.tap(lb, 20, 60);
        Forms.tap(lb, 20, 60);
        // The tap at y 60 selects item 1. Tapping it again raises no second event.
        assertEquals("[:1:]", ev.toString());
        assertEquals(FrmMain.COLOR_LISTBOX_ITEMCHECK, rowBack(lb, 1));
        assertEquals(FrmMain.COLOR_LISTBOX_BACK, rowBack(lb, 0));
        // Without a setTextSize call the rows keep a visible default size
        TextView label = (TextView) ((ViewGroup) lb.getChildAt(0)).getChildAt(0);
        // The expected size is FrmMain.N(20f).
        assertEquals(FrmMain.N(20f), label.getTextSize(), 0.01f);

        Forms.touch(lb, MotionEvent.ACTION_DOWN, 20, 100);
        // Down at y 100 and up at y 140 counts as a drag, so the selection stays ":1:".
        Forms.touch(lb, MotionEvent.ACTION_UP, 20, 140);
        assertEquals(":1:", lb.getSelected());
    }

    @Test
    public void listBoxMultipleModeTogglesAndKeepsTheSelectionString() {
        FrmMain frm = Forms.start();
        List<String> ev = new ArrayList<>();
        NTSUIListBox lb = listBox(frm, ev);
        // Mode 2 lets taps toggle items on and off.
        lb.setSelectionMode(2);

        Forms.tap(lb, 20, 20);
        Forms.tap(lb, 20, 100);
        Forms.tap(lb, 20, 20);
        // Trace: tap item 0 gives ":0:", tap item 2 at y 100 gives ":0:2:", and tapping item 0
        // again removes it, giving ":2:".
        assertEquals("[:0:, :0:2:, :2:]", ev.toString());

        lb.setSelected(11, true);
        // Deselecting item 1, which is not selected, leaves the string unchanged.
        lb.setSelected(1, false);
        assertEquals(":2:11:", lb.getSelected());
        lb.setSelected(1, true);
        // New items are appended at the end, so the string keeps the order of selection, not the
        // order of index.
        assertEquals(":2:11:1:", lb.getSelected());

        lb.clearSelected();
        assertEquals(":", lb.getSelected());
        lb.setSelected(2, true);
        assertEquals(":2:", lb.getSelected());
        Forms.idle();
        assertEquals(FrmMain.COLOR_LISTBOX_ITEMCHECK, rowBack(lb, 2));

        // Clearing the items also resets the selection to ":".
        lb.clearItem();
        Forms.idle();
        assertEquals(0, lb.ItemsCount());
        assertEquals(":", lb.getSelected());
    }

    /**
     * Builds one tree node row. A child's PARENT equals its parent's TAG, and VISIBLE is "S" or
     * "N".
     */
    static DataRow node(String strText, String strName, String strTag, String strParent, String strVisible) {
        DataRow r = new DataRow();
        r.setValue("TEXT", strText);
        r.setValue("NAME", strName);
        r.setValue("TAG", strTag);
        r.setValue("PARENT", strParent);
        r.setValue("VISIBLE", strVisible);
        r.setValue("IMAGEINDEX", "0");
        r.setValue("SELECTEDIMAGEINDEX", "0");
        return r;
    }

    @Test
    public void treeTapSelectsThenExpandsAndCollapses() {
        FrmMain frm = Forms.start();
        NTSUITreeView tv = Forms.place(frm.oFrmMain, "tv", new NTSUITreeView(frm), 0, 0, 250, 300);
        tv.frmMain = frm;
        tv.pnMainScrollView = frm.pnMainScrollView;
        tv.Nodes.add(node("Alfa", "A", "A?", "", "S"));
        tv.Nodes.add(node("Beta", "B", "B\u00e7A\u00e7", "A?", "N"));
        tv.Nodes.add(node("Gamma", "C", "C\u00e7B\u00e7A\u00e7", "B\u00e7A\u00e7", "N"));
        tv.Nodes.add(node("Delta", "D", "D?", "", "S"));
        List<String> ev = new ArrayList<>();
        tv.setOnNodeMouseClick(v -> ev.add("click"));
        tv.setOnNodeAfterExpand(v -> ev.add("expand"));
        tv.RefreshGriData();
        Forms.idle();

        // The first tap on row A (y 10) selects it as ":0:" and raises click only.
        Forms.tap(tv, 30, 10);
        assertEquals(":0:", tv.strItemsCheck);
        // A second tap on the selected row expands it. Direct child B becomes "S", while
        // grandchild C stays "N", and expand is raised.
        Forms.tap(tv, 30, 10);
        assertEquals("S", tv.Nodes.get(1).getValue("VISIBLE"));
        assertEquals("N", tv.Nodes.get(2).getValue("VISIBLE"));
        assertEquals("[click, expand]", ev.toString());

        Forms.idle();
        View rowA = ((ViewGroup) tv.getChildAt(0)).getChildAt(0);
        View rowB = ((ViewGroup) tv.getChildAt(1)).getChildAt(0);
        // The child row is drawn further right than its parent, and the still-hidden C row has no
        // children.
        assertTrue(rowB.getLeft() > rowA.getLeft());
        assertEquals(0, ((ViewGroup) tv.getChildAt(2)).getChildCount());

        // A third tap collapses A by setting B back to "N"; no new event is raised.
        Forms.tap(tv, 30, 10);
        assertEquals("N", tv.Nodes.get(1).getValue("VISIBLE"));
        assertEquals("[click, expand]", ev.toString());

        assertEquals("Delta", tv.getItemText(3));
        assertEquals("B", tv.getItemName(1));
        // Out-of-range indexes such as 4 and -1 return "".
        assertEquals("", tv.getItemText(4));
        assertEquals("", tv.getItemName(-1));
    }

    @Test
    public void treeRowOfANodeUnderAHiddenBranchDrawsEmpty() {
        FrmMain frm = Forms.start();
        NTSUITreeView tv = Forms.place(frm.oFrmMain, "tv", new NTSUITreeView(frm), 0, 0, 250, 300);
        tv.Nodes.add(node("Alfa", "A", "A?", "", "S"));
        tv.Nodes.add(node("Beta", "B", "B\u00e7A\u00e7", "A?", "N"));
        tv.Nodes.add(node("Gamma", "C", "C\u00e7B\u00e7A\u00e7", "B\u00e7A\u00e7", "S"));

        // C has VISIBLE "S", but its parent B is "N", so its row view is empty. Once B is "S", the
        // row gets its two children.
        assertEquals(0, ((ViewGroup) tv.getAdapter().getView(2, null, tv)).getChildCount());
        tv.Nodes.get(1).setValue("VISIBLE", "S");
        assertEquals(2, ((ViewGroup) tv.getAdapter().getView(2, null, tv)).getChildCount());
    }
}
