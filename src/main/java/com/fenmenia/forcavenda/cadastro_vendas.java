/*
 * Lets a user create, view, edit or delete a sales order kept in a local SQLite database through
 * mxBD. Items are staged in the table mxitetmp: the item screens (cadastro_vendas_ite, altera_ite)
 * write to it, and this screen lists and totals it. Saving writes the header to mxpedcfi, replaces
 * the order's rows in mxitecfi with the staged rows, empties mxitetmp and returns a "retorno" code
 * to the caller. The caller sets the static fields cAlteraPed (order code, empty for a new order)
 * and lConsulta (view-only) before starting this screen. Child screens get the client and payment
 * condition through their own static fields before they are started.
 */
package com.fenmenia.forcavenda;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TabHost;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.Date;

/**
 * Runs in one of three modes, chosen from the static fields. lConsulta true is view-only, where
 * Editar can switch to editing. A non-empty cAlteraPed edits an existing order. Otherwise a new
 * order is created. Request codes are 0 and 91 for the client picker, 1 and 4 for the payment
 * condition, 2 for the payment form and 3 for the item screens.
 */
public class cadastro_vendas extends Activity {

    ImageButton pedBtEditar, pedBtExcluir, pedBtSalvar, pedBtSalvarEnviar, btVoltar,
                iteBtIncluir, iteBtAlterar, iteBtExcluir, iteBtConsultar,
                pedBtVoltar1, pedBtVoltar2, pedBtVoltar3;

    ListView grITE;
    TextView lbTOTITE;
    EditText edDTE, edCLI, edCPG, edFPG, edTOT, edEML, edCOD,
             edOB1, edOB2, edOB3, edOB4, edOB5;

    /**
     * Database helper created in onCreate. Every query and update in this screen goes through it,
     * so nothing here may touch the database before onCreate has assigned it.
     */
    mxBD csmobile;
    /**
     * Code of the order being edited, kept as text and spliced directly into SQL. Empty means a
     * new order. GravaVenda fills it with the newly allocated code, and clears it once the result
     * has been returned.
     */
    static String cAlteraPed = "";
    TabHost tabHost;

    /**
     * lConsulta makes the screen view-only. lTrocaCli becomes true when a client is replaced by a
     * different one. It triggers repricing of the staged items and is passed once to the item
     * screen as lNovoCli.
     */
    static Boolean lConsulta = false, lTrocaCli = false;

    TextView lbTitulo;

    ColorStateList DefaultItemListColor;

    /**
     * Dispatches on requestCode. When a child returns no Intent, data.getExtras() throws and the
     * empty catch swallows it, so cancelling a picker leaves every field unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            Bundle extras = data.getExtras();
            String novoCod = extras.getString("retorno");
            if (requestCode == 0 || requestCode == 91) {
                // Only a change away from an existing, different client counts as a swap. The
                // first pick into an empty field gives false, so no repricing happens then.
                lTrocaCli = !edCLI.getText().toString().equals(novoCod) && edCLI.getText().toString().trim().length() != 0;
                edCLI.setText(novoCod);
                // Overwrites the email and payment condition with the client's defaults. The
                // repricing below therefore uses the client's own condition, not the one chosen
                // before.
                CarregaDadosCli(novoCod);
                // Code 91 is the automatic first client pick started from onCreate. The item
                // screen needs the client and condition before it is opened further down.
                if (requestCode == 91) {
                    cadastro_vendas_ite.cCODCLI = edCLI.getText().toString();
                    cadastro_vendas_ite.cCODCPG = edCPG.getText().toString();
                    cadastro_vendas_ite.lNovoCli = lTrocaCli;
                }
                if (lTrocaCli) {
                    cadastro_vendas_ite.cCODCLI = novoCod;
                }
                if (lTrocaCli) {
                    String cli = edCLI.getText().toString();
                    String prc = "";
                    // Longer values are in the "code - name" display form, so only the first nine
                    // characters, the code, are passed on.
                    if (cli.length() > 0) {
                        if (cli.length() > 6) {
                            prc = Login.DefinePrecoCli(this, cli.substring(0, 9));
                        } else {
                            prc = Login.DefinePrecoCli(this, cli);
                        }
                    }

                    // For two configured values of cfisercfg, the price column is forced to
                    // cfipr2lis instead of the column chosen per client.
                    if (csmobile.mxGetString(csmobile.executeQuery("select cfisercfg from mxcfgcfi"), "cfisercfg").equals("118713")
                            || csmobile.mxGetString(csmobile.executeQuery("select cfisercfg from mxcfgcfi"), "cfisercfg").equals("112538")
                    )
                        prc = "cfipr2lis";

                    // ind is the payment condition's percentage index. It stays 0.0 when no
                    // condition is set, and then prices are left unadjusted.
                    Double ind = 0.0, iteprc, iteaux = 0.0;
                    String auxcpg = edCPG.getText().toString();
                    if (auxcpg.length() > 0) {
                        if (auxcpg.length() > 6)
                            auxcpg = auxcpg.substring(0, 6);
                        // The condition field holds "code - description" with the code padded to
                        // six characters, so the first six characters give the code.
                        Cursor crscpg = csmobile.executeQuery("SELECT * FROM MXCPGCFI WHERE CFICODCPG = " + auxcpg);
                        ind = csmobile.mxGetDouble(crscpg, "CFIINDCPG");
                    }
                    // Recalcula o preco de cada item para o novo cliente, aplicando o indice da condicao de pagamento
                    Cursor crsItens = csmobile.executeQuery("select * from mxitetmp");
                    crsItens.moveToFirst();
                    while (!csmobile.mxEof(crsItens)) {
                        // The chosen price column name is spliced in and aliased prc, so ReturnPrc
                        // can read it along with the other price columns.
                        Cursor crsPrc =
                                csmobile.executeQuery("select cfideslis,cfiprclis,cfipr1lis,cfipr2lis," + prc + " as prc from mxliscfi where cficodlis = " +
                                        DatabaseUtils.sqlEscapeString(csmobile.mxGetString(crsItens, "cfiproite")));
                        if (crsPrc.getCount() > 0) {
                            crsPrc.moveToFirst();
                            // Example: a base price of 50.0 with index 10 gives 50/100*10 = 5.0,
                            // so the new price is 55.0.
                            iteprc = cadastro_vendas_ite.ReturnPrc(crsPrc, csmobile.mxGetString(crsItens, "cfiproite"), this, cli, auxcpg);
                            iteaux = iteprc / 100 * ind;
                            iteprc = iteprc + iteaux;
                            // The discount is reset to zero, and both the list price and the net
                            // price take the adjusted value for every staged row of that product.
                            csmobile.executeSQL("update mxitetmp set " +
                                    "cfidscite = 0, " +
                                    "cfiprlite = " + Double.toString(iteprc).replace(",", ".") + ", " +
                                    "cfiprcite = " + Double.toString(iteprc).replace(",", ".") + " " +
                                    "where cfiproite = " + DatabaseUtils.sqlEscapeString(csmobile.mxGetString(crsItens, "cfiproite"))
                            );
                        }
                        crsPrc.close();
                        crsItens.moveToNext();
                    }
                    // Rebuilds the total after repricing. For example, 2 units at 55.0 plus 3
                    // units at 10.0 show 140.0.
                    Cursor crstot = csmobile.executeQuery("select sum(cfiqtdite * cfiprcite) as tot from mxitetmp");
                    crstot.moveToFirst();
                    edTOT.setText(Double.toString(csmobile.mxGetDouble(crstot, "tot")));
                }
                // Only after the automatic first pick does the flow go straight on to item entry.
                // Request 3 makes the return reload the list.
                if (requestCode == 91) {
                    startActivityForResult(new Intent(this, cadastro_vendas_ite.class), 3);
                }
            }
            if (requestCode == 1) {
                edCPG.setText(novoCod);
            }
            // Code 2 only sets the payment form field. Its compatibility with the condition is
            // checked later in GravaVenda.
            if (requestCode == 2) {
                edFPG.setText(novoCod);
            }
            // An item screen changed mxitetmp, so the list is rebuilt and the Itens tab shown.
            if (requestCode == 3) {
                CarregaIteTmp();
                tabHost.setCurrentTab(1);
            }

            // Code 4, the condition picker opened from edCPG, also refreshes the total. CalcTotal
            // only sums the staged prices, so the new condition's index is not applied to them
            // here.
            if (requestCode == 4) {
                edCPG.setText(novoCod);
                CalcTotal();
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Takes the client code from the first nine characters of the display value. It loads the
     * client's email and default payment condition. When that condition is missing from mxcpgcfi,
     * it falls back to condition 1. The condition is shown as Login.padL(code, 6, " ") + " - " +
     * description, which is the form later code cuts with substring(0, 6).
     */
    private void CarregaDadosCli(String novoCod) {
        String cliente = novoCod.substring(0, 9).trim();

        Cursor crs = csmobile.executeQuery("select cficpgcli, cfiemlcli from mxclicfi where cficodcli = " + cliente);
        String cpg = String.valueOf(csmobile.mxGetInteger(crs, "cficpgcli"));
        String eml = csmobile.mxGetString(crs, "cfiemlcli");
        edEML.setText(eml);

        crs = csmobile.executeQuery("select cfidescpg from mxcpgcfi where cficodcpg = " + cpg);
        if (crs == null || crs.getCount() <= 0) {
            cpg = "1";
            crs = csmobile.executeQuery("select cfidescpg from mxcpgcfi where cficodcpg = " + cpg);
            edCPG.setText(Login.padL(cpg, 6, " ") + " - " + csmobile.mxGetString(crs, "cfidescpg"));
        } else {
            edCPG.setText(Login.padL(cpg, 6, " ") + " - " + csmobile.mxGetString(crs, "cfidescpg"));
        }
    }

    /**
     * Reloads the item list whenever the screen comes to the front, so rows written to mxitetmp by
     * child screens show up.
     */
    @Override
    public void onResume() {
        super.onResume();
        CarregaIteTmp();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        CarregaIteTmp();
    }

    /**
     * Back steps through the tabs and asks for confirmation, instead of closing the screen at
     * once.
     */
    @Override
    public void onBackPressed() {
        clickVoltar();
    }

    /**
     * Row view selected last. Login.SelLinha receives it together with the newly tapped row, so
     * the highlight can move from one row to the other.
     */
    View linha;

    /**
     * Product, description and packaging of the selected row. They stay null until a row is
     * tapped, and the item buttons return early while cPROITE is null.
     */
    String cDESITE, cEMBITE, cPROITE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        Login.setColorStatusBar(this);
        setContentView(R.layout.cadastro_vendas);
        lTrocaCli = false;
        // The tabs must be added before setColorTab runs, because it reads the first three tab
        // indicator views.
        tabHost = findViewById(R.id.tabhost);

        tabHost.setup();

        LayoutInflater.from(this).inflate(R.layout.vendas_tabitem1, tabHost.getTabContentView());
        LayoutInflater.from(this).inflate(R.layout.vendas_tabitem2, tabHost.getTabContentView());
        LayoutInflater.from(this).inflate(R.layout.vendas_tabitem3, tabHost.getTabContentView());

        TabHost.TabSpec spec1 = tabHost.newTabSpec("detalhes"), spec2 = tabHost.newTabSpec("itens"), spec3 = tabHost.newTabSpec("mais");
        spec1.setIndicator("Detalhes", getResources().getDrawable(R.drawable.ic_shopping_cart_white_24dp));
        spec2.setIndicator("Itens", getResources().getDrawable(R.drawable.ic_add_shopping_cart_white_24dp));
        spec3.setIndicator("Mais", getResources().getDrawable(R.drawable.ic_comment_white_24dp));
        spec1.setContent(R.id.raizAba1);
        spec2.setContent(R.id.raizAba2);
        spec3.setContent(R.id.raizAba3);

        tabHost.addTab(spec1);
        tabHost.addTab(spec2);
        tabHost.addTab(spec3);
        // View-only opens on Detalhes. Other modes open on Itens.
        if (lConsulta)
            tabHost.setCurrentTab(0);
        else
            tabHost.setCurrentTab(1);
        setColorTab();

        csmobile = new mxBD(getApplicationContext());

        grITE = findViewById(R.id.pedIteList);

        pedBtEditar = findViewById(R.id.pedBtEditar);
        pedBtExcluir = findViewById(R.id.pedBtExcluir);
        pedBtSalvar = findViewById(R.id.pedBtSalvar);
        pedBtSalvarEnviar = findViewById(R.id.pedBtSalvarEnviar);

        btVoltar = findViewById(R.id.btVoltar);

        iteBtIncluir = findViewById(R.id.iteBtIncluir);
        iteBtAlterar = findViewById(R.id.iteBtAlterar);
        iteBtExcluir = findViewById(R.id.iteBtExcluir);
        iteBtConsultar = findViewById(R.id.iteBtConsultar);

        edCLI = findViewById(R.id.pedEdCLI);
        edCPG = findViewById(R.id.pedEdCPG);
        edFPG = findViewById(R.id.pedEdFPG);
        edDTE = findViewById(R.id.pedEdDTE);
        edEML = findViewById(R.id.pedEdEmail);
        edTOT = findViewById(R.id.pedEdValorTotal);
        edCOD = findViewById(R.id.pedEdCOD);
        lbTOTITE = findViewById(R.id.tabIteTotais);
        edOB1 = findViewById(R.id.vendasObsEdOb1);
        edOB2 = findViewById(R.id.vendasObsEdOb2);
        edOB3 = findViewById(R.id.vendasObsEdOb3);
        edOB4 = findViewById(R.id.vendasObsEdOb4);
        edOB5 = findViewById(R.id.vendasObsEdOb5);

        // For an existing order, the saved data is loaded only when mxitetmp is empty. When staged
        // rows are present, neither the header nor the items are read from the saved order.
        if (!cAlteraPed.equals("")) {
            Cursor crsPed = csmobile.executeQuery("select * from mxitetmp");
            if (crsPed.getCount() <= 0) {
                CarregaDadosPed();
            }
        } else {
            // A new order gets today's date as text in dd-MM-yyyy, which is stored as is in
            // cfidteped.
            edDTE.setText(DateFormat.format("dd-MM-yyyy", new Date()));
        }

        lbTitulo = findViewById(R.id.lbTituloVendas);
        // Runs after CarregaDadosPed's call to EnableControls, so these visibility settings
        // override the ones made there.
        if (lConsulta) {
            lbTitulo.setText("Consulta de Venda");
            pedBtSalvarEnviar.setVisibility(View.GONE);
        } else {
            if (!cAlteraPed.trim().equals("")) {
                lbTitulo.setText("Alteração de Venda");
                pedBtSalvarEnviar.setVisibility(View.GONE);
                pedBtExcluir.setVisibility(View.GONE);
            } else {
                lbTitulo.setText("Inclusão de Venda");
                pedBtEditar.setVisibility(View.GONE);
                pedBtExcluir.setVisibility(View.GONE);
                pedBtSalvarEnviar.setVisibility(View.VISIBLE);
            }
        }

        // Funcao para trocar cor da aba, seta o background de acordo com a aba selecionada
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String arg0) {
                setColorTab();
            }
        });
        // Deletion is refused when the order's cfienvped is 'S'. Otherwise the order's items are
        // deleted before its header, and "1" is returned to the caller.
        pedBtExcluir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(cadastro_vendas.this);
                builder.setMessage("Deseja mesmo excluir a venda selecionada ?");
                builder.setTitle("Força de Vendas");
                builder.setIcon(R.drawable.info);
                builder.setNeutralButton("Confirma", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cAlteraPed = edCOD.getText().toString();
                        if (csmobile.mxGetString(csmobile.executeQuery("select cfienvped from mxpedcfi where cficodped = " + cAlteraPed), "cfienvped").equals("S")) {
                            Login.alert(cadastro_vendas.this, "Esta operação já foi enviada.", 0);
                        } else {
                            csmobile.executeSQL("delete from mxitecfi where cfipedite = " + cAlteraPed);
                            csmobile.executeSQL("delete from mxpedcfi where cficodped = " + cAlteraPed);
                            Intent intent = new Intent();
                            intent.putExtra("retorno", "1");
                            cadastro_vendas.this.setResult(RESULT_OK, intent);
                            cadastro_vendas.this.finish();
                        }
                    }
                });
                builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.create().show();
            }
        });
        // Final da pedBtExcluir.setOnClickListener
        pedBtEditar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Cursor crsPed;
                try {
                    cAlteraPed = edCOD.getText().toString();
                    if (csmobile.mxGetString(csmobile.executeQuery("select cfienvped from mxpedcfi where cficodped = " + cAlteraPed), "cfienvped").equals("S")) {
                        Login.alert(cadastro_vendas.this, "Esta operação já foi enviada.", 0);
                    } else {
                        lConsulta = false;
                        lbTitulo.setText("Alteração de Venda");
                        EnableControls();

                        // The staging table is emptied first so rows from another order cannot mix
                        // with this one.
                        csmobile.executeSQL("delete from mxitetmp ");
                        crsPed = csmobile.executeQuery("select * from mxitecfi where cfipedite = " + cAlteraPed);
                        crsPed.moveToFirst();
                        int x = 0;
                        // Runs once per saved row, that is getCount() times. Commas in the numeric
                        // text are turned into dots so the values form valid SQL number literals.
                        while (crsPed.getCount() - 1 >= x) {
                            String sql = "insert into mxitetmp (cfipedite,cfiproite,cfidesite,cfiembite,cfiqtdite,cfiprcite,cfidscite,cfiprlite) values (" +
                                    cAlteraPed + "," +
                                    DatabaseUtils.sqlEscapeString(csmobile.mxGetString(crsPed, "cfiproite")) + "," +
                                    DatabaseUtils.sqlEscapeString(csmobile.mxGetString(crsPed, "cfidesite")) + "," +
                                    DatabaseUtils.sqlEscapeString(csmobile.mxGetString(crsPed, "cfiembite")) + "," +
                                    csmobile.mxGetString(crsPed, "cfiqtdite").replace(",", ".") + "," +
                                    csmobile.mxGetString(crsPed, "cfiprcite").replace(",", ".") + "," +
                                    csmobile.mxGetString(crsPed, "cfidscite").replace(",", ".") + "," +
                                    csmobile.mxGetString(crsPed, "cfiprlite").replace(",", ".") + ")";
                            csmobile.executeSQL(sql);
                            crsPed.moveToNext();
                            x++;
                        }
                        CarregaIteTmp();
                    }
                } catch (Exception e) {
                    Login.alert(cadastro_vendas.this, e.toString(), 0);
                }
            }
        });
        // Final da pedBtEditar.setOnClickListener
        btVoltar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                clickVoltar();
            }
        });
        // While editing, the order is saved without sending. In view-only mode the screen just
        // closes and returns "-2".
        pedBtSalvar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!lConsulta)
                    GravaVenda(false);
                else
                    FechaVenda(true, false);
            }
        });
        // Needs Login.VerificaAcesso to pass. Saving with lEnv true makes the result "2|code",
        // which gives the caller the order to send.
        pedBtSalvarEnviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (Login.VerificaAcesso(cadastro_vendas.this)) {
                        if (!lConsulta) {
                            GravaVenda(true);
                        } else {
                            FechaVenda(true, false);
                        }
                    }
                } catch (Exception ee) {
                    Login.alert(cadastro_vendas.this, cadastro_vendas_ite.cErro, 0);
                }
            }
        });
        // Item entry needs a client and a payment condition. lTrocaCli is handed over as lNovoCli
        // and then cleared, so the item screen sees a client swap only once.
        iteBtIncluir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lConsulta)
                    return;
                try {
                    if (edCLI.getText().toString().trim().length() == 0) {
                        Login.alert(cadastro_vendas.this, "Informe o cliente.", 0);
                    } else if (edCPG.getText().toString().trim().length() == 0) {
                        Login.alert(cadastro_vendas.this, "Informe a condição de pagamento.", 0);
                    } else {
                        cadastro_vendas_ite.cCODCLI = edCLI.getText().toString();
                        cadastro_vendas_ite.cCODCPG = edCPG.getText().toString();
                        cadastro_vendas_ite.lNovoCli = lTrocaCli;
                        lTrocaCli = false;
                        cadastro_vendas.this.startActivityForResult(new Intent(cadastro_vendas.this, cadastro_vendas_ite.class), 3);
                    }
                } catch (Exception e) {
                    Login.alert(cadastro_vendas.this, "É necessário que seja preenchido todos os campos !", 0);
                }
            }
        });
        // Editing needs a selected row. The row's product, description and packaging, plus the
        // client and condition, are passed through altera_ite's static fields.
        iteBtAlterar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (lConsulta)
                    return;
                if (cPROITE == null)
                    return;
                altera_ite.lConsulta = false;
                altera_ite.cCODCLI = edCLI.getText().toString();
                altera_ite.cCODCPG = edCPG.getText().toString();
                altera_ite.cPROITE = cPROITE;
                altera_ite.cDESITE = cDESITE;
                altera_ite.cEMBITE = cEMBITE;
                cadastro_vendas.this.startActivityForResult(new Intent(cadastro_vendas.this, altera_ite.class), 3);
            }
        });

        // Viewing an item is allowed even in view-only mode. Only lConsulta on altera_ite differs
        // from the edit button.
        iteBtConsultar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cPROITE == null)
                    return;
                altera_ite.lConsulta = true;
                altera_ite.cCODCLI = edCLI.getText().toString();
                altera_ite.cCODCPG = edCPG.getText().toString();
                altera_ite.cPROITE = cPROITE;
                altera_ite.cDESITE = cDESITE;
                altera_ite.cEMBITE = cEMBITE;
                cadastro_vendas.this.startActivityForResult(new Intent(cadastro_vendas.this, altera_ite.class), 3);
            }
        });

        iteBtExcluir.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (lConsulta)
                    return;
                if (cPROITE == null)
                    return;
                // Deletes every staged row matching the selected product, description and
                // packaging, so identical duplicate rows are removed together.
                csmobile.executeSQL("delete from mxitetmp where cfiproite = " + DatabaseUtils.sqlEscapeString(cPROITE) +
                        " and cfidesite = " + DatabaseUtils.sqlEscapeString(cDESITE) +
                        " and cfiembite = " + DatabaseUtils.sqlEscapeString(cEMBITE));
                CarregaIteTmp();
            }
        });

        // Reads the tapped row's fields back from its text views. The packaging comes from the
        // price line "R$ price | qty x packaging": it is split on "x" and the second piece is
        // trimmed, so "R$ 10,00 | 3 x CX" gives "CX".
        grITE.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int posicao, long id) {
                TextView txtCPR;
                TextView txtDES;
                TextView txtEMB;
                txtCPR = view.findViewById(R.id.itePROITE);
                txtDES = view.findViewById(R.id.iteDESITE);
                txtEMB = view.findViewById(R.id.itePRCITE);
                cPROITE = txtCPR.getText().toString();
                cDESITE = txtDES.getText().toString();
                cEMBITE = txtEMB.getText().toString().split("x")[1].trim();
                Login.SelLinha(linha, view, R.id.iteDESITE, Color.BLACK, 0);
                Login.SelLinha(linha, view, R.id.itePRCITE, getResources().getColor(R.color.gray), 0);
                linha = view;

            }

        });

        // In view-only mode this opens the client's record by its nine-character code. Otherwise
        // it opens the client picker with request 0.
        edCLI.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (lConsulta) {
                    cadastro_clientes.cCODCLI = edCLI.getText().toString().substring(0, 9).trim();
                    cadastro_vendas.this.startActivity(new Intent(cadastro_vendas.this, cadastro_clientes.class));
                } else {
                    cadastro_vendas.this.startActivityForResult(new Intent(cadastro_vendas.this, clientes.class), 0);
                }
            }

        });

        // The second character of cficfvcfg decides whether the condition may be changed: "NS"
        // allows it and "SN" shows "Acesso nao permitido." Values shorter than two characters
        // count as allowed. A separate mxBD is opened and closed just for this read.
        edCPG.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String per = "";
                mxBD bd = new mxBD(getApplicationContext());
                Cursor crs = bd.executeQuery("select cficfvcfg from mxcfgcfi");
                per = bd.mxGetString(crs, "cficfvcfg").trim();
                crs.close();
                bd.close();
                if (per.length() < 2)
                    per = "S";
                else
                    per = per.substring(1, 2);
                if (per.equals("S")) {
                    cadastro_vendas.this.startActivityForResult(new Intent(cadastro_vendas.this, condpagtos.class), 4);
                } else {
                    Login.alert(cadastro_vendas.this, "Acesso nao permitido.", 0);
                }
            }
        });

        edFPG.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cadastro_vendas.this.startActivityForResult(new Intent(cadastro_vendas.this, Formas_pagamento.class), 2);
            }
        });

        // A new order with nothing staged opens the client picker straight away with request 91,
        // so that flow leads into item entry.
        if (!lConsulta && cAlteraPed.equals("")) {
            Cursor crsTemp = csmobile.executeQuery("select count(*) as qtd from mxitetmp");
            if (csmobile.mxGetInteger(crsTemp, "qtd") <= 0) {
                cadastro_vendas.this.startActivityForResult(new Intent(cadastro_vendas.this, clientes.class), 91);
            }
        }
    }

    /**
     * Resets all three tab indicators to white text and icons on colorPrimary, then marks the
     * current tab with colorPrimaryDark. It expects exactly three tabs to exist.
     */
    public void setColorTab() {
        ImageView imageView0;
        ImageView imageView1;
        ImageView imageView2;

        View view0 = tabHost.getTabWidget().getChildAt(0);
        View view1 = tabHost.getTabWidget().getChildAt(1);
        View view2 = tabHost.getTabWidget().getChildAt(2);
        View tabIndicator;

        tabIndicator = tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab());

        TextView tv0 = view0.findViewById(android.R.id.title);
        TextView tv1 = view1.findViewById(android.R.id.title);
        TextView tv2 = view2.findViewById(android.R.id.title);
        tv0.setTextColor(getResources().getColor(R.color.branco));
        tv1.setTextColor(getResources().getColor(R.color.branco));
        tv2.setTextColor(getResources().getColor(R.color.branco));

        imageView0 = view0.findViewById(android.R.id.icon);
        imageView1 = view1.findViewById(android.R.id.icon);
        imageView2 = view2.findViewById(android.R.id.icon);
        imageView0.setColorFilter(getResources().getColor(R.color.branco));
        imageView1.setColorFilter(getResources().getColor(R.color.branco));
        imageView2.setColorFilter(getResources().getColor(R.color.branco));

        view0.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        view1.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        view2.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        tabIndicator.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
    }

    /**
     * Back goes from Mais to Itens and from Itens to Detalhes. On Detalhes it asks before leaving
     * while editing, or finishes when view-only. On a new order that has no payment form yet,
     * leaving Itens also opens the payment form picker.
     */
    public void clickVoltar() {
        try {
            switch (tabHost.getCurrentTab()) {
                case 0:
                    if (!lConsulta) {
                        new csconfirma(this, "Deseja abandonar as alterações ?").Execute();
                    } else {
                        finish();
                    }
                    break;
                case 1:
                    tabHost.setCurrentTab(0);
                    if (!lConsulta && cAlteraPed.trim().equals("") && edFPG.getText().toString().trim().equals("")) {
                        startActivityForResult(new Intent(this, Formas_pagamento.class), 2);
                    }
                    break;
                case 2:
                    tabHost.setCurrentTab(1);
                    break;
                default:
                    Login.alert(this, "Ops", 0);
                    break;
            }
        } catch (Exception ex) {
            Login.alert(this, cadastro_vendas_ite.cErro, 0);
        }
    }

    /**
     * Reads the one-row aggregate by column index: 0 is the row count, and 1 is the sum of
     * quantity times price rounded to three decimals. Example: 2 × 10.5 and 1 × 3.0 give "Total de
     * R$ 24.0 em 2 itens". The count is of rows, not units.
     */
    public void CalcTotal() {
        Cursor crsTotais = csmobile.executeQuery("select count(*) as qtd, round(sum(cfiqtdite * cfiprcite),3) as total from mxitetmp");
        edTOT.setText(Double.toString(crsTotais.getDouble(1)));
        lbTOTITE.setText("Total de R$ " + Double.toString(crsTotais.getDouble(1)) + " em " + Integer.toString(crsTotais.getInt(0)) + " itens");
    }

    public void CarregaIteTmp() {
        // The list's previous cursor is closed once the new adapter is set
        Cursor crsAnterior = grITE.getAdapter() == null ? null : ((SimpleCursorAdapter) grITE.getAdapter()).getCursor();
        // cfipedite is aliased _id because SimpleCursorAdapter requires an _id column.
        Cursor crsItens = csmobile.executeQuery("select trim(cfiembite) as cfiembite, cfipedite as _id, trim(cfidesite) as cfidesite, cfiqtdite, cast(cfiprcite as numeric(7,2)) as cfiprcite, cfiproite from mxitetmp");
        if (crsItens != null) {
            SimpleCursorAdapter adapter = new SimpleCursorAdapter(this,
                    R.layout.list_vendas_ite,
                    crsItens,
                    new String[]{"cfidesite", "cfiqtdite", "cfiprcite", "cfiproite"},
                    new int[]{R.id.iteDESITE, R.id.iteQTDITE, R.id.itePRCITE, R.id.itePROITE}
            );
            // Only the description and the combined price line are bound by hand. Returning false
            // lets the adapter bind quantity and product itself.
            adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
                @Override
                public boolean setViewValue(View view, Cursor cursor, int i) {
                    TextView txtView = (TextView) view;
                    switch (txtView.getId()) {
                        case R.id.iteDESITE:
                            txtView.setText(csmobile.mxGetString(cursor, "cfidesite"));
                            return true;
                        case R.id.itePRCITE:
                            Double aux = csmobile.mxGetDouble(cursor, "cfiprcite");
                            // The currency format's "R" and "$" are stripped and "R$ " is put in
                            // front. Then " | quantity x packaging" is added, which is the layout
                            // onItemClick splits on "x".
                            txtView.setText("R$ " + NumberFormat.getCurrencyInstance().format(aux).replace("R", "").replace("$", "") + " | " +
                                    NumberFormat.getNumberInstance().format(csmobile.mxGetDouble(cursor, "cfiqtdite"))
                                    + " x " +
                                    csmobile.mxGetString(cursor, "cfiembite")
                            );
                            return true;
                        default:
                            return false;
                    }
                }
            });
            grITE.setAdapter(adapter);
            // The old cursor is closed only after the new adapter is in place, so the list never
            // shows a closed cursor.
            if (crsAnterior != null) crsAnterior.close();
            CalcTotal();
        }
    }

    /**
     * The first character of edFPG is the payment form code. For forms 1 and 6, a condition whose
     * cfiparcpg is 'S' makes the result false. Every other form gives true.
     */
    private Boolean SeleFPG() {
        Boolean lRet = true;
        int iAux = Integer.valueOf(edFPG.getText().toString().substring(0, 1));
        if (iAux == 1 || iAux == 6) {
            Cursor crs = csmobile.executeQuery("SELECT cfiparcpg FROM MXCPGCFI WHERE CFICODCPG = " + edCPG.getText().toString().substring(0, 6));
            if (csmobile.mxGetString(crs, "cfiparcpg").equals("S"))
                lRet = false;
        }
        return lRet;
    }

    // Vendas
    public void GravaVenda(Boolean lEnv) {
        int nSeqPed = 0;
        try {
            if (edCLI.getText().toString().trim().length() == 0) {
                Login.alert(this, "Informe o cliente.", 0);
                return;
            }

            if (edFPG.getText().toString().trim().length() == 0) {
                Login.alert(this, "Informe a forma de pagamento.", 0);
                return;
            }

            if (edCPG.getText().toString().trim().length() == 0) {
                Login.alert(this, "Informe a condição de pagamento.", 0);
                return;
            }

            // Verifica se a condição de pagamento pode ser associada a esta forma de pgto
            if (!SeleFPG()) {
                if (Integer.valueOf(edFPG.getText().toString().substring(0, 1)) == 6) {
                    Login.alert(this, "A condição de pagamento selecionada é parcelada, portanto não é válida para recebimento em PIX.", 0);
                } else {
                    Login.alert(this, "A condição de pagamento selecionada é parcelada, portanto não é válida para recebimento em dinheiro.", 0);
                }
                return;
            }
            // Verifica se o cliente tem permissão de prazo
            if (Integer.valueOf(edFPG.getText().toString().substring(0, 1)) == 5) {
                Cursor c = csmobile.executeQuery("SELECT CFIVACCLI FROM MXCLICFI WHERE CFICODCLI = " + edCLI.getText().toString().substring(0, 9));
                if (!csmobile.mxGetString(c, "cfivaccli").equals("S")) {
                    Login.alert(this, "Forma de pagamento inválida para este cliente.", 0);
                    return;
                }
            }
            // Final da verificacao
            if (cAlteraPed.trim().equals("")) {
                Cursor crs = csmobile.executeQuery("select count() as qtd from mxitetmp");
                if (crs.getInt(0) <= 0) {
                    Login.alert(this, "Nenhum item foi inserido nesta operação.", 0);
                    return;
                }
                String sql;
                crs = csmobile.executeQuery("select cfiseqped as seqped from mxcfgcfi");
                nSeqPed = csmobile.mxGetInteger(crs, "seqped");
                // Procura o proximo codigo de pedido livre
                do {
                    nSeqPed = nSeqPed + 1;
                    crs = csmobile.executeQuery("select * from mxpedcfi where cficodped = " + String.valueOf(nSeqPed));
                } while (crs.getCount() > 0);

                cAlteraPed = String.valueOf(nSeqPed);

                csmobile.executeSQL("update mxcfgcfi set cfiseqped = " + cAlteraPed);

                // The client code is the first nine characters with '-' removed. The name starts
                // at character 12, after " - ": "      123 - LOJA" gives 123 and "LOJA". The total
                // is the edTOT text spliced in unquoted.
                sql = "insert into mxpedcfi (cfienvped,cfiemlped,cficodped,cfidteped,cfivalped,cficliped,cfifanped,cficpgped,cfifpgped,cfiob1ped,cfiob2ped,cfiob3ped,cfiob4ped,cfiob5ped) values ('N'," +
                        DatabaseUtils.sqlEscapeString(edEML.getText().toString()) + "," +
                        cAlteraPed + "," +
                        DatabaseUtils.sqlEscapeString(edDTE.getText().toString()) + "," +
                        edTOT.getText() + "," +
                        edCLI.getText().toString().substring(0, 9).replace("-", "").trim() + "," +
                        DatabaseUtils.sqlEscapeString(edCLI.getText().toString().substring(12)) + "," +
                        edCPG.getText().toString().substring(0, 6) + "," +
                        edFPG.getText().toString().substring(0, 1) + "," +
                        DatabaseUtils.sqlEscapeString(edOB1.getText().toString()) + "," +
                        DatabaseUtils.sqlEscapeString(edOB2.getText().toString()) + "," +
                        DatabaseUtils.sqlEscapeString(edOB3.getText().toString()) + "," +
                        DatabaseUtils.sqlEscapeString(edOB4.getText().toString()) + "," +
                        DatabaseUtils.sqlEscapeString(edOB5.getText().toString()) +
                        ")";

                csmobile.executeSQL(sql);
            } else {
                String sql;
                // Resets cfienvped to 'N', so an edited order counts as not sent again.
                sql = "update mxpedcfi set " +
                        "cfienvped = 'N', " +
                        "cfiemlped = " + DatabaseUtils.sqlEscapeString(edEML.getText().toString()) + ", " +
                        "cfidteped = " + DatabaseUtils.sqlEscapeString(edDTE.getText().toString()) + ", " +
                        "cfivalped = " + edTOT.getText() + ", " +
                        "cficliped = " + edCLI.getText().toString().substring(0, 9).replace("-", "").trim() + ", " +
                        "cfifanped = " + DatabaseUtils.sqlEscapeString(edCLI.getText().toString().substring(12)) + ", " +
                        "cficpgped = " + edCPG.getText().toString().substring(0, 6) + ", " +
                        "cfifpgped = " + edFPG.getText().toString().substring(0, 1) + ", " +
                        "cfiob1ped = " + DatabaseUtils.sqlEscapeString(edOB1.getText().toString()) + ", " +
                        "cfiob2ped = " + DatabaseUtils.sqlEscapeString(edOB2.getText().toString()) + ", " +
                        "cfiob3ped = " + DatabaseUtils.sqlEscapeString(edOB3.getText().toString()) + ", " +
                        "cfiob4ped = " + DatabaseUtils.sqlEscapeString(edOB4.getText().toString()) + ", " +
                        "cfiob5ped = " + DatabaseUtils.sqlEscapeString(edOB5.getText().toString()) + " " +
                        "where cficodped = " + cAlteraPed;
                csmobile.executeSQL(sql);
            }
            // The saved items are replaced as a whole: old rows are deleted, then each staged row
            // is copied under this order's code.
            csmobile.executeSQL("delete from mxitecfi where cfipedite = " + cAlteraPed);
            Cursor crsPed = csmobile.executeQuery("select cfipedite,cfiproite,cfidesite,cfiembite,cfiqtdite,cfiprcite,cfidscite,cfiprlite from mxitetmp");
            crsPed.moveToFirst();
            int x = 0;
            while (crsPed.getCount() - 1 >= x) {
                String sql = "insert into mxitecfi (cfipedite,cfiproite,cfidesite,cfiembite,cfiqtdite,cfiprcite,cfidscite,cfiprlite) values (" +
                        cAlteraPed + "," +
                        DatabaseUtils.sqlEscapeString(csmobile.mxGetString(crsPed, "cfiproite")) + "," +
                        DatabaseUtils.sqlEscapeString(csmobile.mxGetString(crsPed, "cfidesite")) + "," +
                        DatabaseUtils.sqlEscapeString(csmobile.mxGetString(crsPed, "cfiembite")) + "," +
                        csmobile.mxGetString(crsPed, "cfiqtdite").replace(",", ".") + "," +
                        String.valueOf(csmobile.mxGetDouble(crsPed, "cfiprcite")).replace(",", ".") + "," +
                        String.valueOf(csmobile.mxGetDouble(crsPed, "cfidscite")).replace(",", ".") + "," +
                        String.valueOf(csmobile.mxGetDouble(crsPed, "cfiprlite")).replace(",", ".") + ")";
                csmobile.executeSQL(sql);
                crsPed.moveToNext();
                x++;
            }
            // The staging table is emptied before returning. cAlteraPed is cleared only after
            // FechaVenda, so the result still carries the code.
            csmobile.executeSQL("delete from mxitetmp");
            FechaVenda(false, lEnv);
            cAlteraPed = "";
        } catch (Exception e) {
            Login.alert(this, e.getMessage(), 0);
        }
    }

    /**
     * Result codes: "2|code" when sending, "-2" for a view-only close, "0" when an order code is
     * set and "-1" otherwise. The result is RESULT_OK in each case, then the screen finishes.
     */
    private void FechaVenda(Boolean lAlterou, Boolean lEnvia) {
        Intent intent = new Intent();
        if (lEnvia)
            intent.putExtra("retorno", "2" + "|" + cAlteraPed);
        else if (lAlterou)
            intent.putExtra("retorno", "-2");
        else if (!cAlteraPed.trim().equals("")) {
            intent.putExtra("retorno", "0");
        } else {
            intent.putExtra("retorno", "-1");
        }
        this.setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Copies the saved items into mxitetmp, stopping after the last row. The discount and list
     * price columns are left out. It then fills the header fields from mxpedcfi, reading client
     * code (column 1) and condition (column 4) by index. EnableControls runs even when an error
     * was caught.
     */
    public void CarregaDadosPed() {
        try {
            Cursor crs = null, crsCli, crsCpg;
            if (!cAlteraPed.equals("")) {
                csmobile.executeSQL("delete from mxitetmp");
                crs = csmobile.executeQuery("select cfipedite,cfiproite,cfidesite,cfiembite,cfiqtdite,cfiprcite from mxitecfi where cfipedite = " + cAlteraPed);
                if (crs.getCount() > 0) {
                    while (true) {
                        String sql = "insert into mxitetmp (cfipedite,cfiproite,cfidesite,cfiembite,cfiqtdite,cfiprcite) values (" +
                                String.valueOf(csmobile.mxGetInteger(crs, "cfipedite")) + "," +
                                DatabaseUtils.sqlEscapeString(csmobile.mxGetString(crs, "cfiproite")) + "," +
                                DatabaseUtils.sqlEscapeString(csmobile.mxGetString(crs, "cfidesite")) + "," +
                                DatabaseUtils.sqlEscapeString(csmobile.mxGetString(crs, "cfiembite")) + "," +
                                String.valueOf(csmobile.mxGetDouble(crs, "cfiqtdite")) + "," +
                                String.valueOf(csmobile.mxGetDouble(crs, "cfiprcite")) + ")";
                        csmobile.executeSQL(sql);
                        if (crs.isLast()) {
                            break;
                        }
                        crs.moveToNext();
                    }
                }
            }
            Cursor crsPed = csmobile.executeQuery("select cficodped,cficliped,cfifanped,cfivalped,cficpgped,cfifpgped,cfidteped,cfiob1ped,cfiob2ped,cfiob3ped,cfiob4ped,cfiob5ped,cfiemlped from mxpedcfi where cficodped = " + cAlteraPed);
            crsCli = csmobile.executeQuery("select cfifancli from mxclicfi where cficodcli = " + crsPed.getString(1));
            crsCpg = csmobile.executeQuery("select cfidescpg from mxcpgcfi where cficodcpg = " + crsPed.getString(4));
            // The client field is filled only when the client still exists in mxclicfi.
            if (crsCli.getCount() > 0) {
                edCLI.setText(Login.padL(crsPed.getString(1), 9, " ") + " - " + crsCli.getString(0));
            }
            edCPG.setText(Login.padL(crsPed.getString(4), 6, " ") + " - " + crsCpg.getString(0));
            edCOD.setText(cAlteraPed);
            edDTE.setText(csmobile.mxGetString(crsPed, "cfidteped"));
            edOB1.setText(csmobile.mxGetString(crsPed, "cfiob1ped"));
            edOB2.setText(csmobile.mxGetString(crsPed, "cfiob2ped"));
            edOB3.setText(csmobile.mxGetString(crsPed, "cfiob3ped"));
            edOB4.setText(csmobile.mxGetString(crsPed, "cfiob4ped"));
            edOB5.setText(csmobile.mxGetString(crsPed, "cfiob5ped"));
            edEML.setText(csmobile.mxGetString(crsPed, "cfiemlped"));
            int fpg = csmobile.mxGetInteger(crsPed, "cfifpgped");
            // Maps the stored payment form number to its label. Values outside 1 to 7 leave the
            // field unchanged.
            switch (fpg) {
                case 1:
                    edFPG.setText(String.valueOf(fpg) + " - Dinheiro");
                    break;
                case 2:
                    edFPG.setText(String.valueOf(fpg) + " - Cheque");
                    break;
                case 3:
                    edFPG.setText(String.valueOf(fpg) + " - Cartão");
                    break;
                case 4:
                    edFPG.setText(String.valueOf(fpg) + " - Duplicata");
                    break;
                case 5:
                    edFPG.setText(String.valueOf(fpg) + " - Prazo");
                    break;
                case 6:
                    edFPG.setText(String.valueOf(fpg) + " - PIX");
                    break;
                case 7:
                    edFPG.setText(String.valueOf(fpg) + " - Depósito");
                    break;
            }
            // The list and total are refreshed only when the order had items, so edTOT is not set
            // for an order without items.
            if (crs != null && crs.getCount() > 0) {
                CarregaIteTmp();
            }
        } catch (Exception e) {
            Login.alert(this, e.toString(), 0);
        }
        cadastro_vendas.this.EnableControls();
    }

    /**
     * Enables the email, client, condition, payment form and note fields only outside view-only
     * mode, and swaps the save/send buttons against edit/delete. The date and code fields are
     * never touched, and iteBtConsultar is left as it is in both modes.
     */
    private void EnableControls() {
        edEML.setEnabled(!lConsulta);
        edCLI.setEnabled(!lConsulta);
        edCPG.setEnabled(!lConsulta);
        edFPG.setEnabled(!lConsulta);
        edOB1.setEnabled(!lConsulta);
        edOB2.setEnabled(!lConsulta);
        edOB3.setEnabled(!lConsulta);
        edOB4.setEnabled(!lConsulta);
        edOB5.setEnabled(!lConsulta);
        if (lConsulta) {
            pedBtSalvarEnviar.setVisibility(View.GONE);
            pedBtSalvar.setVisibility(View.GONE);
            pedBtEditar.setVisibility(View.VISIBLE);
            pedBtExcluir.setVisibility(View.VISIBLE);
            iteBtIncluir.setVisibility(View.GONE);
            iteBtAlterar.setVisibility(View.GONE);
            iteBtExcluir.setVisibility(View.GONE);
        } else {
            pedBtSalvarEnviar.setVisibility(View.VISIBLE);
            pedBtSalvar.setVisibility(View.VISIBLE);
            pedBtEditar.setVisibility(View.GONE);
            pedBtExcluir.setVisibility(View.GONE);
            iteBtIncluir.setVisibility(View.VISIBLE);
            iteBtAlterar.setVisibility(View.VISIBLE);
            iteBtExcluir.setVisibility(View.VISIBLE);
        }
    }
}
