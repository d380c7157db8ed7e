/*
 * Spinner backed by a string list and an inner adapter that draws each item as a padded label.
 * ShowList rebuilds the list from a "|"-separated string, either a structured form with fields or
 * a plain one, and reselects a value. bFocused records whether a touch is still waiting for a
 * selection. The list object is shared with the adapter, so it is changed in place and followed by
 * notifyDataSetChanged.
 */
package com.ralrilin.sbc2015;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class NTSUIComboBox extends Spinner {
	public  String Name = "";
	
	private float dTextSize = 20;
	public  String strLastListItem = "";
	public  boolean bFirstOnItemSelectedListener = true;
	/**
	 * Set true by any touch and cleared when a selection or no-selection callback fires.
	 */
	public Boolean bFocused = false;
	public String strCtrlSmart = "";
	public String strCtrlColSmart = "";
	public String strCtrlNSmart = "";
	public NTSUIForm oFrmParent = null;
	public List<String> liCmb;
	DataSource daCmb;
	
	public NTSUIComboBox(Context context) {
		super(context); 
		
		// Converts the default 20 through the screen scaling once; later setTextSize values are
		// used as given.
		dTextSize = FrmMain.N(dTextSize)/FrmMain.dFontDivide;
		setBackgroundResource(R.drawable.combobox);
		
		if(FrmMain.NSTYLE == 1)
			setPopupBackgroundDrawable(new ColorDrawable(FrmMain.COLOR_COMBO_LISTPOPUP));
		
		this.setOnTouchListener(new OnTouchListener() {
	        @Override
	        public boolean onTouch(View v, MotionEvent event) {
	        	bFocused = true;
	        	return false; // Diciamo al listener di propagare l'evento
	        }
	    });
		this.setOnItemSelectedListener(new OnItemSelectedListener() {
		    @Override
		    public void onItemSelected(AdapterView<?> arg0, View arg1,
		            int arg2, long arg3) {
				//Ho la select e perdo eventuale focus
		    	bFocused = false;
		    }

		    @Override
		    public void onNothingSelected(AdapterView<?> arg0) {
		    	bFocused = false;
		    }
		});
		
		
		//La combo non puo ricevere focus da keyboard
		this.setFocusable(false);
		int nPadding = FrmMain.N(5);
		setPadding(nPadding, 0, nPadding, 0);
		
		liCmb = new ArrayList<String>();
		daCmb = new DataSource(context, liCmb);
	    this.setAdapter(daCmb);
	}
	
	public void setTextSize(float d){
		dTextSize = d;
	}
	
	public float getTextSize(){
		return dTextSize;
	}	
	
	public void ShowList(String strTabOrg, boolean bStruct, String s){
		strLastListItem = strTabOrg;
		bFirstOnItemSelectedListener = true;
		
		int nIndx = 0;
		
		if(bStruct){
			
			liCmb.clear();
				
			//Creo la lista dei valori a cascata
			String[] saLists = strTabOrg.split("\\|");
			for (int i = 0; i < saLists.length; i++) {
				if(saLists[i].trim().equals("") == false){  
					String[] saValue = saLists[i].split("\u00A7");
					if (saValue[2].equals("SUB")){
						//Figlio
						liCmb.add("< " + saValue[1] + " >");
					} else {
						//elemento
						liCmb.add(saValue[1]);
					}
				}
			}
			liCmb.add(" ");
			daCmb.notifyDataSetChanged();
			
		} else { 

			// An empty s means the current selection should be kept; "|" stands for no selection,
			// which leaves index 0.
			if(s.equals("")){
				try
				{
					if(this.getSelectedItem() != null)
						s = this.getSelectedItem().toString();
					else
						s = "|";
				}
				catch (Exception ex){
					s = "|";
				}
				
			}
			//Creo la lista dei valori a cascata
			liCmb.clear();
			String[] saLists = strTabOrg.split("\\|");
			for (int i = 0; i < saLists.length; i++) {
				// The index is the position the matching item takes in the list.
				if(saLists[i].equals(s) && s != "|")
					nIndx = liCmb.size();
				// A leading empty entry becomes " " so it stays selectable, as in "|A" giving " "
				// and A; later empty entries are dropped.
				if(saLists[i].equals("") && i == 0)
					//Un primo elemento vuoto diventa " " per poterlo selezionare
					saLists[i] = " ";
				if(saLists[i].equals("") == false)
					liCmb.add(saLists[i]);
			}
			daCmb.notifyDataSetChanged();
			
			setSelection(nIndx);
		}
	}
	

	/**
	 * Adapter over the combo's live list. It builds a new layout and label on every call and does
	 * not reuse convertView. The label text size comes from the combo's dTextSize.
	 */
	public class DataSource extends BaseAdapter {

		private Context context;
		private List<String> Rows;

		public DataSource(Context context, List<String> rows) {
			super();
			Rows = rows;
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			LinearLayout layout = new LinearLayout(context);
			final NTSUILabel label = new NTSUILabel(context);
			
			label.setTextColor(FrmMain.COLOR_COMBO_TEXT);
			label.Name = "";
			
			if (Rows.size() != 0){
				label.setText(Rows.get(position));
				label.setTextSize(dTextSize);
				int x8 = FrmMain.N(8);
				int x5 = FrmMain.N(5);
				label.setPadding(x5, x8, x5, 0);
			}
			
			layout.addView(label);
			// The row height grows with the text size: N(27 + size).
			label.getLayoutParams().height = FrmMain.N(27 + (int)dTextSize);
			
 			layout.setLayoutParams(new AbsListView.LayoutParams(
 				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			return layout;
		}

		@Override
		public String getItem(int position) {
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

	//Chiude la tendina invocando onDetachedFromWindow via reflection
	public void ChiudiDropDown(){
		Class[] noparams = {};
		Method mthd = null;
		// Failures are only printed; the drop-down then stays open.
		try {
			mthd = Spinner.class.getDeclaredMethod(
					"onDetachedFromWindow", noparams);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}

		if (mthd != null) {
			mthd.setAccessible(true);
			try {
				mthd.invoke(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * performClick on a Spinner opens its item list.
	 */
	public void raisePerformClick(){
		performClick();
	}

}
