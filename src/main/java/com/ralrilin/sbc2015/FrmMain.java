/*
 * Holds the settings every control reads: the pixel scale, the font divisor and the ARGB colour
 * constants. It is also the activity that owns the main scroll view and its root form. onCreate
 * reads the display density first, then puts the root form inside the scroll view and makes that
 * the content view. Controls call back here for the keyboard, Enter navigation, the touch veto,
 * the autocomplete list and the text menu. Two fields remember which autocomplete list and which
 * text menu are open, so a later call can close them.
 */
package com.ralrilin.sbc2015;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;

/**
 * Activity principale: scala dello schermo, colori dei controlli, scroll view principale con la
 * form radice, e i servizi che i controlli chiedono (tastiera, autocompletamento, Enter, touch).
 */
public class FrmMain extends Activity {
    public static final String PACKAGE_NAME = "com.ralrilin.sbc2015";

    // Fattore di scala rispetto allo schermo di riferimento, letto dal display in onCreate
    static float dScala = 1;
    /**
     * Set from scaledDensity in onCreate. That equals density when the user font scale is 1, so
     * size 12 on an xhdpi screen becomes N(12) / dFontDivide = 24 / 2 = 12 sp, drawn as 24 px.
     */
    public static float dFontDivide = 1;
    public static float dPercZoom = 1.4f;   // 1.4 -> Standard
    public static int NSTYLE = 0;           // 0 normale, 1 cube
    public static int TOOLBAR_BUTTON_WIDTH = 0;
    public static int TOOLBAR_BUTTON_HEIGHT = 0;
    public static int nAutocompleteNChar = 3;

    /**
     * ARGB ints in the layout android.graphics.Color uses, with alpha in the top byte. Every one
     * is fully opaque except COLOR_LOCK_PANEL, whose alpha is 0x80.
     */
    public static final int COLOR_BUTTON_TEXT = 0xFF102030;
    public static final int COLOR_BUTTON_TEXTDOWN = 0xFFD02020;
    public static final int COLOR_BUTTON_DOWN = 0xFF909090;     // filtro moltiplicativo: piu scuro
    public static final int COLOR_BUTTON_DISABLE = 0xFF707070;
    public static final int COLOR_BUTTON_WITH_IMAGE_BACK = 0xFFFFFFFF;
    public static final int COLOR_BUTTON_WITH_IMAGE_BORDER = 0xFF808080;
    public static final int COLOR_CAMPO_FOCUS = 0xFFFFF3A0;
    public static final int COLOR_CHECKBOX_TEXT = 0xFF202020;
    public static final int COLOR_RADIOBUTTON_TEXT = 0xFF202020;
    public static final int COLOR_COMBO_LISTPOPUP = 0xFFF4F4F4;
    public static final int COLOR_COMBO_TEXT = 0xFF202020;
    public static final int COLOR_GRID_BACK = 0xFFC0C8D0;
    public static final int COLOR_GRID_BORDER = 0xFF8090A0;
    public static final int COLOR_GRID_STANDARD = 0xFFFFFFFF;
    public static final int COLOR_GRID_ALTERNATE = 0xFFEEF3F8;
    public static final int COLOR_GRID_CURRENTROW = 0xFFBFDFFF;
    public static final int COLOR_GRID_ROWCOLHEADER = 0xFF5A6E82;
    public static final int COLOR_GRID_COLHEADERTEXT = 0xFFFFFFFF;
    public static final int COLOR_GRID_DISABLE_BACK = 0xFF909090;
    public static final int COLOR_GRID_ENABLE_BACKDISABLED = 0xFFE0E0E0;
    public static final int COLOR_GROUPBOX_BACK = 0xFFF2F2F2;
    public static final int COLOR_GROUPBOX_HEADER = 0xFF5A6E82;
    public static final int COLOR_GROUPBOX_TEXT = 0xFFFFFFFF;
    public static final int COLOR_LABEL_BORDER = 0xFF8090A0;
    public static final int COLOR_LABEL_TEXT = 0xFF202020;
    public static final int COLOR_LISTBOX_BACK = 0xFFFFFFFF;
    public static final int COLOR_LISTBOX_BORDER = 0xFF8090A0;
    public static final int COLOR_LISTBOX_ITEMCHECK = 0xFF9CC3E6;
    public static final int COLOR_LISTBOX_TEXT = 0xFF202020;
    public static final int COLOR_LOCK_PANEL = 0x80808080;
    public static final int COLOR_SPLITTER = 0xFF4A6078;
    public static final int COLOR_TABCONTROL_BACK = 0xFFF2F2F2;
    public static final int COLOR_TABCONTROL_BARBACK = 0xFFD0D8E0;
    public static final int COLOR_TABCONTROL_BORDER = 0xFF8090A0;
    public static final int COLOR_TABPAGE_BORDER = 0xFF8090A0;
    public static final int COLOR_TEXTBOX_BACK = 0xFFFFFFFF;
    public static final int COLOR_TEXTBOX_TEXT = 0xFF202020;
    public static final int COLOR_TREEVIEW_BORDER = 0xFF8090A0;
    public static final int COLOR_TREEVIEW_ITEMCHECK = 0xFF9CC3E6;
    public static final int COLOR_TREEVIEW_TEXTCHECK = 0xFF0A2A6A;

    /**
     * ContainersTest expects that while this is false even ScrollToForce keeps the main scroll
     * view at the top.
     */
    public boolean bAllowScrollV = true;
    /**
     * Both are built in onCreate and are null before it. The root form is the scroll view's only
     * child.
     */
    public NTSUIScrollView pnMainScrollView;
    public NTSUIForm oFrmMain;

    /**
     * Set only by CallAutoComplete and cleared only by NascondiAutocompletamento. Together with
     * that form's oCtrlListVisible it names the one list that is shown.
     */
    private NTSUIForm oFrmAutoComplete = null;   // form con la lista di autocompletamento visibile
    /**
     * Kept so the next VisHideTxtContextMenu call can finish this menu before opening another.
     */
    ActionMode oTxtMenu = null;   // menu di testo visibile

    /**
     * Truncates toward zero: N(15) is 22 at density 1.5 (22.5 cut) and 30 at density 2. Before
     * onCreate dScala is 1, so N returns its input.
     */
    public static int N(int n) {
        return (int) (n * dScala);
    }

    /**
     * Same scaling without truncation; N(10f) is 20f at density 2, the value the tab test expects
     * as a text size.
     */
    public static float N(float n) {
        return n * dScala;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before any control is built, so the controls created below already scale with it.
        // Density is 1 at mdpi and 2 at xhdpi.
        dScala = getResources().getDisplayMetrics().density;
        // I controlli passano N(x) / dFontDivide in sp a setTextSize: cosi' disegnano N(x) pixel
        dFontDivide = getResources().getDisplayMetrics().scaledDensity;

        pnMainScrollView = new NTSUIScrollView(this);
        pnMainScrollView.frmMain = this;
        pnMainScrollView.setFillViewport(true);   // la form radice riempie lo schermo e ne riceve i tocchi
        oFrmMain = new NTSUIForm(this);
        oFrmMain.frmMain = this;
        pnMainScrollView.addView(oFrmMain);
        setContentView(pnMainScrollView);
    }

    public boolean IsConnesso() {
        // getActiveNetworkInfo gives null when no network is active, which yields false. The
        // tablet test uses that case to pin the main scroll view.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo oInfo = cm.getActiveNetworkInfo();
        return oInfo != null && oInfo.isConnected();
    }

    public boolean IsTablet() {
        // The masked size values rise from small through normal and large to xlarge, so >= LARGE
        // is true for large and xlarge and false for undefined (0).
        int nSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return nSize >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * 0 con tastiera fisica (la tastiera virtuale non si usa), 1 altrimenti.
     */
    public int IsUseKeyboard() {
        // KEYBOARD_NOKEYS and KEYBOARD_UNDEFINED both fall through to 1.
        int nKeyboard = getResources().getConfiguration().keyboard;
        if (nKeyboard == Configuration.KEYBOARD_QWERTY || nKeyboard == Configuration.KEYBOARD_12KEY) {
            return 0;
        }
        return 1;
    }

    public void NascondiTastiera() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The decor view's token works whichever view holds the focus, so callers need not pass
        // the focused control.
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    // In modo 0 la casella non si dichiara editor di testo: la tastiera va chiesta forzata
    public void VisualizzaTastiera(View oCtrl) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(oCtrl, IsUseKeyboard() == 0 ? InputMethodManager.SHOW_FORCED : InputMethodManager.SHOW_IMPLICIT);
    }

    // Ogni controllo lo chiede per primo; false ferma la gestione del touch
    public boolean GlobalMotionEvent(View oCtrl, MotionEvent event) {
        // Returns true for every control and event, so as written no touch is stopped here.
        return true;
    }

    /**
     * The search starts at the parent, not the control, so passing a form returns the form around
     * it. The root form, whose parent is the scroll view, and any detached view give null; a panel
     * in a child form gives that child form, not the root.
     */
    public NTSUIForm FindFormFromControl(View oCtrl) {
        ViewParent oParent = oCtrl.getParent();
        while (oParent != null && !(oParent instanceof NTSUIForm)) {
            oParent = oParent.getParent();
        }
        return (NTSUIForm) oParent;
    }

    // I LayoutParams sono gia' cambiati: li riassegno perche' abbiano effetto
    public void CTRL_SizeChanged(View oCtrl) {
        // setLayoutParams calls requestLayout, so edits made in place on the same object reach the
        // next layout pass.
        oCtrl.setLayoutParams(oCtrl.getLayoutParams());
    }

    public void SendKey(View oCtrl, String strKey) {
        // Every key other than "VBENTER" is ignored.
        if (!strKey.equals("VBENTER")) return;

        NTSUIGrid oGrid = (oCtrl instanceof NTSUITextBox) ? ((NTSUITextBox) oCtrl).oGrid : null;
        if (oGrid != null) {
            // La cella lasciata riporta la sua colonna quando perde il focus, poi la corrente e' la successiva
            String strCol = oGrid.getFocusedColumn();
            // MoveNextColumns is used only to learn the next column and its view. The grid is set
            // back to strCol before focus moves, and to strNext only once the new view has the
            // focus.
            oGrid.MoveNextColumns();
            String strNext = oGrid.getFocusedColumn();
            View oNext = oGrid.getFocusedColumnObj();
            oGrid.setFocusedColumn(strCol);
            // Una cella check che prende il focus si clicca da sola (per il tocco): con Enter il valore resta
            boolean bChecked = oNext instanceof NTSUICheckBox && ((NTSUICheckBox) oNext).isChecked();
            if (oNext != null) oNext.requestFocus();
            if (oNext instanceof NTSUICheckBox) ((NTSUICheckBox) oNext).setChecked(bChecked);
            oGrid.setFocusedColumn(strNext);
        } else {
            // Outside a grid, Enter follows the platform's forward focus order. At the last
            // control focusSearch gives null and the focus stays where it is.
            View oNext = oCtrl.focusSearch(View.FOCUS_FORWARD);
            if (oNext != null) oNext.requestFocus();
        }
    }

    public void CallAutoComplete(final NTSUITextBox edText, boolean bForza) {
        NTSUIForm oFrm = FindFormFromControl(edText);
        if (oFrm == null) return;

        for (int i = 0; i < oFrm.arCtrl.size(); i++) {
            View oCtrl = oFrm.arCtrl.get(i).CTRL;
            // Only controls registered in the form's arCtrl are scanned, so a list bound to the
            // box but not registered is never shown.
            if (!(oCtrl instanceof NTSUIListBox) || ((NTSUIListBox) oCtrl).edAutoComplete != edText) continue;

            final NTSUIListBox oList = (NTSUIListBox) oCtrl;
            // L'autoform e' il contenitore della lista: lo porto sotto la casella, davanti
            AbsoluteLayout oAutoForm = (AbsoluteLayout) oList.getParent();
            int[] aText = new int[2];
            int[] aParent = new int[2];
            edText.getLocationInWindow(aText);
            ((View) oAutoForm.getParent()).getLocationInWindow(aParent);
            AbsoluteLayout.LayoutParams p = (AbsoluteLayout.LayoutParams) oAutoForm.getLayoutParams();
            // Window positions minus the container's give an offset inside it. A box at (40, 300)
            // that is 40 tall, with the container at (0, 100), gives x 40 and y 240, just under
            // the box.
            p.x = aText[0] - aParent[0];
            p.y = aText[1] - aParent[1] + edText.getHeight();
            oAutoForm.setLayoutParams(p);
            oAutoForm.setVisibility(View.VISIBLE);
            oAutoForm.bringToFront();
            oList.clearSelected();

            oList.setOnSelectedIndexChanged(new OnSelectedIndexChanged() {
                public void onIndexChanged(View sender) {
                    String strSel = oList.getSelected();
                    // Selections shorter than 3 chars, empty included, are skipped. The index is
                    // read from char 1 up to the first ':' after it, so "x12:..." gives item 12;
                    // with no ':' there, substring throws.
                    if (strSel.length() < 3) return;
                    int nIdx = Integer.parseInt(strSel.substring(1, strSel.indexOf(':', 1)));
                    // The watcher flag is off only for this one setText and is restored right
                    // after.
                    edText.DisableTextWatcher = true;
                    edText.setText(oList.getItem(nIdx));
                    edText.DisableTextWatcher = false;
                    NascondiAutocompletamento();
                }
            });

            // These two references are all NascondiAutocompletamento reads, so a later hide finds
            // the list only if both are set.
            oFrm.oCtrlListVisible = oAutoForm;
            oFrmAutoComplete = oFrm;
            // Only the first matching list is shown.
            return;
        }
    }

    public void NascondiAutocompletamento() {
        // Does nothing when no list is shown. Because both references are cleared below, a second
        // call also does nothing.
        if (oFrmAutoComplete == null || oFrmAutoComplete.oCtrlListVisible == null) return;
        oFrmAutoComplete.oCtrlListVisible.setVisibility(View.GONE);
        oFrmAutoComplete.oCtrlListVisible = null;
        oFrmAutoComplete = null;
    }

    // Menu di testo della casella (taglia, copia, incolla)
    public void VisHideTxtContextMenu(boolean bVisualizza, final NTSUITextBox edText) {
        // Any open menu is closed first, so a call with bVisualizza false only hides, and a second
        // show replaces the first menu.
        if (oTxtMenu != null) {
            oTxtMenu.finish();
            oTxtMenu = null;
        }
        if (!bVisualizza || edText == null || edText.getReadOnly()) return;

        oTxtMenu = edText.startActionMode(new ActionMode.Callback() {
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                menu.add(0, android.R.id.cut, 0, android.R.string.cut);
                menu.add(0, android.R.id.copy, 1, android.R.string.copy);
                menu.add(0, android.R.id.paste, 2, android.R.string.paste);
                return true;
            }

            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returning false tells the framework the menu was not changed.
                return false;
            }

            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                // The item id goes to the box's onTextContextMenuItem, and the menu closes after a
                // single action.
                edText.onTextContextMenuItem(item.getItemId());
                mode.finish();
                return true;
            }

            public void onDestroyActionMode(ActionMode mode) {
                // The check stops a destroy of an earlier menu, arriving after a newer one opened,
                // from clearing the reference to the newer one.
                if (oTxtMenu == mode) oTxtMenu = null;
            }
        });
    }
}
