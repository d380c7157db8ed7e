package com.ralrilin.sbc2015;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Panel laid out with absolute positions. It carries a lock button that covers it when disabled,
 * an optional autoscroll indicator, splitter dragging, and scroll syncing with linked panels.
 */
public class NTSUIPanel extends AbsoluteLayout {
    public String         Name                     = "";
    private Button        pnLockControl            = null;
    public NTSUIScrollView pnMainScrollView;
    boolean               bAutoScroll              = false;       // Specifica se ha la funzionalita' autoscroll
    public NTSUIForm      oFrmParent               = null;

    // Specifica che il pannello ha il layout in flusso a tutta dimensione
    public boolean        bFlowLayout              = false;    

    // Nome (eventualmente come percorso separato da '/') del pannello superiore.
    // Il pannello superiore si muovera' di scroll orizzontale insieme a questo pannello.
    public String         NTSPanelTopSyncScrollH   = "";
    public String         NTSPanelLeftSyncScrollV  = "";       // Scrolla verticalmente sincronizzando con il pannello a sinistra

    private View          oPnTopSyncScrollH        = null;
    private View          oPnLeftSyncScrollV       = null;
    private float         dOldX                    = 0;
    private float         dOldY                    = 0;
    public FrmMain        frmMain;
    private int           nY1Old                   = 0;           // Ultimo scroll verticale applicato
    public boolean        bSplitter                = false;       // Se vero il pannello si trascina come splitter
    public String         strSplitControl          = "";             // Indica il name del controllo ridimensionato dallo splitter
    float                 nOldX1                   = -1;          // Variabili usate x bSplitter
    float                 nOldY1                   = -1;          // Variabili usate x bSplitter
    float                 nCurrX1                  = -1;          // Variabili usate x bSplitter
    float                 nCurrY1                  = -1;          // Variabili usate x bSplitter
    float                 nOldXTouchBegan1         = -1;          // Variabili usate x bSplitter
    float                 nOldYTouchBegan1         = -1;          // Variabili usate x bSplitter
    View                  oSplitPanel              = null;
    float                 nSplitdim                = -1;             // Spessore originale dello splitter, ripristinato a fine trascinamento
    private ImageView     imgUp                    = null;           // bAutoScroll

    /**
     * Costruttore di classe base per i pannelli
     */
    public NTSUIPanel(Context context) {
        super(context);
        // The lock button must be created and added before setEnabled runs below, because
        // setEnabled reads and changes its layout params.
        pnLockControl = new Button(context);
        addView(pnLockControl);
        pnLockControl.setBackgroundColor(FrmMain.COLOR_LOCK_PANEL);
        pnLockControl.setEnabled(false);
        pnLockControl.setFocusable(false);
        pnLockControl.setText("");

        // Runs after addView so the lock button already has layout params; enabled shrinks it to
        // 0x0.
        setEnabled(true);           // Mette lock e unlock.
        setBackgroundDrawable(null);
        // Every touch goes through NTSOnTouch; returning false lets the parent handle the event.
        setOnTouchListener(AutoScrollTouch);   // In questo modo si cattura il touch
    }

    /**
     * Attiva o disattiva la scorsa automatica nel pannello
     */
    void SetAutoScroll(boolean valore) {
        this.bAutoScroll = valore;
        // The indicator is built only once; turning autoscroll off later keeps the existing image.
        if (bAutoScroll && imgUp == null) {
            imgUp = new ImageView(getContext());
            try (InputStream oImg = getResources().getAssets().open("updown.png")) {
                Drawable d = new BitmapDrawable(BitmapFactory.decodeStream(oImg));
                imgUp.setBackgroundDrawable(d);
                this.addView(imgUp);
                LayoutParams p = (LayoutParams) imgUp.getLayoutParams();
                p.height = FrmMain.N(50);
                p.width = FrmMain.N(10);
                p.y = 0;
                // The x position uses the panel's layout width at this moment, so the panel must
                // already have layout params when this is called.
                p.x = this.getLayoutParams().width - p.width;
                imgUp.setVisibility(INVISIBLE);
            } catch (IOException e) {
            }
        }
    }

    /**
     * Ritorna il valore corrente di AutoScroll
     */
    boolean GetAutoScroll() {
        return bAutoScroll;
    }

    /**
     * Riposiziona l'icona dell'autoscroll e la mostra solo se qualche figlio
     * esce dai limiti del pannello
     */
    public void AdjustSize() {
        // Se e' a null non lo faccio!
        if (imgUp == null) {
            return;
        }
        int nMinX = 0;
        int nMaxX = 0;
        int nMinY = 0;
        int nMaxY = 0;
        boolean bFuori = false;
        LayoutParams p = (LayoutParams) imgUp.getLayoutParams();
        // The icon follows the scroll offset so it stays in the visible corner: scrollY 120 puts
        // it at y 130.
        p.y = this.getScrollY() + 10;
        p.x = this.getScrollX() + this.getLayoutParams().width - p.width;

        // Calcola se sono usciti fuori.
        for (int i = 0; i < this.getChildCount(); i++) {
            View oCtrl = this.getChildAt(i);
            // Matching on a class name containing "ImageView" also skips the indicator itself, so
            // it never counts as overflowing content.
            if (oCtrl.getClass().getName().contains("ImageView") || oCtrl.getVisibility() != View.VISIBLE) {
                continue; // Ignora le immagini ed i controlli non visibili
            }
            LayoutParams oCurrCtrlPar = (LayoutParams) oCtrl.getLayoutParams();
            if (oCurrCtrlPar.x + oCurrCtrlPar.width > 0) {
                nMinX = oCurrCtrlPar.x;
                nMaxX = oCurrCtrlPar.width;
            }
            if (oCurrCtrlPar.y + oCurrCtrlPar.height > 0) {
                nMinY = oCurrCtrlPar.y;
                nMaxY = oCurrCtrlPar.height;
            }

            // Uses layout params, not measured sizes, and stops at the first overflowing child.
            // With panel height 400, a child at y 350 with height 80 reaches 430, so the icon is
            // shown.
            if (oCurrCtrlPar.y + oCurrCtrlPar.height > this.getLayoutParams().height
                    || oCurrCtrlPar.x + oCurrCtrlPar.width > this.getLayoutParams().width) {
                bFuori = true;
                break;
            }
        }
        if (bFuori) {
            imgUp.setVisibility(View.VISIBLE);
            imgUp.bringToFront();
        }
        else {
            imgUp.setVisibility(View.GONE);
        }
    }// AdjustSize

    /**
     * Muove logicamente tutti i pannelli collegati = NTSPanelTopSyncScrollH e
     * NTSPanelLeftSyncScrollV
     */
    public void Move_Linked_panel() {
        // The link is resolved once, only after frmMain is known. Path segments are split on '/',
        // empty segments are skipped, and only the lookup of the last segment is kept. Clearing
        // the string stops any retry, even when nothing was found.
        if (!NTSPanelTopSyncScrollH.equals("") && this.oPnTopSyncScrollH == null && frmMain != null) {
            // Eseguo una volta sola dopo che ho avuto il riferimento di frmMain
            String[] sItem = NTSPanelTopSyncScrollH.split("/");
            NTSUIForm mForm = frmMain.FindFormFromControl(this);
            View mParent = null;
            for (int k = 0; k < sItem.length; k++) {
                if (sItem[k].equals("")) {
                    continue;
                }
                mParent = mForm.FindControlByName(sItem[k]);
            }
            oPnTopSyncScrollH = mParent;
            NTSPanelTopSyncScrollH = "";
        }
        if (!NTSPanelLeftSyncScrollV.equals("") && this.oPnLeftSyncScrollV == null && frmMain != null) {
            // Eseguo una volta sola dopo che ho avuto il riferimento di frmMain
            String[] sItem = NTSPanelLeftSyncScrollV.split("/");
            NTSUIForm mForm = frmMain.FindFormFromControl(this);
            View mParent = null;
            for (int k = 0; k < sItem.length; k++) {
                if (sItem[k].equals("")) {
                    continue;
                }
                mParent = mForm.FindControlByName(sItem[k]);
            }
            oPnLeftSyncScrollV = mParent;
            NTSPanelLeftSyncScrollV = "";
        }

        if (oPnTopSyncScrollH != null) {
            // The top panel is synced by scrolling its parent, horizontally only.
            View mContainer = (View) oPnTopSyncScrollH.getParent();
            mContainer.scrollTo(this.getScrollX(), 0);
        }
        if (oPnLeftSyncScrollV != null) {
            // The left panel itself is scrolled, vertically only.
            oPnLeftSyncScrollV.scrollTo(0, this.getScrollY());
        }
    }// Move_Linked_panel

    // Inoltra l'evento a NTSOnTouch ignorandone il risultato.
    public void NTSUIPanel_OnTouch(MotionEvent event) {
        NTSOnTouch(event);
    }

    /**
     * Intercettazione del MotionEvent per abilitare lo splitter e l'autoscroll
     */
    public boolean NTSOnTouch(MotionEvent event) {
        int x1 = 0, y1 = 0, nLeftH = 0, nLeftV = 0;

        // Chiude l'autocompletamento se clicco al di fuori di esso.
        if (frmMain != null) {
            frmMain.NascondiAutocompletamento();

            if (!this.Name.equals("")) {
                // Chiude la tastiera virtuale.
                frmMain.NascondiTastiera();
            }
            // If the global handler refuses the event, the panel does nothing else with it.
            if (!frmMain.GlobalMotionEvent(this, event)) {
                return false;
            }
        }// if

        // Without splitter or autoscroll, the event goes only to a parent of exactly class
        // NTSUIPanel; subclasses do not match the name.
        if (!bSplitter && !bAutoScroll) {
            // Se il padre e' un pannello gli passo l'evento.
            if (this.getParent().getClass().getName().equals(FrmMain.PACKAGE_NAME + ".NTSUIPanel")) {
                ((NTSUIPanel) this.getParent()).NTSUIPanel_OnTouch(event);
            }
            // Esco in modo che il padre riceva l'evento
            return false;
        }

        // Returning true on DOWN keeps the following MOVE and UP events coming to this panel.
        // pnMainScrollView must be set by then.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Impedisce alla scrollview principale di intercettare il trascinamento
            pnMainScrollView.requestDisallowInterceptTouchEvent(true);
            dOldX = event.getRawX();
            dOldY = event.getRawY();
            if (bSplitter) {
                this.setBackgroundColor(Color.RED);
                this.bringToFront();
                nOldX1 = event.getRawX();
                nOldY1 = event.getRawY();
                LayoutParams p = (LayoutParams) this.getLayoutParams();
                nCurrX1 = p.x;   // posizione di layout: un tocco senza spostamento non ridimensiona
                nCurrY1 = p.y;

                nOldXTouchBegan1 = p.x;
                nOldYTouchBegan1 = p.y;
                // A panel that is wider than tall is a horizontal splitter moving along y. Its
                // thickness is saved as the smaller side and restored at the end of the drag.
                if (p.height < p.width) {
                    nSplitdim = p.height;
                }
                else {
                    nSplitdim = p.width;
                }

                // The resized control is searched only on the first press and then reused for
                // later drags.
                if (oSplitPanel == null) {
                    int nCnt;
                    if (!strSplitControl.equals("")) {
                        // ---------Cerco il controllo associato ---------------
                        // IL CONTROLLO DEVE ESSERE NECESSARIAMENTE UN PANNELLO, GROUPBOX
                        // O GRID
                        for (nCnt = 0; nCnt < ((AbsoluteLayout) getParent()).getChildCount(); nCnt++) {
                            View oCurrCtrl = ((AbsoluteLayout) getParent()).getChildAt(nCnt);
                            if (oCurrCtrl.getClass().getName().equals(FrmMain.PACKAGE_NAME + ".NTSUIPanel")
                                    && ((NTSUIPanel) oCurrCtrl).Name.equals(strSplitControl)) {
                                oSplitPanel = oCurrCtrl; // Trovato
                                break;
                            }
                            if (oCurrCtrl.getClass().getName().equals(FrmMain.PACKAGE_NAME + ".NTSUIGrid")
                                    && ((NTSUIGrid) oCurrCtrl).Name.equals(strSplitControl)) {
                                oSplitPanel = oCurrCtrl; // Trovato
                                break;
                            }
                            if (oCurrCtrl.getClass().getName().equals(FrmMain.PACKAGE_NAME + ".NTSUIGroupBox")
                                    && ((NTSUIGroupBox) oCurrCtrl).Name.equals(strSplitControl)) {
                                oSplitPanel = oCurrCtrl; // Trovato
                                break;
                            }
                        }// for
                    }// name!=""
                    else if (p.height < p.width) {
                        // ---------Cerco il panel associato sopra lo splitter---------------
                        for (nCnt = 0; nCnt < ((AbsoluteLayout) getParent()).getChildCount(); nCnt++) {
                            View oCurrCtrl = ((AbsoluteLayout) getParent()).getChildAt(nCnt);
                            AbsoluteLayout.LayoutParams p2 = (AbsoluteLayout.LayoutParams) oCurrCtrl.getLayoutParams();
                            // Takes the first control in child order that lies above; other
                            // splitters and "pnXXExt" are skipped.
                            if (p2.y < p.y) {
                                if (oCurrCtrl.getClass().getName().equals(FrmMain.PACKAGE_NAME + ".NTSUIPanel")
                                        && !((NTSUIPanel) oCurrCtrl).bSplitter && !((NTSUIPanel) oCurrCtrl).Name.equals("pnXXExt")) {
                                    oSplitPanel = oCurrCtrl; // Trovato
                                    break;
                                }
                                if (oCurrCtrl.getClass().getName().equals(FrmMain.PACKAGE_NAME + ".NTSUIGroupBox")) {
                                    oSplitPanel = oCurrCtrl; // Trovato
                                    break;
                                }
                            }
                        }// for
                    }// old_height<old_width
                    else {
                        // ---------Cerco il panel associato a sinistra dello splitter---------------
                        for (nCnt = 0; nCnt < ((AbsoluteLayout) getParent()).getChildCount(); nCnt++) {
                            View oCurrCtrl = ((AbsoluteLayout) getParent()).getChildAt(nCnt);
                            AbsoluteLayout.LayoutParams p2 = (AbsoluteLayout.LayoutParams) oCurrCtrl.getLayoutParams();
                            // Same rule along x: the first control in child order to the left of
                            // the splitter.
                            if (p2.x < p.x) {
                                if (oCurrCtrl.getClass().getName().equals(FrmMain.PACKAGE_NAME + ".NTSUIPanel")
                                        && !((NTSUIPanel) oCurrCtrl).bSplitter && !((NTSUIPanel) oCurrCtrl).Name.equals("pnXXExt")) {
                                    oSplitPanel = oCurrCtrl; // Trovato
                                    break;
                                }
                                if (oCurrCtrl.getClass().getName().equals(FrmMain.PACKAGE_NAME + ".NTSUIGroupBox")) {
                                    oSplitPanel = oCurrCtrl; // Trovato
                                    break;
                                }

                            }
                        }// for
                    }// old_height>=old_width
                }// oSplitPanel==null

                // Yellow marks a splitter with no target. The MOVE branch drags only while the
                // background is red, so a yellow splitter does not move.
                if (oSplitPanel == null) {
                    this.setBackgroundColor(Color.YELLOW);
                }
            }// bSplitter

            return true;

        }// action==down

        // UP falls through to the final return false after releasing the scroll view and ending
        // the split.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            pnMainScrollView.requestDisallowInterceptTouchEvent(false);
            FineSplitMove();
        }

        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            x1 = (int) event.getRawX();
            y1 = (int) event.getRawY();

            // Scrolla il pannello della differenza rispetto all'ultima posizione del dito
            scrollBy((int) (dOldX - x1), (int) (dOldY - y1));

            // Trascinamento dello splitter
            if (bSplitter && ((ColorDrawable) getBackground()).getColor() == Color.RED) {
                LayoutParams pSplit = (LayoutParams) this.getLayoutParams();
                if (pSplit.height < pSplit.width) {
                    // Moves by the change since the last event: with a previous raw y of 200 and a
                    // current one of 215, y grows by 15.
                    pSplit.y = (int) (pSplit.y + (event.getRawY() - nOldY1));
                }
                else {
                    pSplit.x = (int) (pSplit.x + (event.getRawX() - nOldX1));
                }
                nOldY1 = event.getRawY();
                nOldX1 = event.getRawX();
                nCurrX1 = pSplit.x;
                nCurrY1 = pSplit.y;
                setLayoutParams(pSplit);
                return true;
            }

            // Mi calcolo l'ingombro dei figli per limitare lo scroll
            int nAltezzaPanel = 0;
            int nLarghezzaPanel = 0;
            for (int i = 0; i < this.getChildCount(); i++) {
                View oCtrl = this.getChildAt(i);
                if (oCtrl.getClass().getName().contains("ImageView") || oCtrl.getVisibility() != View.VISIBLE) {
                    continue; // Ignora le immagini ed i controlli invisibili
                }

                LayoutParams oCurrCtrlPar = (LayoutParams) oCtrl.getLayoutParams();
                if (oCurrCtrlPar.x + oCurrCtrlPar.width > nLarghezzaPanel) {
                    nLarghezzaPanel = oCurrCtrlPar.x + oCurrCtrlPar.width;
                }
                if (oCurrCtrlPar.y + oCurrCtrlPar.height > nAltezzaPanel){
                    nAltezzaPanel = oCurrCtrlPar.y + oCurrCtrlPar.height;
                }
            }// for

            LayoutParams p = (LayoutParams) this.getLayoutParams();
            // The limit is the content extent minus the panel size, clamped at 0. Children
            // reaching 900 in a panel 600 high give a maximum scroll of 300.
            int nMaxScrollY = nAltezzaPanel - p.height;
            int nMaxScrollX = nLarghezzaPanel - p.width;

            // == Controllo finale, devo assicurarmi che il current scroll (x,y)
            // sia nel range consentito
            nLeftH = getScrollX();
            nLeftV = getScrollY();

            // Clamps the scroll into the range 0 to the maximum, undoing any overshoot from
            // scrollBy.
            if (nLeftH < 0) {
                nLeftH = 0;
            }

            if (nLeftV < 0) {
                nLeftV = 0;
            }

            if (nMaxScrollY < 0) {
                nMaxScrollY = 0;
            }

            if (nMaxScrollX < 0) {
                nMaxScrollX = 0;
            }

            if (nLeftH > nMaxScrollX) {
                nLeftH = nMaxScrollX;
            }

            if (nLeftV > nMaxScrollY) {
                nLeftV = nMaxScrollY;
            }

            scrollTo(nLeftH, nLeftV);
            AdjustSize(); // per gestire l'immagine dell'autoscroll
            Move_Linked_panel(); // NTSPanelTopSyncScrollH NTSPanelLeftSyncScrollV

            // Raw positions are kept for the next delta.
            dOldX = x1;
            dOldY = y1;
            nY1Old = nLeftV;
            return false;
        } // if moveEvent

        return false;
    }

    /**
     * Esegue il reale spostamento del bordo (ingrandiendo o rimpiccolendo) per
     * lo splitter.
     */
    void FineSplitMove() {
        // Ritorno al colore di sfondo originale
        if (bSplitter) {
            this.setBackgroundColor(FrmMain.COLOR_SPLITTER);
            // Restores the thickness saved on DOWN, since the drag only moves the splitter.
            LayoutParams p = (LayoutParams) this.getLayoutParams();
            if (p.height < p.width) {
                p.height = (int) nSplitdim;
            }
            else {
                p.width = (int) nSplitdim;
            }
            if (oSplitPanel != null) {
                SplitPanelResize();
                // The size change is reported only when a target was found.
                frmMain.CTRL_SizeChanged(oSplitPanel);
            }
        }
    }// fine metodo

    // Aggiusta le proprieta' width o height del panel associato in base allo
    // spostamento dello splitter dalla posizione originale
    void SplitPanelResize() {
        LayoutParams p_sotto = (LayoutParams) oSplitPanel.getLayoutParams();
        LayoutParams p_sopra = (LayoutParams) this.getLayoutParams();
        // A target that lies after the splitter's starting position shrinks as the splitter moves
        // toward it. Starting at y 300 and ending at 340, a target at y 310 loses 40 in height,
        // while a target above the splitter gains 40.
        if (p_sopra.height < p_sopra.width) {
            if (nOldYTouchBegan1 < p_sotto.y) {
                p_sotto.height += (nCurrY1 - nOldYTouchBegan1) * -1;
            }
            else {
                p_sotto.height += (nCurrY1 - nOldYTouchBegan1);
            }
        }
        else {
            if (nOldXTouchBegan1 < p_sotto.x) {
                p_sotto.width += (nCurrX1 - nOldXTouchBegan1) * -1;
            }
            else {
                p_sotto.width += (nCurrX1 - nOldXTouchBegan1);
            }
        }
    }

    /**
     * Abilita o disablita il panel
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // When disabled, the lock button covers the panel using the panel's own layout size, so
        // the panel needs layout params before setEnabled(false).
        AbsoluteLayout.LayoutParams p = (AbsoluteLayout.LayoutParams) pnLockControl.getLayoutParams();
        p.x = 0;
        p.y = 0;
        if (enabled) {
            // Il pannello di blocco viene ridotto a dimensione 0
            p.width = 0;
            p.height = 0;
            pnLockControl.setLayoutParams(p);
        }
        else {
            // Il pannello di blocco copre tutto il pannello
            p.width = getLayoutParams().width;
            p.height = getLayoutParams().height;
            pnLockControl.setLayoutParams(p);
            // Brought to front so it sits above children added later.
            pnLockControl.bringToFront();
        }

    }

    /**
     * Modifica il backcolor sfruttando il parsing della stringa descritta nella
     * UI
     */
    public void SetBackColor(String BackColor) {
        // An empty string removes the background instead of parsing it.
        if (BackColor.equals("")) {
            this.setBackgroundDrawable(null);
        }
        else
        {
            // Formato r:g:b:a
            String[] sRGB = BackColor.split(":");
            this.setBackgroundColor(Color.argb(Integer.parseInt(sRGB[3]), Integer.parseInt(sRGB[0]),
                    Integer.parseInt(sRGB[1]), Integer.parseInt(sRGB[2])));
        }
    }

    // Listener del touch che inoltra l'evento a NTSOnTouch.
    View.OnTouchListener AutoScrollTouch = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            // Assumes the listener is attached only to NTSUIPanel views.
            if (((NTSUIPanel) v).NTSOnTouch(event)) {
                // Intercetta l'evento
                return true;
            }
            // Altrimenti lascio al parent gestirsi l'evento touch.
            return false;
        }
    };

}
