/*
 * Lets the user pick a product from a local product list and add it as a row of the mxitetmp
 * table, with its quantity, unit price and discount. onCreate reads the settings, wires the
 * buttons and fills the ListView through FillGridITE with the query kept in Login.cFiltroProdutos;
 * that query leaves out products already in mxitetmp. Tapping a row runs SelecionaLinhaIte, which
 * copies the row's code, description and package into cCodLis, cDesLis and cEmbLis and loads the
 * price and stock through CarregaCamposLis and ReturnPrc. A long press starts atAtualizaEst, which
 * reads the stock from a remote database through jdbcMaxLib, stores it locally and reselects the
 * row. The include button checks the input and starts setAddIteCar, which inserts the row and then
 * clears the selection and refills the list. onCreate calls length() on the static cCODCPG, and
 * usually on cCODCLI, so both must be set before the activity starts.
 */
package com.fenmenia.forcavenda;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.fenmenia.MaxLib.jdbcMaxLib;

import java.sql.ResultSet;

public class cadastro_vendas_ite extends Activity {

    /**
     * Guard used by setAddIteCar. It starts true so that the first include can run.
     */
    boolean lIncluido = true;
    /**
     * Set to true whenever the user touches an enabled price or discount field.
     */
    boolean auxApliDesIte = false;
    /**
     * Value of cfipopcfg. When it is "F", the list shows the manufacturer code (cfifablis) in the
     * code slot and searches match on it instead of the product code.
     */
    String cPop;

    //Controles da tela
    LinearLayout viewAppBar;
    LinearLayout viewPesquisar;
    ImageButton btClosePesquisa;
    TextView lbIteTitulo;
    TextView incIteLbESTITE;
    EditText incIteEdPesquisar;
    ImageButton incIteBtPesquisar;
    ImageButton incIteBtIncluir;
    ImageButton incIteBtDetalhes;
    ImageButton incIteBtPesquisar2;
    ImageButton incIteBtVoltar;
    EditText incIteEdPRCITE;
    EditText incIteEdQTDITE;
    EditText incIteEdDSCITE;
    EditText incIteEdESTITE;
    Button btAdd1;
    Button btAdd10;
    Button btSubtract1;
    Button btSubtract10;

    //Variáveis de apoio
    int nDec;
    /**
     * Code, description and package of the selected product. Together they identify one row in
     * mxliscfi and in mxitetmp, and an empty code means nothing is selected.
     */
    String cCodLis;
    String cDesLis;
    String cEmbLis;
    /**
     * Row view selected last time. It is passed with the newly tapped row to Login.SelLinha.
     */
    View linhaSelecionada;
    static  boolean lNovoCli;
    /**
     * Price text captured when the price or discount field is first touched. The include button
     * compares the edited price against it to work out the discount.
     */
    String auxincIteEdPRCITE;
    ColorStateList DefaultItemListColor;
    /**
     * Index read from MXCPGCFI for cCODCPG. It stays 0.0 when no payment term is set.
     */
    Double nINDCPG;
    /**
     * Pipe-separated list that is tested with contains() against cfisercfg. A match makes
     * cfipr2lis the column that filters the product list.
     */
    String cSeriesTPR = "118713|112538";
    /**
     * Checked together with cfirepcfg = "1". When both hold, the stock field shows a profit
     * percentage instead of stock.
     */
    String cSeriesLUC = "124573";
    /**
     * Column name put straight into every list query as "<column> > 0". It is also passed to
     * Login.VerificaDesconto.
     */
    String cCampoPrc = "cfiprclis";
    /**
     * auxCalc1 is set when the price field is touched and auxCalc2 when the discount field is
     * touched. Each one picks the check the include button runs, and SelecionaLinhaIte resets
     * both.
     */
    Boolean auxCalc1 = false;
    Boolean auxCalc2 = false;

    //Parâmetros gerais
    static String cCODCLI;
    /**
     * Payment-term code. onCreate cuts it to its first six characters.
     */
    static String cCODCPG;
    /**
     * Shared local database helper. ReturnPrc creates it when it is null, so the static method
     * also works when this activity has not been created.
     */
    static mxBD csmobile;

    //Declaração dos controles do ListView
    ListView incIteGrProdutos;
    SimpleCursorAdapter aITE;
    /**
     * Cursor behind the list adapter. A long press moves it to the pressed position to read that
     * product's identity.
     */
    Cursor cITE;
    /**
     * Reset to 0 on create and on each row selection.
     */
    int auxEntraIncPro;

    //Labels
    TextView lbDESLIS;

    //Variável de apoio para tratamento de erros
    static String cErro;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        Login.setColorStatusBar(this);
        setContentView(R.layout.cadastro_vendas_ite);

        // Stored in the static field so that ReturnPrc and the inner tasks use this same helper.
        csmobile = new mxBD(getApplicationContext());

        auxEntraIncPro = 0;

        // Number of decimals used by every String.format of price, stock and profit. For example,
        // 2 builds the pattern "%.2f".
        nDec = csmobile.mxGetInteger(csmobile.executeQuery("select cfidcpcfg from mxcfgcfi"),"cfidcpcfg");
        cPop = csmobile.mxGetString(csmobile.executeQuery("select cfipopcfg from mxcfgcfi"),"cfipopcfg");

        //Inicialização dos controles da activity
        viewAppBar = findViewById(R.id.viewAppBar);
        viewPesquisar = findViewById(R.id.viewPesquisar);
        btClosePesquisa = findViewById(R.id.btClosePesquisa);
        incIteLbESTITE = findViewById(R.id.incIteLbESTITE);
        incIteEdPesquisar = findViewById(R.id.incIteEdPesquisar);
        incIteBtPesquisar = findViewById(R.id.incIteBtPesquisar);
        incIteBtPesquisar2 = findViewById(R.id.incIteBtPesquisar2);
        incIteBtIncluir = findViewById(R.id.incIteBtIncluir);
        incIteBtDetalhes = findViewById(R.id.incIteBtDetalhes);
        incIteBtVoltar = findViewById(R.id.incIteBtVoltar);
        incIteEdPRCITE = findViewById(R.id.incIteEdPRCITE);
        incIteEdQTDITE = findViewById(R.id.incIteEdQTDITE);
        incIteEdDSCITE = findViewById(R.id.incIteEdDSCITE);
        incIteEdESTITE = findViewById(R.id.incIteEdESTITE);
        btAdd1 = findViewById(R.id.btAdd1);
        btAdd10 = findViewById(R.id.btAdd10);
        btSubtract1 = findViewById(R.id.btSubtract1);
        btSubtract10 = findViewById(R.id.btSubtract10);

        cCodLis = "";
        cDesLis = "";
        cEmbLis = "";

        //-----> Início - Ajuste de estoque x rentabilidade na tela de vendas.
        lbIteTitulo = findViewById(R.id.lbIteTitulo);
        lbIteTitulo.setText("Inclusão de Item");

        // contains() is a substring test against the pipe-separated list. CarregaCamposLis and
        // CalcLucro test this same condition to decide between showing profit and showing stock.
        if (csmobile.mxGetString(csmobile.executeQuery("select cfirepcfg from mxcfgcfi"), "cfirepcfg").equals("1") && cSeriesLUC.contains(csmobile.mxGetString(csmobile.executeQuery("select cfisercfg from mxcfgcfi"),"cfisercfg"))) {
            incIteLbESTITE.setText("% Lucro");
        }
        else {
            incIteLbESTITE.setText("Estoque");
        }
        //<----- Fim - Ajuste de estoque x rentabilidade na tela de vendas.


        if (cSeriesTPR.contains(csmobile.mxGetString(csmobile.executeQuery("select cfisercfg from mxcfgcfi"), "cfisercfg"))) {
            // The series in cSeriesTPR always filter on cfipr2lis, whatever the client is.
            cCampoPrc = "cfipr2lis";
        }
        else
            if (cCODCLI.length() > 0) {
                if (cCODCLI.length() > 6) {
                    cCampoPrc = Login.DefinePrecoCli(cadastro_vendas_ite.this,cCODCLI.substring(0,9));
                } else {
                    cCampoPrc = Login.DefinePrecoCli(cadastro_vendas_ite.this,cCODCLI);
                }
            }

        //Recuperar índice de acerto do financeiro
        nINDCPG = 0.0;
        if (cCODCPG.length()>0) {
            if (cCODCPG.length()>6){
                // Keeps the first six characters, the same cut ReturnPrc applies to cCODCPG.
                cCODCPG = cCODCPG.substring(0,6);
            }
            // The code is put into the SQL without quotes, so the comparison is numeric.
            Cursor cCPG = csmobile.executeQuery("SELECT * FROM MXCPGCFI WHERE CFICODCPG = " + cCODCPG);
            nINDCPG = csmobile.mxGetDouble(cCPG,"CFIINDCPG");
        }

        incIteGrProdutos = findViewById(R.id.incIteGrProdutos);

        // Returns RESULT_OK to the caller with the extra "retorno" = 1.
        incIteBtVoltar.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                Intent datain = new Intent();
                datain.putExtra("retorno",1);
                setResult(RESULT_OK,datain);
                finish();
            }
        });

        // Touching the enabled discount field disables the price field, so only one of the two
        // drives the calculation. Returning false lets the field still take focus and the touch.
        incIteEdDSCITE.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(incIteEdDSCITE.isEnabled()) {
                    incIteEdPRCITE.setEnabled(false);
                    // The current price becomes the reference for the discount the include button
                    // works out later.
                    auxincIteEdPRCITE = incIteEdPRCITE.getText().toString();
                    auxApliDesIte = true;
                    auxCalc2 = true;
                }
                return false;
            }
        });

        // Mirror of the discount listener. Touching the price field disables the discount field
        // and sets auxCalc1.
        incIteEdPRCITE.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if(incIteEdPRCITE.isEnabled()) {
                    incIteEdDSCITE.setEnabled(false);
                    auxincIteEdPRCITE = incIteEdPRCITE.getText().toString();
                    auxApliDesIte = true;
                    auxCalc1 = true;
                }
                return false;
            }
        });


        // Opens cadastro_produtos for the selected code, passed through its static cCODLIS. Does
        // nothing when no product is selected.
        incIteBtDetalhes.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view) {
                if (cCodLis.trim().equals("")) {
                    return;
                }
                cadastro_produtos.cCODLIS = cCodLis;
                Intent telaProduto = new Intent(cadastro_vendas_ite.this, cadastro_produtos.class);
                startActivity(telaProduto);
            }
        });


        incIteBtIncluir.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                try {
                    // Cleared so that the final check only sees errors found during this click.
                    cErro = "";

                    // Price path. The discount text must be between 0 and 101, with a comma read
                    // as the decimal point. A lowered price is turned into a discount: reference
                    // 50 and new price 40 give (50-40)/50*100 = 20, written as "20.0000". A price
                    // that was not lowered leaves the discount as it was.
                    if(auxCalc1){
                        if(!incIteEdPRCITE.getText().toString().trim().equals("")){
                            if(Double.valueOf(incIteEdDSCITE.getText().toString().trim().replace(",",".")) > 101 ||
                                    Double.valueOf(incIteEdDSCITE.getText().toString().trim().replace(",",".")) < 0 ){
                                cErro = "Valor de desconto não pode ser calculado!";
                                Login.alert(cadastro_vendas_ite.this, cErro,0);
                            }
                            else{
                                if(Double.valueOf(incIteEdPRCITE.getText().toString()) < Double.valueOf(auxincIteEdPRCITE)){
                                    Double auxNovoPre =  Math.abs(((Double.valueOf(auxincIteEdPRCITE) - Double.valueOf(incIteEdPRCITE.getText().toString()))/
                                            Double.valueOf(auxincIteEdPRCITE))*100);
                                    // String.format follows the default locale, so the text may
                                    // use a comma. Every later parse replaces the comma with a
                                    // dot.
                                    incIteEdDSCITE.setText(String.format("%.4f", auxNovoPre));
                                }
                            }
                        }
                        else{
                            cErro = "Informe um preço para o produto!";
                            Login.alert(cadastro_vendas_ite.this, cErro,0);
                        }
                    }
                    else if(auxCalc2){
                        if(incIteEdDSCITE.getText().toString().trim().replace(",",".").equals("") ||
                            Double.valueOf(incIteEdDSCITE.getText().toString().trim().replace(",",".")) > 101 || Double.valueOf(incIteEdDSCITE.getText().toString().trim().replace(",",".")) < 0){
                            cErro = "Porcentagem de desconto não pode ser calculada!";
                            Login.alert(cadastro_vendas_ite.this, cErro,0);
                        }
                    }

                    //Verificar se a quantidade possui decimais (ponto ou vírgula).
                    if (incIteEdQTDITE.getText().toString().replace(",",".").contains(".")) {
                        Cursor cEmb = csmobile.executeQuery("select cfindqemb from mxembcfi where cficodemb = '" + textoSQL(cEmbLis) + "'");
                        int nDecEmb = csmobile.mxGetInteger(cEmb,"cfindqemb");
                        String cValPos = incIteEdQTDITE.getText().toString().replace(",",".").replace(".","#").split("#", -1)[1];
                        if (!cValPos.equals("0")) {
                            if (cValPos.length() > nDecEmb) {
                                cErro = "Quantidade inválida, casas decimais maior do que " + String.valueOf(csmobile.mxGetInteger(cEmb,"cfindqemb"));
                                Login.alert(cadastro_vendas_ite.this, cErro, 0);
                            }
                        }
                    }

                    // Only an empty error lets the background insert start.
                    if(cErro == "") {
                        new setAddIteCar().execute();
                    }
                } catch (Exception e) {
                    // A number that fails to parse in any check above ends up here, and its
                    // exception text is shown as the alert.
                    Login.alert(cadastro_vendas_ite.this, e.toString(), 0);
                }
            }
        });


        // The four buttons step the quantity by 1 or 10 through AlteraQtd.
        btAdd1.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                AlteraQtd(1);
            }
        });

        btAdd10.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                AlteraQtd(10);
            }
        });

        btSubtract1.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                AlteraQtd(-1);
            }
        });

        btSubtract10.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                AlteraQtd(-10);
            }
        });

        // Search button. Matches descriptions that start with the typed text, upper-cased. With
        // cPop "F" it also matches a manufacturer code containing the text; otherwise it matches
        // an exact product code. Single quotes are doubled before the text goes into the SQL.
        incIteBtPesquisar2.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view) {
                if (cPop.equals("F")) {
                    Login.cFiltroProdutos  =  "select cficodlis as _id, cficodlis, cfideslis, cfiemblis, cfiestlis, cfiprclis, cfipr1lis, cfipr2lis, cfipctlis, cfipculis, cfifablis " +
                            "from mxliscfi where " + cCampoPrc + " > 0 and " +
                            "cficodlis||cfideslis||cfiemblis not in ( select cfiproite||cfidesite||cfiembite from mxitetmp ) " +
                            "and (upper(cfideslis) like '" + incIteEdPesquisar.getText().toString().toUpperCase().replace("'", "''") + "%' OR CFIFABLIS LIKE '%" + incIteEdPesquisar.getText().toString().replace("'", "''") + "%') order by cfideslis";
                }
                else {
                    Login.cFiltroProdutos  =  "select cficodlis as _id, cficodlis, cfideslis, cfiemblis, cfiestlis, cfiprclis, cfipr1lis, cfipr2lis, cfipctlis, cfipculis, cfifablis " +
                            "from mxliscfi where " + cCampoPrc + " > 0 and " +
                            "cficodlis||cfideslis||cfiemblis not in ( select cfiproite||cfidesite||cfiembite from mxitetmp ) " +
                            "and (upper(cfideslis) like '" + incIteEdPesquisar.getText().toString().toUpperCase().replace("'", "''") + "%' OR CFICODLIS = '" + incIteEdPesquisar.getText().toString().replace("'", "''") + "') order by cfideslis";
                }
                // lShowAlert is true, so an empty result tells the user the product is not
                // registered.
                FillGridITE(Login.cFiltroProdutos,true);

                // Hides the keyboard so the results are visible.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(incIteEdPesquisar.getWindowToken(), 0);

            }
        });

        // Live filter. Unlike the search button, it matches the text anywhere in the description,
        // and it shows no alert when nothing is found.
        TextWatcher tw = new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (filterLongEnough())
                {
                    if (cPop.equals("F")) {
                        Login.cFiltroProdutos  =  "select cficodlis as _id, cficodlis, cfideslis, cfiemblis, cfiestlis, cfiprclis, cfipr1lis, cfipr2lis, cfipctlis, cfipculis, cfifablis " +
                                "from mxliscfi where " + cCampoPrc +" > 0 and " +
                                "cficodlis||cfideslis||cfiemblis not in ( select cfiproite||cfidesite||cfiembite from mxitetmp ) " +
                                "and (upper(cfideslis) like '%" + incIteEdPesquisar.getText().toString().toUpperCase().replace("'", "''") + "%' OR CFIFABLIS LIKE '%" + incIteEdPesquisar.getText().toString().replace("'", "''") + "%') order by cfideslis";
                    }
                    else {
                        Login.cFiltroProdutos  =  "select cficodlis as _id, cficodlis, cfideslis, cfiemblis, cfiestlis, cfiprclis, cfipr1lis, cfipr2lis, cfipctlis, cfipculis, cfifablis " +
                                "from mxliscfi where " + cCampoPrc +" > 0 and " +
                                "cficodlis||cfideslis||cfiemblis not in ( select cfiproite||cfidesite||cfiembite from mxitetmp ) " +
                                "and (upper(cfideslis) like '%" + incIteEdPesquisar.getText().toString().toUpperCase().replace("'", "''") + "%' OR CFICODLIS = '" + incIteEdPesquisar.getText().toString().replace("'", "''") + "') order by cfideslis";
                    }

                    FillGridITE(Login.cFiltroProdutos,false);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            private boolean filterLongEnough() {
                // Needs more than two characters after trimming: "ab" does not filter, "abc" does.
                return incIteEdPesquisar.getText().toString().trim().length() > 2;
            }
        };
        incIteEdPesquisar.addTextChangedListener(tw);

        // Closing the search restores the app bar and lists every product not yet in mxitetmp.
        btClosePesquisa.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                viewPesquisar.setVisibility(View.GONE);
                viewAppBar.setVisibility(View.VISIBLE);

                // This fires afterTextChanged, but the empty text fails filterLongEnough, so only
                // the query below runs.
                incIteEdPesquisar.setText("");
                Login.cFiltroProdutos  =  "select cficodlis as _id, cficodlis, cfideslis, cfiemblis, cfiestlis, cfiprclis, cfipr1lis, cfipr2lis, cfipctlis, cfipculis, cfifablis " +
                        "from mxliscfi where " + cCampoPrc +" > 0 and " +
                        "cficodlis||cfideslis||cfiemblis not in ( select cfiproite||cfidesite||cfiembite from mxitetmp ) order by cfideslis";

                FillGridITE(Login.cFiltroProdutos,false);
            }
        });

        // Shows the search bar in place of the app bar and focuses the search field.
        incIteBtPesquisar.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                viewPesquisar.setVisibility(View.VISIBLE);
                viewAppBar.setVisibility(View.GONE);
                incIteEdPesquisar.requestFocus();
            }
        });

        // Keeps the filter already stored in the shared Login.cFiltroProdutos, so the list opens
        // on the previous search. Otherwise it builds the unfiltered query.
        if (Login.cFiltroProdutos.trim() != "") {
            FillGridITE(Login.cFiltroProdutos,false);
        }
        else {
            Login.cFiltroProdutos  =  "select cficodlis as _id, cficodlis, cfideslis, cfiemblis, cfiestlis, cfiprclis, cfipr1lis, cfipr2lis, cfipctlis, cfipculis, cfifablis " +
                    "from mxliscfi where " + cCampoPrc +" > 0 and " +
                    "cficodlis||cfideslis||cfiemblis not in ( select cfiproite||cfidesite||cfiembite from mxitetmp ) order by cfideslis";
            FillGridITE(Login.cFiltroProdutos,false);
        }

        incIteGrProdutos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View view, final int position, long id) {
                SelecionaLinhaIte(view);
            }
        });

        // A long press reads code, description and package from the cursor at the pressed position
        // and starts the online stock query. Returning true keeps the press from also counting as
        // a tap.
        incIteGrProdutos.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Quando o botão é segurado, fazer a consulta de estoque de produto
                cITE.moveToPosition(position);
                String cCOD = csmobile.mxGetString(cITE,"cficodlis");
                String cDES= csmobile.mxGetString(cITE,"cfideslis");
                String cEMB= csmobile.mxGetString(cITE,"cfiemblis");

                new atAtualizaEst(cCOD,cDES,cEMB,position,view).execute();

                return true;
            }
        });
    }
                        /**
                         * Steps the quantity by nAdd. Empty text counts as 0 and the result never
                         * goes below 0. A comma counts as the decimal point. Double.toString
                         * writes "4.0" rather than "4".
                         */
                        public void AlteraQtd ( Integer nAdd ) {
                            String cQtdAtu = incIteEdQTDITE.getText().toString().replace(",", ".");
                            Double nQtdAtu = Double.parseDouble((cQtdAtu.length() == 0) ? "0" : cQtdAtu);

                            // For example, "2,5" stepped by -10 gives -7.5, which is clamped to
                            // 0.0.
                            nQtdAtu+= nAdd;
                            if (nQtdAtu < 0) { nQtdAtu = 0.0; }

                            incIteEdQTDITE.setText(nQtdAtu.toString());
                        }

        /**
         * Runs the given query, alerts on an empty result only when lShowAlert is true, and binds
         * the new cursor to the list. The new cursor replaces cITE.
         */
        public void FillGridITE(String cSelectCar, Boolean lShowAlert) {
            Cursor dsCFIITEAux = csmobile.executeQuery(cSelectCar);

            if(dsCFIITEAux.getCount() <=0 && lShowAlert) {
                Login.alert(cadastro_vendas_ite.this,"Produto não cadastrado.", 0);
            }

            cITE = dsCFIITEAux;
            aITE = null;

            // In "F" mode the code slot shows cfifablis. cfiprclis is mapped to both price views,
            // but the binder fills the price view itself and fills the cost view when cost is
            // enabled.
            if (cPop.equals("F")) {
                aITE = new SimpleCursorAdapter(cadastro_vendas_ite.this, R.layout.list_produtos, cITE,
                        new String[]{"cfifablis","cfideslis", "cfiprclis", "cfiemblis", "cfiprclis"},
                        new int[]{R.id.list_produtos_codlis, R.id.list_produtos_deslis, R.id.list_produtos_prclis, R.id.list_produtos_detlis, R.id.list_produtos_pculis});
            }
            else {
                aITE = new SimpleCursorAdapter(cadastro_vendas_ite.this, R.layout.list_produtos, cITE,
                        new String[]{"cficodlis","cfideslis", "cfiprclis", "cfiemblis", "cfiprclis"},
                        new int[]{R.id.list_produtos_codlis, R.id.list_produtos_deslis, R.id.list_produtos_prclis, R.id.list_produtos_detlis, R.id.list_produtos_pculis});
            }

            // Returning true means the binder set the view itself. Returning false lets the
            // adapter write the mapped column's text.
            aITE.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
                @Override
                public boolean setViewValue(View v, Cursor c, int i) {

                    // Stores the real product code in the tag but does not return true, so the
                    // visible text stays the mapped column (cfifablis in "F" mode).
                    // SelecionaLinhaIte reads the code from this tag.
                    if (v.getId() == R.id.list_produtos_codlis) {
                        TextView auxDetlis = v.findViewById(R.id.list_produtos_codlis);
                        auxDetlis.setTag(csmobile.mxGetString(c,"cficodlis"));

                    }

                    if (v.getId() == R.id.list_produtos_detlis) {
                        Double estoque = csmobile.mxGetDouble(c,"cfiestlis");

                        TextView auxDetlis = v.findViewById(R.id.list_produtos_detlis);
                        auxDetlis.setVisibility(View.VISIBLE);
                        // Builds text such as "CX | Pct: 12 | Estoque. 5.00". SelecionaLinhaIte
                        // takes the text before the first "|" as the package, and atAtualizaEst
                        // rewrites everything from "Estoque".
                        auxDetlis.setText(csmobile.mxGetString(c,"cfiemblis") + " | Pct: " + String.valueOf(csmobile.mxGetInteger(c,"cfipctlis")) + " | Estoque. " + String.format("%." + nDec + "f",estoque).replace("R","").replace("$",""));
                        return true;
                    }

                    if (v.getId() == R.id.list_produtos_prclis) {
                        TextView auxPrclis = v.findViewById(R.id.list_produtos_prclis);
                        // The price shown is worked out by ReturnPrc for the current client and
                        // payment term, not the raw cfiprclis.
                        Double ndPrc = ReturnPrc(c,csmobile.mxGetString(c,"cficodlis"), cadastro_vendas_ite.this, cCODCLI, cCODCPG);
                        auxPrclis.setText("Unitário R$" + String.format("%." + nDec + "f",ndPrc).replace("R","").replace("$",""));

                        return true;
                    }

                    //Informação de custo do produto, exibida conforme a configuração (cficfvcfg).
                    if (v.getId() == R.id.list_produtos_pculis) {

                        // The setting is read again for every bound row. Only its first character
                        // counts, and "S" shows the cost.
                        Cursor crsCfg = csmobile.executeQuery("select cficfvcfg from mxcfgcfi");
                        String cMostraCusto = csmobile.mxGetString(crsCfg,"cficfvcfg").substring(0,1);

                        crsCfg.close();

                        TextView auxPculis = v.findViewById(R.id.list_produtos_pculis);

                        if (cMostraCusto.equals("S")) {

                            auxPculis.setVisibility(View.VISIBLE);

                            // Cost is looked up by product code alone.
                            Cursor qry = csmobile.executeQuery("select cfipculis from mxliscfi where cficodlis = '" + textoSQL(csmobile.mxGetString(c,"cficodlis"))  + "'");
                            Double nd = csmobile.mxGetDouble(qry,"cfipculis");
                            auxPculis.setText("Custo R$" + String.format("%." + nDec + "f",nd).replace("R","").replace("$",""));
                            qry.close();

                            return true;
                        }
                        else {
                            // INVISIBLE keeps the view's space in the row. Because the method then
                            // returns false, the adapter still writes the mapped cfiprclis text
                            // into the hidden view.
                            auxPculis.setVisibility(View.INVISIBLE);
                        }

                    }

                    return false;
                }
            });

            incIteGrProdutos.setAdapter(aITE);

        }



    /**
     * Doubles single quotes so a value can sit inside a '...' SQL literal. For example, D'AGUA
     * becomes D''AGUA. A null value gives null.
     */
    private static String textoSQL(String cTexto) {
        return cTexto == null ? null : cTexto.replace("'", "''");
    }

    /**
     * Loads the selected product by code, description and package. It fills the price from
     * ReturnPrc, sets the discount to 0, and shows either stock or profit.
     */
    private void CarregaCamposLis() {
        double ndPrc;

        Cursor dsAux = csmobile.executeQuery("select cfiprclis,cfipr1lis,cfipr2lis,cfiestlis,cfidsclis,cfipculis from mxliscfi where cficodlis = '" + textoSQL(cCodLis) + "' and cfideslis = '" + textoSQL(cDesLis)  + "' and cfiemblis = '" + textoSQL(cEmbLis) + "'");

        ndPrc = ReturnPrc(dsAux, cCodLis, cadastro_vendas_ite.this, cCODCLI, cCODCPG);
        // String.valueOf(double) always uses a dot, for example "12.5", which the include handler
        // parses directly.
        incIteEdPRCITE.setText(String.valueOf(ndPrc));
        incIteEdDSCITE.setText("0");

        //-----> Início - Ajuste de estoque x rentabilidade na tela de vendas.
        if (csmobile.mxGetString(csmobile.executeQuery("select cfirepcfg from mxcfgcfi"), "cfirepcfg").equals("1") && cSeriesLUC.contains(csmobile.mxGetString(csmobile.executeQuery("select cfisercfg from mxcfgcfi"),"cfisercfg"))) {

            // Profit over cost in percent. Price 12 with cost 10 gives 12/10*100-100 = 20.
            Double nCalc = (ndPrc / csmobile.mxGetDouble(dsAux,"cfipculis")*100) - 100;
            incIteEdESTITE.setText(String.format("%." + nDec + "f",nCalc).replace("R","").replace("$",""));
        }
        else{
            incIteEdESTITE.setText(csmobile.mxGetString(dsAux,"cfiestlis"));
        }
        //<----- Fim - Ajuste de estoque x rentabilidade na tela de vendas.

        dsAux.close();
    }

    /**
     * Price of a product for the client and payment term. The table number comes from cfitpfcfg,
     * or from the client's cfiliscli when that setting is empty or "0". Tables 1 to 3 read
     * cfiprclis, cfipr1lis or cfipr2lis from cProduto, and higher numbers look the price up in
     * mxprccfi. A zero price falls back to cfiprclis, and a payment-term index is then applied.
     * cProduto must already be positioned on the product's row.
     */
    public static double ReturnPrc (Cursor cProduto,String cPRO, Context context, String CodCli, String CodCpg) {
        double ndPrc;
        ndPrc = 0;

        // A blank code gives 0 without touching the database.
        if(cPRO.trim().equals("")) {
            return ndPrc;
        }

        if(csmobile == null) {
            csmobile = new mxBD(context);
        }

        // The static client and payment term are filled from the parameters only when they are
        // null. Values that are already set take precedence.
        if (cCODCLI == null)
            cCODCLI = CodCli;

        if (cCODCPG == null)
            cCODCPG = CodCpg;

        String cTpf;

        Cursor dsAux = csmobile.executeQuery("select cfitpfcfg from mxcfgcfi");
        cTpf = csmobile.mxGetString(dsAux,"cfitpfcfg").trim();
        dsAux.close();

        if (cTpf.trim().equals(""))
            cTpf = "0";

        if (cTpf.equals("0")) {
            // The client is looked up by the first nine characters of its code.
            dsAux = csmobile.executeQuery("select cfiliscli from mxclicfi where cficodcli = " + cCODCLI.substring(0,9).trim());
            cTpf = csmobile.mxGetString(dsAux,"cfiliscli").trim();
            dsAux.close();
        }

        if (Integer.valueOf(cTpf) == 1)
            ndPrc = csmobile.mxGetDouble(cProduto,"cfiprclis");

        if (Integer.valueOf(cTpf) == 2)
            ndPrc = csmobile.mxGetDouble(cProduto,"cfipr1lis");

        if (Integer.valueOf(cTpf) == 3)
            ndPrc = csmobile.mxGetDouble(cProduto,"cfipr2lis");

        if (Integer.valueOf(cTpf) > 3) {
            // For example, table 5 and product P1 query "cficodprc = 5 and cfiproprc = 'P1'".
            String cSQL = "select cfiprcprc from mxprccfi where cficodprc = <COD> and cfiproprc = '<PRO>'";
            cSQL = cSQL.replace("<COD>", cTpf).replace("<PRO>", textoSQL(cPRO));
            dsAux = csmobile.executeQuery(cSQL);

            if (dsAux != null && dsAux.getCount()>0) {
                ndPrc = csmobile.mxGetDouble(dsAux,"cfiprcprc");
            }
            dsAux.close();
        }

        // Also catches a higher-numbered table that has no row for the product.
        if(ndPrc==0) {
            ndPrc = csmobile.mxGetDouble(cProduto,"cfiprclis");
        }

        // The client's own payment term comes first; cCODCPG is used only when the client's index
        // is 0 or absent. Price 100 with index 5 gives 100*(5/100+1) = 105, and index -10 gives
        // 90.
        dsAux = csmobile.executeQuery("select cfiindcpg from mxclicfi, mxcpgcfi where cficodcpg = cficpgcli and cficodcli = " + cCODCLI.substring(0,9).trim());

        if (dsAux != null && dsAux.getCount()>0 && csmobile.mxGetDouble(dsAux,"cfiindcpg") != 0) {
            ndPrc =  ndPrc * ((csmobile.mxGetDouble(dsAux,"cfiindcpg") / 100) + 1);
        } else {
            dsAux = csmobile.executeQuery("select cfiindcpg from mxcpgcfi where cficodcpg = " + cCODCPG.substring(0,6).trim());
            if (dsAux != null && dsAux.getCount()>0 && csmobile.mxGetDouble(dsAux,"cfiindcpg") != 0) {
                ndPrc =  ndPrc * ((csmobile.mxGetDouble(dsAux,"cfiindcpg") / 100) + 1);
            }
        }

        dsAux.close();
        return  ndPrc;
    }

    /**
     * Recomputes the profit percentage in the stock field, only in profit mode. With nCalc 2 it
     * first takes the discount off. An empty or zero price, or in mode 2 an empty or zero
     * discount, leaves the field unchanged.
     */
    private void CalcLucro(int nCalc) {
        //-----> Início - Ajuste de estoque x rentabilidade na tela de vendas.
        if (csmobile.mxGetString(csmobile.executeQuery("select cfirepcfg from mxcfgcfi"), "cfirepcfg").equals("1") && cSeriesLUC.contains(csmobile.mxGetString(csmobile.executeQuery("select cfisercfg from mxcfgcfi"),"cfisercfg"))) {

            if (nCalc == 2) {
                if (incIteEdDSCITE.getText().toString().trim().equals("")) {
                    return;
                }
                else {
                    if (Double.valueOf(incIteEdDSCITE.getText().toString().replace(",",".")) == 0) {
                        return;
                    }
                }
            }

            if (incIteEdPRCITE.getText().toString().trim().equals("")) {
                return;
            }
            else {
                if (Double.valueOf(incIteEdPRCITE.getText().toString().replace(",",".")) == 0) {
                    return;
                }
            }

            Cursor dsAux = csmobile.executeQuery("select cfipculis from mxliscfi where cficodlis = '" + textoSQL(cCodLis) + "' and cfideslis = '" + textoSQL(cDesLis)  + "' and cfiemblis = '" + textoSQL(cEmbLis) + "'");

            Double ndPr = Double.valueOf(incIteEdPRCITE.getText().toString().replace(",","."));
            Double ndDs = 0.0;

            if (nCalc == 2) {
                ndDs = Double.valueOf(incIteEdDSCITE.getText().toString().replace(",","."));
                // For example, price 20 with discount 10 gives 18. With cost 15 the profit is
                // 18/15*100-100 = 20.
                ndPr = ndPr - ((ndPr / 100)*ndDs);
            }

            Double nCalc1 = (ndPr / csmobile.mxGetDouble(dsAux,"cfipculis")*100) - 100;
            incIteEdESTITE.setText(String.format("%." + nDec + "f",nCalc1).replace("R","").replace("$",""));

            dsAux.close();
        }
        //<----- Fim - Ajuste de estoque x rentabilidade na tela de vendas.
    }

    private void SelecionaLinhaIte (View view) {
        //Zerar quantidade do produto.
        incIteEdQTDITE.setText("");

        TextView auxCodlis = view.findViewById(R.id.list_produtos_codlis);
        TextView auxDetlis = view.findViewById(R.id.list_produtos_detlis);
        lbDESLIS = view.findViewById(R.id.list_produtos_deslis);

        // The code comes from the tag the binder set, so it is the real product code even when the
        // row shows the manufacturer code.
        cCodLis = auxCodlis.getTag().toString();
        cDesLis = lbDESLIS.getText().toString();
        // The package is the text before the first "|" of the detail line. For example, "CX | Pct:
        // 12 | Estoque. 5.00" gives "CX".
        String[] auxDetalhesItem = auxDetlis.getText().toString().replace("|","#").split("#");
        cEmbLis = auxDetalhesItem[0].trim();

        CarregaCamposLis();

        // On the first selection the previous and the new row are the same view.
        if (linhaSelecionada == null) {
            linhaSelecionada = view;
        }

        // Each SelLinha call receives the previous and the new row, a view id and colours. The
        // last call passes a second colour for the cost view.
        Login.SelLinha (linhaSelecionada,view,R.id.list_produtos_codlis, Color.BLACK , 0);
        Login.SelLinha (linhaSelecionada,view,R.id.list_produtos_deslis,Color.BLACK, 0);
        Login.SelLinha (linhaSelecionada,view,R.id.list_produtos_detlis,getResources().getColor(R.color.gray), 0);
        Login.SelLinha (linhaSelecionada,view,R.id.list_produtos_prclis,getResources().getColor(R.color.gray), 0);
        Login.SelLinha (linhaSelecionada,view,R.id.list_produtos_pculis,getResources().getColor(R.color.gray), getResources().getColor(R.color.vermelho));

        // Remembered so the next selection can pass this row as the previous one.
        linhaSelecionada=view;

        // Re-enables both fields that the touch listeners may have disabled.
        incIteEdDSCITE.setEnabled(true);
        incIteEdPRCITE.setEnabled(true);

        //Não reavaliar mais a posição do desconto.
        auxCalc1 = false;
        auxCalc2 = false;

        auxEntraIncPro = 0;
    }

    /**
     * Reads a product's stock from the remote database in the background. It then stores the stock
     * in the local mxliscfi, rewrites the stock part of the pressed row and reselects that row.
     */
    public class atAtualizaEst extends AsyncTask<Void, Void, Void>  {
        ProgressDialog progressDialog;
        jdbcMaxLib service = new jdbcMaxLib();

        //Variáveis de uso do serviço
        private String cErro="";
        ResultSet dsLisAux;
        View viewAux;
        /**
         * These shadow the activity's fields with the same names. The refresh works on the pressed
         * row, not on the current selection.
         */
        String cCodLis, cDesLis, cEmbLis;
        int nPosAux;

        public atAtualizaEst(String cCOD, String cDES, String cEMB, int nPosicao, View view ) {
            cCodLis= cCOD; cDesLis=cDES; cEmbLis=cEMB; nPosAux = nPosicao; viewAux=view;
        }

        @Override
        protected void onPreExecute() {
            //Coloca em 'orientação de tela' na vertical durante a execução do processo (não mudar no meio do processamento)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            progressDialog = new ProgressDialog(cadastro_vendas_ite.this);
            progressDialog.setMessage("Por favor aguarde um momento, consultando estoque ...");
            progressDialog.setCancelable(false);
            progressDialog.show();

            //Limpa variável de erro
            cErro = "";
        }

        @Override
        protected void onPostExecute(Void response) {
            progressDialog.dismiss();

            //Libera a orientação de tela como era.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

            // A failure, or a result with no row, goes to the connection-error alert below.
            if (cErro.trim().equals("") && !service.jdbcIsEmpty(dsLisAux)){
                //Atualiza o estoque local do produto.
                String cSQL = "update mxliscfi set cfiestlis = <est> where cficodlis = '<cod>' and cfideslis = '<des>' and cfiemblis = '<emb>'";
                cSQL = cSQL.replace("<cod>",textoSQL(cCodLis)).replace("<des>",textoSQL(cDesLis)).replace("<emb>",textoSQL(cEmbLis));

                //Verifica se a consulta retornou algo
                if (!service.jdbcIsEmpty(dsLisAux) && !service.jdbcGetString(dsLisAux,"cfiestlis").equals("")) {
                    // The remote text goes through Double with a dot separator, so "12,5" is
                    // stored as 12.5.
                    cSQL = cSQL.replace("<est>",String.valueOf(Double.valueOf(service.jdbcGetString(dsLisAux,"cfiestlis").replace(",","."))));
                }
                else {
                    cSQL = cSQL.replace("<est>","0");
                }

                csmobile.executeSQL(cSQL);

                //Atualiza estoque com dados consultados !
                LinearLayout viewPanelEst = viewAux.findViewById(R.id.list_produtos_pndetlis);
                TextView auxDetlis = viewPanelEst.findViewById(R.id.list_produtos_detlis);

                String cAux1 = auxDetlis.getText().toString();
                // An empty stock was stored as 0 above, and is shown as 0
                String cEst = service.jdbcGetString(dsLisAux,"cfiestlis").replace(",",".");
                Double nAux = Double.valueOf(cEst.equals("") ? "0" : cEst);
                // Keeps the text up to "Estoque" and replaces the number. With nDec 2 and stock 7,
                // "CX | Pct: 12 | Estoque. 3.00" becomes "CX | Pct: 12 | Estoque. 7.00".
                auxDetlis.setText(cAux1.substring(0,cAux1.indexOf("Estoque")) + "Estoque. " + String.format("%." + nDec + "f",nAux).replace("R","").replace("$",""));

                // Reselecting loads this product into the fields and makes it the current
                // selection.
                SelecionaLinhaIte(viewAux);
            }
            else {
                Login.alert(cadastro_vendas_ite.this,Login.cErro_Conexao,0);
            }

        }

        @Override
        protected Void doInBackground(Void... params) {
            //Consultar estoque online e atualiza na tela.

            try {

                // Adds CFIESTEST over every stock type whose CFIAFVTES is 'S', for this product
                // code.
                String cSQLEst = "SELECT SUM(CFIESTEST) AS cfiestlis FROM MXESTCFI WHERE CFITESEST IN (SELECT CFICODTES FROM MXTESCFI WHERE CFIAFVTES = 'S') AND CFIPROEST = '<cod>'";
                cSQLEst = cSQLEst.replace("<cod>",textoSQL(cCodLis));
                // Host, database and port of the remote server come from the local settings.
                Cursor dsCfgLoc = csmobile.executeQuery("select cfinipcfg,cfindbcfg,cfiprtcfg from mxcfgcfi");

                service.cNIP = csmobile.mxGetString(dsCfgLoc,"cfinipcfg");
                service.cDB = csmobile.mxGetString(dsCfgLoc,"cfindbcfg");
                service.cPorta = csmobile.mxGetString(dsCfgLoc,"cfiprtcfg");

                dsLisAux = service.jdbcExecQuery(cSQLEst);

                //Verifica se retornou algo
                if (service.jdbcIsEmpty(dsLisAux) || service.jdbcGetString(dsLisAux,"cfiestlis").equals("")) {
                    cSQLEst = "select cfiestlis from mxliscfi where cficodlis = '<cod>' and cfideslis = '<des>' and cfiemblis = '<emb>'";
                    cSQLEst = cSQLEst.replace("<cod>",textoSQL(cCodLis)).replace("<des>",textoSQL(cDesLis)).replace("<emb>",textoSQL(cEmbLis));
                    dsLisAux = service.jdbcExecQuery(cSQLEst);
                }

            }
            catch (Exception e) {
                // The message marks the failure; onPostExecute then shows the connection-error
                // alert.
                cErro = e.toString();
            }

            return null;
        }
    }


    /**
     * Inserts the selected product into mxitetmp in the background. lIncluido blocks a second
     * insert while one is running. It is set to false here and back to true on every early return
     * that sets an error, after a failure, and in onPostExecute after a success.
     */
    public class setAddIteCar extends AsyncTask<Void, Void, Void> {
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            //Coloca em 'orientação de tela' na vertical durante a execução do processo (não mudar no meio do processamento)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            progressDialog = new ProgressDialog(cadastro_vendas_ite.this);
            progressDialog.setMessage("Por favor aguarde um momento ...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        public Void doInBackground(Void... params) {

            // Clears the shared static error. onPostExecute shows it when it is set, and otherwise
            // treats the run as a success.
            cErro = "";

            try {

                if (!lIncluido) {
                    return null;
                }

                lIncluido = false;

                if (cCodLis.trim().equals("")) {
                    cErro = "Selecione um item.";
                    lIncluido = true;
                    return null;

                } else {

                    // A product already present in mxitetmp with the same code, description and
                    // package is rejected.
                    Cursor cLis = csmobile.executeQuery("select cfiproite from mxitetmp where cfiproite = '" + textoSQL(cCodLis) + "' and cfidesite = '" + textoSQL(cDesLis) + "' and cfiembite = '" + textoSQL(cEmbLis) + "'");

                    if (cLis.getCount() > 0) {
                        cErro = "Este produto já foi incluído nesta operação.";
                        lIncluido = true;
                        return null;
                    }
                }

                String cQtdAux = incIteEdQTDITE.getText().toString().replace(",", ".");
                String cDscAux = incIteEdDSCITE.getText().toString().replace(",", ".");

                // An empty quantity becomes 0 and is rejected below. An empty discount counts as
                // 0.
                if (cQtdAux.length() == 0) {
                    cQtdAux = "0";
                }

                if (cDscAux.length() == 0) {
                    cDscAux = "0";
                }

                Double ndQtd = 0.0;
                Double ndPrcTab = 0.0;
                Double ndPreco = 0.0;
                Double ndDesc = 0.0;
                Double ndPrcTot = 0.0;

                Cursor dsAux = csmobile.executeQuery("select cfiprclis,cfipr1lis,cfipr2lis,cfiestlis,cfidsclis,cfipculis from mxliscfi where cficodlis = '" + textoSQL(cCodLis) + "' and cfideslis = '" + textoSQL(cDesLis) + "' and cfiemblis = '" + textoSQL(cEmbLis) + "'");

                //Determinando tabela de preço do cliente.
                ndPrcTab = ReturnPrc(dsAux,cCodLis,cadastro_vendas_ite.this,cCODCLI,cCODCPG);

                ndQtd = Double.valueOf(cQtdAux);
                ndPreco = Double.valueOf(incIteEdPRCITE.getText().toString().replace(",","."));
                ndDesc = Double.valueOf(cDscAux.replace(",","."));

                dsAux.close();

                // The stored price is the table price minus the discount; the price field itself
                // is not stored. Table price 10 with discount 15 gives 10 - 1.5 = 8.5, so a typed
                // price only reaches the row through the discount the include button worked out
                // from it.
                ndPrcTot = (ndPrcTab - ((ndPrcTab * (ndDesc / 100))));

                if (ndQtd <= 0) {
                    cErro = "Informe a quantidade para este produto.";
                    lIncluido = true;
                    return null;
                }

                // A discount of 100 or more makes the price 0 or negative, which is rejected here.
                if (ndPrcTot <= 0) {
                    cErro = "Informe o valor unitário para este produto.";
                    lIncluido = true;
                    return null;
                }

                if (cErro.equals("")) {

                    //Chama rotina no Login.java para verificar se o item está com um preço inválido.
                    if(!Login.VerificaDesconto(cadastro_vendas_ite.this,
                            ndPrcTot,
                            Double.valueOf(cDscAux),
                            cCODCLI,
                            cCODCPG,
                            cCampoPrc,
                            cCodLis,
                            cPop)) {
                        lIncluido = true;
                        return null;
                    }

                    // Rereads the product row, so the inserted code, description and package are
                    // the values stored in mxliscfi.
                    Cursor cPRO = csmobile.executeQuery("SELECT * FROM MXLISCFI WHERE CFICODLIS = '" + textoSQL(cCodLis) + "' AND CFIDESLIS = '" + textoSQL(cDesLis) + "' AND " + "CFIEMBLIS = '" + textoSQL(cEmbLis) + "'");

                    // Quantity, net unit price, discount and table price are stored together.
                    String cSQL = "insert into mxitetmp (cfiproite,cfidesite,cfiembite,cfiqtdite,cfiprcite,cfidscite,cfiprlite) values (";
                    cSQL+= "'" + textoSQL(csmobile.mxGetString(cPRO,"cficodlis")) + "',";
                    cSQL+= "'" + textoSQL(csmobile.mxGetString(cPRO,"cfideslis")) + "',";
                    cSQL+= "'" + textoSQL(csmobile.mxGetString(cPRO,"cfiemblis")) + "',";
                    cSQL+= String.valueOf(ndQtd) + ",";
                    // Rounded to nDec decimals. The locale's comma is turned back into a dot for
                    // SQL, so 8.5 with nDec 2 is written as 8.50.
                    cSQL+= String.format("%." + nDec + "f",ndPrcTot).replace(",",".") + ",";
                    cSQL+= String.valueOf(ndDesc) + ",";
                    cSQL+= String.format("%." + nDec + "f",ndPrcTab).replace(",",".") + ")";

                    csmobile.executeSQL(cSQL);

                    cPRO.close();
                }
            } catch (Exception e) {
                // Any exception sets a generic message, releases the guard and closes the dialog.
                cErro = "Falha ao adicionar item ao carrinho !";
                lIncluido = true;
                progressDialog.dismiss();
            }

            return null;
        }

        @Override
        public void onPostExecute(Void response) {
            progressDialog.dismiss();
            //Libera a orientação de tela como era.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

            if (cErro.equals("")) {
                // Remembers the scroll position so the list returns to the same place after it is
                // refilled.
                int currentPosition = incIteGrProdutos.getFirstVisiblePosition();
                // The product just inserted drops out of the list, because the query excludes
                // items in mxitetmp.
                FillGridITE(Login.cFiltroProdutos,false);
                incIteGrProdutos.setSelection(currentPosition);
                incIteEdQTDITE.setText("");
                incIteEdPRCITE.setText("");
                incIteEdDSCITE.setText("");
                incIteEdESTITE.setText("");
                // Clearing the identity means another include needs a new selection first.
                cCodLis = "";
                cDesLis = "";
                cEmbLis = "";

                lIncluido = true;
            } else {
                Login.alert(cadastro_vendas_ite.this,cErro,0);
            }
        }
    }


}
