/*
 * Robolectric tests for NTSUIGrid, built through Forms.grid from a column spec plus one string
 * array per row. They cover how each column type becomes a cell view, column reordering, row and
 * cell colours, the new-record row, cell value and column-enable changes, and the lock overlay.
 * They also cover focus and edit events, the icons and header button, and row-height, column-width
 * and horizontal-scroll gestures. Most tests register listeners that append to a string list and
 * then compare the whole list, so both the count and the order of events are checked.
 */
package com.ralrilin.sbc2015;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GridTest {

    /**
     * Comma-separated entries of name:type:width. The assertions show S and M as editable text, N
     * as right-aligned text, D as type D, C as a check box and B as a read-only text box.
     */
    static final String SPEC = "*ID*:S:40,cod:S:80,qta:N:60,dt:D:60,ok:C:40,nota:M:80,um:B:60";

    /**
     * Text-box cells report their colour through getBackgroundColor, while the other cells are
     * read through a ColorDrawable background.
     */
    static int back(View v) {
        return v instanceof NTSUITextBox ? ((NTSUITextBox) v).getBackgroundColor() : ((ColorDrawable) v.getBackground()).getColor();
    }

    @Test
    public void gridShowsHeaderAndCellsByColumnType() {
        FrmMain frm = Forms.start();
        // Each row array fills the columns after *ID* in order, so the first row puts "A1" in cod
        // and "PZ" in um, and *ID* gets no value.
        NTSUIGrid g = Forms.grid(frm, SPEC,
                new String[] {"A1", "12", "01/02/2015", "S", "riga1\nriga2", "PZ"},
                new String[] {"B2", "3", "", "N", "", "KG"});

        // The first child of COLUMNHEADER holds one header view per column; index 0 over *ID* is a
        // button, which the config test clicks.
        ViewGroup header = (ViewGroup) g.COLUMNHEADER.getChildAt(0);
        assertTrue(header.getChildAt(0) instanceof NTSUIButton);
        assertEquals("qta", ((NTSUILabel) header.getChildAt(2)).getText().toString());
        assertEquals(60, header.getChildAt(2).getWidth());
        // GRIGLIA holds one child per data row, so two row arrays give two children.
        assertEquals(2, g.GRIGLIA.getChildCount());

        assertEquals("A1", ((NTSUITextBox) Forms.cell(g, 0, "cod")).getText().toString());
        NTSUITextBox qta = (NTSUITextBox) Forms.cell(g, 0, "qta");
        assertEquals("N", qta.getType());
        assertEquals(android.view.Gravity.RIGHT, qta.getGravity() & android.view.Gravity.HORIZONTAL_GRAVITY_MASK);
        assertEquals("D", ((NTSUITextBox) Forms.cell(g, 0, "dt")).getType());
        NTSUITextBox nota = (NTSUITextBox) Forms.cell(g, 0, "nota");
        assertEquals("M", nota.getType());
        // The memo value keeps its newline, so it lays out as two lines.
        assertEquals(2, nota.getLineCount());
        assertEquals("riga1\nriga2", nota.getLayout().getText().toString());
        assertTrue(((NTSUITextBox) Forms.cell(g, 0, "um")).getReadOnly());
        assertFalse(((NTSUITextBox) Forms.cell(g, 0, "cod")).getReadOnly());
        // "S" shows as a checked box and "N" as unchecked.
        assertTrue(((NTSUICheckBox) Forms.cell(g, 0, "ok")).isChecked());
        assertFalse(((NTSUICheckBox) Forms.cell(g, 1, "ok")).isChecked());
    }

    @Test
    public void columnsFollowVisibleIndexWithDuplicatesAndNegatives() {
        FrmMain frm = Forms.start();
        NTSUIGrid g = Forms.grid(frm, "*ID*:S:40,a:S:40,b:S:40,c:S:40,d:S:40,e:S:40");
        // Trace: *ID*=0, a=3, b=1, c=-1, d=2, e=2. The expected "*ID* c b d e a" keeps *ID* first
        // even though c has -1. The rest follow in ascending index, and d stays before e on their
        // tie of 2.
        int[] aIdx = {0, 3, 1, -1, 2, 2};
        for (int i = 0; i < aIdx.length; i++) g.Columns.get(i).VisibleIndex = aIdx[i];

        // The reorder is done in place on g.Columns, which the loop below reads.
        g.AggColumnZorder();
        StringBuilder sb = new StringBuilder();
        for (Column c : g.Columns) sb.append(c.Name).append(' ');
        assertEquals("*ID* c b d e a ", sb.toString());
    }

    @Test
    public void zebraAndCustomColours() {
        FrmMain frm = Forms.start();
        NTSUIGrid g = Forms.grid(frm, "*ID*:S:40,a:S:80,b:C:40",
                new String[] {"x", "S"}, new String[] {"y", "N"}, new String[] {"z", "S"}, new String[] {"w", "S"});
        // Colours are stored as row values under "backcolor_row" for the whole row and
        // "backcolor_<column>" for one cell. They show only after RefreshGriData and a looper
        // pass.
        g.Data.get(1).setValue("backcolor_row", "255");
        g.Data.get(2).setValue("backcolor_a", "16711680");
        g.Data.get(3).setValue("backcolor_a", "-1");
        g.RefreshGriData(true);
        Forms.idle();

        // Rows 0 and 2 use the alternate colour and rows 1 and 3 the standard one, unless a custom
        // value applies.
        assertEquals(FrmMain.COLOR_GRID_ALTERNATE, back(Forms.cell(g, 0, "a")));
        // The *ID* cell keeps the header colour whatever the row.
        assertEquals(FrmMain.COLOR_GRID_ROWCOLHEADER, back(Forms.cell(g, 0, "*ID*")));
        assertEquals(255, back(Forms.cell(g, 1, "a")));
        assertEquals(255, back(Forms.cell(g, 1, "b")));
        // Row 2 only sets a colour for column a, so column b stays on the zebra colour.
        assertEquals(16711680, back(Forms.cell(g, 2, "a")));
        assertEquals(FrmMain.COLOR_GRID_ALTERNATE, back(Forms.cell(g, 2, "b")));
        // A value of -1 gives no custom colour, and odd row 3 falls back to standard.
        assertEquals(FrmMain.COLOR_GRID_STANDARD, back(Forms.cell(g, 3, "a")));
    }

    @Test
    public void newRecordRowSetCellEnableColumnAndLock() {
        FrmMain frm = Forms.start();
        NTSUIGrid g = Forms.grid(frm, "*ID*:S:40,a:S:80,b:C:40", new String[] {"x", "N"});

        assertEquals(-1, g.getFocusedRowHandle());
        g.GestNewItemRowPosition(true);
        // The second call adds no row: two calls still give only one extra row, at index 1.
        g.GestNewItemRowPosition(true);
        assertEquals(2, g.Data.size());
        assertTrue(g.Data.get(1).RowNewRecord);
        g.RefreshGriData(true);
        Forms.idle();
        // -999998 is stored and read back as given. The focus test below shows that out-of-range
        // handles such as 5 or -2 are ignored.
        g.setFocusedRowHandle(-999998);
        assertEquals(-999998, g.getFocusedRowHandle());
        // Passing false removes the new-record row again, leaving the single data row.
        g.GestNewItemRowPosition(false);
        assertEquals(1, g.Data.size());

        // ImpostaValoreCella writes both the row data and the visible cell, including the check
        // box state for "S".
        g.ImpostaValoreCella(0, "a", "nuovo", false);
        g.ImpostaValoreCella(0, "b", "S", false);
        assertEquals("nuovo", g.Data.get(0).getValue("a"));
        assertEquals("nuovo", ((NTSUITextBox) Forms.cell(g, 0, "a")).getText().toString());
        assertTrue(((NTSUICheckBox) Forms.cell(g, 0, "b")).isChecked());

        // Disabling a column makes its cells read-only with the disabled background, and enabling
        // it makes them editable again.
        g.ChangeColEnable("a", false);
        assertTrue(((NTSUITextBox) Forms.cell(g, 0, "a")).getReadOnly());
        assertEquals(FrmMain.COLOR_GRID_ENABLE_BACKDISABLED, back(Forms.cell(g, 0, "a")));
        g.ChangeColEnable("a", true);
        assertFalse(((NTSUITextBox) Forms.cell(g, 0, "a")).getReadOnly());

        g.setEnabled(false);
        Forms.idle();
        // The lock overlay is the grid's last child; when disabled it covers 300 by 230 from the
        // top, and when enabled its height is 0.
        View lock = g.getChildAt(g.getChildCount() - 1);
        assertEquals(0, lock.getTop());
        assertEquals(230, lock.getHeight());
        assertEquals(300, lock.getWidth());
        g.setEnabled(true);
        Forms.idle();
        assertEquals(0, lock.getHeight());
    }

    @Test
    public void focusedRowAndColumnWithTheirEvents() {
        FrmMain frm = Forms.start();
        NTSUIGrid g = Forms.grid(frm, "*ID*:S:40,a:S:80,b:S:80", new String[] {"x", "1"}, new String[] {"y", "2"});
        List<String> ev = new ArrayList<>();
        g.setOnFocusedRowChanged((s, r) -> ev.add("row" + r));
        g.setOnFocusedColumnChanged((s, c) -> ev.add("col" + c));

        g.setFocusedColumn("a");
        // No row is focused yet, so the column request is dropped and the focused column stays
        // empty.
        assertEquals("", g.getFocusedColumn());
        g.setFocusedRowHandle(0);
        // Repeating row 0 raises no second event. Handles 5 (past the two rows) and -2 change
        // nothing and raise nothing.
        g.setFocusedRowHandle(0);
        g.setFocusedRowHandle(5);
        g.setFocusedRowHandle(-2);
        // The focused row shows "->" in its *ID* cell.
        assertEquals("->", g.Data.get(0).getValue("*ID*"));
        g.setFocusedColumn("b");
        assertEquals("b", g.getFocusedColumn());

        // Focusing a cell view moves both focus markers. Row 0 loses "->", row 1 gains it,
        // nLastRowTmp keeps the previous row 0, and the column becomes a.
        Forms.cell(g, 1, "a").requestFocus();
        assertEquals(1, g.getFocusedRowHandle());
        assertEquals("", g.Data.get(0).getValue("*ID*"));
        assertEquals("->", g.Data.get(1).getValue("*ID*"));
        assertEquals(0, g.nLastRowTmp);
        assertEquals("a", g.getFocusedColumn());
        // Events are row0, then row1 from the cell focus, then cola. setFocusedColumn("b") raises
        // no column event.
        assertEquals("[row0, row1, cola]", ev.toString());
    }

    @Test
    public void leavingAnEditedCellRaisesValueChangedOnceAndEmptiedNumberReverts() {
        FrmMain frm = Forms.start();
        NTSUIGrid g = Forms.grid(frm, "*ID*:S:40,a:S:80,q:N:80", new String[] {"x", "7"});
        List<String> ev = new ArrayList<>();
        // Each event is recorded as row index, then column name, "=", then value.
        g.setOnCellValueChanged((s, r, c, v) -> ev.add(r + c + "=" + v));
        g.setFocusedRowHandle(0);

        NTSUITextBox a = (NTSUITextBox) Forms.cell(g, 0, "a");
        NTSUITextBox q = (NTSUITextBox) Forms.cell(g, 0, "q");
        a.requestFocus();
        a.setText("nuovo");
        q.requestFocus();
        q.setText("");
        // Leaving a raises one change event. Emptying the numeric cell q and leaving it restores
        // "7" and raises no event.
        a.requestFocus();

        assertEquals("7", q.getText().toString());
        assertEquals("[0a=nuovo]", ev.toString());
    }

    @Test
    public void zoomAndComboIconsRaiseTheirEventsAndConfigButtonRaisesConfig() {
        FrmMain frm = Forms.start();
        NTSUIGrid g = Forms.grid(frm, "*ID*:S:40,z:S:100,um:B:100", new String[] {"x", "PZ"});
        g.Columns.get(1).Zoomable = true;
        List<String> ev = new ArrayList<>();
        g.setOnGriTextZoom((s, r, t, b) -> ev.add("zoom" + r + t.Name));
        g.setOnGriComboGetItem((s, r, t) -> ev.add("combo" + r + t.Name));
        g.setOnGriConfig(s -> ev.add("config"));
        g.setFocusedRowHandle(0);

        NTSUITextBox z = (NTSUITextBox) Forms.cell(g, 0, "z");
        // In this 100-wide cell, isImgDx reads true after the tap at x 20 and false after the tap
        // at x 90. The two taps together raise one zoom event for row 0.
        Forms.tap(z, 20, 20);
        assertTrue(z.isImgDx());
        Forms.tap(z, 90, 20);
        assertFalse(z.isImgDx());

        NTSUITextBox um = (NTSUITextBox) Forms.cell(g, 0, "um");
        // A tap on the B-type cell raises the combo event for row 0.
        Forms.tap(um, 20, 20);
        assertTrue(um.isImgDx());

        ((ViewGroup) g.COLUMNHEADER.getChildAt(0)).getChildAt(0).performClick();
        // The header button at index 0 raises the config event after the zoom and combo events.
        assertEquals("[zoom0z, combo0um, config]", ev.toString());
    }

    @Test
    public void idCellTapGrowsRowsHoldShrinksThemNeverBelowMinimumAndLongHoldOnACell() {
        FrmMain frm = Forms.start();
        NTSUIGrid g = Forms.grid(frm, "*ID*:S:40,a:S:80,ok:C:40", new String[] {"x", "S"});
        List<String> ev = new ArrayList<>();
        g.setOnRowHeightChanged(s -> ev.add("h" + s.getRowHeight()));
        g.setOnGriTextZoom((s, r, t, b) -> ev.add("long" + r));
        g.setRowHeight(90);
        // A fixed starting clock makes each later time step exact.
        long t = 1420070400100L;
        SystemClock.setCurrentTimeMillis(t);

        Forms.tap(Forms.cell(g, 0, "*ID*"), 5, 5);
        for (int i = 0; i < 2; i++) {
            SystemClock.setCurrentTimeMillis(t += 1000);
            hold(Forms.cell(g, 0, "*ID*"), 600);
        }
        // From height 90, the tap on *ID* gives 105, a rise of 15. The first hold falls 30 to 75,
        // and the second ends at 50, which the test name treats as the floor.
        assertEquals("[h105, h75, h50]", ev.toString());
        // Cells follow the new row height.
        assertEquals(50, Forms.cell(g, 0, "a").getHeight());

        g.setFocusedRowHandle(0);
        // A 1.5 s hold on a text cell raises the text-zoom listener once, with row 0.
        hold(Forms.cell(g, 0, "a"), 1500);
        SystemClock.setCurrentTimeMillis(t += 5000);
        // A tap five seconds later on the check box adds no event.
        Forms.tap(Forms.cell(g, 0, "ok"), 5, 5);
        assertEquals("[h105, h75, h50, long0]", ev.toString());
    }

    /**
     * Down, then SystemClock.sleep, then up. In Robolectric the sleep advances the emulated clock,
     * so the gesture lasts nMillis without real waiting.
     */
    static void hold(View v, long nMillis) {
        Forms.touch(v, MotionEvent.ACTION_DOWN, 5, 5);
        SystemClock.sleep(nMillis);
        Forms.touch(v, MotionEvent.ACTION_UP, 5, 5);
        Forms.idle();
    }

    @Test
    public void headerDragResizesColumnAndSwipeMovesRowsWithHeader() {
        FrmMain frm = Forms.start();
        NTSUIGrid g = Forms.grid(frm, "*ID*:S:40,a:S:150,b:S:150", new String[] {"x", "y"});
        List<String> ev = new ArrayList<>();
        g.setOnColWidthChanged((s, l) -> ev.add(l.Name + l.getWidth()));

        View lbA = ((ViewGroup) g.COLUMNHEADER.getChildAt(0)).getChildAt(1);
        // Dragging the header label of column a 50 pixels to the right widens it from 150 to 200
        // and raises one width event.
        Forms.touch(lbA, MotionEvent.ACTION_DOWN, 10, 10);
        Forms.touch(lbA, MotionEvent.ACTION_MOVE, 60, 10);
        Forms.idle();
        Forms.touch(lbA, MotionEvent.ACTION_UP, 60, 10);
        assertEquals(200, g.Columns.get(1).Width);
        assertEquals("[a200]", ev.toString());
        Forms.idle();

        // rows are 41 + 201 + 151 = 393 wide in a list 300 wide
        Forms.touch(g.GRIGLIA, MotionEvent.ACTION_DOWN, 250, 40);
        // A 200-pixel leftward drag is clamped to the maximum scroll of 393 - 300 = 93, and the
        // header scrolls by the same amount.
        Forms.touch(g.GRIGLIA, MotionEvent.ACTION_MOVE, 50, 40);
        assertEquals(93, g.GRIGLIA.getScrollX());
        assertEquals(93, g.COLUMNHEADER.getScrollX());
        // Dragging back by 240 pixels clamps at 0 for both the rows and the header.
        Forms.touch(g.GRIGLIA, MotionEvent.ACTION_MOVE, 290, 40);
        assertEquals(0, g.GRIGLIA.getScrollX());
        assertEquals(0, g.COLUMNHEADER.getScrollX());
    }
}
