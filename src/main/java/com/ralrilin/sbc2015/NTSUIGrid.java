/*
 * Displays an editable table as a vertical layout of three children: a lock button that covers the
 * rows while the grid is disabled, a one-item ListView that draws the column captions, and a
 * ListView whose items are absolute-positioned rows of text box and check box cells. The Columns
 * list sets the order, width, type and enabled state of every cell. Data holds one DataRow per row
 * and is the same list the DataSource adapter reads, so callers change Data and then call
 * RefreshGriData. A row view is rebuilt only when its tag differs from the counter nIdRowModel;
 * otherwise its cells are refilled in place. One touch listener on the list and on every cell
 * scrolls rows and header together sideways, while a focus listener on the cells keeps nCurrRow
 * and strFocusedColumn current and raises the row, column and value events.
 */
package com.ralrilin.sbc2015;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsoluteLayout;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

public class NTSUIGrid extends LinearLayout
{
    /**
     * Holds a single item built from DataRowHeader. The move branch of GRIGLIA_ONTOUCH_MUOVI
     * scrolls it to GRIGLIA's horizontal offset so captions stay above their cells.
     */
    public ListView COLUMNHEADER=null;
    /**
     * Each child is the AbsoluteLayout panel of a visible row, so a data row index maps to child
     * index row minus getFirstVisiblePosition(). Every method that edits cells in place relies on
     * this mapping.
     */
    public ListView GRIGLIA=null;

    public String Name="";

    /**
     * CellEnterLeave reads and writes oCtrlFocusBeforeShowModalform through this form, so it must
     * be set before any cell can gain focus.
     */
    public NTSUIForm oFrm=null;

    /**
     * The first child of the layout: zero-sized while enabled, and stretched over the grid by
     * setEnabled(false).
     */
    private Button pnLockControl=null;
    /**
     * Rewritten from zero by each row that getView builds, so it holds the full width of the most
     * recently built row, including one FrmMain.N(1) gap per visible column. The move handler uses
     * it as the horizontal scroll limit.
     */
    private int nColTotWidth=0;
    /**
     * Stays 0 until setRowHeight is called; rows built before then get a height of 0.
     */
    private int nRowHeight=0;
    /**
     * Generation stamp stored as the tag of every row panel. Raising it makes getView discard
     * recycled rows and build them again, for example after a width or column-order change. It
     * runs from 1 to 100 and then wraps back to 1.
     */
    private int nIdRowModel=0;

    /**
     * Width of the strip at the right edge of a text cell that the touch listener treats as a tap
     * on the cell's zoom or combo icon.
     */
    private int nButtnZoomWidth=FrmMain.N(35);

    /**
     * Both icons are loaded from assets in the constructor and scaled up by screen density there.
     * They are only shown on a cell through setImgDx.
     */
    private Drawable imgCombo=null;
    private Drawable imgZoom=null;

    public FrmMain frmMain;

    /**
     * Read only by GestNewItemRowPosition, which appends an empty new-record row at the end of
     * Data when this is true.
     */
    public boolean bShowNewItemRowPosition=true;

    /**
     * Height of the header ListView; each caption is drawn FrmMain.N(2) shorter so that it fits
     * inside it.
     */
    private int nColumnsHeaderHeight=FrmMain.N(30);

    /**
     * Applied to cells and captions only when they are built, so a new size shows up only on views
     * created after the change.
     */
    private float dTextSize=0;
    /**
     * Index in Data of the focused row, or -1 when none. The focused row carries "->" under
     * "*ID*"; every other row carries "".
     */
    private int nCurrRow=-1;

    /**
     * Row that was focused before the last focus-driven row change in CellEnterLeave.
     * setFocusedRowHandle resets it to -1.
     */
    public int nLastRowTmp=-1;

    /**
     * Name of the column of the focused cell, or "" when no column is focused.
     */
    private String strFocusedColumn="";
    private DataSource dtSource=null;

    /**
     * The list order is the left-to-right cell order. Hidden columns stay in the list but get no
     * view, so a child index in a row panel is not a Columns index.
     */
    public List<Column> Columns = new ArrayList<Column>();
    /**
     * The same list object is passed to DataSource, so additions and removals here reach the list
     * view after RefreshGriData.
     */
    public List<DataRow> Data = new ArrayList<DataRow>();
    /**
     * Serves only as the item source of the header adapter, which draws its captions from Columns.
     */
    public List<DataRow> DataRowHeader = new ArrayList<DataRow>();


    /**
     * Outer scroll view. Both touch listeners stop it from intercepting events between a press and
     * its release, so a sideways drag reaches the grid.
     */
    public NTSUIScrollView pnMainScrollView;

    /**
     * Raw screen coordinates of the previous touch event; the move handler turns their change into
     * a horizontal scroll step.
     */
    private float dOldX=0,dOldY=0;
    /**
     * Last vertical offset taken from NTSGetScrollPosition during a move.
     */
    private int nY1Old=0;
    /**
     * Raw X at which the current header resize step started; it only moves forward once a step is
     * applied.
     */
    private float dOldXHeader=0;

    /**
     * Caption label being resized, set on press and read on move and release.
     */
    private NTSUILabel edColInResize=null;


    // EVENTI
    private OnCellValueChanged _OnCellValueChanged = null;

    /**
     * Like the other listener fields below, it is set through its setOn... method and called by
     * the matching raise... method only when it is not null.
     */
    private OnFocusedRowChanged _OnFocusedRowChanged=null;

    private OnFocusedColumnChanged _OnFocusedColumnChanged=null;

    private OnGriComboGetItem _OnGriComboGetItem=null;

    /**
     * Also used for row long clicks: raiseOnGriRowLongClick calls it with a null cell.
     */
    private OnGriTextZoom _OnGriTextZoom=null;

    private OnColWidthChanged _onColWidthChanged=null;

    private OnRowHeightChanged _onRowHeightChanged=null;

    private OnGriConfig _OnGriConfig=null;

    /**
     * Estimates the vertical offset in pixels from the first visible row, assuming all rows share
     * its height. For example, first visible position 3, row height 60 and child top -20 give 20 +
     * 180 = 200. An empty list gives 0.
     */
    public int NTSGetScrollPosition()
    {
        if(GRIGLIA.getChildCount()>0){
            View currentItem=GRIGLIA.getChildAt(0);

            return -currentItem.getTop() + (GRIGLIA.getFirstVisiblePosition() * currentItem.getHeight());

        } else return 0;

    }

    /**
     * Drives column resizing from the caption labels. A press marks the label green. Each move of
     * more than 20 px widens it and shifts every label to its right by the same amount. Release
     * copies the final width into the matching Column and rebuilds the rows.
     */
    View.OnTouchListener GRIGLIA_ONTOUCH_RESIZE_COLUMN = new View.OnTouchListener()
    {
        // Resolved lazily from the label's parents (label, header panel, header list, grid) and
        // kept for the life of this listener.
        NTSUIGrid oGrid=null;
        @Override
        public boolean onTouch(View v, MotionEvent e)
        {
            // When the form's global handler returns false the event is left unconsumed and
            // nothing is resized.
            if(frmMain!=null){
                if(!frmMain.GlobalMotionEvent(v,e)) return false;
            }

            if(oGrid==null) oGrid = (NTSUIGrid)v.getParent().getParent().getParent();

            if(e.getAction() == MotionEvent.ACTION_DOWN)
            {
                // Keeps the outer scroll view from taking the drag away while a column edge is
                // being moved.
                pnMainScrollView.requestDisallowInterceptTouchEvent(true);
                dOldXHeader=e.getRawX();
                edColInResize=(NTSUILabel)v;
                edColInResize.setBackgroundColor(Color.GREEN);
            }

            // Cancel is handled like release, so a cancelled drag still keeps the width reached so
            // far.
            if(e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL)
            {
                pnMainScrollView.requestDisallowInterceptTouchEvent(false);
                // No label was pressed, for example when the release follows a press that did not
                // start on a caption.
                if(edColInResize==null) return true;

                edColInResize.setBackgroundColor(FrmMain.COLOR_GRID_ROWCOLHEADER);
                for(int i = 0;i<Columns.size();i++){
                    if(edColInResize.Name.equals(Columns.get(i).Name)){
                        // Only a real change of width rebuilds the rows and raises the width
                        // event; a tap without a drag does neither.
                        if(edColInResize.getWidth()!=Columns.get(i).Width){
                            Columns.get(i).Width=edColInResize.getWidth();
                            // RecreateView true bumps the generation, so rows already on screen
                            // are rebuilt with the new column width.
                            oGrid.RefreshGriData(true);
                            raiseOnColumnWidthChanged(edColInResize);
                        }
                        break;
                    }
                }

            }

            if(e.getAction() == MotionEvent.ACTION_MOVE)
            {
                if(edColInResize==null) return true;
                int nDeltaX1=(int)(e.getRawX()-dOldXHeader);
                // Steps of 20 px or less are held back until the finger has moved further from
                // dOldXHeader. For example, a 25 px drag right adds 25 to the width and resets the
                // start point.
                if(Math.abs(nDeltaX1)>20){
                    dOldXHeader=e.getRawX();
                    // Only layout params change here; getLeft still reports the previous layout
                    // pass, which the comparison below uses.
                    AbsoluteLayout.LayoutParams edParams=(AbsoluteLayout.LayoutParams)edColInResize.getLayoutParams();
                    edParams.width+=nDeltaX1;
                    edColInResize.setLayoutParams(edParams);
                    AbsoluteLayout pnG = (AbsoluteLayout)COLUMNHEADER.getChildAt(0);
                    for(int i=0;i<pnG.getChildCount();i++){
                        // Every label whose left edge is right of the resized one moves by the
                        // same delta, so the captions stay packed side by side.
                        if(pnG.getChildAt(i).getLeft()>edColInResize.getLeft()){
                            edParams=(AbsoluteLayout.LayoutParams)pnG.getChildAt(i).getLayoutParams();
                            edParams.x+=nDeltaX1;
                            pnG.getChildAt(i).setLayoutParams(edParams);
                        }
                    }

                }
            }
            // Consumes every event it reaches, so caption labels never get their own click
            // handling.
            return true;
        }
    };

    /**
     * Any height below FrmMain.N(50) is raised to it. The value takes effect only on rows built
     * after the call.
     */
    public void setRowHeight(int RowHeight){
        nRowHeight = RowHeight;
        if(RowHeight<FrmMain.N(50)){
            nRowHeight=FrmMain.N(50);
        }
    }
    public int getRowHeight(){
        return nRowHeight;
    }

    public void setTextSize(float txtSize){
        dTextSize=txtSize;
    }
    public float getTextSize(){
        return dTextSize;
    }

    /**
     * Returns -999998 when the focused row is the new-record row from GestNewItemRowPosition,
     * otherwise the Data index.
     */
    public int getFocusedRowHandle(){

        // No rows, or no focused row yet, give -1.
        if(Data.size() == 0 || nCurrRow == -1){return -1;}
        if(Data.get(nCurrRow).RowNewRecord) return -999998;

        return nCurrRow;
    }

    /**
     * Focuses row nRow, colours it and scrolls to it. The value -1 clears the focus. Values at or
     * below -999998 map to the last row, where the new-record row is kept. Other out-of-range
     * values, or the row that is already focused, return without raising the row event.
     */
    public void setFocusedRowHandle(int nRow){
        // Cleared even when the call returns early, so nLastRowTmp only survives focus changes
        // made by touch.
        nLastRowTmp=-1;
        if(nRow<=-999998){
            nRow=Data.size()-1;
        }

        if(nRow<-1) return;
        if(nRow>Data.size()-1) return;
        if(nRow==nCurrRow)return;

        // The old row loses its "->" marker. If it is off screen, only the data changes, and its
        // colours come from the marker when its view is built again.
        if(nCurrRow>-1 && Data.size() > nCurrRow)
        {
            Data.get(nCurrRow).setValue("*ID*","");
            ImpostaColoreRiga(nCurrRow, false);
        }

        nCurrRow=nRow;

        if(nCurrRow>-1 && Data.size() > nCurrRow){
            if(nCurrRow<Data.size()){
                Data.get(nCurrRow).setValue("*ID*","->");
                ImpostaColoreRiga(nCurrRow, true);
                // Scrolls the new row into view; ImpostaColoreRiga above only coloured it if it
                // was already visible.
                GRIGLIA.smoothScrollToPosition(nCurrRow);

            }
        }
        // Raised with -1 as well when the focus is cleared.
        raiseOnFocusedRowChanged(nCurrRow);
    }

    public String getFocusedColumn(){
        return strFocusedColumn;
    }

    /**
     * Finds the cell view of the focused column in the focused row, comparing names without regard
     * to case. Returns null when that row is not on screen or no cell matches. Class names are
     * compared exactly, so subclasses of the cell types are not found.
     */
    public View getFocusedColumnObj(){
        View v=null;
        AbsoluteLayout pnG=(AbsoluteLayout)GRIGLIA.getChildAt(nCurrRow - GRIGLIA.getFirstVisiblePosition() );
        if(pnG == null) return null;

        for( int col = 0; col < pnG.getChildCount(); col++ )
        {
            if(pnG.getChildAt(col).getClass().getName().equals(FrmMain.PACKAGE_NAME + ".NTSUITextBox")){
                NTSUITextBox colonna = (NTSUITextBox)pnG.getChildAt(col);
                if(colonna.Name.toLowerCase().equals(strFocusedColumn.toLowerCase())){
                    v=colonna;
                    break;
                }
            }
            if(pnG.getChildAt(col).getClass().getName().equals(FrmMain.PACKAGE_NAME + ".NTSUICheckBox")){
                NTSUICheckBox colonna = (NTSUICheckBox)pnG.getChildAt(col);
                if(colonna.Name.toLowerCase().equals(strFocusedColumn.toLowerCase())){
                    v=colonna;
                    break;
                }
            }
            if(pnG.getChildAt(col).getClass().getName().equals(FrmMain.PACKAGE_NAME + ".NTSUIComboBox")){
                NTSUIComboBox colonna = (NTSUIComboBox)pnG.getChildAt(col);
                if(colonna.Name.toLowerCase().equals(strFocusedColumn.toLowerCase())){
                    v=colonna;
                    break;
                }
            }
        }
        return v;
    }

    /**
     * Records the focused column and marks its cell in the focused row as selected without moving
     * input focus. The name is cleared first, so any early return leaves the grid with no focused
     * column. Only text and check box cells are searched.
     */
    public void setFocusedColumn(String Colonna){
        strFocusedColumn="";
        if(Colonna.equals("")) return;
        if(Colonna.equals(strFocusedColumn)) return;
        // Without a focused row inside Data there is no cell to mark, so the column is left unset.
        if(nCurrRow<0) return;
        if(nCurrRow>Data.size()-1) return;
        if(Data.size()==0) return;

        strFocusedColumn=Colonna;

        // A focused row scrolled off screen gives no panel; the name is kept but no cell is
        // marked.
        AbsoluteLayout pnG=(AbsoluteLayout)GRIGLIA.getChildAt(nCurrRow - GRIGLIA.getFirstVisiblePosition() );
        if(pnG == null) return;

        for( int col = 0; col < pnG.getChildCount(); col++ )
        {
            if(pnG.getChildAt(col).getClass().getName().equals(FrmMain.PACKAGE_NAME + ".NTSUITextBox")){
                NTSUITextBox colonna = (NTSUITextBox)pnG.getChildAt(col);
                if(colonna.Name.toLowerCase().equals(Colonna.toLowerCase())){

                    if(!colonna.hasFocus()){
                        colonna.setSelected(true);
                    }
                    break;
                }
            }
            if(pnG.getChildAt(col).getClass().getName().equals(FrmMain.PACKAGE_NAME + ".NTSUICheckBox")){
                NTSUICheckBox colonna = (NTSUICheckBox)pnG.getChildAt(col);
                if(colonna.Name.toLowerCase().equals(Colonna.toLowerCase())){

                    if(!colonna.hasFocus()){
                        colonna.setSelected(true);
                    }
                    break;
                }
            }
        }
    }


    /**
     * With RecreateView false, visible rows only get their values and colours refilled. With true,
     * the generation moves on so each row is rebuilt; for example 100 wraps to 1, which still
     * differs from every existing tag.
     */
    public void RefreshGriData(boolean RecreateView){
        if(RecreateView){
            nIdRowModel+=1;
            if(nIdRowModel>100) nIdRowModel=1;
        }
        dtSource.notifyDataSetChanged();
    }

    public void RefreshCurrentRow(){
        RefreshRow(nCurrRow);
    }

    /**
     * Runs the adapter on the row's existing view. Its tag matches the current generation, so
     * getView refills the cells in place and the returned view can be ignored. Rows outside the
     * visible range are skipped because they get refilled when scrolled in.
     */
    public void RefreshRow(int Row){
        if(GRIGLIA.getFirstVisiblePosition()>Row) return;
        if(GRIGLIA.getLastVisiblePosition()<Row) return;
        View v = GRIGLIA.getChildAt(Row-GRIGLIA.getFirstVisiblePosition());
        GRIGLIA.getAdapter().getView(Row, v, GRIGLIA);
    }

    /**
     * Stores the enabled flag for a column and updates the read-only state of its visible cells in
     * place. The generation is bumped first in every case, so rows built later also follow the
     * flag. A hidden column, or a flag that is already set, changes nothing on screen.
     */
    public void ChangeColEnable(String columnName, boolean enable){

        boolean bFound=false;
        nIdRowModel+=1;
        if(nIdRowModel>100) nIdRowModel=1;


        for(int i = 0;i<Columns.size();i++){
            if(Columns.get(i).Name.equals(columnName)){
                if(Columns.get(i).Enabled!=enable){
                    Columns.get(i).Enabled=enable;
                    if(!Columns.get(i).Visible) return;
                    bFound=true;
                }
                break;
            }
        }



        if(bFound){
            // Cell index found in the first row panel and reused for every other row, since all
            // rows are built from the same visible column list.
            int cntCol=-1;
            for(int i = 0;i<GRIGLIA.getChildCount();i++){
                AbsoluteLayout pnG=(AbsoluteLayout)GRIGLIA.getChildAt(i);
                if(cntCol==-1){
                    for( int col = 0; col < pnG.getChildCount(); col++ )
                    {
                        if(pnG.getChildAt(col).getClass().getName().equals(FrmMain.PACKAGE_NAME + ".NTSUICheckBox")){
                            NTSUICheckBox colonna = (NTSUICheckBox)pnG.getChildAt(col);
                            if(colonna.Name.equals(columnName)){
                                cntCol=col;
                                break;
                            }
                        }
                        else{
                            NTSUITextBox colonna = (NTSUITextBox)pnG.getChildAt(col);
                            if(colonna.Name.equals(columnName)){
                                cntCol=col;
                                break;
                            }

                        }

                    }
                }

                if(cntCol!=-1){
                    if(pnG.getChildAt(cntCol).getClass().getName().equals(FrmMain.PACKAGE_NAME + ".NTSUICheckBox")){
                        // A disabled grid keeps the cell read-only with the same arguments getView
                        // uses, whatever the column flag says.
                        if(!isEnabled()){
                            ((NTSUICheckBox)pnG.getChildAt(cntCol)).setReadOnly(true, false);
                        }else ((NTSUICheckBox)pnG.getChildAt(cntCol)).setReadOnly(!enable, true);
                    }
                    else{
                        if(!isEnabled()){
                            ((NTSUITextBox)pnG.getChildAt(cntCol)).setReadOnly(true, false);
                        }else ((NTSUITextBox)pnG.getChildAt(cntCol)).setReadOnly(!enable, true);
                    }
                }

            }
        }
    }
    /**
     * Sorts Columns by VisibleIndex. Each pass places the first column whose index equals the
     * counter or is negative, and raises the counter when none qualifies. For example, A=2, B=0,
     * C=-1, D=1 gives B, C, D, A: negative indexes go at the point where they are met. The rows
     * are then rebuilt.
     */
    public void AggColumnZorder()
    {
        List<Column> oColumn = new ArrayList<Column>();
        int cntZOrder=0;
        //TRASFERISCO DATI (SOLO RIFERIMENTI AI DATI) IN UNA LISTA DI APPOGGIO
        for(int i = 0;i<Columns.size();i++){
            oColumn.add(Columns.get(i));
        }
        //vuoto Records (solo riferimenti)
        Columns.clear();

        //Ricostruisco Columns INCREMENTANDO ZORDER NELL'ORDINE
        while(oColumn.size()>0){
            // bShift stays true only when no column was placed, so every column with this index is
            // placed before moving to the next.
            boolean bShift=true;
            // The scan restarts from the start after every placement, so columns sharing an index
            // keep their original relative order.
            for(int i = 0;i<oColumn.size();i++){
                if(oColumn.get(i).VisibleIndex>=0 && oColumn.get(i).VisibleIndex<cntZOrder){
                    Columns.add(oColumn.get(i));
                    oColumn.remove(i);
                    bShift=false;
                    break;
                }
                else if(oColumn.get(i).VisibleIndex==cntZOrder || oColumn.get(i).VisibleIndex<0){

                    bShift=false;

                    Columns.add(oColumn.get(i));
                    oColumn.remove(i);
                    break;
                }
            }
            if(bShift){
                cntZOrder+=1;
            }
        }

        nIdRowModel+=1;
        if(nIdRowModel>100) nIdRowModel=1;

        RefreshGriData(true);
    }


    /**
     * Builds the caption row from Columns, not from the row values. It creates a new panel on
     * every call and ignores convertView.
     */
    public class DataSourceHeaderColumn extends BaseAdapter {
        private List<DataRow> Rows;
        private Context context;

        public DataSourceHeaderColumn(Context context, List<DataRow> rowsItems) {
            this.Rows = rowsItems;
            this.context = context;
        }



        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {

            //CREO LA RIGA DI COLONNA ----------------------------------------------------------------
            AbsoluteLayout pnG = new AbsoluteLayout(context);

            // Captions never take focus, so focus stays in the data cells.
            pnG.setFocusable(false);
            pnG.setFocusableInTouchMode(false);

            pnG.setBackgroundColor(FrmMain.COLOR_GRID_BACK);
            int nTot=0;

            //CARICO LE COLONNE
            for( int col = 0; col < Columns.size(); col++ )
            {
                // Hidden columns get no caption, matching the cells that getView skips, so
                // captions and cells line up.
                if (!Columns.get(col).Visible) continue;
                View colonna;

                // The "*ID*" column shows a button that opens the grid configuration through
                // raiseOnGriConfig instead of a resizable caption.
                if(Columns.get(col).Name.equals("*ID*")){
                    NTSUIButton btn=new NTSUIButton(context);
                    btn.Name = Columns.get(col).Name;
                    btn.setFocusable(false);
                    btn.setFocusableInTouchMode(false);
                    colonna = btn;

                    // Try-with-resources closes the asset stream. An IOException is only printed,
                    // and the button then stays without the image.
                    try (InputStream oImg = context.getAssets().open("chiaveinglese.png")) {
                        Drawable imgKey = Drawable.createFromStream(oImg, null);
                        btn.setBackgroundImage(imgKey, imgKey, imgKey, false);
                    }
                    catch (IOException e) {e.printStackTrace();}


                    btn.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v) {
                            raiseOnGriConfig();
                        }
                    });

                } else{
                    NTSUILabel colObj = new NTSUILabel(context);
                    colonna = colObj;

                    colObj.setBackgroundColor(FrmMain.COLOR_GRID_ROWCOLHEADER);
                    colObj.Name = Columns.get(col).Name;
                    colObj.setGravity(Gravity.TOP + Gravity.LEFT);
                    colObj.setTextColor(FrmMain.COLOR_GRID_COLHEADERTEXT);
                    colObj.setText (Columns.get(col).Caption); //WORDING COLONNE
                    colObj.setTextSize(dTextSize);
                    colObj.setFocusable(false);
                    colObj.setFocusableInTouchMode(false);

                    // Only text captions can be resized; the "*ID*" button has no resize listener.
                    colonna.setOnTouchListener(GRIGLIA_ONTOUCH_RESIZE_COLUMN); //RESIZE COLONNE
                }

                pnG.addView(colonna);
                //ASSEGNAZIONE DI LARGHEZZA ALLA COLONNA IN BASE AI RECORDS DELLA TABELLA COLONNE
                AbsoluteLayout.LayoutParams viewParams = (AbsoluteLayout.LayoutParams)colonna.getLayoutParams();


                // Each caption is placed FrmMain.N(1) from the top and at FrmMain.N(1) plus the
                // running width, leaving a one-unit gap between columns.
                viewParams.y=FrmMain.N(1);
                viewParams.x=FrmMain.N(1)+nTot;
                viewParams.height=nColumnsHeaderHeight-FrmMain.N(2);
                viewParams.width=Columns.get(col).Width;

                // For widths 80 and 120, the second caption starts at
                // FrmMain.N(1)+80+FrmMain.N(1), and the panel ends up 200+2·FrmMain.N(1) wide.
                nTot += Columns.get(col).Width+FrmMain.N(1);
            }

            // A ListView item needs AbsListView params; the width is the sum of the captions so
            // the panel is not clipped to the list.
            AbsListView.LayoutParams param = new AbsListView.LayoutParams(nTot, nColumnsHeaderHeight);
            pnG.setLayoutParams(param);
            //----------------------------------------------------------------------------------------

            return pnG;
        }

        @Override
        public DataRow getItem(int position) {
            return Rows.get(position);
        }

        @Override
        public int getCount() {
            return Rows.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

    }
    /**
     * Adapter for the data rows. It builds or refills the panel of each row and owns the focus
     * listener that every cell shares.
     */
    public class DataSource extends BaseAdapter {



        /**
         * Same list as the grid's Data field.
         */
        private List<DataRow> Rows;
        private Context context;
        private NTSUIGrid oGrid;

        public boolean bReset=false;

        /**
         * oGrd is needed for its enabled state and is handed to every text cell.
         */
        public DataSource(Context context, NTSUIGrid oGrd, List<DataRow> rowsItems) {
            this.Rows = rowsItems;
            this.context = context;
            this.oGrid=oGrd;
        }

        @Override
        public DataRow getItem(int position) {
            return Rows.get(position);
        }

        @Override
        public int getCount() {
            return Rows.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Returns a row panel for a position. A recycled view whose tag still matches nIdRowModel
         * is refilled; anything else is built from Columns. On any exception a toast shows the
         * message and the old view is returned as it is.
         */
        @Override
        public View getView(final int position, View convertView, final ViewGroup parent)
        {
            View rowView = convertView;
            try{
                //UNA RIGA CREATA CON UN MODELLO PRECEDENTE VIENE RICREATA
                if(convertView !=null){
                    // The tag is stored as an Integer and read back through toString and parseInt.
                    if (Integer.parseInt(convertView.getTag().toString())!=nIdRowModel) rowView=null;
                }

                if (rowView == null)
                {
                    //CREO LA RIGA DI DATI ----------------------------------------------------------------
                    AbsoluteLayout pnG = new AbsoluteLayout(context);

                    pnG.setBackgroundColor(FrmMain.COLOR_GRID_BACK);


                    // Reset here so that it ends up as the width of this row; the touch handler
                    // reads it as the scroll limit.
                    nColTotWidth=0;

                    //CARICO LE COLONNE
                    for( int col = 0; col < Columns.size(); col++ )
                    {
                        // Hidden columns get no cell, so panel child indices skip them.
                        if (!Columns.get(col).Visible) continue;
                        View colonna;

                        // "C" columns become check boxes; every other type becomes a text box,
                        // adjusted below for "N", "D", "B" and "M".
                        if(Columns.get(col).NTSTipoColonna.equals("C")){
                            NTSUICheckBox colObj = new NTSUICheckBox(context);
                            colonna = colObj;
                            colObj.setGravity(Gravity.CENTER);
                            colObj.setGrid();

                            colObj.Name=Columns.get(col).Name;

                            // A disabled grid makes every cell read-only; otherwise only cells of
                            // disabled columns are read-only.
                            if(!oGrid.isEnabled()) colObj.setReadOnly(true, false);
                            else if(!Columns.get(col).Enabled) colObj.setReadOnly(true, true);

                            colObj.setTextSize(dTextSize);

                            // Only the value "S" shows as checked; any other value, including "",
                            // shows unchecked.
                            if (getItem(position).getValue(colObj.Name).toString().equals("S"))
                                colObj.setChecked(true);
                            else
                                colObj.setChecked(false);

                            colObj.setFocusable(true);
                            colObj.setFocusableInTouchMode(true);
                            colObj.setOnFocusChangeListener(CellEnterLeave);
                        }
                        else
                        {
                            NTSUITextBox colObj = new NTSUITextBox(context);
                            colonna = colObj;

                            // For this one device model the text box gets horizontal scrolling
                            // turned off.
                            if(Build.MODEL.equals("SM-T580")) colObj.setHorizontallyScrolling(false);

                            colObj.frmMain=frmMain;
                            colObj.Name=Columns.get(col).Name;
                            colObj.oGrid=oGrid;
                            // The grid is passed both to the cell and to its watcher's edit text,
                            // so both can reach Columns and the events.
                            colObj.edNTSTextWatcher.edText.oGrid=oGrid;


                            if (Columns.get(col).NTSTipoColonna.equals("N"))
                                colObj.setType("TEXTBOXNUM");

                            if (Columns.get(col).NTSTipoColonna.equals("D")){
                                colObj.setType("TEXTBOXDATA");
                                colObj.RemoveTextListner();
                            }

                            if (Columns.get(col).NTSTipoColonna.equals("B")){

                                colObj.RemoveTextListner();
                            }

                            if (Columns.get(col).NTSTipoColonna.equals("M")){
                                colObj.setType("MEMOBOX");

                                colObj.setLines(999);
                                colObj.RemoveTextListner();
                                colObj.setGravity(Gravity.TOP + Gravity.LEFT);
                            }
                            if(!oGrid.isEnabled()) colObj.setReadOnly(true, false);
                            else if(!Columns.get(col).Enabled) colObj.setReadOnly(true, true);

                            // Enabled "B" columns are also read-only. Their values come through
                            // raiseOnGriComboGetItem when the cell is tapped, not through typing.
                            if (Columns.get(col).NTSTipoColonna.equals("B") && Columns.get(col).Enabled)
                            {
                                if(!oGrid.isEnabled()) colObj.setReadOnly(true, false);
                                else colObj.setReadOnly(true, true);
                            }


                            // A MaxLenght of 0 means the text length is not limited.
                            if (Columns.get(col).MaxLenght!=0){
                                colObj.setFilters(new InputFilter[]{new InputFilter.LengthFilter(Columns.get(col).MaxLenght)});
                            }

                            colObj.setTextSize(dTextSize);


                            // The flag is raised only around this setText, so filling the cell
                            // from Data is the only text change made under it.
                            colObj.DisableTextWatcher=true;
                            colObj.setText(getItem(position).getValue(colObj.Name).toString());
                            colObj.DisableTextWatcher=false;
                            // Value at bind time. CellEnterLeave compares it with the text on
                            // focus loss to decide whether to raise the value event.
                            colObj.strTextEnter=colObj.getText().toString();

                            // The "*ID*" cell gets no focus listener, so focusing it never moves
                            // the focused row or column.
                            if (!colObj.Name.equals("*ID*"))
                                colObj.setOnFocusChangeListener(CellEnterLeave);
                        }

                        // The "->" marker of the row picks the focused-row colour for each cell.
                        if(getItem(position).getValue("*ID*").toString().equals("->"))
                        {
                            ImpostaColoreCella(colonna, position, col, true,Columns.get(col).Name.equals("*ID*"));
                        }
                        else ImpostaColoreCella(colonna, position, col, false, Columns.get(col).Name.equals("*ID*")); //SFONDO GRIGLIA VALORI


                        pnG.addView(colonna);
                        //ASSEGNAZIONE DI LARGHEZZA ALLA COLONNA IN BASE AI RECORDS DELLA TABELLA COLONNE
                        AbsoluteLayout.LayoutParams viewParams = (AbsoluteLayout.LayoutParams)colonna.getLayoutParams();

                        // Only x is set; each cell keeps y 0 and fills the row height.
                        viewParams.x=nColTotWidth+FrmMain.N(1);
                        viewParams.height=nRowHeight;
                        viewParams.width=Columns.get(col).Width;

                        nColTotWidth += Columns.get(col).Width+FrmMain.N(1);

                        // Every cell shares the list's touch listener, so drags that start on a
                        // cell still scroll the grid sideways.
                        colonna.setOnTouchListener(GRIGLIA_ONTOUCH_MUOVI);
                    }

                    // The panel is as wide as the sum of its cells, so the list can scroll it
                    // horizontally.
                    AbsListView.LayoutParams param = new AbsListView.LayoutParams(nColTotWidth, nRowHeight);
                    pnG.setLayoutParams(param);
                    //----------------------------------------------------------------------------------------

                    pnG.setTag(nIdRowModel);
                    return pnG;

                }
                else
                {
                    // Refill path: children stay in place, and only their values and colours come
                    // from the row at this position.
                    int nCol=0;
                    for( int col = 0; col < ((AbsoluteLayout)rowView).getChildCount(); col++ )
                    {
                        boolean bID=false;
                        View colonna = ((AbsoluteLayout)rowView).getChildAt(col);
                        // Each cell is matched to its Columns index by name, since hidden columns
                        // make child index and column index differ.
                        if(colonna.getClass().getName().equals(FrmMain.PACKAGE_NAME + ".NTSUITextBox")){
                            NTSUITextBox colObj = ((NTSUITextBox)colonna);
                            colObj.DisableTextWatcher=true;
                            colObj.setText(getItem(position).getValue(colObj.Name).toString());
                            colObj.DisableTextWatcher=false;
                            colObj.strTextEnter=colObj.getText().toString();
                            bID=colObj.Name.equals("*ID*");
                            for( int col2 = 0; col2 < Columns.size(); col2++ )
                            {
                                if(colObj.Name.equals(Columns.get(col2).Name)) {
                                    nCol=col2;
                                    break;
                                }
                            }
                        }
                        else if (colonna.getClass().getName().equals(FrmMain.PACKAGE_NAME + ".NTSUICheckBox")){
                            NTSUICheckBox colObj = (NTSUICheckBox)colonna;
                            if (getItem(position).getValue(colObj.Name).toString().equals("S"))
                                colObj.setChecked(true);
                            else
                                colObj.setChecked(false);

                            for( int col2 = 0; col2 < Columns.size(); col2++ )
                            {
                                if(colObj.Name.equals(Columns.get(col2).Name)) {
                                    nCol=col2;
                                    break;
                                }
                            }

                        }



                        if(getItem(position).getValue("*ID*").toString().equals("->"))
                        {
                            ImpostaColoreCella(colonna, position, nCol, true,bID);
                        }
                        else ImpostaColoreCella(colonna, position, nCol, false,bID); //SFONDO GRIGLIA VALORI
                    }
                    //----------------------------------------------------------------------------------------
                    return rowView;
                }
            }
            catch(Exception e)
            {
                // Any failure while building or refilling a row is shown as a toast instead of
                // propagating into the list.
                Toast.makeText(parent.getContext(), e.getMessage() , Toast.LENGTH_LONG).show();

                return rowView;
            }
        }

        /**
         * Shared by all text and check box cells except "*ID*". On focus loss it compares the new
         * value with the old one and raises the value event. On focus gain it moves the "->"
         * marker to the cell's row, sets the focused column, paints the cell and prepares zoom
         * data and the keyboard.
         */
        View.OnFocusChangeListener CellEnterLeave = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                int nPosizionePerRiga;

                if (!hasFocus) {
                    String strNewVal="";

                    // Relies on strFocusedColumn still naming the column of the cell losing focus;
                    // it is only reassigned in the focus-gain branch.
                    String strOldVal=((nCurrRow==-1)?"":Data.get(nCurrRow).getValue(strFocusedColumn).toString()); //PROPRIETA VALORE VECCHIO



                    // A check box value is "S" or "N"; its old value comes from Data.
                    if (v.getClass().getName().equals(FrmMain.PACKAGE_NAME + ".NTSUICheckBox"))
                    {
                        NTSUICheckBox status = (NTSUICheckBox)v;

                        if(status.isChecked())
                            strNewVal="S";
                        else
                            strNewVal="N";

                    }else {
                        // The text context menu is hidden whenever a text cell loses focus.
                        frmMain.VisHideTxtContextMenu(false,null);

                        NTSUITextBox colonna = (NTSUITextBox)v;

                        // For a text cell the old value is the text captured at bind time, not the
                        // value in Data.
                        strOldVal=colonna.strTextEnter;
                        strNewVal=colonna.getText().toString();

                        // An "N" column cannot be emptied: empty text is put back to the old
                        // value. For example, clearing "12" shows "12" again and raises no value
                        // event.
                        if(strNewVal.equals("")){
                            for(int i = 0;i<Columns.size();i++){ //RICERCA DELLA COLONNA SELEZIONATA
                                if(Columns.get(i).Name.equals(strFocusedColumn)){
                                    if(Columns.get(i).NTSTipoColonna.equals("N")){
                                        strNewVal=strOldVal;
                                        colonna.setText(strNewVal);
                                    }
                                    break;
                                }
                            }
                        }
                    }

                    // The event goes to the row that is focused at the moment of focus loss.
                    if(!strNewVal.equals(strOldVal)){
                        if(nCurrRow!=-1)raiseOnCellValueChanged(nCurrRow, strFocusedColumn,strNewVal);
                    }


                    // The focus colour is replaced by the cell's custom colour, or by the
                    // current-row colour when none is stored.
                    if (v.getClass().getName().equals(FrmMain.PACKAGE_NAME + ".NTSUICheckBox"))
                    {	//ripristino colore cella
                        NTSUICheckBox col = (NTSUICheckBox)v;
                        if(col.nBackColorCustom!=-999){
                            col.setBackgroundColor(col.nBackColorCustom);
                        }else col.setBackgroundColor(FrmMain.COLOR_GRID_CURRENTROW);
                    }
                    else{	//ripristino colore cella
                        NTSUITextBox col = (NTSUITextBox)v;
                        if(col.nBackColorGridRowCustom!=-999){
                            col.setBackgroundColor(col.nBackColorGridRowCustom);
                        }else col.setBackgroundColor(FrmMain.COLOR_GRID_CURRENTROW);
                    }

                }


                if (hasFocus)
                {
                    ListView pnGr=null;
                    try{
                        // Cell, row panel, ListView: a cell that is not attached this way ends the
                        // handler before any state changes.
                        pnGr = (ListView) v.getParent().getParent();
                        nPosizionePerRiga = pnGr.getPositionForView(v);
                    }
                    catch (Exception eTX)
                    {
                        return;
                    }



                    // The grid's enter event is raised only when focus comes from outside it, that
                    // is when the last recorded control is not this grid; the grid is then
                    // recorded.
                    if(oFrm.oCtrlFocusBeforeShowModalform==null){
                        raiseOnEnter();
                    }else{
                        if(!oFrm.oCtrlFocusBeforeShowModalform.equals(pnGr.getParent())){
                            raiseOnEnter();
                        }
                    }
                    oFrm.oCtrlFocusBeforeShowModalform =  (View) pnGr.getParent();




                    // Focus moving within the same row skips the row change and its event.
                    if 	(nPosizionePerRiga != nCurrRow) //Prendo la riga Selezionata
                    {

                        if (nCurrRow != -1)
                        {

                            Data.get(nCurrRow).setValue("*ID*","");

                            ImpostaColoreRiga(nCurrRow, false);

                        }
                        // Kept so handlers can see the row that was focused before this change.
                        nLastRowTmp=nCurrRow;

                        nCurrRow=nPosizionePerRiga;
                        // The marker is written to Data before recolouring, so rows built later
                        // still know which row is focused.
                        Data.get(nCurrRow).setValue("*ID*","->");
                        ImpostaColoreRiga(nCurrRow, true);
                        raiseOnFocusedRowChanged(nCurrRow);
                    }



                    if (v.getClass().getName().equals(FrmMain.PACKAGE_NAME + ".NTSUICheckBox"))
                    {		// coloro cella selezionata
                        NTSUICheckBox col = (NTSUICheckBox)v;
                        if (!col.getReadOnly() && !v.getBackground().equals(FrmMain.COLOR_GRID_CURRENTROW) && !v.getBackground().equals(col.nBackColorCustom))
                            ImpostaColoreRiga(nCurrRow, true);


                        // nomenclatura colonna corrente
                        if(!col.Name.equals(strFocusedColumn)){
                            // The column event fires only when the column really changes, not on
                            // every focus gain.
                            strFocusedColumn=col.Name;
                            raiseOnFocusedColumnChanged(strFocusedColumn);
                        }

                        col.setBackgroundColor(FrmMain.COLOR_CAMPO_FOCUS);
                        // Asked again after painting so the focus stays on this cell.
                        v.requestFocus();

                        // Runs the check box's click handling as part of entering the cell.
                        col.performClick();

                    }
                    else
                    {		// coloro cella selezionata
                        NTSUITextBox col = (NTSUITextBox)v;
                        if (!col.getReadOnly() && !v.getBackground().equals(FrmMain.COLOR_GRID_CURRENTROW) && !v.getBackground().equals(col.nBackColorGridRowCustom))
                            ImpostaColoreRiga(nCurrRow, true);


                        // nomenclatura colonna corrente
                        if(!col.Name.equals(strFocusedColumn)){
                            strFocusedColumn=col.Name;
                            raiseOnFocusedColumnChanged(strFocusedColumn);
                        }

                        // Focus colour is the one raiseColumnOnClick checks before raising zoom or
                        // combo events.
                        col.setBackgroundColor(FrmMain.COLOR_CAMPO_FOCUS);
                        v.requestFocus();
                        if(col.getType().equals("D") || col.getType().equals("N") || col.oCmdZoom!=null || col.getText().equals(" ")){

                            col.selectAll();
                        }

                        // The ListView's parent is the grid. The cell gets the column's
                        // NTSSmartArt values only for an enabled, zoomable column in an enabled
                        // grid.
                        for(int i = 0;i<((NTSUIGrid)pnGr.getParent()).Columns.size();i++){

                            if(((NTSUIGrid)pnGr.getParent()).Columns.get(i).Name.equals(strFocusedColumn)
                                    && ((NTSUIGrid)pnGr.getParent()).Columns.get(i).Enabled){
                                if(((NTSUIGrid)pnGr.getParent()).Columns.get(i).Zoomable && ((NTSUIGrid)pnGr.getParent()).isEnabled()){

                                    col.NTSSmartArt=((NTSUIGrid)pnGr.getParent()).Columns.get(i).NTSSmartArt;
                                    col.NTSSmartArt_New=((NTSUIGrid)pnGr.getParent()).Columns.get(i).NTSSmartArt_New;
                                    col.NTSSmartArt_Open=((NTSUIGrid)pnGr.getParent()).Columns.get(i).NTSSmartArt_Open;
                                    col.NTSSmartArt_Recent=((NTSUIGrid)pnGr.getParent()).Columns.get(i).NTSSmartArt_Recent;
                                    col.NTSSmartArt_Menu=((NTSUIGrid)pnGr.getParent()).Columns.get(i).NTSSmartArt_Menu;

                                }
                                break;
                            }
                        }
                    }
                    ((NTSUIGrid)pnGr.getParent()).pnMainScrollView.setNoldYFromGrid();
                    // Marks the cell selected, as setFocusedColumn does for cells chosen in code.
                    v.setSelected(true);

                    if(v.getClass().getName().equals(FrmMain.PACKAGE_NAME + ".NTSUITextBox")){
                        // Casts the cell's context to FrmMain, so the grid must be created with
                        // that activity as its context.
                        if(((FrmMain)v.getContext()).IsUseKeyboard()==0)
                        {
                            ((FrmMain)v.getContext()).NascondiTastiera();
                        }

                        NTSUITextBox col = (NTSUITextBox)v;
                        // Read-only text cells get no context menu.
                        if(!col.getReadOnly()) ((FrmMain)v.getContext()).VisHideTxtContextMenu(true,col);
                    }

                }
            }
        };

    }



    /**
     * Rebuilds the single header row only when forced or when none exists. Its values are stored,
     * but captions are drawn from Columns; the row mainly gives the header list one item.
     */
    public void AddColumnsHeader(boolean bForce)
    {
        if(bForce || DataRowHeader.size()==0) {
            DataRowHeader.clear();

            DataRow row = new DataRow();

            //INSERISCO CHIAVE PRIMARIA----------------
            row.setValue("*ID*","");
            //-----------------------------------------



            for (int col = 1; col < Columns.size(); col++)
            {
                if(Columns.get(col).Visible)
                    row.setValue (Columns.get(col).Name,Columns.get(col).Caption);
            }

            DataRowHeader.add(row);
            // Redraws the header so captions follow the current Columns.
            COLUMNHEADER.invalidateViews();
        }
    }


    /**
     * Adds the lock panel, the header and the row list in that order, binds both adapters to the
     * grid's lists, loads the icons and sets the border.
     */
    public NTSUIGrid(Context context) {
        super(context);

        setOrientation(LinearLayout.VERTICAL);

        //PANNELLO LOCK----------------------------------------------------------------------------------
        pnLockControl=new Button(context);
        // Added before setEnabled is called below, because setEnabled reads the button's
        // LinearLayout params, which exist only once it is a child.
        addView(pnLockControl);
        pnLockControl.setBackgroundColor(FrmMain.COLOR_LOCK_PANEL);
        pnLockControl.setEnabled(false);
        pnLockControl.setFocusable(false);
        pnLockControl.setText("");
        setEnabled(true);
        //----------------------------------------------------------------------------------------------

        //COLUMNHEADER------------------------------------------------------------------------
        COLUMNHEADER = new ListView(context);
        addView(COLUMNHEADER);
        COLUMNHEADER.getLayoutParams().height=nColumnsHeaderHeight;
        COLUMNHEADER.getLayoutParams().width=ViewGroup.LayoutParams.MATCH_PARENT;

        COLUMNHEADER.setSelected(false);
        COLUMNHEADER.setFocusable(false);
        COLUMNHEADER.setFocusableInTouchMode(false);
        COLUMNHEADER.setItemsCanFocus(false);
        //----------------------------------------------------------------------------------------------

        //GRIGLIA---------------------------------------------------------------------------------------
        GRIGLIA = new ListView(context);
        addView(GRIGLIA);
        // Starting size only; the list's layout params are expected to be resized by the caller,
        // and the move handler reads their width.
        GRIGLIA.getLayoutParams().height= FrmMain.N(100);
        GRIGLIA.getLayoutParams().width= FrmMain.N(100);
        GRIGLIA.setSelected(false);
        // The list itself never takes focus, but its items can, so focus lands on the cells and
        // drives CellEnterLeave.
        GRIGLIA.setItemsCanFocus(true);

        // Single choice mode is set on the list; the grid itself tracks the focused row in
        // nCurrRow.
        GRIGLIA.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        GRIGLIA.setFocusable(false);
        GRIGLIA.setFocusableInTouchMode(false);
        //----------------------------------------------------------------------------------------------




        COLUMNHEADER.setAdapter(new DataSourceHeaderColumn(context,DataRowHeader));


        dtSource=new DataSource (context, this, Data);
        GRIGLIA.setAdapter(dtSource);



        // The same listener is added to each cell in getView, so touches between cells are handled
        // too.
        GRIGLIA.setOnTouchListener(GRIGLIA_ONTOUCH_MUOVI);
        GRIGLIA.setVerticalScrollBarEnabled(true);
        GRIGLIA.setHorizontalScrollBarEnabled(true);




        //IMAGINI----------------------------------------------------------------------
        try {
            // NSTYLE 1 selects the cube-style pair of icons; any other value selects the plain
            // pair.
            if(FrmMain.NSTYLE==1){
                try (InputStream oZoom = context.getAssets().open("cell_zoom_cube.png"); InputStream oCombo = context.getAssets().open("cell_combo_cube.png")) {
                    imgZoom = Drawable.createFromStream(oZoom, null);
                    imgCombo = Drawable.createFromStream(oCombo, null);
                }
            }
            else{
                try (InputStream oZoom = context.getAssets().open("cell_zoom.png"); InputStream oCombo = context.getAssets().open("cell_combo.png")) {
                    imgZoom = Drawable.createFromStream(oZoom, null);
                    imgCombo = Drawable.createFromStream(oCombo, null);
                }
            }

            //RIDIMENSIONO LE IMMAGINI IN BASE ALLA DENSITA DELLO SCHERMO
            final float scale = getResources().getDisplayMetrics().density;
            // Only densities above 1 scale the icons. For example, a 24x24 bitmap at density 1.5
            // becomes 36x36, with sizes truncated to whole pixels. The casts require both assets
            // to decode as BitmapDrawable.
            if(scale>1){
                Bitmap bitmap =  (((BitmapDrawable)imgCombo).getBitmap());
                int height =(int) (bitmap.getHeight() * scale);
                int width = (int) (bitmap.getWidth() * scale);

                bitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
                imgCombo=new BitmapDrawable(getResources(), bitmap);

                bitmap =  (((BitmapDrawable)imgZoom).getBitmap());
                height =(int) (bitmap.getHeight() * scale);
                width = (int) (bitmap.getWidth() * scale);

                bitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
                imgZoom=new BitmapDrawable(getResources(), bitmap);
            }
        }
        catch (IOException e) {e.printStackTrace();}
        //---------------------------------------------------------------------------------

        //BORDO GRIGLIA----------------------------------------------------------------------------------
        int strokeWidth = FrmMain.N(1);
        int roundRadius = FrmMain.N(2);


        // The same radius on all four corners, given as x and y for each.
        float[] borderRadii = new float[]{roundRadius, roundRadius, roundRadius, roundRadius, roundRadius, roundRadius, roundRadius, roundRadius};

        // The inset leaves a hole strokeWidth in from every side, so the shape paints only a ring
        // of the border colour.
        RectF inset = new RectF(strokeWidth, strokeWidth, strokeWidth, strokeWidth);

        float[] innerRadii = new float[]{strokeWidth, strokeWidth, strokeWidth, strokeWidth, strokeWidth, strokeWidth, strokeWidth, strokeWidth};

        RoundRectShape rr = new RoundRectShape(borderRadii, inset, innerRadii);

        ShapeDrawable sd = new ShapeDrawable(rr);
        sd.getPaint().setColor(FrmMain.COLOR_GRID_BORDER);

        // Replaced again by R.drawable.grid at the end of the constructor, so the ring stays only
        // on COLUMNHEADER.
        this.setBackgroundDrawable(sd);


        COLUMNHEADER.setBackgroundDrawable(sd);
        //----------------------------------------------------------------------------------------------

        setBackgroundDrawable(getResources().getDrawable(R.drawable.grid));

    }
    /**
     * Handles scrolling and cell taps for the list and every cell. It always returns false, so the
     * list and the cells still get their own scrolling and focus handling. The press records the
     * cell and its kind, the move scrolls sideways and cancels the cell action, and the release
     * acts on the cell.
     */
    View.OnTouchListener GRIGLIA_ONTOUCH_MUOVI = new View.OnTouchListener()
    {
        // Cell under the current press; cleared by a new press and by any move wider than 5 px.
        NTSUITextBox edCol=null;
        int nTipoColumn=0; //0=normale | 1=Zoomable| 2=combo | 3=memo
        // Event time of the press on a text cell; every move resets it to 0.
        long millisecondsDown=0;
        // Wall-clock time of the previous release on an editable text cell, used to detect a
        // double tap.
        long startTime=0;

        @Override
        public boolean onTouch(View v, MotionEvent e)
        {

            if(frmMain!=null){
                // The form's autocomplete list is hidden on every touch, even one the global
                // handler rejects.
                frmMain.NascondiAutocompletamento();

                if(!frmMain.GlobalMotionEvent(v,e)){
                    return false;
                }
            }

            if(e.getAction() == MotionEvent.ACTION_DOWN){
                View gridObj=v;
                // Walks up the parents until the class name matches the grid, whether the touch
                // started on the list or on a cell.
                while(!gridObj.getClass().getName().equals(FrmMain.PACKAGE_NAME + ".NTSUIGrid")){
                    gridObj = (View)gridObj.getParent();
                }

                // An empty grid, or a touch on the list rather than on a cell, raises the enter
                // event here; cells raise it through CellEnterLeave.
                if(((NTSUIGrid)gridObj).Data.size()==0) {

                    raiseOnEnter();
                }
                else{
                    if(v.getClass().getName().equals("android.widget.ListView")){
                        raiseOnEnter();
                    }
                }

                dOldX=e.getRawX();
                dOldY=e.getRawY();

                nTipoColumn=0;
                edCol=null;         // ogni pressione parte senza cella e senza tempo
                millisecondsDown=0;

                // Keeps the outer scroll view from taking the gesture until release.
                pnMainScrollView.requestDisallowInterceptTouchEvent(true);

                //Controllo quando una colonna è un campo:
                if(v.getClass().getName().equals(FrmMain.PACKAGE_NAME + ".NTSUITextBox")){

                    edCol=(NTSUITextBox)v;

                    // Every press on a cell is timed by its events: the UP tells a tap from a hold
                    millisecondsDown = e.getEventTime();

                    // Later checks override earlier ones, so for an enabled column "B" in an
                    // enabled grid wins over "M", which wins over zoomable. A zoomable "M" column
                    // gives 3. Disabled columns keep 0.
                    for(int i = 0;i<edCol.oGrid.Columns.size();i++){
                        if(edCol.oGrid.Columns.get(i).Name.equals(edCol.Name)){
                            if(edCol.oGrid.Columns.get(i).Enabled){
                                if(edCol.oGrid.Columns.get(i).Zoomable && edCol.oGrid.isEnabled())  nTipoColumn=1;
                                if(edCol.oGrid.Columns.get(i).NTSTipoColonna.equals("M"))  nTipoColumn=3;
                                if(edCol.oGrid.Columns.get(i).NTSTipoColonna.equals("B") && edCol.oGrid.isEnabled()){
                                    nTipoColumn=2;
                                }
                                break;
                            }
                        }
                    }

                    // GESTIONE ICONA: TOCCO SULL'ICONA DELLA RIGA CORRENTE
                    if(edCol.isImgDx() && e.getX()>v.getWidth() - nButtnZoomWidth){
                        // A tap on the icon strip of a row other than the focused one is not
                        // handled here, so the icon acts only on the focused row.
                        try {
                            ListView ObjTS = (ListView) edCol.getParent().getParent();
                            int nPosizionePerRigaTS = ObjTS.getPositionForView(v); //  RIGA CORRENTE
                            if(nPosizionePerRigaTS!=nCurrRow){
                                return false;
                            }
                        } catch (Exception Ev) {
                            return false;
                        }
                    }
                }
            }
            // Release: resizes rows when the first cell is tapped, handles icon taps, shows the
            // icon for the cell's kind, raises long clicks and manages the keyboard.
            if (e.getAction() == MotionEvent.ACTION_UP)
            {
                pnMainScrollView.requestDisallowInterceptTouchEvent(false);

                // Compared with the press time, both taken from the event clock.
                long millisecondsUp = e.getEventTime();

                if(edCol!=null)//abbiamo sfiorato una colonna
                {
                    // Only a cell whose left edge is under 2 px from the row origin takes this
                    // branch, which can only be the first visible column.
                    if(edCol.getLeft()<2){
                        try {
                            NTSUIGrid oGr=(NTSUIGrid)edCol.getParent().getParent().getParent();
                            // A press held over 200 ms shrinks rows by 30, a shorter tap grows
                            // them by 15. For example, a 100 px row becomes 70 or 115, and
                            // setRowHeight keeps it at least FrmMain.N(50).
                            if ((millisecondsUp - millisecondsDown) > 200 ){
                                oGr.setRowHeight(oGr.getRowHeight()-30);
                            }else{
                                oGr.setRowHeight(oGr.getRowHeight()+15);
                            }
                            oGr.RefreshGriData(true);
                            raiseOnRowHeightChanged();
                        } catch (Exception e1) {}

                        return false;
                    }

                    //Pulisco eventuali imgDx(zoom sugli altri campi)
                    View cVtTmp=frmMain.getCurrentFocus();
                    // A focused text cell of any grid other than the one just tapped loses its
                    // icon, so only one icon is shown at a time.
                    if(cVtTmp!=null){
                        if(cVtTmp.getClass().getName().equals(FrmMain.PACKAGE_NAME + ".NTSUITextBox")){
                            NTSUITextBox oCtrl = (NTSUITextBox)cVtTmp;
                            if(oCtrl.oGrid!=null && !oCtrl.equals(edCol)){
                                oCtrl.setImgDx(null);
                            }
                        }
                    }


                    //RIMUOVO ZOOM, SERVIA SOLO PER L'ICONA
                    if(nTipoColumn!=0 && edCol.isImgDx() ){
                        // A release inside the icon strip of the pressed cell focuses its column
                        // and raises the click event that opens zoom or combo. For zoom and memo
                        // the icon and the context menu are removed first.
                        if(edCol.equals(v) && e.getX()>v.getWidth() - nButtnZoomWidth){ //RIMUOVO ZOOM, SERVIA SOLO PER L'ICONA

                            if(!edCol.oGrid.strFocusedColumn.equals(((NTSUITextBox)v).Name) )
                            {
                                edCol.oGrid.setFocusedColumn(((NTSUITextBox)v).Name); //POSIZIONA SULLA COLONNA
                            }
                            edCol.setBackgroundColor(FrmMain.COLOR_CAMPO_FOCUS);

                            if(nTipoColumn==1 || nTipoColumn==3){ //ZOOM
                                edCol.setImgDx(null);
                                frmMain.VisHideTxtContextMenu(false,null);
                            }

                            edCol.oGrid.raiseColumnOnClick(((NTSUITextBox)v));
                            edCol=null;
                            millisecondsDown=0;
                            return true;
                        } else{
                            edCol=null;
                            millisecondsDown=0;
                        }
                    }

                    // With one pointer, the cell shows the icon for its kind. A combo cell also
                    // gets the focus colour and raises the click at once, so its item list opens
                    // on the first tap.
                    if(edCol!=null && e.getPointerCount()==1) // seleziono colonna con possibile presenza di Zoom
                    {
                        if(nTipoColumn==1) edCol.setImgDx(imgZoom);

                        if(nTipoColumn==2){
                            edCol.setImgDx(imgCombo);
                            edCol.setBackgroundColor(FrmMain.COLOR_CAMPO_FOCUS);
                            if(v.getClass().getName().equals(FrmMain.PACKAGE_NAME + ".NTSUITextBox"))
                                edCol.oGrid.raiseColumnOnClick(((NTSUITextBox)v));
                        }

                        if(nTipoColumn==3) edCol.setImgDx(imgZoom);
                    }
                }



                if(edCol!=null){
                    // millisecondsDown is cleared by any move, so a long click needs the finger
                    // held still on a cell for more than one second.
                    if(millisecondsDown!=0 && (millisecondsUp - millisecondsDown) >1000){
                        // Goes to the focused row, not to the row of the pressed cell.
                        edCol.oGrid.raiseRowOnLongClick();
                    }
                }


                // A read-only text cell loses its key listener, so it can't be typed into.
                if(v.getClass().getName().equals(FrmMain.PACKAGE_NAME + ".NTSUITextBox")){
                    NTSUITextBox col = (NTSUITextBox)v;

                    if (col.getReadOnly())
                    {
                        col.setKeyListener(null);
                    }else
                    {
                        if(frmMain!=null){
                            // Two releases within 200 ms count as a double tap. For example,
                            // releases at 1000 and 1150 ms are 150 apart and show the keyboard,
                            // when IsUseKeyboard() returns 0. The first release compares with 0,
                            // so it never qualifies.
                            if((System.currentTimeMillis() - startTime)<= 200 )
                            {
                                if(frmMain.IsUseKeyboard()==0)
                                {
                                    //ACCENDO E SPENGO CURSORE
                                    col.setTextIsSelectable(false);
                                    // Switching selectability off and on again before showing the
                                    // keyboard; the code's own note says this turns the cursor off
                                    // and on.
                                    col.setTextIsSelectable(true);

                                    frmMain.VisualizzaTastiera(v);
                                }
                            }
                        }
                        // Updated on every release on an editable cell, so the next release is
                        // measured from this one.
                        startTime = System.currentTimeMillis();
                    }
                }

            }
            // Move: scrolls the rows sideways by the finger's step, keeps the offset in range,
            // moves the header to the same offset and records positions.
            if(e.getAction() == MotionEvent.ACTION_MOVE)
            {

                int xp = (int)e.getRawX();
                int yp = (int)e.getRawY();


                // A finger moving left gives a positive delta and scrolls the content left.
                int nDeltaX=(int)(dOldX-xp);

                GRIGLIA.scrollBy(nDeltaX,0);


                // Any movement ends the long-click and row-height timing of the current press.
                millisecondsDown=0;

                // Largest offset that keeps the right end of the rows inside the list. For
                // example, rows 900 px wide in a 600 px list give 300, and an offset of 320 is
                // pulled back to 300.
                int nMaxCanSwipe = nColTotWidth - GRIGLIA.getLayoutParams().width;
                if(nMaxCanSwipe<0) nMaxCanSwipe=0; // SE LA COLONNA  PIU STRETTA DELLA GRIGLIA
                if (GRIGLIA.getScrollX()  > nMaxCanSwipe)
                {
                    GRIGLIA.scrollTo(nMaxCanSwipe, 0);
                }
                if (GRIGLIA.getScrollX() < 0)
                {
                    GRIGLIA.scrollTo(0, 0);
                }

                int xOffset = GRIGLIA.getScrollX();

                // Past 5 px the gesture counts as a scroll, so the release does nothing to the
                // cell.
                if (Math.abs(nDeltaX) > 5)
                {
                    nTipoColumn=0;
                    edCol=null;
                }
                // The header follows the rows' horizontal offset and keeps its own vertical
                // offset.
                COLUMNHEADER.scrollTo(xOffset, COLUMNHEADER.getScrollY());

                // Moves over 10 px hide the text context menu.
                if(Math.abs(dOldX-xp)>10) frmMain.VisHideTxtContextMenu(false,null);

                dOldX=xp;
                dOldY=yp;

                nY1Old=NTSGetScrollPosition();

                if(frmMain!=null) frmMain.NascondiAutocompletamento();

            }
            return false;
        }

    };



    /**
     * Always writes the value into Data. A visible row is then updated either in place or, with
     * RefreshItem, by refilling every visible row. A row that is not visible is updated when its
     * view is next built.
     */
    public void ImpostaValoreCella(int RowId, String nomeCol,String strValore,boolean RefreshItem){

        Data.get(RowId).setValue(nomeCol,strValore);

        if(GRIGLIA.getFirstVisiblePosition()>RowId) return;
        if(GRIGLIA.getLastVisiblePosition()<RowId) return;

        // In-place update: the first cell with this name is changed. Every non-text cell is
        // treated as a check box, where "S" means checked.
        if(!RefreshItem){
            AbsoluteLayout pnG=(AbsoluteLayout)GRIGLIA.getChildAt(RowId - GRIGLIA.getFirstVisiblePosition() );

            for( int col = 0; col < pnG.getChildCount(); col++ )
            {
                if(pnG.getChildAt(col).getClass().getName().equals(FrmMain.PACKAGE_NAME + ".NTSUITextBox")){
                    NTSUITextBox colonna = (NTSUITextBox)pnG.getChildAt(col);
                    if(colonna.Name.equals(nomeCol)){
                        colonna.setText(strValore);
                        break;
                    }
                }else{
                    NTSUICheckBox colonna=(NTSUICheckBox)pnG.getChildAt(col);
                    if(colonna.Name.equals(nomeCol)){
                        colonna.setChecked(strValore.equals("S"));
                        break;
                    }
                }


            }

            // Keys starting with "backcolor_" hold colours, so the row is recoloured instead of
            // showing text.
            if(nomeCol.startsWith("backcolor_")){
                ImpostaColoreRiga(RowId, (RowId == nCurrRow));
            }

        }else RefreshGriData(false);

        // Recolouring may have painted over the focused cell, so it gets the focus colour back
        // when enabled.
        View vResponsable = getFocusedColumnObj();
        if (vResponsable!=null) if(vResponsable.isEnabled())
            vResponsable.setBackgroundColor(FrmMain.COLOR_CAMPO_FOCUS);
    }

    /**
     * Moves the focused column to the next cell of the focused row, in panel order; the last cell
     * wraps to the first. Only setFocusedColumn is called, so the cell is selected but does not
     * get input focus.
     */
    void MoveNextColumns(){
        String strCol=getFocusedColumn();
        String strName="";
        if(strCol.equals(""))return;

        // Nothing happens when the focused row is not on screen.
        AbsoluteLayout pnG=(AbsoluteLayout)GRIGLIA.getChildAt(nCurrRow - GRIGLIA.getFirstVisiblePosition());
        if(pnG == null) return;

        for( int col = 0; col < pnG.getChildCount(); col++ )
        {
            if(pnG.getChildAt(col).getClass().getName().equals(FrmMain.PACKAGE_NAME + ".NTSUITextBox")){
                NTSUITextBox colonna = (NTSUITextBox)pnG.getChildAt(col);
                strName=colonna.Name;
            }
            if(pnG.getChildAt(col).getClass().getName().equals(FrmMain.PACKAGE_NAME + ".NTSUICheckBox")){
                NTSUICheckBox colonna = (NTSUICheckBox)pnG.getChildAt(col);
                strName=colonna.Name;
            }
            if(pnG.getChildAt(col).getClass().getName().equals(FrmMain.PACKAGE_NAME + ".NTSUIComboBox")){
                NTSUIComboBox colonna = (NTSUIComboBox)pnG.getChildAt(col);
                strName=colonna.Name;
            }

            // strName keeps the name of the last matching cell kind, so a match means the current
            // child carries the focused column.
            if(strCol.equals(strName))
            {
                col=col+1;
                // Moving past the last cell wraps to the first one; the loop stops after the move.
                if(col>=pnG.getChildCount()) col=0;

                if(pnG.getChildAt(col).getClass().getName().equals(FrmMain.PACKAGE_NAME + ".NTSUITextBox"))
                    setFocusedColumn(((NTSUITextBox) pnG.getChildAt(col)).Name);
                if(pnG.getChildAt(col).getClass().getName().equals(FrmMain.PACKAGE_NAME + ".NTSUICheckBox"))
                    setFocusedColumn(((NTSUICheckBox) pnG.getChildAt(col)).Name);
                if(pnG.getChildAt(col).getClass().getName().equals(FrmMain.PACKAGE_NAME + ".NTSUIComboBox"))
                    setFocusedColumn(((NTSUIComboBox) pnG.getChildAt(col)).Name);
                break;
            }
        }

    }
    /**
     * Paints a visible row. When selected, each cell gets its stored custom colour or the
     * current-row colour. Otherwise each cell's colours are worked out again through
     * ImpostaColoreCella. Rows off screen are skipped; getView colours them when built.
     */
    void ImpostaColoreRiga(int nRow,boolean bSelezionata)
    {
        if(GRIGLIA.getFirstVisiblePosition()>nRow) return;
        if(GRIGLIA.getLastVisiblePosition()<nRow) return;

        AbsoluteLayout pnRiga = (AbsoluteLayout)GRIGLIA.getChildAt(nRow - GRIGLIA.getFirstVisiblePosition());

        // The custom colour of each cell was stored by ImpostaColoreCella; -999 there means none,
        // so the current-row colour is used.
        if(bSelezionata)
        {
            for( int col = 0; col < pnRiga.getChildCount(); col++ )
            {
                if(pnRiga.getChildAt(col).getClass().getName().equals(FrmMain.PACKAGE_NAME + ".NTSUICheckBox")){
                    if(((NTSUICheckBox)pnRiga.getChildAt(col)).nBackColorCustom!=-999){
                        ((NTSUICheckBox)pnRiga.getChildAt(col)).setBackgroundColor(((NTSUICheckBox)pnRiga.getChildAt(col)).nBackColorCustom);
                    }
                    else  ((NTSUICheckBox)pnRiga.getChildAt(col)).setBackgroundColor(FrmMain.COLOR_GRID_CURRENTROW);
                }
                else{

                    if(((NTSUITextBox)pnRiga.getChildAt(col)).nBackColorGridRowCustom!=-999){
                        ((NTSUITextBox)pnRiga.getChildAt(col)).setBackgroundColor(((NTSUITextBox)pnRiga.getChildAt(col)).nBackColorGridRowCustom);
                    }
                    else ((NTSUITextBox)pnRiga.getChildAt(col)).setBackgroundColor(FrmMain.COLOR_GRID_CURRENTROW);
                }
            }
        }else
        {
            // Unselected cells need their Columns index, found by name, to read the column's flags
            // and colour keys.
            for( int col = 0; col < pnRiga.getChildCount(); col++ )
            {

                boolean bIsID=false;
                int nFieldIdx=0;
                if(pnRiga.getChildAt(col).getClass().getName().equals(FrmMain.PACKAGE_NAME + ".NTSUITextBox")){
                    NTSUITextBox colonna = (NTSUITextBox)pnRiga.getChildAt(col);
                    bIsID=colonna.Name.equals("*ID*");

                    for( int col2 = 0; col2 < Columns.size(); col2++ )
                    {
                        if(colonna.Name.equals(Columns.get(col2).Name)){
                            nFieldIdx=col2;
                            break;
                        }
                    }

                }else{
                    NTSUICheckBox colonna = (NTSUICheckBox)pnRiga.getChildAt(col);
                    for( int col2 = 0; col2 < Columns.size(); col2++ ) {
                        if(colonna.Name.equals(Columns.get(col2).Name)){
                            nFieldIdx=col2;
                            break;
                        }
                    }

                }

                ImpostaColoreCella(pnRiga.getChildAt(col),nRow,nFieldIdx,false,bIsID); //SFONDO CORRENTE

            }
        }
    }
    /**
     * Picks a cell's background. Even rows use COLOR_GRID_ALTERNATE, odd rows COLOR_GRID_STANDARD:
     * row 4 gives 4/2*2 = 4, row 5 gives 4 ≠ 5. A colour under a "backcolor_" key for this column
     * takes precedence over one under "backcolor_row", which takes precedence over the stripe. The
     * "*ID*" column never uses these keys.
     */
    void ImpostaColoreCella(View pnCella,int nRow,int nCol,boolean bSelezionata, boolean bIsID)
    {
        String strTest=Columns.get(nCol).Name;
        int nZebraColor=FrmMain.COLOR_GRID_STANDARD;

        if((nRow / 2)*2==nRow) nZebraColor=FrmMain.COLOR_GRID_ALTERNATE;

        int nCellColor=-1;
        boolean bColColumn=false;
        if (!(Columns.get(nCol).Name.equals("*ID*") || bIsID)) //SE COLONNA ID NON CAMBIO COLORE
        {
            int iIdx=0;

            // Keeps only the part of the column name after the last separator character, which is
            // what the colour keys are matched against.
            for(iIdx=strTest.indexOf("\u00a3");iIdx>-1;iIdx=strTest.indexOf("\u00a3")){
                strTest=strTest.substring(iIdx+1,strTest.length());
            }
            // Walks the row's cell keys for one containing "backcolor_" plus that name, noting any
            // key containing "backcolor_row" on the way.
            Enumeration<String> e = Collections.enumeration(Data.get(nRow).Cell.keySet() );

            String e_key = "";
            String e_row = "";

            // The walk stops at the first column match. Reaching the last key without a match
            // clears e_key.
            while (e.hasMoreElements()) {
                e_key = e.nextElement();
                if(e_key.contains("backcolor_"+strTest)) break;
                if(e_key.contains("backcolor_row")){
                    e_row = e_key;
                }
                //NESSUN COLORE DI COLONNA TROVATO
                if(!e.hasMoreElements()) e_key = "";
            }

            // A value of "-1" or "" means no colour; any other value is parsed as an int colour.
            if(!(Data.get(nRow).getValue(e_key).equals("-1") || Data.get(nRow).getValue(e_key).equals("")))
            {
                nCellColor=Integer.parseInt(Data.get(nRow).getValue(e_key).toString());
                bColColumn=true;
            }

            // The row colour is used only when the column has none.
            if(nCellColor==-1 && (!(Data.get(nRow).getValue(e_row).equals("-1") || Data.get(nRow).getValue(e_row).equals("")))){
                nCellColor=Integer.parseInt(Data.get(nRow).getValue(e_row).toString());
                bColColumn=true;
            }

        }
        // Without a custom colour the cell shows the row stripe.
        if(nCellColor==-1) nCellColor=nZebraColor;

        //////////////////////////////////

        if(pnCella.getClass().getName().equals(FrmMain.PACKAGE_NAME + ".NTSUICheckBox")){

            ((NTSUICheckBox)pnCella).nBackColor=nZebraColor;
            // The stripe and the custom colour are stored on the cell, with -999 for no custom
            // colour. ImpostaColoreRiga and CellEnterLeave use them to restore the background
            // later.
            if(bColColumn)
                ((NTSUICheckBox)pnCella).nBackColorCustom=nCellColor;
            else
                ((NTSUICheckBox)pnCella).nBackColorCustom=-999;
        }else{

            ((NTSUITextBox)pnCella).nBackColorGridRow=nZebraColor;
            if(bColColumn)
                ((NTSUITextBox)pnCella).nBackColorGridRowCustom=nCellColor;
            else
                ((NTSUITextBox)pnCella).nBackColorGridRowCustom=-999;
        }

        // Order of precedence: focused row without a custom colour, then the "*ID*" cell, then a
        // disabled column without a custom colour, then the custom colour or stripe.
        if(bSelezionata && !bColColumn)
            pnCella.setBackgroundColor(FrmMain.COLOR_GRID_CURRENTROW);
        else if(bIsID)
        {
            pnCella.setBackgroundColor(FrmMain.COLOR_GRID_ROWCOLHEADER);   //BACKGROUND CHIAVE PRIMARIA
        }
        else
        {
            if(!Columns.get(nCol).Enabled && !bColColumn)
                pnCella.setBackgroundColor(FrmMain.COLOR_GRID_ENABLE_BACKDISABLED);
            else
                pnCella.setBackgroundColor(nCellColor);
        }

    }

    //EVENTI
    protected void raiseOnEnter() {
        // Calls the view's onFocusChanged with gained focus, no direction and no rect, without
        // moving real focus to the grid.
        this.onFocusChanged(true, 0, null);
    }

    public void setOnCellValueChanged(OnCellValueChanged event){
        _OnCellValueChanged = event;
    }
    /**
     * Called from CellEnterLeave only when a row is focused and the text or check state really
     * changed.
     */
    protected void raiseOnCellValueChanged(int RowId,String NomeCol,String Value) {
        if(_OnCellValueChanged != null){
            _OnCellValueChanged.onCellValueChanged(this,RowId,NomeCol,Value);
        }
    }

    public void setOnFocusedRowChanged(OnFocusedRowChanged event){
        _OnFocusedRowChanged = event;
    }
    protected void raiseOnFocusedRowChanged(int RowId) {
        if(_OnFocusedRowChanged != null){
            _OnFocusedRowChanged.onRowChanged(this, RowId);
        }
    }

    public void setOnFocusedColumnChanged(OnFocusedColumnChanged event){
        _OnFocusedColumnChanged = event;
    }
    protected void raiseOnFocusedColumnChanged(String ColReference) {
        if(_OnFocusedColumnChanged != null){
            _OnFocusedColumnChanged.onColumnChanged(this, ColReference );
        }
    }

    public void setOnGriComboGetItem(OnGriComboGetItem event){
        _OnGriComboGetItem = event;
    }
    protected void raiseOnGriComboGetItem(int RowId,NTSUITextBox oCol) {
        if(_OnGriComboGetItem != null){
            _OnGriComboGetItem.onComboGetItem(this, RowId,oCol);
        }
    }

    public void setOnGriTextZoom(OnGriTextZoom event){
        _OnGriTextZoom = event;
    }
    protected void raiseOnGriTextZoom(int RowId,NTSUITextBox oCol,boolean longClick) {
        if(_OnGriTextZoom != null){
            _OnGriTextZoom.onTextZoom(this, RowId,oCol,longClick);
        }
    }
    /**
     * Shares the zoom listener; a null cell and longClick false tell the listener that a whole row
     * was long-pressed.
     */
    protected void raiseOnGriRowLongClick(int RowId) {
        if(_OnGriTextZoom != null){
            _OnGriTextZoom.onTextZoom(this, RowId,null,false);
        }
    }

    public void setOnColWidthChanged(OnColWidthChanged event){
        _onColWidthChanged = event;
    }
    protected void raiseOnColumnWidthChanged(NTSUILabel oCol) {
        if(_onColWidthChanged != null){
            _onColWidthChanged.onWidthChanged(this, oCol);
        }
    }

    public void setOnRowHeightChanged(OnRowHeightChanged event){
        _onRowHeightChanged = event;
    }
    protected void raiseOnRowHeightChanged() {
        if(_onRowHeightChanged != null){
            _onRowHeightChanged.onRowHeightChanged(this);
        }
    }

    /**
     * Removes the new-record row if it is the last one. With bRefresh and bShowNewItemRowPosition
     * true, a fresh one with "" in every column is appended. For example, [r0, r1, new] becomes
     * [r0, r1, new]. Only one trailing row is removed, and the list view is not notified here.
     */
    public void GestNewItemRowPosition(boolean bRefresh){
        if(Data.size()>0)
            if(Data.get(Data.size()-1).RowNewRecord)  Data.remove(Data.size()-1);
        if(bRefresh)
        {
            if(bShowNewItemRowPosition)
            {
                // CREAZIONE DEL RECORD MANUALE
                DataRow RecordNuovoValoreTmp = new DataRow();
                RecordNuovoValoreTmp.RowNewRecord=true;

                // PULIZIA DEI DATI
                for(int i = 0;i<Columns.size();i++)
                {
                    RecordNuovoValoreTmp.setValue(Columns.get(i).Name,"");
                }

                // AGGIUNGO IN CODA
                Data.add(RecordNuovoValoreTmp);

            }
        }
    }

    public void setOnGriConfig(OnGriConfig event){
        _OnGriConfig = event;
    }
    protected void raiseOnGriConfig(){
        if(_OnGriConfig != null){
            _OnGriConfig.onConfig(this);
        }
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);

        // Margins are reset on each call, so the negative top margin of a disabled state does not
        // stay after enabling.
        LinearLayout.LayoutParams oldParams=(LinearLayout.LayoutParams)pnLockControl.getLayoutParams();
        oldParams.leftMargin=0;
        oldParams.topMargin=0;
        // Enabled: the lock panel is shrunk to nothing so touches reach the rows.
        if(enabled){
            oldParams.width=0;
            oldParams.height=0;
            pnLockControl.setLayoutParams(oldParams);
        }else{
            // When disabled, the lock panel takes the grid's own layout size and is drawn on top;
            // as the last child of this vertical layout it is moved up over the rows.
            oldParams.width=getLayoutParams().width;
            oldParams.height=getLayoutParams().height;
            oldParams.topMargin=-oldParams.height;
            pnLockControl.setLayoutParams(oldParams);
            pnLockControl.bringToFront();
        }
    }





    /**
     * Acts only on a cell painted with the focus colour, that is the entered cell, in an enabled
     * column. Zoomable and "M" columns raise the zoom event for the focused row; "B" columns raise
     * the combo event. A zoomable "B" column raises both.
     */
    public void raiseColumnOnClick(NTSUITextBox v){
        if(v.getBackgroundColor()!=FrmMain.COLOR_CAMPO_FOCUS) return;

        for(int i = 0;i<Columns.size();i++){
            if(v.Name.equals(Columns.get(i).Name))
            {
                if(!Columns.get(i).Enabled) return;
                // Columns that are neither zoomable nor "B" nor "M" have nothing to open.
                if(!Columns.get(i).Zoomable && 	!Columns.get(i).NTSTipoColonna.equals("B") && 	!Columns.get(i).NTSTipoColonna.equals("M"))return;
                if(Columns.get(i).Zoomable) raiseOnGriTextZoom(nCurrRow, v, false);
                else if(Columns.get(i).NTSTipoColonna.equals("M")) raiseOnGriTextZoom(nCurrRow, v, false);

                if(Columns.get(i).NTSTipoColonna.equals("B")) raiseOnGriComboGetItem(nCurrRow, v);
                break;
            }
        }

    }

    /**
     * Like raiseColumnOnClick, but only zoomable columns react, and the zoom event is raised with
     * longClick true.
     */
    public void raiseColumnOnLongClick(NTSUITextBox v){
        if(v.getBackgroundColor()!=FrmMain.COLOR_CAMPO_FOCUS) return;

        for(int i = 0;i<Columns.size();i++){
            if(v.Name.equals(Columns.get(i).Name))
            {
                if(!Columns.get(i).Enabled) return;

                if(!Columns.get(i).Zoomable) return;
                if(Columns.get(i).Zoomable) raiseOnGriTextZoom(nCurrRow, v, true);

                break;
            }
        }

    }


    /**
     * Raises the row long-click for the focused row, which may be -1 when no row is focused.
     */
    public void raiseRowOnLongClick(){
        raiseOnGriRowLongClick(nCurrRow);
    }

}
