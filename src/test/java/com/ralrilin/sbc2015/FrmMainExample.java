/*
 * Builds a sample screen on FrmMain's root form and writes it to target/frmmain.png. It adds a
 * label, text box, button, combo box, list box and grid, giving each the back-references the form
 * builder sets, then lays out and draws the window. It asserts nothing and passes once the image
 * is written. NATIVE graphics mode makes the drawing produce real pixels.
 */
package com.ralrilin.sbc2015;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts FrmMain as Android would, places a few controls on its root form as the form builder
 * would, and saves a picture of the screen to target/frmmain.png.
 * Run: mvn -B test -Dtest=FrmMainExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrmMainExample {

    @Test
    public void showForm() throws Exception {
        // The same start as Forms.start, so onCreate has run and oFrmMain exists.
        FrmMain frm = Robolectric.buildActivity(FrmMain.class).setup().get();
        NTSUIForm oFrm = frm.oFrmMain;

        NTSUILabel lbTitolo = new NTSUILabel(frm);
        lbTitolo.Name = "lbTitolo";
        lbTitolo.setText("Articolo");
        lbTitolo.SetBackColor("63:209:102:255");
        Forms.place(oFrm, "lbTitolo", lbTitolo, 10, 10, 140, 40);

        NTSUITextBox edCodice = new NTSUITextBox(frm);
        edCodice.Name = "edCodice";
        edCodice.frmMain = frm;
        edCodice.pnMainScrollView = frm.pnMainScrollView;
        edCodice.setText("A-1001");
        Forms.place(oFrm, "edCodice", edCodice, 160, 10, 150, 40);

        NTSUIButton cmdConferma = new NTSUIButton(frm);
        cmdConferma.Name = "cmdConferma";
        cmdConferma.pnMainScrollView = frm.pnMainScrollView;
        cmdConferma.setText("OK");
        Forms.place(oFrm, "cmdConferma", cmdConferma, 10, 60, 140, 44);

        NTSUIComboBox cbMagazzino = new NTSUIComboBox(frm);
        cbMagazzino.Name = "cbMagazzino";
        cbMagazzino.oFrmParent = oFrm;
        Forms.place(oFrm, "cbMagazzino", cbMagazzino, 160, 60, 150, 44);
        // The items go in one "|"-separated string, and the last argument names one of them.
        cbMagazzino.ShowList("Sede|Filiale|Deposito", false, "Filiale");

        NTSUIListBox lbZone = new NTSUIListBox(frm);
        lbZone.Name = "lbZone";
        lbZone.frmMain = frm;
        lbZone.pnMainScrollView = frm.pnMainScrollView;
        lbZone.setTextSize(16);
        lbZone.addItem("Nord");
        lbZone.addItem("Centro");
        lbZone.addItem("Sud");
        // Index 1 of the three items is Centro.
        lbZone.setSelected(1, true);
        Forms.place(oFrm, "lbZone", lbZone, 10, 114, 300, 124);

        NTSUIGrid grRighe = new NTSUIGrid(frm);
        grRighe.Name = "grRighe";
        grRighe.frmMain = frm;
        grRighe.pnMainScrollView = frm.pnMainScrollView;
        grRighe.oFrm = oFrm;
        grRighe.setTextSize(14);
        grRighe.setRowHeight(40);
        // Each row holds column name, caption, type and width in pixels, with *ID* first, as
        // Forms.grid also expects.
        String[][] aCol = {{"*ID*", "", "C", "40"}, {"codart", "Codice", "S", "110"}, {"qta", "Qta", "N", "70"}, {"ok", "Ok", "C", "60"}};
        for (int i = 0; i < aCol.length; i++) {
            Column oCol = new Column();
            oCol.Name = aCol[i][0];
            oCol.Caption = aCol[i][1];
            // *ID* gets type "S" whatever its row says.
            oCol.NTSTipoColonna = aCol[i][0].equals("*ID*") ? "S" : aCol[i][2];
            oCol.Width = Integer.parseInt(aCol[i][3]);
            oCol.VisibleIndex = i;
            grRighe.Columns.add(oCol);
        }
        // Values for codart, qta and ok in that order; *ID* is set empty below.
        String[][] aRow = {{"A-1001", "12", "S"}, {"B-2002", "3", "N"}};
        for (String[] r : aRow) {
            DataRow oRow = new DataRow();
            oRow.setValue("*ID*", "");
            oRow.setValue("codart", r[0]);
            oRow.setValue("qta", r[1]);
            oRow.setValue("ok", r[2]);
            grRighe.Data.add(oRow);
        }
        Forms.place(oFrm, "grRighe", grRighe, 10, 248, 300, 180);
        grRighe.GRIGLIA.getLayoutParams().width = 300;
        // The inner list takes 300×150 of the 300×180 grid, changed in place before the idle lays
        // it out.
        grRighe.GRIGLIA.getLayoutParams().height = 150;
        grRighe.AggColumnZorder();
        grRighe.AddColumnsHeader(true);
        grRighe.setFocusedRowHandle(0);

        // Runs layout first, so the views have sizes when they are drawn.
        ShadowLooper.idleMainLooper();
        View oDecor = frm.getWindow().getDecorView();
        // The bitmap matches the decor view's size, so the whole window is drawn.
        Bitmap oBmp = Bitmap.createBitmap(oDecor.getWidth(), oDecor.getHeight(), Bitmap.Config.ARGB_8888);
        oDecor.draw(new Canvas(oBmp));
        // FileOutputStream throws if the target directory does not exist, and try-with-resources
        // closes the file. PNG is lossless, so the quality value 100 has no effect.
        try (FileOutputStream out = new FileOutputStream("target/frmmain.png")) {
            oBmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
