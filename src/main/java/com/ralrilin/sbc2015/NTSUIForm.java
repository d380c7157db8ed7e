/*
 * Keeps a per-form registry of child views so they can be found by name and torn down recursively.
 * ControlsAdd stamps each view with the next id from this form's own counter and records its name,
 * the view and whether it is itself a form. ControlsRemove clears a view's children first, then
 * drops its registry entry and detaches it from its parent. TrovaFormXX and FindControlByName
 * search the registry depth-first, descending into nested forms.
 */
package com.ralrilin.sbc2015;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import java.util.ArrayList;

public class NTSUIForm extends AbsoluteLayout {
    public boolean bModal = false;
    public Integer nIstanceID = 0;
    public double dPercZoom = 1.4;     // 1.4 -> Standard         2 -> Esattamente doppio
    public String Name = "";

    public AbsoluteLayout oCtrlListVisible = null; // per le listbox di autoform
    public FrmMain frmMain;
    public View oCtrlFocusBeforeShowModalform = null;
    public String strChildText = "";
    /**
     * Last id handed out; ControlsAdd pre-increments it, so the first control gets 1 and ids never
     * repeat inside one form, though two forms can each hand out the same id.
     */
    int CTRLID = 0;

    public NTSUILabel lbCaption = null;
    public NTSUIPanel pnToolbar = null;
    public NTSUIComboBox cbTools = null;
    public NTSUILabel lbChildPers = null;

    ArrayList<Arcontrols> arCtrl = new ArrayList<Arcontrols>();

    public NTSUIForm(Context context) {
        super(context);

        setBackgroundDrawable(null);

        setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (frmMain != null) {
                    frmMain.NascondiAutocompletamento();
                }
            }
        });
    }

    public void ControlsAdd(String strName, View oCtrl) {
        CTRLID++;
        oCtrl.setId(CTRLID);

        Arcontrols item = new Arcontrols();
        item.ID = oCtrl.getId();
        item.NAME = strName;
        item.CTRL = oCtrl;
        // Exact class-name match, so only plain NTSUIForm instances are flagged and searched into
        // by FindControlByName.
        if (oCtrl.getClass().getName().equals(FrmMain.PACKAGE_NAME + ".NTSUIForm")) {
            item.ISFORM = true;
        }
        arCtrl.add(item);
    }

    public void ControlsRemove(View oCtrl) {
        int nID = oCtrl.getId();

        // Ids from ControlsAdd start at 1, so a view with a zero or negative id was not registered
        // here and is left alone, children included.
        if (nID <= 0) {
            return;
        }

        try {
            // The cast throws for views that are not ViewGroups, and the catch makes that a no-op;
            // children go last to first because each removal detaches the child from oGroup and
            // shifts later indices.
            ViewGroup oGroup = (ViewGroup) oCtrl;
            for (int i = oGroup.getChildCount() - 1; i >= 0; i--) {
                if (oCtrl.getClass().getName().equals(FrmMain.PACKAGE_NAME + ".NTSUIForm")) {
                    ((NTSUIForm) oCtrl).ControlsRemove(oGroup.getChildAt(i));
                } else {
                    ControlsRemove(oGroup.getChildAt(i));
                }
            }
        } catch (Exception e) {
            // E' un oggetto diverso da Gruppo.
            // Non faccio nulla e procedo
        }

        // Rimuovo dall'elenco dei control
        for (int i = 0; i < arCtrl.size(); i++) {
            // Matches by the view's current id and removes only the first entry found.
            if (nID == arCtrl.get(i).CTRL.getId()) {
                // trovato ... proseguo
                arCtrl.remove(i);
                break;
            }
        }

        // Lo rimuovo dal padre
        ViewGroup parent = (ViewGroup) oCtrl.getParent();
        if (parent != null) {

            // A text box's zoom button is removed from the same parent and its reference cleared,
            // so it does not stay on screen after the box is gone.
            if (oCtrl.getClass().getName().equals(FrmMain.PACKAGE_NAME + ".NTSUITextBox")) {
                NTSUITextBox oAux=(NTSUITextBox)oCtrl;
                if (oAux.oCmdZoom!=null) {
                    parent.removeView(oAux.oCmdZoom);
                    oAux.oCmdZoom=null;
                }
            }

            parent.removeView(oCtrl);
        }

    }

    public View TrovaFormXX(String p_Name, int p_nIstanceID) {
        View oRet = null;
        for (int i = 0; i < arCtrl.size(); i++) {
            if (arCtrl.get(i).CTRL.getClass().getName().endsWith(".NTSUIForm")) {
                NTSUIForm oForm = (NTSUIForm) arCtrl.get(i).CTRL;
                // nIstanceID is unboxed for the comparison; on a mismatch that form's own registry
                // is searched, so the first match in registration order, depth-first, wins.
                if (oForm.Name.equals(p_Name) && oForm.nIstanceID == p_nIstanceID) {
                    return arCtrl.get(i).CTRL;
                } else {
                    // Se non è questo devo vedere se qualche figlio e' lui
                    oRet = oForm.TrovaFormXX(p_Name, p_nIstanceID);
                    if (oRet != null) {
                        return oRet;
                    }
                }
            }
        }
        return null;
    }

    View FindControlByName(String pName) {
        return FindControlByName(pName, false);
    }

    View FindControlByName(String pName, boolean pNoThis) {
        View Ret;
        for (int i = 0; i < arCtrl.size(); i++) {

            // Salto circa this ?
            if (pNoThis && (arCtrl.get(i).NAME.equals(Name))) {
                continue;
            }

            // Any registered name ending in IS_PNTOOLBAR matches this key; every other name must
            // match exactly.
            if (pName.equals("IS_PNTOOLBAR")) {
                if (arCtrl.get(i).NAME.endsWith("IS_PNTOOLBAR")) {
                    return arCtrl.get(i).CTRL;
                }
            } else if (arCtrl.get(i).NAME.equals(pName)) {
                return arCtrl.get(i).CTRL;
            }

            if (arCtrl.get(i).ISFORM) {
                Ret = ((NTSUIForm) arCtrl.get(i).CTRL).FindControlByName(pName, true);
                if (Ret != null) {
                    return Ret;
                }
            }

        }
        return null;
    }
}
