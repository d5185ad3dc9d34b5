/*
 * Shows a saved order's summary and sends it by e-mail through a web service. onCreate reads the
 * order code from the CODPED extra and fills the fields from local mxpedcfi; the send button reads
 * the recipient address and starts enviarEmail. The background step reads the store number and
 * sender address from mxcfgcfi and the representative code from mxrepcfi, checks both addresses,
 * turns the order header and items into JSON and posts them. The field msg carries the outcome,
 * and onPostExecute shows it in an alert.
 */
package com.fenmenia.forcavenda;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.text.NumberFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class enviar_email extends Activity {

    ImageButton btEnviar, btVoltar;
    TextView edCODPED, edFANPED,edDTEPED,edVALPED, edEMLPED;
    /**
     * Stays "0" when the configured store number is empty.
     */
    String nLoja = "0";
    Integer codigo_pedido = 0;
    String codRepresentante = "0";
    String enviarDe;
    String enviarPara;
    /**
     * Doubles as the status flag: the background step treats any text other than this exact
     * success text as an error, which it stops on or reports.
     */
    String msg = "E-mail enviado!";

    mxBD csmobile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Login.setColorStatusBar(this);
        setContentView(R.layout.enviar_email);

        Bundle valorOrigem = getIntent().getExtras();
        if (valorOrigem != null) {
            // getInt yields 0 when CODPED is absent, and 0 is then used as the order code.
            codigo_pedido = valorOrigem.getInt("CODPED");
        }

        btEnviar = findViewById(R.id.emailConfirmar);
        btVoltar = findViewById(R.id.emailVoltar);

        edCODPED = findViewById(R.id.emailCODPED);
        edFANPED = findViewById(R.id.emailFANPED);
        edDTEPED = findViewById(R.id.emailDTEPED);
        edVALPED = findViewById(R.id.emailVALPED);
        edEMLPED = findViewById(R.id.emailEMLPED);

        csmobile = new mxBD(getApplicationContext());
        Cursor qry = csmobile.executeQuery("select cfidteped,cfifanped,cfivalped,cfiemlped from mxpedcfi where cficodped = " + codigo_pedido);

        edCODPED.setText(String.valueOf(codigo_pedido));
        edFANPED.setText(csmobile.mxGetString(qry, "cfifanped"));
        edDTEPED.setText(csmobile.mxGetString(qry, "cfidteped"));

        Double valorPed = csmobile.mxGetDouble(qry, "cfivalped");
        edVALPED.setText(NumberFormat.getCurrencyInstance().format(valorPed).replace("R", "").replace("$", ""));

        edEMLPED.setText(csmobile.mxGetString(qry, "cfiemlped"));
        qry.close();

        btVoltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btEnviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // The recipient is read here on the UI thread because doInBackground must not
                    // touch views.
                    enviarPara = edEMLPED.getText().toString();
                    // Resetting msg lets a new send go ahead after an earlier failure changed it.
                    msg = "E-mail enviado!";

                    new enviarEmail().execute();
                } catch (RuntimeException e) {
                    Login.alert(enviar_email.this, e.getMessage(), 0);
                }catch (Exception e) {
                    Login.alert(enviar_email.this, e.getMessage(), 0);
                }
            }
        });
    }

    class enviarEmail extends AsyncTask<Void, Void, Void> {

        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            try {
                progressDialog = new ProgressDialog(enviar_email.this);
                progressDialog.setMessage("Por favor aguarde um momento, enviando e-mail ...");
                progressDialog.setCancelable(false);
                progressDialog.show();
            }catch(Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                csmobile = new mxBD(getApplicationContext());
                Cursor cCFG = csmobile.executeQuery("select cfinljcfg, cfieemcfg from mxcfgcfi");
                Cursor cRES = csmobile.executeQuery("select cficodrep from mxrepcfi");

                if(!csmobile.mxGetString(cCFG, "cfinljcfg").equals("")) {
                    nLoja = csmobile.mxGetString(cCFG, "cfinljcfg");
                }

                enviarDe = csmobile.mxGetString(cCFG, "cfieemcfg");
                codRepresentante = csmobile.mxGetString(cRES, "cficodrep");
                cCFG.close();
                cRES.close();

                // The sender is checked first, so when both addresses are blank only the sender
                // error is reported.
                if(enviarDe.trim().equals("")){
                    msg = "ERRO - Conta de email do remetente não configurada.";
                }else if(enviarPara.trim().equals("")){
                    msg = "ERRO - Informe o email do destinatário.";
                }

                // Any validation error stops here, before order data is read or posted.
                if(!msg.trim().equals("E-mail enviado!")){
                    return null;
                }

                Cursor pedido = csmobile.executeQuery("select * from mxpedcfi where cficodped = " + codigo_pedido);
                Cursor itens = csmobile.executeQuery("select * from mxitecfi where cfipedite = " + codigo_pedido);

                // Runs before the URL is built from Login.cToken.
                Login.VerificaAcesso(getApplication());

                if (pedido.getCount() > 0) {
                    JSONObject cabPedido;
                    JSONArray cabPedidoItens;
                    String urlweb = IntegracaoWeb.urlForcaWeb + "/email-pedido/0?token=" + Login.cToken + "&forca=1";

                    // jsonConverte turns a cursor into a JSON array; the header is taken as its
                    // first object, and the items array is sent whole.
                    cabPedido = (JSONObject) IntegracaoWeb.jsonConverte(pedido).get(0);
                    cabPedidoItens = IntegracaoWeb.jsonConverte(itens);

                    String strJsonPedido = (cabPedido != null) ? cabPedido.toString() : "";
                    String strJsonItens = (cabPedido != null) ? cabPedidoItens.toString() : "";

                    // Header and items go in as JSON strings rather than nested objects, alongside
                    // the store, both addresses and the representative code.
                    JSONObject json = new JSONObject();
                    json.put("loja", nLoja);
                    json.put("de", enviarDe);
                    json.put("para", enviarPara);
                    json.put("ped", strJsonPedido);
                    json.put("ite", strJsonItens);
                    json.put("codigo_representante",codRepresentante);
                    // The payment form code comes from the header's cfifpgped field, mapped by
                    // IntegracaoWeb.getFormaPagamento.
                    json.put("codigo_forma_pagamento",IntegracaoWeb.getFormaPagamento((String) cabPedido.get("cfifpgped")));

                    // A false result from sendPost replaces the success text with a server-error
                    // message.
                    if(!IntegracaoWeb.sendPost(urlweb , json)){
                        msg = "Houve algum erro no servidor de envio, tente novamente em instantes! Se o problema persistir entre em contato!";
                    }
                    
                } else {
                    // With no header row for this code there is nothing to send.
                    msg = "Houve um problema com o pedido, tente novamente!";
                }
            }catch(JSONException e) {
                // Every exception's message becomes the text shown to the user.
                msg = e.getMessage();
            }catch (RuntimeException e) {
                msg = e.getMessage();
            }catch(Exception e) {
                msg = e.getMessage();
            }
            return null;
        }

        protected void onPostExecute(Void user) {
            // The same info icon is used whether msg reports success or an error.
            progressDialog.dismiss();
            Login.alert(enviar_email.this, msg, R.drawable.info);
        }
    }
}
