/*
 * Shows a non-cancelable prompt listing two phone numbers and opens the dialer for whichever one
 * is picked. The raw numbers may hold a '#' suffix: the message shows them with '#' turned into
 * '-', while the dial buttons keep only the text before the first '#'. If the dialer cannot be
 * started, an alert from Login is shown instead, and the prompt closes either way.
 */
package com.fenmenia.forcavenda;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public class csconfirma_contato extends AlertDialog {

    private String _return = "\r\n";
    String cNumero1 = "";
    String cNumero2 = "";
    /**
     * The dial URI and intent are shared fields that each button overwrites before use.
     */
    Intent i;
    Uri u;

    /**
     * Both phone strings must be non-null, since replace and split are called on them right away.
     */
    protected csconfirma_contato(final Activity context, String cMensagem, String cTelefone, String cTelefone2) {
        super(context);

        AlertDialog.Builder confirma;

        this.cNumero1 = cTelefone;
        this.cNumero2 = cTelefone2;

        confirma = new AlertDialog.Builder(context);

        String num1 = cNumero1.replace("#", "-");
        String num2 = cNumero2.replace("#", "-");

        // The ternary only changes the text when the string ends in dashes, because split drops
        // trailing empty parts: "5551234#" becomes "5551234-", splits to one part and shows as
        // "5551234", while "5551234#9" keeps its dash and shows as "5551234-9".
        String tel1 = (num1.split("-").length < 2) ? num1.split("-")[0] :  num1;
        String tel2 = (num2.split("-").length < 2) ? num2.split("-")[0] :  num2;

        confirma.setCancelable(false);
        confirma.setMessage(cMensagem + _return + _return +
                "1. " + tel1 + _return + _return +
                "2. " + tel2);
        confirma.setTitle("Força de Vendas");
        confirma.setPositiveButton("Número 1", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                u = Uri.parse("tel: " + cNumero1.split("#")[0]);
                i = new Intent(android.content.Intent.ACTION_DIAL, u);
                try
                {
                    context.startActivity(i);
                }
                catch (Exception e)
                {
                    Login.alert(context, "Não é possível efetuar ligações neste aparelho.", 0);
                }
                dialog.cancel();
            }
        });

        confirma.setNeutralButton("Número 2", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                u = Uri.parse("tel: " + cNumero2.split("#")[0]);
                i = new Intent(android.content.Intent.ACTION_DIAL, u);
                try
                {
                    context.startActivity(i);
                }
                catch (Exception e)
                {
                    Login.alert(context, "Não é possível efetuar ligações neste aparelho.", 0);
                }
                dialog.cancel();
            }
        });

        confirma.setNegativeButton("Voltar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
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
