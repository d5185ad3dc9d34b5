/*
 * Confirms deleting one sales order. Execute stores the order code and shows the prompt; "Sim"
 * deletes the order's items and then its header from the local tables, opens the vendas screen and
 * finishes the caller, while "Não" only closes the prompt.
 */
package com.fenmenia.forcavenda;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

public class csconfirma_exclusao extends AlertDialog {

	private String cPED = "";

	protected csconfirma_exclusao(final Activity context, String cMensagem) {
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
				DeletaVenda(context);
				dialog.dismiss();
				context.finish();
			}
		});

		this.confirma = confirma;
	}

	public AlertDialog.Builder confirma;

	/**
	 * The code is concatenated unquoted into SQL, so it must be numeric text, and it has to be
	 * stored here before "Sim" can act on it.
	 */
	public void Execute(String nPED) {
		this.cPED = nPED;
		AlertDialog alert = confirma.create();
		alert.show();
	}

	private void DeletaVenda(Context context) {
		mxBD csmobile = new mxBD(context);

		csmobile.executeSQL("delete from mxitecfi where cfipedite = " + cPED);
		csmobile.executeSQL("delete from mxpedcfi where cficodped = " + cPED);

		Intent intent = new Intent(context, vendas.class);
		context.startActivity(intent);
	}

}
