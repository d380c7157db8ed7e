package com.ralrilin.sbc2015;

/**
 * Column settings with non-null defaults: empty strings, zero width and index, visible and
 * enabled.
 */
public class Column {
	public String NTSTipoColonna = "";
	public String NTSTipoColonnaDateTime = "";
	public String	Name = "";
	public String	Caption = "";
	public int  	Width = 0;
	public boolean	Visible = true;
	public boolean	Enabled = true;
	public boolean	Zoomable = false;
	public int 		VisibleIndex = 0;
	public int		MaxLenght = 0;
	
	/**
	 * -1 means the mode is not set; the fields below only matter once it is set.
	 */
	public int		NTSSmartArt = -1;	//0 lettura 1 scrittura
	public boolean 	NTSSmartArt_New = true;		//se permette New
	public boolean 	NTSSmartArt_Open = true; 	//se permette modifica su row esistente
	public boolean 	NTSSmartArt_Zoom = true;	//se permette zoom su row esistente
	public boolean 	NTSSmartArt_Recent = true;	//se permette lista recenti
	public boolean	NTSSmartArt_Menu = true;	//se permette invocazione menu smart arrticoli
}
