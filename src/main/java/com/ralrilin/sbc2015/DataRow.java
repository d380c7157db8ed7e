/*
 * Holds one row's cells keyed by column name in a hash map. A value is stored by replacing any
 * earlier one, and an unknown name reads back as an empty string, never null.
 */
package com.ralrilin.sbc2015;

import java.util.HashMap;
import java.util.Map;

public class DataRow {
	public Map<String, Object> Cell = new HashMap<String, Object>();
	public boolean RowNewRecord = false;

	public void setValue(String Name, Object Value){
		if(Cell.containsKey(Name))
			Cell.remove(Name);
		Cell.put(Name, Value);
	}

	public Object getValue(String Name){
		if(Cell.containsKey(Name))
			return Cell.get(Name);
		else 
			return "";
	}	
}
