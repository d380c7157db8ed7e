/*
 * Robolectric tests for NTSUITextBox text entry. They cover Enter and typed newlines moving focus
 * on single-line boxes and across grid columns, the 10036 key code path that ends a read with one
 * character 29, read-only keys and colours, the type and colour setters, and max length. They also
 * cover the autocomplete panel driven by an NTSUIListBox, and the choice between the soft keyboard
 * and the text menu set by IsUseKeyboard.
 */
package com.ralrilin.sbc2015;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class TextEntryTest {

    /**
     * Sends a key-down and key-up pair, as a real key press does.
     */
    static void key(View v, int nKeyCode) {
        v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, nKeyCode));
        v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, nKeyCode));
    }

    @Test
    public void enterKeyOrTypedNewlineSendsEnterAndMovesFocusOn() {
        FrmMain frm = Forms.start();
        NTSUITextBox ed1 = Forms.place(frm.oFrmMain, "ed1", Forms.textBox(frm, "ed1"), 0, 0, 200, 40);
        NTSUITextBox ed2 = Forms.place(frm.oFrmMain, "ed2", Forms.textBox(frm, "ed2"), 0, 50, 200, 40);
        NTSUITextBox ed3 = Forms.place(frm.oFrmMain, "ed3", Forms.textBox(frm, "ed3"), 0, 100, 200, 40);
        NTSUITextBox edMemo = Forms.place(frm.oFrmMain, "edMemo", Forms.textBox(frm, "edMemo"), 0, 150, 200, 40);
        edMemo.setType("MEMOBOX");
        Forms.idle();

        ed1.requestFocus();
        key(ed1, KeyEvent.KEYCODE_ENTER);
        assertTrue(ed2.hasFocus());

        ed2.setText("abc");
        ed2.getText().append("\n");
        // On a single-line box, a typed newline is removed and focus moves to the next box.
        assertEquals("abc", ed2.getText().toString());
        assertTrue(ed3.hasFocus());

        edMemo.requestFocus();
        edMemo.setText("riga");
        edMemo.getText().append("\n");
        // A MEMOBOX keeps the newline and the focus, and lays out two lines.
        assertEquals("riga\n", edMemo.getText().toString());
        assertTrue(edMemo.hasFocus());
        Forms.idle();
        assertEquals(2, edMemo.getLineCount());
    }

    @Test
    public void enterInGridCellMovesToNextColumnAndWrapsAfterTheLast() {
        FrmMain frm = Forms.start();
        NTSUIGrid g = Forms.grid(frm, "*ID*:S:40,a:S:60,b:S:60,evaso:C:60,c:S:60", new String[] {"1", "2", "S", "3"});
        List<String> ev = new ArrayList<>();
        g.setOnCellValueChanged((s, r, c, v) -> ev.add(r + c + "=" + v));
        g.setFocusedRowHandle(0);
        Forms.idle();
        Forms.cell(g, 0, "b").requestFocus();
        assertEquals("b", g.getFocusedColumn());
        ((NTSUITextBox) Forms.cell(g, 0, "b")).setText("22");

        // Enter moves to the next column, the check box evaso, without changing its checked state.
        key(Forms.cell(g, 0, "b"), KeyEvent.KEYCODE_ENTER);
        assertEquals("evaso", g.getFocusedColumn());
        assertTrue(Forms.cell(g, 0, "evaso").hasFocus());
        assertTrue(((NTSUICheckBox) Forms.cell(g, 0, "evaso")).isChecked());
        Forms.cell(g, 0, "c").requestFocus();
        // The edit of b raises one change event, checked after focus has moved through evaso to c.
        assertEquals("[0b=22]", ev.toString());

        key(Forms.cell(g, 0, "c"), KeyEvent.KEYCODE_ENTER);
        // Enter in the last column wraps to *ID*, and Enter there moves on to a.
        assertEquals("*ID*", g.getFocusedColumn());
        assertTrue(Forms.cell(g, 0, "*ID*").hasFocus());

        key(Forms.cell(g, 0, "*ID*"), KeyEvent.KEYCODE_ENTER);
        assertEquals("a", g.getFocusedColumn());
    }

    @Test
    public void barcodeReadEndsWithOneChar29AndMovesOn() {
        FrmMain frm = Forms.start();
        NTSUITextBox ed1 = Forms.place(frm.oFrmMain, "ed1", Forms.textBox(frm, "ed1"), 0, 0, 200, 40);
        NTSUITextBox ed2 = Forms.place(frm.oFrmMain, "ed2", Forms.textBox(frm, "ed2"), 0, 50, 200, 40);
        Forms.idle();
        ed1.requestFocus();

        ed1.onKeyDown(10036, new KeyEvent(KeyEvent.ACTION_DOWN, 10036));
        ed1.setText("123");
        // After key code 10036, setting "123" gets one character 29 appended, and focus moves to
        // the next box.
        assertEquals("123\u001d", ed1.getText().toString());
        assertTrue(ed2.hasFocus());

        ed2.onKeyDown(10036, new KeyEvent(KeyEvent.ACTION_DOWN, 10036));
        ed2.setText("456\u001d");
        // Text that already ends in character 29 gets no second one.
        assertEquals("456\u001d", ed2.getText().toString());
    }

    @Test
    public void readOnlyRefusesKeysUntilTurnedOff() {
        FrmMain frm = Forms.start();
        NTSUITextBox ed = Forms.place(frm.oFrmMain, "ed", Forms.textBox(frm, "ed"), 0, 0, 200, 40);
        Forms.idle();
        ed.requestFocus();

        // Read-only refuses typed keys and uses the disabled text colour.
        ed.setReadOnly(true, false);
        key(ed, KeyEvent.KEYCODE_A);
        assertEquals("", ed.getText().toString());
        assertEquals(FrmMain.COLOR_GRID_DISABLE_BACK, ed.getCurrentTextColor());

        ed.setReadOnly(false, false);
        key(ed, KeyEvent.KEYCODE_A);
        assertEquals("a", ed.getText().toString());
        assertEquals(FrmMain.COLOR_TEXTBOX_TEXT, ed.getCurrentTextColor());

        ed.CtrlEnter();
        // CtrlEnter and CtrlLeave switch between the focus background and the normal one.
        assertEquals(FrmMain.COLOR_CAMPO_FOCUS, ed.getBackgroundColor());
        ed.CtrlLeave();
        assertEquals(FrmMain.COLOR_TEXTBOX_BACK, ed.getBackgroundColor());
    }

    @Test
    public void typeForeColorAndMaxLength() {
        FrmMain frm = Forms.start();
        NTSUITextBox ed = Forms.textBox(frm, "ed");

        // The type names TEXTBOXNUM, TEXTBOXDATA and TEXTBOX map to N, D and S; N also
        // right-aligns the text.
        ed.setType("TEXTBOXNUM");
        assertEquals("N", ed.getType());
        assertEquals(Gravity.RIGHT, ed.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        ed.setType("TEXTBOXDATA");
        assertEquals("D", ed.getType());
        ed.setType("TEXTBOX");
        assertEquals("S", ed.getType());

        ed.SetForeColor("10:20:30:255");
        assertEquals(Color.argb(255, 10, 20, 30), ed.getCurrentTextColor());
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> ed.SetForeColor("10:20"));

        int nPlatformMax = ed.getMaxLength();
        ed.setMaxLength(5);
        // Without oCmdZoom, setMaxLength leaves the platform limit unchanged; once it is set, the
        // limit of 5 applies.
        assertEquals(nPlatformMax, ed.getMaxLength());
        ed.oCmdZoom = new NTSUIButton(frm);
        ed.setMaxLength(5);
        assertEquals(5, ed.getMaxLength());
    }

    @Test
    public void autocompleteListShowsAtNCharsFillsTheBoxAndHidesOnTouchElsewhere() {
        FrmMain frm = Forms.start();
        NTSUIForm oFrm = frm.oFrmMain;
        NTSUITextBox ed = Forms.place(oFrm, "edCliente", Forms.textBox(frm, "edCliente"), 10, 20, 200, 40);
        ed.oCmdZoom = new NTSUIButton(frm);
        NTSUIPanel pnAuto = Forms.place(oFrm, "pnAuto", new NTSUIPanel(frm), 0, 300, 200, 120);
        pnAuto.setVisibility(View.GONE);
        NTSUIListBox lbAuto = Forms.place(oFrm, pnAuto, "lbAuto", new NTSUIListBox(frm), 0, 0, 200, 120);
        lbAuto.frmMain = frm;
        lbAuto.pnMainScrollView = frm.pnMainScrollView;
        lbAuto.edAutoComplete = ed;
        lbAuto.addItem("Rossi");
        lbAuto.addItem("Rossini");
        Forms.idle();
        ed.requestFocus();

        // Two characters are not enough to show the panel; the third one shows it.
        ed.setText("Ro");
        assertEquals(View.GONE, pnAuto.getVisibility());
        ed.setText("Ros");
        assertEquals(View.VISIBLE, pnAuto.getVisibility());
        // The panel is placed at y 60, the box's top of 20 plus its height of 40, and is recorded
        // as the form's visible list.
        assertEquals(60, ((android.widget.AbsoluteLayout.LayoutParams) pnAuto.getLayoutParams()).y);
        assertEquals(pnAuto, oFrm.oCtrlListVisible);

        Forms.idle();
        // Tapping the second item at y 60 fills the box with "Rossini", hides the panel and clears
        // oCtrlListVisible.
        Forms.tap(lbAuto, 20, 60);
        assertEquals("Rossini", ed.getText().toString());
        assertEquals(View.GONE, pnAuto.getVisibility());
        assertNull(oFrm.oCtrlListVisible);

        ed.setText("Rossi");
        assertEquals(View.VISIBLE, pnAuto.getVisibility());
        NTSUIScrollView sv = frm.pnMainScrollView;
        // A tap near the bottom of the main scroll view, outside the panel, hides it.
        Forms.tap(sv, 100, sv.getHeight() - 5);
        assertEquals(View.GONE, pnAuto.getVisibility());
    }

    @Test
    public void quickTapShowsSoftKeyboard() {
        FrmMain frm = Forms.start();
        NTSUITextBox ed = Forms.place(frm.oFrmMain, "ed", Forms.textBox(frm, "ed"), 0, 0, 200, 40);
        Forms.idle();
        InputMethodManager imm = (InputMethodManager) frm.getSystemService(Context.INPUT_METHOD_SERVICE);

        // In the default configuration IsUseKeyboard is 1, so one tap opens the soft keyboard and
        // no text menu is built.
        assertEquals(1, frm.IsUseKeyboard());
        Forms.tap(ed, 10, 10);
        assertTrue(shadowOf(imm).isSoftInputVisible());
        assertNull(frm.oTxtMenu);
    }

    @Test
    @Config(qualifiers = "qwerty")
    public void keyboardMode0KeepsSoftKeyboardOffAndShowsTextMenu() {
        FrmMain frm = Forms.start();
        NTSUITextBox ed = Forms.place(frm.oFrmMain, "ed", Forms.textBox(frm, "ed"), 0, 0, 200, 40);
        Forms.idle();
        InputMethodManager imm = (InputMethodManager) frm.getSystemService(Context.INPUT_METHOD_SERVICE);

        // With the qwerty qualifier IsUseKeyboard is 0, and the box stops reporting itself as a
        // text editor.
        assertEquals(0, frm.IsUseKeyboard());
        assertFalse(ed.onCheckIsTextEditor());
        // Moves the clock one second on, so no earlier touch counts as the first of two quick
        // taps.
        SystemClock.sleep(1000);
        // The second tap must come within 200 ms of wall time: no looper work between the taps
        Forms.touch(ed, MotionEvent.ACTION_DOWN, 10, 10);
        Forms.touch(ed, MotionEvent.ACTION_UP, 10, 10);
        assertFalse(shadowOf(imm).isSoftInputVisible());
        // The first tap shows a three-item text menu instead of the keyboard; the quick second tap
        // opens the keyboard.
        assertNotNull(frm.oTxtMenu);
        assertEquals(3, frm.oTxtMenu.getMenu().size());
        Forms.touch(ed, MotionEvent.ACTION_DOWN, 10, 10);
        Forms.touch(ed, MotionEvent.ACTION_UP, 10, 10);
        assertTrue(shadowOf(imm).isSoftInputVisible());
        Forms.idle();

        // Calling VisHideTxtContextMenu with false removes the menu.
        frm.VisHideTxtContextMenu(false, null);
        assertNull(frm.oTxtMenu);
        NTSUITextBox edCod = Forms.place(frm.oFrmMain, "edCod", Forms.textBox(frm, "edCod"), 0, 50, 200, 40);
        edCod.setReadOnly(true, false);
        Forms.idle();
        Forms.tap(edCod, 10, 10);
        // Tapping a read-only box shows no text menu.
        assertNull(frm.oTxtMenu);
    }
}
