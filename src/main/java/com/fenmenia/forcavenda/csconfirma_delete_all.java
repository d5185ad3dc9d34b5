/*
 * Asks in a non-cancelable yes/no prompt whether to wipe local data: "Sim" deletes every row from
 * mxcpgcfi, mxliscfi and mxclicfi in that order, and "Não" only closes the prompt. Execute builds
 * and shows a dialog from the stored builder.
 */
package com.fenmenia.forcavenda;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class csconfirma_delete_all extends AlertDialog {
    protected csconfirma_delete_all(final Activity context, String cMensagem) {
        super(context);

        AlertDialog.Builder confirma;

        confirma = new AlertDialog.Builder(context);
        confirma.setMessage(cMensagem);
        confirma.setCancelable(false);
        confirma.setTitle("Força de Vendas");
        confirma.setNegativeButton("Não", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        confirma.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The qualified this reaches the enclosing dialog object from inside the anonymous
                // listener.
                csconfirma_delete_all.this.DeleteAll(context);
                dialog.dismiss();
            }
        });

        this.confirma = confirma;
    }

    public AlertDialog.Builder confirma;

    public void Execute() {
        AlertDialog alert = confirma.create();
        alert.show();
    }

    private void DeleteAll(Context context) {
        // Each call opens its own mxBD on the given context, and each delete runs as a separate
        // statement.
        mxBD csmobile = new mxBD(context);
        csmobile.executeSQL("delete from mxcpgcfi");
        csmobile.executeSQL("delete from mxliscfi");
        csmobile.executeSQL("delete from mxclicfi");
    }

}
