/*
 * Lists the orders in the local table mxpedcfi, newest first, and offers a name search, opening or
 * creating an order in cadastro_vendas, sending it and emailing it. Tapping a row stores its order
 * code in cCodPed, and each action button does nothing while that is empty. FillGridPED and UpLoad
 * are static and depend on csmobile, grPED and auxTelaAberta, so onCreate must have run first.
 * After an upload whose reply contains "OK", UpLoad opens the email screen for the order and
 * reloads the list. Results from cadastro_vendas come back through onActivityResult, which either
 * sends the returned order or refreshes the list.
 */
package com.fenmenia.forcavenda;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.concurrent.ExecutionException;

/**
 * Order list screen. Its state is static so FillGridPED and UpLoad can reach the list and the
 * screen without an instance. auxTelaAberta holds the last vendas that was created.
 */
public class vendas extends Activity {

    static mxBD csmobile;

    /**
     * Value of cficidcfg from the first row of mxcfgcfi, read in onCreate and passed to every
     * upload.
     */
    static String IMEI = "";

    static SimpleCursorAdapter aPED;

    static ListView grPED;
    /**
     * Code of the tapped row; "" means nothing is selected. It is cleared after a send and after
     * each search.
     */
    String cCodPed;
    /**
     * Last tapped row, passed to Login.SelLinha as the previous row on the next tap.
     */
    View linhaSelecionada;

    static Context auxTelaAberta;

    LinearLayout viewAppBar;
    LinearLayout viewPesquisar;
    ImageButton btClosePesquisa;
    EditText edPesquisar;
    ImageView btPesquisar;
    ImageButton pedBtIncluir;
    ImageButton pedBtConsultar;
    ImageButton pedBtEnviar;
    ImageButton pedBtEmail;
    ImageButton pedBtVoltar;

    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        try {

            // Request code 999 returns a scan: it shows the contents and format when RESULT_OK,
            // and returns in all cases.
            if (requestCode == 999) {
                if (resultCode == RESULT_OK) {
                    String contents = intent.getStringExtra("SCAN_RESULT");
                    String format = intent.getStringExtra("SCAN_RESULT_FORMAT");
                    Login.alert(this, contents + " " + format, 0);
                }
                return;
            }

            // The "" prefix turns a missing extra into "null", which falls through to a refresh. A
            // null intent or an empty string throws, and the catch below ignores it.
            String cRetorno = "" + intent.getExtras().getString("retorno");
            // A reply starting with "2" carries an order to send, and EnviarPED strips its first
            // two characters, so "2 57" sends order 57. "-1" leaves the list as is, and any other
            // reply reloads it.
            if (cRetorno.substring(0, 1).equals("2")) {
                EnviarPED(cRetorno, true);
            } else {
                if (!cRetorno.equals("-1")) FillGridPED("", false);            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        cCodPed = "";
        Login.setColorStatusBar(this);
        setContentView(R.layout.vendas);
        // Set before FillGridPED, because the adapter and its binder use this context.
        vendas.auxTelaAberta = this;

        csmobile = new mxBD(getApplicationContext());

        grPED = findViewById(R.id.pedGrPedidos);
        grPED.setFocusableInTouchMode(true);
        grPED.setClickable(true);
        grPED.setFocusable(true);

        viewAppBar = findViewById(R.id.viewAppBar);
        viewPesquisar = findViewById(R.id.viewPesquisar);
        btClosePesquisa = findViewById(R.id.btClosePesquisa);
        edPesquisar = findViewById(R.id.edPesquisar);
        btPesquisar = findViewById(R.id.btPesquisar);
        pedBtIncluir = findViewById(R.id.pedBtIncluir);
        pedBtConsultar = findViewById(R.id.pedBtConsultar);
        pedBtEnviar = findViewById(R.id.pedBtEnviar);
        pedBtEmail = findViewById(R.id.pedBtEmail);
        pedBtVoltar = findViewById(R.id.pedBtVoltar);

        // busca o IMEI
        Cursor sz;
        sz = csmobile.executeQuery("select cficidcfg from mxcfgcfi");
        IMEI = csmobile.mxGetString(sz, "cficidcfg");
        sz.close();

        pedBtVoltar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        pedBtEmail.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (cCodPed.trim().length() <= 0) return;
                EnviarEmail(vendas.this, cCodPed);
            }
        });

        pedBtEnviar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // Sending first goes through Login.VerificaAcesso, and then happens only if
                    // the order's cfienvped is not "S".
                    if(Login.VerificaAcesso(vendas.this))
                    {
                        if (cCodPed.trim().length() <= 0) return;
                        Cursor sz = csmobile.executeQuery("select cfienvped from mxpedcfi where cficodped = "+cCodPed);
                        if (!csmobile.mxGetString(sz,"cfienvped").equals("S"))
                        {
                            try {
                                EnviarPED(cCodPed, false);
                            } catch (InterruptedException | ExecutionException e) {
                                Login.alert(vendas.this,"Falha no envio dos dados.",0);
                            }
                            cCodPed = "";
                        }
                        sz.close();
                    }
                } catch (Exception e) {Login.alert(vendas.this, cadastro_vendas_ite.cErro,0); }
            }
        });

        grPED.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parentView, View selectedItemView,
                                    int position, long id) {
                // Both views are handed to Login.SelLinha before linhaSelecionada moves on, so it
                // still holds the row tapped before this one.
                GetCodPed(selectedItemView);
                Login.SelLinha(linhaSelecionada, selectedItemView, R.id.list_vendas_codped, Color.BLACK, 0);
                Login.SelLinha(linhaSelecionada, selectedItemView, R.id.list_vendas_fanped, Color.BLACK, 0);
                Login.SelLinha(linhaSelecionada, selectedItemView, R.id.list_vendas_dteped, getResources().getColor(R.color.gray), 0);
                linhaSelecionada = selectedItemView;
            }
        });

        pedBtConsultar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (cCodPed.trim().length() <= 0) return;
                // Empties the working item table before cadastro_vendas opens, for viewing and for
                // new orders alike. Request codes 1 and 0 both lead to the "retorno" branch of
                // onActivityResult.
                csmobile.executeSQL("delete from mxitetmp");
                cadastro_vendas.cAlteraPed = cCodPed;
                cadastro_vendas.lConsulta = true;
                startActivityForResult(new Intent(vendas.this, cadastro_vendas.class), 1);
            }
        });

        pedBtIncluir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                csmobile.executeSQL("delete from mxitetmp");
                Login.cFiltroProdutos="";
                cadastro_vendas.cAlteraPed = "";
                cadastro_vendas.lConsulta = false;
                startActivityForResult(new Intent(vendas.this, cadastro_vendas.class), 0);
            }
        });

        edPesquisar.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {

                // Filters once the trimmed text is at least three characters; shorter text leaves
                // the list as it is.
                if (filterLongEnough()) {

                    // Single quotes are doubled so the text stays one SQL literal, e.g. "D'Ávila"
                    // becomes "D''Ávila".
                    FillGridPED(" where cfifanped like '%" + edPesquisar.getText().toString().replace("'", "''") + "%' ", false);
                    // The rows change with the filter, so the old selection is dropped.
                    cCodPed = "";
                }
            }
            private boolean filterLongEnough() {
                return edPesquisar.getText().toString().trim().length() > 2;
            }
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        });

        btClosePesquisa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPesquisar.setVisibility(View.GONE);
                viewAppBar.setVisibility(View.VISIBLE);
                // Clearing the text fires the watcher, but an empty box does not filter, so the
                // full reload comes from the next line.
                edPesquisar.setText("");
                FillGridPED("", false);
            }
        });

        btPesquisar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPesquisar.setVisibility(View.VISIBLE);
                viewAppBar.setVisibility(View.GONE);
                edPesquisar.requestFocus();
            }
        });

        FillGridPED("", false);
    }

    private void GetCodPed(View v) {

        TextView txt1 = v.findViewById(R.id.list_vendas_codped);
        cCodPed = txt1.getText().toString();
    }

    private static void EnviarEmail(Context cTela, String cCodPed) {
        Intent i = new Intent(cTela, enviar_email.class);
        // Integer.valueOf throws NumberFormatException when the code is not numeric, and
        // enviar_email receives CODPED as an Integer extra.
        i.putExtra("CODPED", Integer.valueOf(cCodPed));
        cTela.startActivity(i);
    }

    /**
     * filtro is placed between the table name and the ORDER BY, so it must be an empty string or a
     * full WHERE clause. With cRetorno true and no matching rows, the alert is shown and the
     * current list is kept.
     */
    public static void FillGridPED(String filtro, Boolean cRetorno) {

        // CursorAdapter needs a column named _id, so the order code is selected twice, once under
        // that alias.
        String sql = "select cficodped as _id, cficodped, cfidteped, cfivalped, cfifanped, cfienvped from mxpedcfi " + filtro + " order by cficodped desc";
        Cursor cAux2 = csmobile.executeQuery(sql);
        if ((cRetorno) && (cAux2.getCount() <= 0)) {
            Login.alert(auxTelaAberta, "Venda não encontrada.",0);
            cAux2.close();
            return;
        }
        // The list's previous cursor is closed once the new adapter is set
        Cursor cAnterior = aPED == null ? null : aPED.getCursor();

        aPED = new MyCursorAdapter(auxTelaAberta, R.layout.list_vendas, cAux2, new String[]{"cficodped", "cfidteped", "cfivalped", "cfifanped"},
                new int[]{R.id.list_vendas_codped, R.id.list_vendas_dteped, R.id.list_vendas_valped, R.id.list_vendas_fanped});

        aPED.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
            public boolean setViewValue(View aView, Cursor aCursor, int aColumnIndex) {
                TextView aTextView = (TextView) aView;
                if (aTextView.getId() == R.id.list_vendas_codped) {
                    aTextView.setText(String.valueOf(csmobile.mxGetInteger(aCursor, "cficodped")));
                    return true;
                } else if (aTextView.getId() == R.id.list_vendas_fanped) {
                    aTextView.setText(csmobile.mxGetString(aCursor, "cfifanped"));
                    return true;
                } else if (aTextView.getId() == R.id.list_vendas_dteped) {
                    // Puts the date and total in one view. The total is formatted in the default
                    // locale with every "R" and "$" removed, so in a Brazilian locale 12.5 gives
                    // "R$ 12,50", which becomes " 12,50" after the fixed " | R$ ". Views with no
                    // branch here, such as the value view, return false and get the default
                    // binding.
                    Double nVALPED = csmobile.mxGetDouble(aCursor, "cfivalped");
                    aTextView.setText(csmobile.mxGetString(aCursor, "cfidteped") + " | R$ " + NumberFormat.getCurrencyInstance().format(nVALPED).replace("R", "").replace("$", ""));
                    return true;
                } else return false;
            }
        });
        grPED.setAdapter(aPED);
        // The old cursor is closed only after the list has its new adapter, so the list never
        // draws from a closed cursor.
        if (cAnterior != null) cAnterior.close();
    }

    public void DeletaVenda() {

        // The confirmation dialog receives the selected code; what happens after it is left to
        // csconfirma_exclusao.
        new csconfirma_exclusao(this, "Deseja excluir a operação "+cCodPed+" ?").Execute(cCodPed);

    }

    public void EnviarPED(String cCODPED, boolean bRet) throws InterruptedException, ExecutionException {
        UpLoad aUpload = new UpLoad();
        // bRet true means the code came from an activity reply and still carries a two-character
        // prefix.
        if (bRet)
            aUpload.cCODPED = cCODPED.substring(2).trim();
        else
            aUpload.cCODPED = cCODPED;

        aUpload.execute();
    }

    private static class MyCursorAdapter extends SimpleCursorAdapter {
        Cursor cAux2;

        public MyCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
            super(context, layout, c, from, to);
            cAux2 = c;
        }

        /**
         * super.getView moves the cursor to pos, so reading cfienvped from cAux2 gives this row's
         * value. "S" shows the computer icon and anything else the phone icon. A layout without
         * the image view returns the row untouched.
         */
        public View getView(int pos, View inView, ViewGroup parent) {
            View v = super.getView(pos, inView, parent);


            ImageView iView = v.findViewById(R.id.list_vendas_imageView1);
            if (iView == null)
                return v;

            if (csmobile.mxGetString(cAux2, "cfienvped").toString().equals("S"))
                iView.setImageDrawable(auxTelaAberta.getResources().getDrawable(R.drawable.csafv_computer));
            else
                iView.setImageDrawable(auxTelaAberta.getResources().getDrawable(R.drawable.csafv_phone));

            return v;
        }
    }

    /**
     * Static so it can be started without an instance; it reaches the screen only through
     * auxTelaAberta.
     */
    public static class UpLoad extends AsyncTask<Void, Void, Void> {

        public String cErro;
        public String cCODPED;
        /**
         * Set to true at the end of onPostExecute, whatever the result.
         */
        public Boolean lFim = false;
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            ((Activity) auxTelaAberta).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            progressDialog = new ProgressDialog(auxTelaAberta);
            progressDialog.setMessage("Por favor aguarde um momento, enviando os dados ...");
            progressDialog.setCancelable(false);
            progressDialog.show();
            cErro = "";
        }

        @Override
        protected void onPostExecute(Void result) {
            // A reply containing "OK" counts as success. The email screen and reload follow only
            // when the current screen is a vendas activity.
            if (cErro.contains("OK"))
                if (auxTelaAberta.getClass().getSimpleName().equals("vendas")) {
                    EnviarEmail(auxTelaAberta, cCODPED);
                    FillGridPED("",false);
                }
            progressDialog.dismiss();
            ((Activity) auxTelaAberta).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            lFim = true;
            if (!cErro.contains("OK")) {
                Login.alert(auxTelaAberta, cErro,0);
            }

        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // menu.UploadVendas returns the status text that onPostExecute checks. Any
                // exception is replaced by Login.cErro_Conexao.
                cErro = menu.UploadVendas.execute(auxTelaAberta, cCODPED, IMEI);
            } catch (Exception e) {
                cErro = Login.cErro_Conexao;
            }
            return null;
        }
    }

}
