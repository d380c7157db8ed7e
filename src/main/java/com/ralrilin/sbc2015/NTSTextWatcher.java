package com.ralrilin.sbc2015;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Removes newlines from single-line boxes and turns a typed or injected Enter into a VBENTER key
 * sent to FrmMain.
 */
public class NTSTextWatcher implements TextWatcher {
	public NTSUITextBox edText = null;
	private FrmMain frmMain = null;
	boolean bSendEnter = false;
	
	private String strOldText = "";
	private long millisecondsDownPrec = 0;

	//per non a capo
	@Override
	public void afterTextChanged(Editable s) {
		if (edText == null)
			return;

		if (edText.Name.equals(""))
			return;

		// Returning here skips newline removal and autocomplete while the flag is set.
		if(edText.DisableTextWatcher)
			return;
 	
		//
		//Caso particolare in cui un captureimg o robe simili aggiungono il messaggio di ENTER
		//dall'esterno scatenando un onTextChanged ed interferendo col comportamento
		//
    	long millisecondsDown = System.currentTimeMillis();	// al millisecondo: la finestra e' di 5 ms
		// Only non-"M" boxes are handled here; multi-line boxes keep their newlines.
		if (!edText.getType().equals("M")){ //Solo nel caso di x riga singola..Y multipla gia corrette
    		if(edText.getText().toString().indexOf ("\n") > -1){
    			//Ho aggiunto I'enter a forza da l'esterno?
    			bSendEnter = true;
    			 
    	    	// An Enter-only text within 5 ms of the last change is taken as injected, and the
    	    	// last saved text is restored.
    	    	if(millisecondsDown - millisecondsDownPrec < 5 && edText.getText().toString().equals("\n")){
    	    		if(strOldText.equals("") == false){
    	    			edText.setText(strOldText); //Resetto il vecchio no non mi cambiare lo stato del edit
    	    		} else {
    	    			String strOld = edText.getText().toString();
    	    			strOld = strOld.replace("\n", "");
    	    			edText.setText(strOld);
    	    		}
    	    	} else {
			    	//Via a capo
					String strOld = edText.getText().toString();
	    			strOld = strOld.replace("\n", "");
	    			edText.setText(strOld);
    	    	}
    		}
    		
    		String strResult = edText.getText().toString();

			// Ends a barcode read with char 29, unless the text already ends with it.
			if(edText.bInReadBarcode && strResult.equals("") == false && strResult.endsWith(String.valueOf((char)29)) == false){
				edText.bInReadBarcode = false;
				bSendEnter = true;
				strResult += String.valueOf((char)29);	// Chiudo lo stream
				edText.setText(strResult);
			}
			
			// The return skips saving the timestamp and old text, so the next change compares
			// against the state before this Enter.
			if (bSendEnter){
				bSendEnter = false;
				if(frmMain == null)
					frmMain = (FrmMain)edText.getContext();
				frmMain.SendKey(edText, "VBENTER");
				
				return;
			}
    	
			millisecondsDownPrec = millisecondsDown;
			strOldText = edText.getText().toString();
		}
    	
    	
		//FINE CASO PARTICOLARE	
		
		if (edText.oCmdZoom != null || edText.isImgDx() || edText.Name.equals("edEsegui") || edText.Name.equals("edEseguiProg")) {
			if(frmMain == null)
				frmMain = (FrmMain)edText.getContext();
			//AUTOCOMPLETE 
			if(edText.isFocused() && edText.isEnabled()){
				
				
				// Autocomplete starts only once the text reaches FrmMain.nAutocompleteNChar
				// characters.
				if (s.toString().length() >= FrmMain.nAutocompleteNChar) {
					frmMain.CallAutoComplete(edText, false);
				}
			}
			//FINE AUTOCOMPLETE 
		} 	

	}

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    }

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Only a one-character insert of '\n' is caught; a pasted block with a newline is handled
		// through afterTextChanged.
		if (count == 1) {
			if (s.charAt(start) == '\n') {
				bSendEnter = true;
			}
		}
	}

}
