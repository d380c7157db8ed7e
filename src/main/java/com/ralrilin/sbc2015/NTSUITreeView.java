/*
 * Shows a list of DataRow nodes as an indented tree that can be collapsed, with the selection kept
 * as one string of positions separated by colons. The inner ListDataSource adapter draws each row
 * from its TEXT, TAG, NAME, VISIBLE, IMAGEINDEX and SELECTEDIMAGEINDEX values, and it hides any
 * row that sits under a hidden row. A tap found by the touch listener goes to ItemClick. ItemClick
 * either selects the node and fires the node-click callback, or, when that node is already the
 * only selection, toggles its children and fires the after-expand callback if it expanded them.
 * Callers fill Nodes and then call RefreshGriData to redraw.
 */
package com.ralrilin.sbc2015;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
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

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class NTSUITreeView extends ListView {

	public String Name = "";
	/**
	 * This is the same list object the adapter reads, so callers change its contents in place and
	 * then call RefreshGriData; assigning a new list here would leave the adapter on the old one.
	 */
	public List<DataRow> Nodes;

	public FrmMain frmMain;
	public NTSUIScrollView pnMainScrollView;
	/**
	 * Holds the selected positions separated by colons, such as ":3:" or ":1:4:". A lone ":" means
	 * nothing is selected.
	 */
	String strItemsCheck = ":";
	ListDataSource daItems;
	public List<Drawable> ImageList = new ArrayList<Drawable>();
	public int ImageIndex = 0;
	public int SelectedImageIndex = 0;
	/**
	 * These hold where the last ACTION_DOWN happened; ACTION_UP compares against them to tell a
	 * tap from a drag.
	 */
	float dTouchX = 0;
	float dTouchY = 0;
	private float dTextSize = FrmMain.N(20);

	private OnSelectedIndexChanged _OnNodeMouseClick;
	public void setOnNodeMouseClick(OnSelectedIndexChanged value)
	{
		_OnNodeMouseClick = value;
	}
	/**
	 * The listener gets the tree itself, not sender, and nothing happens when no listener is set.
	 */
	protected void raiseOnNodeMouseClick(View sender)
	{
		if (_OnNodeMouseClick != null)
		{
			_OnNodeMouseClick.onIndexChanged(this);
		}
	}

	private OnSelectedIndexChanged _OnNodeAfterExpand;
	public void setOnNodeAfterExpand(OnSelectedIndexChanged value)
	{
		_OnNodeAfterExpand = value;
	}
	protected void raiseOnNodeAfterExpand(View sender)
	{
		if (_OnNodeAfterExpand != null)
		{
			_OnNodeAfterExpand.onIndexChanged(this);
		}
	}

	public NTSUITreeView(Context context) {
		super(context);
		// The field initializers have run by now, so the tree's text size is FrmMain.N(20) divided
		// by dFontDivide.
		setTextSize(getTextSize() / FrmMain.dFontDivide);

		setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		Nodes = new ArrayList<DataRow>();
		daItems = new ListDataSource(context,Nodes);
		setAdapter(daItems);
		// pnMainScrollView must be set before the first touch arrives. Each return is false, so
		// ListView still does its own scrolling and click handling.
		setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (frmMain != null){
					frmMain.NascondiAutocompletamento();
					frmMain.NascondiTastiera();
					// When the form's global handler returns false, the event stops here, so no
					// tap is recorded.
					if (frmMain.GlobalMotionEvent(v, event) == false){
						return false;
					}
				}

				if(event.getAction()==MotionEvent.ACTION_DOWN){
					// This stops the enclosing scroll view from taking over the gesture while the
					// finger is down, so the list itself can scroll.
					pnMainScrollView.requestDisallowInterceptTouchEvent(true);
					dTouchX = event.getX();
					dTouchY = event.getY();
				}
				if(event.getAction()==MotionEvent.ACTION_UP){
					pnMainScrollView.requestDisallowInterceptTouchEvent(false);

					// A tap is an up within 10 pixels of the down point on both axes. For example,
					// down at (100,50) and up at (106,47) counts, but up at (100,65) does not.
					if ((Math.abs(dTouchX - event.getX()) < 10) && (Math.abs(dTouchY - event.getY()) < 10)){
						NTSUITreeView tlTemp = (NTSUITreeView) v;
						// pointToPosition returns -1 when the point is on no row, and ItemClick
						// ignores -1.
						int iPosition = tlTemp.pointToPosition((int)event.getX(), (int)event.getY());

						tlTemp.ItemClick(iPosition);
					}

				}
				return false;
			}

		});
		setDivider(null);
		setDividerHeight(0);

		int iBorder = FrmMain.N(1);
		int iRadius = FrmMain.N(2);
		int dPadding = FrmMain.N(5);

		setPadding(dPadding, 0, dPadding, 0);

		// The shape is a rounded ring with outer radii N(2) and an inset of N(1) on every side.
		// Only an N(1) border is painted in the border colour, and the middle is left unpainted.
		if (iBorder != 0 || iRadius != 0){
			float sngBorder = iBorder;
			float sngRadius = iRadius;
			float[] rad = { sngRadius,sngRadius,sngRadius,sngRadius,sngRadius,sngRadius,sngRadius,sngRadius};
			RectF rect = new RectF(sngBorder, sngBorder, sngBorder, sngBorder);
			float [] innerRad = {sngBorder,sngBorder,sngBorder,sngBorder,sngBorder,sngBorder,sngBorder,sngBorder};
			RoundRectShape roundedShape = new RoundRectShape(rad, rect, innerRad);

			ShapeDrawable objShapeDrawable = new ShapeDrawable(roundedShape);
			objShapeDrawable.getPaint().setColor(FrmMain.COLOR_TREEVIEW_BORDER);
			setBackgroundDrawable(objShapeDrawable);
		}

	}

	public void RefreshGriData(){
		daItems.notifyDataSetChanged();
	}

	/**
	 * Adds or removes one position and leaves the others alone. For example, setSelected(4, true)
	 * on ":1:" gives ":1:4:", and setSelected(1, false) on ":1:4:" finds ":1:" at index 0 and
	 * keeps ":" plus "4:", giving ":4:".
	 */
	public void setSelected(int position, boolean value){

		String strToFind = ":" + Integer.toString(position) + ":";
		
		if (value == true){
			if (strItemsCheck.contains(strToFind) != true){
				strItemsCheck = strItemsCheck +  Integer.toString(position) + ":";
			}
		}
		else
		{
			int iPosValue = strItemsCheck.indexOf(strToFind);
			if (iPosValue > -1){
				strItemsCheck = strItemsCheck.substring(0, iPosValue) + ":" + strItemsCheck.substring(iPosValue + strToFind.length(), strItemsCheck.length());
			}
		}

		daItems.notifyDataSetChanged();
	}

	public  void ItemClick(int pos)
	{
		if (pos == -1){
			return;
		}

		boolean bolApplica = false;
		boolean bolEspanso = false;
		// Only a click on the node that is already the only selection toggles its children; any
		// other click just selects.
		if (strItemsCheck.equals(":" + Integer.toString(pos) + ":") == true){
			String strTag = Nodes.get(pos).getValue("TAG").toString();

			boolean bolSubTag = false;
			// The row right after the clicked one decides the direction. If it is a visible child,
			// meaning its PARENT equals the clicked TAG, the branch collapses; otherwise it
			// expands.
			for(int i = pos +1; i < Nodes.size() ; i++)
			{
				if (i ==  pos+1){
					if (Nodes.get(i).getValue("PARENT").toString().equals(strTag) && Nodes.get(i).getValue("VISIBLE").toString().equals("S")){
						bolSubTag = true;
					}
				}

				if (bolSubTag == true){
					// In questo caso nascondo il sotto-menu
					strTag = strTag.replace("?", "ç");
					// Collapsing hides every later visible row whose TAG ends with the clicked TAG
					// once ? is replaced by ç.
					if (Nodes.get(i).getValue("TAG").toString().endsWith(strTag) && Nodes.get(i).getValue("VISIBLE").toString().equals("S")){
						Nodes.get(i).setValue("VISIBLE", "N");
						bolApplica = true;
					}
				}
				else{
					// In questo caso mostro il Menu
					if (Nodes.get(i).getValue("PARENT").toString().equals(strTag) && Nodes.get(i).getValue("VISIBLE").toString().equals("N")){
						// Expanding shows only hidden rows whose PARENT equals the clicked TAG.
						Nodes.get(i).setValue("VISIBLE", "S");
						bolApplica = true;
						bolEspanso = true;
					}
				}
			}

			// If the toggle changed nothing, control falls through and the click counts as a plain
			// selection.
			if (bolApplica == true) {
				RefreshGriData();
				if (bolEspanso == true) {
					raiseOnNodeAfterExpand(this);
				}
				return;
			}
		}

		// The whole selection is replaced by this one position, so any positions added through
		// setSelected are dropped.
		strItemsCheck = ":" + Integer.toString(pos) + ":";
		daItems.notifyDataSetChanged();
		raiseOnNodeMouseClick(this);
	}

	/**
	 * An index outside Nodes gives "" instead of an exception; otherwise it returns the row's TEXT
	 * through the adapter.
	 */
	public String getItemText(int intIndex){
		if (intIndex < 0){
			return "";
		}
		if (intIndex >= Nodes.size()){
			return "";
		}

		return daItems.getItem(intIndex);
	}

	public String getItemName(int intIndex){
		if (intIndex < 0){
			return "";
		}
		if (intIndex >= Nodes.size()){
			return "";
		}

		return Nodes.get(intIndex).getValue("NAME").toString();
	}

	/**
	 * This only stores the size; getView multiplies it by 1.2 for each row label the next time
	 * rows are drawn.
	 */
	public void setTextSize(float dTextSize)
	{
		this.dTextSize = dTextSize;
	}
	public float getTextSize()
	{
		return dTextSize;
	}

	/**
	 * Positions here are indexes into the shared list, and each position is also the item id.
	 */
	public class ListDataSource extends BaseAdapter {
		private Context context;
		private List<DataRow> Rows;

		public ListDataSource(Context context, List<DataRow> rows) {
			this.Rows = rows;
			this.context = context;
		}

		@Override
		public String getItem(int position) {
			return Rows.get(position).getValue("TEXT").toString();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getCount() {
			return Rows.size();
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View arg1, ViewGroup arg2) {
			LinearLayout lyItem = new LinearLayout(context);

			String strVisible = Rows.get(position).getValue("VISIBLE").toString();
			if (strVisible.equals("S")){
				String strTag, strName, strPadre;
				// Looks through earlier rows for a hidden one whose TAG, with ? replaced by ç,
				// starts this row's TAG after its NAME and one more character. For example, NAME
				// "B" with TAG "BçA" gives "A", so a hidden earlier row with TAG "A" hides B. TAG
				// must be longer than NAME, or substring throws.
				for (int i = position -1; i > -1; i--)
				{
					strTag = Rows.get(position).getValue("TAG").toString();
					strName = Rows.get(position).getValue("NAME").toString();
					strPadre = strTag.substring(strName.length() + 1,  strTag.length());

					strTag = Rows.get(i).getValue("TAG").toString().replace("?", "ç");
					if (Rows.get(i).getValue("VISIBLE").toString().equals("N") && strPadre.startsWith(strTag) == true){
						strVisible = "N";
						break;
					}
				}
			}

			if (strVisible.equals("S")){
				NTSUILabel lbImmagine = new NTSUILabel(context);
				int intIndex = Integer.parseInt(Rows.get(position).getValue("IMAGEINDEX").toString());

				// A selected row uses SELECTEDIMAGEINDEX instead; both values must hold integers,
				// or parseInt throws.
				if (strItemsCheck.contains(":" + Integer.toString(position) + ":")){
					intIndex = Integer.parseInt(Rows.get(position).getValue("SELECTEDIMAGEINDEX").toString());
				}

				// An index outside ImageList falls back to the tr_sel.png or tr.png asset. If the
				// asset cannot be opened, the icon has no background.
				if (ImageList.size() > intIndex && intIndex > -1 ){
					lbImmagine.setBackgroundDrawable(ImageList.get(intIndex));
				}
				else
				{
					try{
						if (strItemsCheck.contains(":" + Integer.toString(position) + ":")){
							try (InputStream oImg = context.getAssets().open("tr_sel.png")) { lbImmagine.setBackgroundDrawable(Drawable.createFromStream(oImg, null)); }
						}
						else {
							try (InputStream oImg = context.getAssets().open("tr.png")) { lbImmagine.setBackgroundDrawable(Drawable.createFromStream(oImg, null)); }
						}
					}catch(IOException ex){

					}
				}
				lyItem.addView(lbImmagine);
				// addView gives the child its default layout params, so the icon's size and
				// margins can only be set after it is added.
				LinearLayout.LayoutParams lyLayoutTreeViewItem = (LinearLayout.LayoutParams) lbImmagine.getLayoutParams();
				lyLayoutTreeViewItem.topMargin = FrmMain.N(5);
				lyLayoutTreeViewItem.height = FrmMain.N(20);
				lyLayoutTreeViewItem.width = FrmMain.N(20);

				// Depth is the number of ç characters in TAG, and each level moves the icon right
				// by N(20). For example, "BçA" has depth 1 and a left margin of N(20).
				int iDeep = 0;
				int iInnerPos = -1;
				while(true){
					String strTag = Rows.get(position).getValue("TAG").toString();
					iInnerPos = strTag.indexOf("ç", iInnerPos + 1);
					if (iInnerPos > - 1){
						iDeep = iDeep + 1;
					}
					else
					{
						break;	
					}
				}	

				lyLayoutTreeViewItem.leftMargin = FrmMain.N(20 * iDeep);

				NTSUILabel lbTasto = new NTSUILabel(context);
				lbTasto.Name = "";
				lbTasto.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				lbTasto.setText(Rows.get(position).getValue("TEXT").toString());
				lbTasto.setTextSize(dTextSize * 1.2f);
				if (strItemsCheck.contains(":" + Integer.toString(position) + ":")){
					lbTasto.setTextColor(FrmMain.COLOR_TREEVIEW_TEXTCHECK);
				}
				
				lyItem.addView(lbTasto);

				LinearLayout.LayoutParams lyLayoutTreeViewItemText = (LinearLayout.LayoutParams) lbTasto.getLayoutParams();

				// When dFontDivide is above 1, the label is pulled up by N(-6 × dFontDivide); a
				// value of 2 gives N(-12).
				if (FrmMain.dFontDivide > 1)
				{
					int dTextMargin = (int) (-6 * FrmMain.dFontDivide);
					lyLayoutTreeViewItemText.topMargin =  FrmMain.N(dTextMargin);
				}

				lyLayoutTreeViewItemText.height = FrmMain.N(43);
				lyLayoutTreeViewItemText.width = LinearLayout.LayoutParams.MATCH_PARENT;

				if (strItemsCheck.contains(":" + Integer.toString(position) + ":")){
					lyItem.setBackgroundColor(FrmMain.COLOR_TREEVIEW_ITEMCHECK);
				}

				lyItem.setLayoutParams(new AbsListView.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT,  ViewGroup.LayoutParams.MATCH_PARENT));
			}

			return lyItem;
		}
	}

}
