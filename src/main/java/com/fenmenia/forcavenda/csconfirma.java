/*
 * Wraps a non-cancelable yes/no prompt: "Sim" finishes the activity that opened it and "Não" only
 * closes the prompt. The builder is set up once in the constructor and stored, and Execute creates
 * and shows a new dialog from it on each call.
 */
package com.fenmenia.forcavenda;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class csconfirma extends AlertDialog {
    protected csconfirma(final Activity context, String cMensagem) {
        super(context);

        AlertDialog.Builder confirma;

        confirma = new AlertDialog.Builder(context);
        confirma.setMessage(cMensagem);
        confirma.setCancelable(false);
        confirma.setTitle("Força de Vendas");
        confirma.setNegativeButton("Não", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        confirma.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The calling activity is finished first, then the dialog is dismissed, both in
                // the same click.
                context.finish();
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

}
