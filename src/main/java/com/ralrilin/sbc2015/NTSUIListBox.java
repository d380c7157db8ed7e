/*
 * A list view of string rows whose selection is kept as a colon-delimited string of row indices
 * instead of ListView's own checked state. Taps in the touch listener and calls to setSelected
 * update that string and make the adapter redraw, and getView colors a row as checked when its
 * index appears there. In single mode a tap replaces the selection, in multiple mode it toggles
 * the tapped row, and both fire the OnSelectedIndexChanged callback. Items live in one list that
 * the adapter shares by reference.
 */
package com.ralrilin.sbc2015;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class NTSUIListBox extends android.widget.ListView {
    public String Name = "";
    public String strTableName = "";
    public NTSUIScrollView pnMainScrollView;
    public FrmMain frmMain;
    /**
     * Selection is ":" followed by each selected index and a ":", e.g. ":2:5:"; ":" alone means
     * nothing selected. Wrapping each index in colons keeps a lookup for 1 from matching 12.
     */
    String strItemsCheck=":";

    public boolean bSingleLine=false;

    private List<String> liItems;
    ListDataSource daItems;

    // Gestione autocompletamento
    public NTSUITextBox edAutoComplete = null;
    public String strAutoForm ="";
    public String strAutoFiltroQuery ="";

    // ----------------------------------------------------------------------------------
    // OnSelectedIndexChanged ()
    // ----------------------------------------------------------------------------------
    public void setOnSelectedIndexChanged(OnSelectedIndexChanged onSelectedIndexChanged)
    {
        this._OnSelectedIndexChanged = onSelectedIndexChanged;
    }

    protected void raiseOnSelectedIndexChanged(View p_oListBox)
    {
        // The argument is not used; listeners always receive this list box.
        if (this._OnSelectedIndexChanged != null)
            this._OnSelectedIndexChanged.onIndexChanged(this);
    }

    private OnSelectedIndexChanged _OnSelectedIndexChanged;


    /**
     * Any value other than 1 switches to multiple mode; the constructor starts in single mode.
     */
    public void setSelectionMode(int nMode) {
        //  1=selezione singola, altrimenti multipla
        if (nMode==1) {
            setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        } else {
            setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        }
    }
    public int ItemsCount() {
        return liItems.size();
    }

    public void clearSelected() {
        // Back to the starting ":", so the next multi-select add gives ":n:".
        strItemsCheck=":";
        daItems.notifyDataSetChanged();
    }

    public void setSelected(int p_idx, boolean p_status) {
        String strKey=":"+Integer.toString(p_idx)+":";
        if (p_status) {
            // Single mode replaces the whole string, e.g. selecting 3 gives ":3:"; multiple mode
            // appends the index once, so ":" becomes ":2:" and then ":2:5:".
            if (getChoiceMode()==ListView.CHOICE_MODE_SINGLE) {
                strItemsCheck=":" + Integer.toString(p_idx) + ":";
            } else {
                // Gestione in modalita' Check
                if (!(strItemsCheck.contains(strKey))) {
                    // Lo aggiungo
                    strItemsCheck+=Integer.toString(p_idx)+":";
                }
            }
        } else {
            // Rimuovo
            int nOldIdx=strItemsCheck.indexOf(strKey);
            if (nOldIdx >= 0) {
                // Cutting ":2:" out of ":2:5:" leaves "" + ":" + "5:", i.e. ":5:", keeping the
                // leading colon.
                strItemsCheck=strItemsCheck.substring(0, nOldIdx)+":"+strItemsCheck.substring(nOldIdx+strKey.length());
            }
        }
        daItems.notifyDataSetChanged();
    }

    public String getSelected() {
        return strItemsCheck;
    }

    public NTSUIListBox(Context context) {
        super(context);

        setTextSize(FrmMain.N(getTextSize()) / FrmMain.dFontDivide);
        setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        liItems = new ArrayList<String>();
        daItems = new ListDataSource(context, liItems);
        setAdapter(daItems);

        //Chiamata al momento della selezione di un elemento della ListBox
        setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                NTSUIListBox oListBox=(NTSUIListBox)v;

                if (frmMain!=null) {
                    // When frmMain's global handler returns false, the event is passed on and no
                    // selection happens.
                    if (!frmMain.GlobalMotionEvent(v,event)) {
                        return false;
                    }
                }

                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Disabilito lo scroll al padre
                    pnMainScrollView.requestDisallowInterceptTouchEvent(true);

                    dTouchX = event.getX();
                    dTouchY = event.getY();
                }

                // On touch, in the listbox return the item chosen
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    // Ripristino la gestione dell scroll
                    pnMainScrollView.requestDisallowInterceptTouchEvent(false);


                    // A release counts as a tap only when it moved less than 10 px on both axes:
                    // down at (100, 50) and up at (105, 58) selects, up at (100, 62) does not.
                    if ((Math.abs(dTouchX-event.getX()) < 10) &&  (Math.abs(dTouchY-event.getY()) < 10)) {
                        int pos = oListBox.pointToPosition((int) event.getX(), (int) event.getY());
                        // Try to select item only if it is representing an item and not the background!
                        if (pos > -1) {
                            if (oListBox.getChoiceMode() == ListView.CHOICE_MODE_SINGLE) {
                                // Controllo che non l'abbia allo stesso identico valore e la salva
                                if (oListBox.strItemsCheck.equals(":" + Integer.toString(pos) + ":")) {
                                    return false;
                                } else {
                                    oListBox.strItemsCheck = ":" + Integer.toString(pos) + ":";
                                    daItems.notifyDataSetChanged();
                                    raiseOnSelectedIndexChanged(oListBox);
                                }
                            } else {
                                // Gestione in modalita' Check
                                if (oListBox.strItemsCheck.contains(":" + Integer.toString(pos) + ":")) {
                                    // Lo devo deselezionare
                                    oListBox.setSelected(pos, false);

                                } else {
                                    // Lo deve selezionare
                                    oListBox.setSelected(pos, true);
                                }
                                // In multiple mode the event fires on every toggle, whether the
                                // row was added or removed.
                                raiseOnSelectedIndexChanged(oListBox);                            }
                        }

                    }

                }

                // Never consumed, so ListView's own scrolling still receives the events.
                return false;
            }
        });

        int nOutlinePx = FrmMain.N(1);
        int nRadiusPx = FrmMain.N(2);

        // Spazio libero a sinistra prima di scrivere il testo
        int nSpaceX = FrmMain.N(5);
        setPadding(nSpaceX, 0, nSpaceX,0);

        // The border is skipped only when both sizes come out as zero; the ring shape leaves the
        // inside transparent.
        if ((nOutlinePx != 0) || (nRadiusPx != 0)) {
            // Arrotondato
            float[] Rad = new float[] { nRadiusPx, nRadiusPx, nRadiusPx, nRadiusPx, nRadiusPx, nRadiusPx, nRadiusPx, nRadiusPx };
            RectF Spessori = new RectF( nOutlinePx, nOutlinePx, nOutlinePx, nOutlinePx );
            RoundRectShape oRound = new RoundRectShape(Rad, Spessori, new float[] { nOutlinePx, nOutlinePx, nOutlinePx, nOutlinePx, nOutlinePx, nOutlinePx, nOutlinePx, nOutlinePx });

            // Riempimento
            ShapeDrawable oDrw = new ShapeDrawable(oRound);
            oDrw.getPaint().setColor(FrmMain.COLOR_LISTBOX_BORDER);   // Colore bordo
            setBackgroundDrawable(oDrw);
        }
    }

    /**
     * Text size is only stored here and applied per row in getView; ListView itself displays no
     * text. The constructor scales the default 20 as the combo box does.
     */
    private float dTextSize=20;

    public void setTextSize(float p_value) {
        dTextSize=p_value;
    }

    public float getTextSize() {
        return dTextSize;
    }

    public void addItem(String Value) {
        liItems.add(Value);
        daItems.notifyDataSetChanged();
    }

    // Serve dopo aver fatto delle remove
    public void refresh() {
        daItems.notifyDataSetChanged();
    }

    public String getItem(int p_idx) {
        return liItems.get(p_idx);
    }

    public void clearItem() {
        liItems.clear();
        // clearSelected also notifies the adapter, so the emptied list redraws.
        clearSelected();
    }

    public void removeItem(int p_idx) {
        // The adapter is not notified, and strItemsCheck keeps the old positions, so a selected
        // index after the removed row now names the following row.
        liItems.remove(p_idx);
    }

    public int itemCount() {
        return liItems.size();
    }


    /**
     * Press position recorded on ACTION_DOWN and compared on ACTION_UP to tell a tap from a drag.
     */
    float dTouchX=0;
    float dTouchY=0;


    // ----------------------------------------------------------------------------------
    // LIST DATA
    // ----------------------------------------------------------------------------------
    public class ListDataSource extends BaseAdapter {
        private Context context;
        private List<String> Rows;

        public ListDataSource(Context pContext, List<String> pRows) {
            Rows= pRows;
            context= pContext;

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A fresh row is built on every call and convertView is ignored, so nothing from a
            // recycled row carries over.
            LinearLayout oLayout = new LinearLayout(context);

            NTSUILabel newText = new NTSUILabel(context);

            newText.Name="";
            newText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            if (bSingleLine) {
                newText.setLines(1);
            }
            newText.setText(Rows.get(position));

            newText.setTextSize(dTextSize);
            newText.setTextColor(FrmMain.COLOR_LISTBOX_TEXT);
            newText.setBackgroundColor(FrmMain.COLOR_LISTBOX_BACK);


            oLayout.addView(newText);

            // Layout params exist only after addView; each row is N(40) high.
            newText.getLayoutParams().height=FrmMain.N(40);
            newText.getLayoutParams().width=ViewGroup.LayoutParams.MATCH_PARENT;

            if (strItemsCheck.contains(":" + Integer.toString(position) + ":")) {
                newText.setBackgroundColor(FrmMain.COLOR_LISTBOX_ITEMCHECK);
            }


            // Rows of a ListView must carry AbsListView.LayoutParams.
            AbsListView.LayoutParams oParam = new AbsListView.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT,   ViewGroup.LayoutParams.MATCH_PARENT  );
            oLayout.setLayoutParams(oParam);

            return oLayout;
        }

        @Override
        public String getItem(int p_idx) {
            return Rows.get(p_idx);
        }

        @Override
        public int getCount() {
            return Rows.size();
        }

        @Override
        public long getItemId(int p_idx) {
            // The id is the position itself, so ids shift when rows are removed.
            return p_idx;
        }
    }
}
