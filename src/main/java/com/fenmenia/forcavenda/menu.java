/*
 * Runs the sales app's main menu and the two jobs that sync its local database with the remote
 * server. onCreate opens the local DBManager (csmobile) and a jdbcMaxLib object (service) and
 * stores them, with the activity itself, in static fields that the nested tasks read later. Menu
 * tiles and drawer items open the other screens, start a Download, or start an UpLoadMe. Download
 * pulls configuration, price tables, representative, payment terms, clients, packaging and
 * products in a fixed order, upserts them locally and keeps per-table update counters so later
 * runs can be incremental. UploadVendas turns each unsent local order into a batch of server
 * statements, sends it to a server function and marks the order sent when the reply contains <OK>.
 */
package com.fenmenia.forcavenda;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.navigation.NavigationView;
import com.fenmenia.MaxLib.jdbcMaxLib;
import com.fenmenia.forcavenda.db.DBManager;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class menu extends FragmentActivity implements NavigationView.OnNavigationItemSelectedListener{

    /**
     * The five menu tiles. setEvents gives each one a click handler that opens its screen, and
     * only the reports tile first passes an access check.
     */
    private ImageView
            Relatorios,
            Vendas,
            Clientes,
            Produtos,
            CondPagtos;
    private ImageButton btMenu;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private TextView lbVersaoRodape;
    /**
     * These statics are shared with the nested tasks. Download and its Insert helpers query the
     * server through service and write locally through csmobile, and onCreate replaces both each
     * time it runs.
     */
    static jdbcMaxLib service;
    /**
     * inicializarApp fills both fields from mxcfgcfi. IMEI holds the cficidcfg value, and UpLoadMe
     * passes it to UploadVendas.execute.
     */
    static Cursor cursorCFG;
    static DBManager csmobile;
    static String IMEI = "";
    /**
     * inicializarApp sets nMes and nAno for the monthly cleanup. Download reads nDec from the
     * server's decimal setting, and InsertLIS uses it to format prices. The insert helpers
     * increment nQtd, and InsertLIS resets it to zero.
     */
    static int nMes,nAno,nDec,nQtd;
    static String cMes="";
    static String cAno="";
    @Override
    public void onBackPressed() {
        // While the drawer is open, a back press only closes it; with the drawer shut, back asks
        // for confirmation before finishing the activity.
        if(drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);  //Pede a confirmação ao usuário.
        builder.setTitle("Força de Vendas");
        builder.setMessage("Deseja mesmo sair ?");
        builder.setIcon(R.drawable.help);

        builder.setPositiveButton("Sair", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                // Only the Sair button ends the activity; Cancelar just dismisses the dialog and
                // leaves the menu open.
                finish();
                arg0.dismiss();
            }
        });

        builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                arg0.dismiss();
            }
        });

        AlertDialog perguntaExit = builder.create();
        perguntaExit.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // permitAll lifts every StrictMode thread check, including the default ban on network
        // access from the main thread, so blocking database or JDBC calls made on the UI thread
        // from this activity do not throw.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll()
                .build();
        StrictMode.setThreadPolicy(policy);
        Login.setColorStatusBar(this);
        setContentView(R.layout.menu);

        btMenu = findViewById(R.id.btMenu);
        Vendas = findViewById(R.id.vendas);
        Clientes = findViewById(R.id.clientes);
        Produtos = findViewById(R.id.produtos);
        CondPagtos = findViewById(R.id.pagto);
        Relatorios = findViewById(R.id.relatorios);
        lbVersaoRodape = findViewById(R.id.lbVersaoRodape);

        // Both objects must exist before setDrawer and inicializarApp run, because those methods
        // query csmobile and set connection fields on service.
        service = new jdbcMaxLib();
        csmobile = new DBManager(this);
        csmobile.open();
        // auxMenu must be set before inicializarApp. That method may call setDownload, which casts
        // auxMenu to Activity and shows the progress dialog on it.
        vendas.auxTelaAberta = this;
        auxMenu = this;

        // setDrawer and inicializarApp need the views found above. setEvents runs last, so no tile
        // can be tapped before the startup checks and any automatic full download have begun.
        setDrawer();
        inicializarApp();
        setEvents();
    }

    public void setDrawer(){
        drawerLayout = findViewById(R.id.drawerLayout);
        navigationView = findViewById(R.id.navigation);
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.bringToFront();
        String Apelido,UserName;

        // fetch returns the four listed columns. The header uses only column 0 (store name) and
        // column 1 (representative name), and it is filled only when a config row exists;
        // otherwise the layout's default texts remain.
        Cursor Config = csmobile.fetch("mxcfgcfi",new String[]{"cfinomloj","cfinomrep","cfidbdcfg","cfieqpcfg"});
        if(Config.getCount() >= 1) {
            Apelido = Config.getString(0);
            UserName = Config.getString(1);
            View headerView = navigationView.getHeaderView(0);
            TextView nApelido = headerView.findViewById(R.id.txApelido);
            nApelido.setText("Loja: " + Apelido);
            TextView nUserName = headerView.findViewById(R.id.txUserName);
            nUserName.setText("Ola "+UserName);
        }
        // The drawer shows the version from Login.cVersao whether or not a config row was found.
        navigationView.getMenu().findItem(R.id.lbVersaoApp).setTitle("Versão: "+Login.cVersao);
    }
    public void setEvents(){

        Relatorios.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // A false return from VerificaAcesso just skips opening the screen. An exception
                // is shown as an alert with its own message.
                try
                {  if(Login.VerificaAcesso(menu.this))
                        startActivity(new Intent(menu.this,relatorios.class));
                } catch (Exception e)
                {
                    Login.alert(menu.this, e.getMessage(),0);
                }
            }
        });
        Vendas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Sales, products, clients and payment terms open directly, with no access check.
                startActivity(new Intent(menu.this,vendas.class));
            }
        });
        Produtos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                startActivity(new Intent(menu.this,produtos.class));
            }
        });
        Clientes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                startActivity(new Intent(menu.this,clientes.class));
            }
        });
        CondPagtos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                startActivity(new Intent(menu.this,condpagtos.class));
            }
        });

        btMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                drawerLayout.openDrawer(GravityCompat.START);
            }
        });
    }

    public void inicializarApp(){   //Ativar o primeiro acesso
        // The connection parameters are copied onto service first, so any setDownload call later
        // in this method already points at the configured server.
        Cursor Config = menu.csmobile.executeQuery("select cfinipcfg,cfindbcfg,cfiprtcfg from mxcfgcfi");
        service.cNIP = menu.csmobile.mxGetString(Config, "cfinipcfg");
        service.cDB  = menu.csmobile.mxGetString(Config, "cfindbcfg");
        service.cPorta  = menu.csmobile.mxGetString(Config, "cfiprtcfg");


        Calendar ca  = Calendar.getInstance();

        // Cleanup runs only after day 10 of the month. Calendar.MONTH is zero-based, so its raw
        // value is the previous month in 1-based terms. On day 15 of the third month, MONTH is 2
        // and nMes becomes 2 in the same year. In the first month MONTH is 0, so nMes becomes 12
        // of the year before.
        if(ca.get(Calendar.DATE) > 10){
            if(ca.get(Calendar.MONTH) == 0){
                nMes = 12;
                nAno = ca.get(Calendar.YEAR) - 1;
            }else{
                nMes = ca.get(Calendar.MONTH);
                nAno = ca.get(Calendar.YEAR);
            }
            cMes = String.format("%02d",nMes);
            cAno = String.format("%04d",nAno);

            /*Deletar os pedidos enviados do mês anterior*/
            menu.csmobile.executeSQL("delete from mxpedcfi where cfienvped = 'S' and substr(cfidteped,4,2) = '"+cMes+"' and substr(cfidteped,7,4) = '"+cAno+"'");
            // After the sent orders are gone, this removes every item whose order no longer
            // exists. It must come after the order delete above, or the previous month's items
            // would survive. The delete above matches cfidteped by 1-based substr positions 4–5
            // for the month and 7–10 for the year, which fits a dd/MM/yyyy text.
            menu.csmobile.executeSQL("delete from mxitecfi where cfipedite not in (select cficodped from mxpedcfi)");
        }


        // The config is read again to fill cursorCFG and IMEI. If the local product table mxliscfi
        // is empty, for example on the first run after login, a full download starts at once.
        cursorCFG = menu.csmobile.executeQuery("select * from mxcfgcfi");
        if(cursorCFG.getCount() > 0){
            cursorCFG.moveToFirst();
            service.cNIP = menu.csmobile.mxGetString(cursorCFG,"cfinipcfg");
            service.cDB  = menu.csmobile.mxGetString(cursorCFG,"cfindbcfg");
            IMEI = menu.csmobile.mxGetString(cursorCFG,"cficidcfg");
            Cursor cQtdLis = menu.csmobile.executeQuery("select count(1) as qtd from mxliscfi");
            // This local nQtd hides the static counter of the same name, so the product count here
            // does not touch the value the insert helpers use.
            int nQtd = menu.csmobile.mxGetInteger(cQtdLis,"qtd");
            if(nQtd <= 0)
                setDownload("COMPLETO");
        }

        lbVersaoRodape.setText("Dev por Equipe Exemplo (00)5555-0100 versão: "+Login.cVersao);
    }
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // The menu ids handled here are the same ones handled in onOptionsItemSelected, so both
        // entry points behave alike.
        switch (item.getItemId()){
            case R.id.lbLogOut:
                AlertDialog.Builder builder = new AlertDialog.Builder(menu.this);  //Pede a confirmação ao usuário.
                builder.setTitle("Força de Vendas");
                builder.setMessage("Vamos limpar os dados para um novo login!\nDeseja mesmo sair ?");
                builder.setIcon(R.drawable.help);
                builder.setPositiveButton("Sair", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // After confirmation, csmobile.reset() runs before returning to Login.
                        // finish() only schedules the close, so the startActivity call after it
                        // still opens the login screen.
                        csmobile.reset();
                        Intent intent = new Intent(menu.this, Login.class);
                        finish();
                        startActivity(intent);
                        Login.resetInputsLogin(menu.this);
                        arg0.dismiss();
                    }
                });
                builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        arg0.dismiss();
                    }
                });
                AlertDialog perguntaExit = builder.create();
                perguntaExit.show();
                break;
            case R.id.lbGooglePlay:
                String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                try {
                    // This first tries the store app's market URI. If no activity can handle it,
                    // ActivityNotFoundException falls back to the web address of the same package.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
                break;
            case R.id.lbDonwload:
                try
                {
                    // The download screen opens only if VerificaAcesso returns true. Any exception
                    // shows the static message in cadastro_vendas_ite.cErro, not the exception's
                    // own text.
                    if(Login.VerificaAcesso(menu.this))
                        startActivity(new Intent(menu.this,msgDownload.class));
                } catch (Exception e)
                {
                    Login.alert(this, cadastro_vendas_ite.cErro, 0);
                }
                break;
            case R.id.lbUpload: //Enviar Pedidos
                try {

                    if(Login.VerificaAcesso(menu.this)) {
                        // The upload runs as an AsyncTask with this activity as its context, so
                        // UpLoadMe can lock orientation and show its dialog here.
                        new UpLoadMe(this).execute();
                    }
                } catch (Exception e) {
                    Login.alert(this, cadastro_vendas_ite.cErro, 0);
                }
                break;
            default:
                // Any other item, such as the version entry, just shows its own title in an alert.
                Login.alert(this,item.getTitle().toString() , 0);
        }

        // The drawer is closed for every item. Returning true marks the item as handled and
        // selected.
        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_nav,menu);
        // The factory intercepts only the inflation of the internal icon-menu item views.
        // Returning null for every other name lets the inflater use its default path.
        getLayoutInflater().setFactory(new LayoutInflater.Factory() {
            @Override
            public View onCreateView(String name, Context context, AttributeSet attrs) {
                if(name.equalsIgnoreCase("com.android.internal.view.menu.IconMenuItemView")) {
                    try {
                        LayoutInflater li = getLayoutInflater();
                        final View view = li.createView(name, null, attrs);
                        // The colour change is posted to the handler so it runs after inflation
                        // has finished and applied its own styles. If it ran earlier, the default
                        // text colour would win.
                        new Handler().post(new Runnable() {
                            public void run() {
                                ((TextView)view).setTextColor(Color.WHITE);
                            }
                        });
                        return view;
                    } catch (InflateException e) {
                    } catch (ClassNotFoundException e) {
                    }
                }
                // Inflation failures for the intercepted class are ignored, and null makes the
                // inflater fall back to the normal view.
                return null;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // This mirrors onNavigationItemSelected for the same ids, but it does not close the drawer
        // and it returns false.
        switch (item.getItemId()){
            case R.id.lbLogOut:
                AlertDialog.Builder builder = new AlertDialog.Builder(menu.this);  //Pede a confirmação ao usuário.
                builder.setTitle("Força de Vendas");
                builder.setMessage("Vamos limpar os dados para um novo login!\nDeseja mesmo sair ?");
                builder.setIcon(R.drawable.help);
                builder.setPositiveButton("Sair", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        csmobile.reset();
                        Intent intent = new Intent(menu.this, Login.class);
                        finish();
                        startActivity(intent);
                        Login.resetInputsLogin(menu.this);
                        arg0.dismiss();
                    }
                });
                builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        arg0.dismiss();
                    }
                });
                AlertDialog perguntaExit = builder.create();
                perguntaExit.show();
                break;
            case R.id.lbGooglePlay:
                String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
                break;
            case R.id.lbDonwload:
                try
                {
                    if(Login.VerificaAcesso(menu.this))
                       startActivity(new Intent(menu.this,msgDownload.class));
                } catch (Exception e)
                {
                    Login.alert(this, cadastro_vendas_ite.cErro, 0);
                }
                break;
            case R.id.lbUpload: //Enviar Pedidos
                try {

                    if(Login.VerificaAcesso(menu.this)) {
                        new UpLoadMe(this).execute();
                    }
                } catch (Exception e) {
                    Login.alert(this, cadastro_vendas_ite.cErro, 0);
                }
                break;
            default:
                Login.alert(this,item.getTitle().toString() , 0);
        }
        return false;
    }

    /**
     * This holds the menu activity set in onCreate. setDownload and every Download callback cast
     * it to Activity for the window flags, orientation and dialogs.
     */
    static Context auxMenu;

    public static void setDownload(String cTipoDowload){
        ((Activity)auxMenu).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); //Remover o sleep do aparelho
        Download tmpDown = new Download();
        // An empty type is treated as COMPLETO inside doInBackground. Any other value gives an
        // incremental run driven by the stored update counters.
        tmpDown.cTipoDowload = cTipoDowload;
        tmpDown.execute();
    }

    private static String GetTime(){
        // This gives the current local time as 24-hour HH:mm:ss. UploadVendas uses it as the
        // order's hour.
        return new SimpleDateFormat("HH:mm:ss").format(new Date());
    }

    /**
     * Background sync from the server into the local database. doInBackground runs each section in
     * order and stores any failure text in cErro for onPostExecute. Progress messages go through
     * MsgProgress and are shown on the UI thread.
     */
    public static class Download extends AsyncTask<Void, Integer, Void> {
        public String cTipoDowload = "";
        private ProgressDialog progressDialog;
        private String cErro;
        private String _Msg;
        /**
         * The count of rows in the local erro_download table, read at the start. DownloadDados
         * resets it to 0 whenever a section returns rows.
         */
        private int nErroDownload;
        /**
         * Prefix for every section message, such as cMsg + "Clientes ...".
         */
        public String cMsg = "Aguarde, download de ";
        protected void onProgressUpdate(final Integer... values) {

            // Each new section message also resets the bar to 0. DownloadDados then sets the
            // maximum and the Insert helpers advance it per row.
            super.onProgressUpdate(values);
            progressDialog.setProgress(0);
            progressDialog.setMessage(_Msg);
        }
        @Override
        protected void onPreExecute() {
            ((Activity)auxMenu).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            progressDialog = new ProgressDialog(auxMenu);
            progressDialog.setMessage("Por favor aguarde, efetuando o download dos dados ...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // The dialog cannot be cancelled, so the user cannot dismiss it and act on half-synced
            // data.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
        @Override
        protected void onPostExecute(Void result) {

            progressDialog.dismiss();
            ((Activity)auxMenu).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            // doInBackground sets cErro to "" first thing, so the trim is done on a real string.
            // Empty means every section finished; otherwise the stored error text is shown.
            if(cErro.trim().equals(""))
                Login.alert(auxMenu,"Download concluído.",0);
            else
                Login.alert(auxMenu,cErro.trim(),0);
            ((Activity)auxMenu).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); //Remover o sleep do aparelho
        }
        @Override
        protected Void doInBackground(Void... arg0) {
            String cFabs="";
            String codFab = "";
            int nMaxUpdCli,nCodRep;
            try{
                // Any exception below jumps to the catch, and sections already written stay in the
                // local database.
                cErro = "";
                /**** CONEXÃO *****/
                Cursor cAux = menu.csmobile.executeQuery("SELECT CFIREPCFG, CFINUSCFG, CFISNHCFG, CFIFCUCFG, CFINIPCFG, CFISERCFG, CFIAPECFG, CFICIDCFG, CFINDBCFG, CFIUPDLIS, CFIUPDCLI, CFIUPDCPG, CFIPRTCFG FROM MXCFGCFI");
                // A non-empty return from the web login is an error message, and the download
                // stops before touching any table.
                String cLogin = IntegracaoWeb.setLoginForcaNaLojaVirtual(auxMenu, menu.csmobile.mxGetString(cAux, "CFIAPECFG").toString(), menu.csmobile.mxGetString(cAux, "CFINUSCFG").toString(), menu.csmobile.mxGetString(cAux, "CFISNHCFG").toString());
                if(cLogin.equals("") == false) {
                    cErro = cLogin;
                    return null;
                }
                String IMEI = menu.csmobile.mxGetString(cAux, "CFICIDCFG").toString();
                // The device id must contain '#'. The part before it is matched against CFIATICEL
                // and the part after against CFICIDCEL. Without a '#', cParamCS[1] throws, and the
                // catch reports that as cErro.
                String cParamCS[] = IMEI.split("#");
                String cSql = "SELECT CFISERCEL FROM MXCELCFI WHERE CFIATICEL = '"+cParamCS[0]+"' AND CFICIDCEL = '"+cParamCS[1]+"'";
                ResultSet rsAux = IntegracaoWeb.getServiceCliente().jdbcExecQuery(cSql);
                // A null result set or no matching row stops the download with the "device not
                // enabled" message.
                if(rsAux == null || IntegracaoWeb.getServiceCliente().jdbcIsEmpty(rsAux)){
                    cErro = "Falha no acesso ao provedor, ou aparelho não habilitado";
                    return null;
                }
                // The payment-kind table is rebuilt on every run with codes 1 to 7. These are the
                // same codes UploadVendas maps from cfifpgped to letters when it sends an order.
                menu.csmobile.executeSQL("drop table if exists fpg");
                menu.csmobile.executeSQL("create table fpg (codigo text, descricao text)");
                menu.csmobile.executeSQL("insert into fpg values ('1','Dinheiro')");
                menu.csmobile.executeSQL("insert into fpg values ('2','Cheque')");
                menu.csmobile.executeSQL("insert into fpg values ('3','Cartão')");
                menu.csmobile.executeSQL("insert into fpg values ('4','Duplicata')");
                menu.csmobile.executeSQL("insert into fpg values ('5','Prazo')");
                menu.csmobile.executeSQL("insert into fpg values ('6','PIX')");
                menu.csmobile.executeSQL("insert into fpg values ('7','Depósito')");
                Cursor cursorErro = menu.csmobile.executeQuery("select * from erro_download");
                // This only records how many rows the local error table held. DownloadDados later
                // sets the field to 0 when a section has data.
                nErroDownload = cursorErro.getCount();
                nCodRep = menu.csmobile.mxGetInteger(cAux,"cfirepcfg");

                // service gets the menu context before any server query below.
                menu.service.c = auxMenu;

                progressDialog.setMax(1);
                MsgProgress(cMsg + "Configurações ...");
                // When the server has a CFICFVCFG entry, its value is copied into the local
                // cficfvcfg column; otherwise the local value stays as it was.
                ResultSet rsCfG = menu.service.jdbcExecQuery("select cfivalcfg from mxcfgcfi where cficmpcfg = 'CFICFVCFG'");
                if(!menu.service.jdbcIsEmpty(rsCfG))
                    menu.csmobile.executeSQL("update mxcfgcfi set cficfvcfg = '"+menu.service.jdbcGetString(rsCfG,"cfivalcfg").toString()+"'");

                if(cTipoDowload.trim().equals(""))
                    cTipoDowload = "COMPLETO";
                // A full download empties the local payment-term, product, client and price tables
                // and zeroes the three update counters. Every section below then fetches all rows.
                if(cTipoDowload.equals("COMPLETO")){
                    menu.csmobile.executeSQL("delete from mxcpgcfi");
                    menu.csmobile.executeSQL("delete from mxliscfi");
                    menu.csmobile.executeSQL("delete from mxclicfi");
                    menu.csmobile.executeSQL("DELETE FROM MXPRCCFI");
                    menu.csmobile.executeSQL("update mxcfgcfi set cfiupdcli = 0"); //Defino o updador de controle == 0
                    menu.csmobile.executeSQL("update mxcfgcfi set cfiupdlis = 0"); //Defino o updador de controle == 0
                    menu.csmobile.executeSQL("update mxcfgcfi set cfiupdcpg = 0"); //Defino o updador de controle == 0
                }
                // These counters come from cAux. Each later use also requires cTipoDowload to
                // differ from COMPLETO, so a full download never filters by them.
                int nMaxUpdLis = menu.csmobile.mxGetInteger(cAux,"cfiupdlis");
                nMaxUpdCli = menu.csmobile.mxGetInteger(cAux,"cfiupdcli");
                int nMaxUpdCpg = menu.csmobile.mxGetInteger(cAux,"cfiupdcpg");

                /* DECIMAIS */
                progressDialog.setMax(1);
                MsgProgress(cMsg + "Configurações ...");
                ResultSet rsConf = menu.service.jdbcExecQuery("select cfivalcfg from mxcfgcfi where cficmpcfg = 'CFIDCPCFG'");
                if(!menu.service.jdbcIsEmpty(rsConf)){
                    // The server's decimal-place count becomes nDec, which InsertLIS uses as the
                    // precision of its price format, and it is also stored locally. A non-numeric
                    // value throws and ends the download.
                    nDec = Integer.valueOf(menu.service.jdbcGetString(rsConf,"cfivalcfg").toString());
                    menu.csmobile.executeSQL("update mxcfgcfi set cfidcpcfg = "+String.valueOf(nDec));
                }


                progressDialog.setMax(1);
                MsgProgress(cMsg + "Configurações ...");
                // This block and the next both read the server key CFICFG. cfiardcfg and cfiacpcfg
                // therefore receive the same value.
                ResultSet rsCfgDec = menu.service.jdbcExecQuery("select cfivalcfg from mxcfgcfi where cficmpcfg = 'CFICFG'");
                if(!menu.service.jdbcIsEmpty(rsCfgDec)){
                    int nArd = Integer.valueOf(menu.service.jdbcGetString(rsCfgDec,"cfivalcfg").toString());
                    menu.csmobile.executeSQL("update mxcfgcfi set cfiardcfg = "+String.valueOf(nArd));
                }

                progressDialog.setMax(1);
                MsgProgress(cMsg + "Configurações ...");
                ResultSet rsCfgDecVnd = menu.service.jdbcExecQuery("select cfivalcfg from mxcfgcfi where cficmpcfg = 'CFICFG'");
                if(!menu.service.jdbcIsEmpty(rsCfgDecVnd)){
                    int nAcp = Integer.valueOf(menu.service.jdbcGetString(rsCfgDecVnd,"cfivalcfg").toString());
                    menu.csmobile.executeSQL("update mxcfgcfi set cfiacpcfg = "+String.valueOf(nAcp));
                }
                /********** EMAIL PADRÃO ***************/
                progressDialog.setMax(1);
                MsgProgress(cMsg + "Configurações de email ...");
                // The representative's mail settings are copied into the five local CFI*EMCFG
                // columns only when the server has a user row with that code.
                ResultSet rsEmailPadrao = menu.service.jdbcExecQuery("SELECT CFICEMUSU, CFIEEMUSU, CFIUEMUSU, CFISEMUSU, CFIPEMUSU FROM MXUSUCFI WHERE CFICUSUSU = "+String.valueOf(nCodRep));
                if(!menu.service.jdbcIsEmpty(rsEmailPadrao))
                    menu.csmobile.executeSQL("UPDATE MXCFGCFI SET CFICEMCFG = '"+menu.service.jdbcGetString(rsEmailPadrao,"cficemusu")+"', CFIEEMCFG = '"+menu.service.jdbcGetString(rsEmailPadrao,"cfieemusu")+"', CFIUEMCFG = '"+menu.service.jdbcGetString(rsEmailPadrao,"cfiuemusu")+"', CFISEMCFG = '"+menu.service.jdbcGetString(rsEmailPadrao,"cfisemusu")+"', CFIPEMCFG = '"+menu.service.jdbcGetString(rsEmailPadrao,"cfipemusu")+"'");
                /****** TABELA DE PREÇOS **********/
                MsgProgress(cMsg + "Tabela de preços ...");
                // The local price-table list is emptied before the TPR section, so InsertTPR can
                // insert without checking for existing rows.
                menu.csmobile.executeSQL("DELETE FROM MXTPRCFI");
                ResultSet rsCfgTpf = menu.service.jdbcExecQuery("select cfivalcfg from mxcfgcfi where cficmpcfg = 'CFITPFCFG'");
                ResultSet rsTpf = menu.service.jdbcExecQuery("select cfiparusu from mxusucfi where cficususu = "+String.valueOf(nCodRep));
                ResultSet rsTpr = menu.service.jdbcExecQuery("SELECT CFITPFREP FROM MXREPCFI WHERE CFICODREP = "+String.valueOf(nCodRep));
                String cTpr = "0";
                // The price table is chosen by precedence. The representative's CFITPFREP is used
                // when present and not "0"; otherwise the server-wide CFITPFCFG is used. When
                // neither applies, cTpr stays "0" and the local CFITPFCFG is left unchanged.
                if(!menu.service.jdbcIsEmpty(rsTpr) && !menu.service.jdbcGetString(rsTpr,"CFITPFREP").equals("0")){
                    cTpr = menu.service.jdbcGetString(rsTpr,"CFITPFREP").toString().trim();
                    menu.csmobile.executeSQL("UPDATE MXCFGCFI SET CFITPFCFG = '"+cTpr+"'");
                }else if(!menu.service.jdbcIsEmpty(rsCfgTpf)){
                    cTpr = menu.service.jdbcGetString(rsCfgTpf,"cfivalcfg").toString().trim();
                    menu.csmobile.executeSQL("UPDATE MXCFGCFI SET CFITPFCFG = '"+cTpr+"'");
                }

                if(!menu.service.jdbcIsEmpty(rsTpf)) {
                    // The first character of the user's cfiparusu becomes the local cfifcucfg
                    // flag. cAux is then queried again so the client section below reads the new
                    // flag.
                    menu.csmobile.executeSQL("update mxcfgcfi set cfifcucfg = '"+menu.service.jdbcGetString(rsTpf,"cfiparusu").toString().substring(0,1)+"'");
                    cAux = menu.csmobile.executeQuery("select cfirepcfg,cfifcucfg from mxcfgcfi");
                }
                /************************/
                String cSqlCountTpr = "";
                String cSqlSelectTpr = "";
                // With no fixed table ("0"), every distinct table code on the server except 0 is
                // joined. Server codes 0, 1 and 4 give ",1,4", and the leading comma is cut to get
                // "1,4".
                if(cTpr.equals("0")) {
                    ResultSet rsTpr2 = menu.service.jdbcExecQuery("select distinct cficodtpr as cfiliscli from mxtprcfi");
                    if(!menu.service.jdbcIsEmpty(rsTpr2)){
                        String cIns = "";
                        do{
                            if(!menu.service.jdbcGetString(rsTpr2,"cfiliscli").toString().equals("0"))
                                cIns += ","+menu.service.jdbcGetString(rsTpr2,"cfiliscli");
                        }while(menu.service.jdbcSkip(rsTpr2));
                        // When the only codes are 0, the list falls back to 1,2,3.
                        if(cIns.trim().equals(""))
                            cIns = "1,2,3";
                        else
                            cIns = cIns.substring(1);
                        cSqlSelectTpr = "SELECT CFICODTPR, CFIDESTPR, CFIDSCTPR FROM MXTPRCFI WHERE CFIATVTPR = 'S' AND CFICODTPR IN ("+cIns+")";
                        cSqlCountTpr = "SELECT Count(*) FROM MXTPRCFI WHERE CFIATVTPR = 'S' AND CFICODTPR IN ("+cIns+")";
                    }
                }else{
                    // A fixed table downloads just that one active table code.
                    cSqlSelectTpr = "SELECT CFICODTPR, CFIDESTPR, CFIDSCTPR FROM MXTPRCFI WHERE CFIATVTPR = 'S' AND CFICODTPR = "+cTpr;
                    cSqlCountTpr = "SELECT count(*) FROM MXTPRCFI WHERE CFIATVTPR = 'S' AND CFICODTPR = "+cTpr;
                }
                DownloadDados("TPR",cSqlCountTpr,cSqlSelectTpr,progressDialog);
                //------------------------------------------
                Cursor cTpr2 = menu.csmobile.executeQuery("select cficodtpr from mxtprcfi order by cficodtpr");
                cTpr2.moveToFirst();
                String cCodTprs = "";
                while(menu.csmobile.mxEof(cTpr2) == false) {
                    cCodTprs += menu.csmobile.mxGetString(cTpr2,"cficodtpr")+",";
                    cTpr2.moveToNext();
                }
                // If no table rows were stored, cCodTprs is empty, substring(0,-1) throws, and the
                // catch reports it as cErro.
                String cTpr2Serv = cCodTprs.substring(0,cCodTprs.length()-1);

                // This selects prices only for products with 9-character codes flagged CFIVFVLIS =
                // 'S', restricted to the local table codes.
                String cSqlSelectPrc = "SELECT CFICODPRC, CFIPROPRC, CFIPRCPRC, CFIDSCPRC FROM MXPRCCFI WHERE CFIPROPRC IN (SELECT CFICODLIS FROM MXLISCFI WHERE LENGTH(CFICODLIS) = 9 AND CFIVFVLIS = 'S') AND CFICODPRC in ("+cTpr2Serv+")";
                String cSqlCountPrc = "SELECT count(*) FROM MXPRCCFI WHERE CFIPROPRC IN (SELECT CFICODLIS FROM MXLISCFI WHERE LENGTH(CFICODLIS) = 9 AND CFIVFVLIS = 'S') AND CFICODPRC in ("+cTpr2Serv+")";
                // Incremental runs keep only products whose CFIUPDLIS is above the stored counter.
                // For example, with counter 40, only products updated to 41 or higher send their
                // prices.
                if(nMaxUpdLis > 0 && cTipoDowload.equals("COMPLETO") == false){
                    cSqlSelectPrc = "SELECT CFICODPRC, CFIPROPRC, CFIPRCPRC, CFIDSCPRC FROM MXPRCCFI WHERE CFIPROPRC IN (SELECT CFICODLIS FROM MXLISCFI WHERE CFIUPDLIS > "+String.valueOf(nMaxUpdLis)+" AND LENGTH(CFICODLIS) = 9 AND CFIVFVLIS = 'S') AND CFICODPRC in ("+cTpr2Serv+")";
                    cSqlCountPrc = "SELECT count(*) FROM MXPRCCFI WHERE CFIPROPRC IN (SELECT CFICODLIS FROM MXLISCFI WHERE CFIUPDLIS > "+String.valueOf(nMaxUpdLis)+" AND LENGTH(CFICODLIS) = 9 AND CFIVFVLIS = 'S') AND CFICODPRC in ("+cTpr2Serv+")";
                }

                DownloadDados("PRC",cSqlCountPrc,cSqlSelectPrc,progressDialog);

                /****** REPRESENTANTE **********/
                MsgProgress(cMsg + "Representante ...");
                String cSqlSelectRep = "SELECT CFICODREP,CFILDSREP,CFINOMREP FROM MXREPCFI WHERE CFICODREP = "+String.valueOf(nCodRep);
                String cSqlCountRep = "SELECT Count(*) FROM MXREPCFI WHERE CFICODREP = "+String.valueOf(nCodRep);
                // The local representative table is emptied, then refilled with the single row for
                // nCodRep.
                menu.csmobile.executeSQL("DELETE FROM MXREPCFI");
                DownloadDados("REP",cSqlCountRep,cSqlSelectRep+" ORDER BY CFICODREP",progressDialog);

                /****** CONDICOES DE PAGAMENTO **********/
                MsgProgress(cMsg + "Condições de pagamento ...");
                String cSqlSelectCpg = "SELECT CFICODCPG,CFIDESCPG,CFIINDCPG,CFIMINCPG,CFITACCPG,CFICP1CPG,CFICP2CPG,CFIUPDCPG,CFIVFVCPG FROM MXCPGCFI";
                String cSqlCountCpg = "SELECT Count(*) FROM MXCPGCFI";
                // Incremental runs fetch only terms with CFIUPDCPG above the stored counter.
                // Ordering by that counter lets InsertCPG's running maximum track the rows as they
                // come.
                if(nMaxUpdCpg > 0 && cTipoDowload.equals("COMPLETO") == false){
                    cSqlSelectCpg = "SELECT CFICODCPG,CFIDESCPG,CFIINDCPG,CFIMINCPG,CFITACCPG,CFICP1CPG,CFICP2CPG,CFIUPDCPG,CFIVFVCPG FROM MXCPGCFI WHERE CFIUPDCPG > "+String.valueOf(nMaxUpdCpg);
                    cSqlCountCpg = "SELECT Count(*) FROM MXCPGCFI WHERE CFIUPDCPG > "+String.valueOf(nMaxUpdCpg);
                }
                DownloadDados("CPG",cSqlCountCpg,cSqlSelectCpg+" ORDER BY CFIUPDCPG",progressDialog);
                /*------- FIM DAS CONDICOES DE PGTOS ------*/

                MsgProgress(cMsg + "Clientes ...");
                String cSqlCountCli = "SELECT COUNT(*) AS QTD FROM MXCLICFI";
                // The UNION splits active clients by whether they have an unpaid bill due more
                // than CFIATRCFG days ago. Those clients get CFIPEFCLI 'S' and the rest get 'N'.
                // String.replace swaps the <COMPLEMENTO> tag in both halves at once.
                String cSqlSelectCli = "SELECT A.CFICODCLI,A.CFIFANCLI,A.CFIEN1CLI,A.CFIBA1CLI,A.CFICI1CLI,A.CFIUF1CLI,A.CFICE1CLI,A.CFINOMCLI,A.CFIFO1CLI,A.CFILISCLI,A.CFICPGCLI,A.CFIVACCLI,A.CFICO1CLI,A.CFIFO2CLI,A.CFICO2CLI,(SELECT CFICONEML FROM MXEMLCFI WHERE CFITIPEML = 'PRI' AND CFIARQEML = 'CLI' AND CFICODEML = A.CFICODCLI LIMIT 1) AS CFIEMLCLI ,CFIUPDCLI,A.CFICRSCLI,'S' AS CFIPEFCLI, CFINE1CLI FROM MXCLICFI A WHERE CFICODCLI IN (SELECT DISTINCT CFICCLDUP FROM MXDUPCFI WHERE (CFIDTVDUP + (SELECT TRIM(CFIVALCFG)::INT FROM MXCFGCFI WHERE CFICMPCFG = 'CFIATRCFG')) < NOW() AND CFIDTPDUP IS NULL) AND CFIATICLI <> 'N' <COMPLEMENTO>"+
                                        " UNION ALL"+
                                        " SELECT A.CFICODCLI,A.CFIFANCLI,A.CFIEN1CLI,A.CFIBA1CLI,A.CFICI1CLI,A.CFIUF1CLI,A.CFICE1CLI,A.CFINOMCLI,A.CFIFO1CLI,A.CFILISCLI,A.CFICPGCLI,A.CFIVACCLI,A.CFICO1CLI,A.CFIFO2CLI,A.CFICO2CLI,(SELECT CFICONEML FROM MXEMLCFI WHERE CFITIPEML = 'PRI' AND CFIARQEML = 'CLI' AND CFICODEML = A.CFICODCLI LIMIT 1) AS CFIEMLCLI ,CFIUPDCLI,A.CFICRSCLI,'N' AS CFIPEFCLI, CFINE1CLI FROM MXCLICFI A WHERE CFICODCLI NOT IN (SELECT DISTINCT CFICCLDUP FROM MXDUPCFI WHERE (CFIDTVDUP + (SELECT TRIM(CFIVALCFG)::INT FROM MXCFGCFI WHERE CFICMPCFG = 'CFIATRCFG')) < NOW() AND CFIDTPDUP IS NULL) AND CFIATICLI <> 'N' <COMPLEMENTO>";
                // When the cfifcucfg flag is S, both halves are limited to this representative's
                // clients.
                if(menu.csmobile.mxGetString(cAux,"cfifcucfg").toUpperCase().equals("S")) {
                    cSqlCountCli = "SELECT COUNT(*) AS QTD FROM MXCLICFI WHERE CFIREPCLI = "+String.valueOf(nCodRep);
                    // In incremental mode the tag is written back after the representative filter,
                    // so the update filter below can still be added to both halves.
                    if(nMaxUpdCli > 0 && cTipoDowload.equals("COMPLETO") == false)
                        cSqlSelectCli = cSqlSelectCli.replace("<COMPLEMENTO>", " AND CFIREPCLI = " + String.valueOf(nCodRep) + " <COMPLEMENTO> ");
                    else
                        cSqlSelectCli = cSqlSelectCli.replace("<COMPLEMENTO>", " AND CFIREPCLI = " + String.valueOf(nCodRep));
                }
                if(nMaxUpdCli > 0 && cTipoDowload.equals("COMPLETO") == false){
                    if(cSqlSelectCli.contains(" FROM MXCLICFI A WHERE ")) {
                        cSqlCountCli += " AND ";
                    } else {
                        cSqlCountCli += " WHERE ";
                    }

                    cSqlCountCli += " CFIUPDCLI > " +String.valueOf(nMaxUpdCli);
                    // With counter 120, both halves get " AND CFIUPDCLI > 120 ". Otherwise the tag
                    // becomes a blank, so no tag text reaches the server.
                    cSqlSelectCli = cSqlSelectCli.replace("<COMPLEMENTO>"," AND CFIUPDCLI > " + String.valueOf(nMaxUpdCli) + " ");
                }else
                    cSqlSelectCli = cSqlSelectCli.replace("<COMPLEMENTO>"," ");

                // Rows are ordered by CFIUPDCLI, so the counter InsertCLI saves after each row is
                // the highest value processed so far.
                DownloadDados("CLI",cSqlCountCli,cSqlSelectCli+" ORDER BY CFIUPDCLI",progressDialog);
                //-----FIM DOS QUERYS DOS CLIENTES ----------------------------
                MsgProgress(cMsg + "Embalagens ...");
                // Packaging is always fetched in full.
                DownloadDados("EMB","SELECT COUNT(*) AS QTD FROM MXEMBCFI","SELECT CFICODEMB,CFINDQEMB FROM MXEMBCFI",progressDialog);
                //-----FIM DOS QUERYS DAS EMBALAGENS ----------------------------
                MsgProgress(cMsg + "Produtos ...");
                // CFIESTLIS is computed on the server as the sum of stock in every stock type
                // whose CFIAFVTES is 'S'. If no such stock exists, the sum is empty, and InsertLIS
                // then looks the value up again.
                String cSqlSelectLis = "SELECT CFICODLIS,CFIDESLIS,CFIEMBLIS,(SELECT SUM(CFIESTEST) FROM MXESTCFI WHERE CFITESEST IN (SELECT CFICODTES FROM MXTESCFI WHERE CFIAFVTES = 'S') AND CFIPROEST = MXLISCFI.CFICODLIS) AS CFIESTLIS,CFIPRCLIS,CFIPCULIS,CFIPR1LIS,CFIPR2LIS,CFIICMLIS,CFITRILIS,CFIDSCLIS,CFIDS1LIS,CFIDS2LIS,CFIPDALIS,CFIPD1LIS,CFIPD2LIS,CFIQDALIS,CFIQD1LIS,CFIQD2LIS,CFIPCTLIS,CFIFABLIS,CFIUPDLIS,CFIINALIS FROM MXLISCFI WHERE LENGTH(CFICODLIS) = 9 and cfivfvlis = 'S'";
                String cSqlCountLis = "SELECT COUNT(*) AS QTD FROM MXLISCFI WHERE LENGTH(CFICODLIS) = 9 AND cfivfvlis = 'S'";
                if(nMaxUpdLis > 0 && cTipoDowload.equals("COMPLETO") == false){
                    cSqlSelectLis = "SELECT CFICODLIS,CFIDESLIS,CFIEMBLIS,(SELECT SUM(CFIESTEST) FROM MXESTCFI WHERE CFITESEST IN (SELECT CFICODTES FROM MXTESCFI WHERE CFIAFVTES = 'S') AND CFIPROEST = MXLISCFI.CFICODLIS) AS CFIESTLIS,CFIPRCLIS,CFIPCULIS,CFIPR1LIS,CFIPR2LIS,CFIICMLIS,CFITRILIS,CFIDSCLIS,CFIDS1LIS,CFIDS2LIS,CFIPDALIS,CFIPD1LIS,CFIPD2LIS,CFIQDALIS,CFIQD1LIS,CFIQD2LIS,CFIPCTLIS,CFIFABLIS,CFIUPDLIS,CFIINALIS FROM MXLISCFI WHERE LENGTH(CFICODLIS) = 9 and cfivfvlis = 'S' AND CFIUPDLIS > "+String.valueOf(nMaxUpdLis);
                    cSqlCountLis = "SELECT COUNT(*) AS QTD FROM MXLISCFI WHERE LENGTH(CFICODLIS) = 9 AND cfivfvlis = 'S' AND CFIUPDLIS > "+String.valueOf(nMaxUpdLis);
                }
                //#### FILTRO DE FABRICA(FFV) ####
                String cSqlSelectFfv = "SELECT * FROM MXFFVCFI WHERE CFITIPFFV = 'FAB' AND CFIREPFFV = " +String.valueOf(nCodRep);
                // The representative's factory filter (MXFFVCFI rows of type FAB) limits the
                // products to those factories. For example, CFICREFFV values 3 and 7 give "3,7,",
                // which is trimmed to "3,7" and added to both queries. Without rows, no factory
                // filter is added.
                ResultSet rsFfv = menu.service.jdbcExecQuery(cSqlSelectFfv);
                if(!menu.service.jdbcIsEmpty(rsFfv)){
                    menu.service.jdbcTop(rsFfv);
                    while (!menu.service.jdbcEof(rsFfv)) {
                        cFabs += menu.service.jdbcGetString(rsFfv, "CFICREFFV") + ",";
                        if (!menu.service.jdbcSkip(rsFfv))
                            break;
                    }
                    codFab = cFabs.substring(0,cFabs.length()-1);
                    cSqlSelectLis += " AND CFICFALIS IN ("+codFab+")";
                    cSqlCountLis += " AND CFICFALIS IN (" +codFab+ ")";
                }
                // Products come last, after prices that already used the product list on the
                // server side. The local config then records the moment the download ended.
                DownloadDados("LIS",cSqlCountLis,cSqlSelectLis+" ORDER BY CFIUPDLIS",progressDialog);
                //-----FIM DOS QUERYS DOS PRODUTOS ----------------------------

                menu.csmobile.executeSQL("UPDATE MXCFGCFI SET CFIDBDCFG = DATETIME()");

            } catch (Exception e) {
                // Any failure, including parsing and index errors from the steps above, ends the
                // run here. Its toString text becomes the message onPostExecute shows.
                cErro = e.toString();
            }

            return null;
        }

        private void MsgProgress(String cMsg){
            // publishProgress hands the message to onProgressUpdate on the UI thread. The field
            // _Msg carries the text because the published value is always 0.
            _Msg = cMsg;
            publishProgress(0);
        }
        /**
         * This counts rows by jumping to the last row and reading its number, then going back to
         * the first so the Insert helpers start there. This needs a scrollable result set. An
         * empty set or an SQLException gives 0.
         */
        private int GetQtdReg(ResultSet rs){
            int nVlr = 0;
            try {
                if (rs.last()) {
                    nVlr = rs.getRow();
                    rs.first();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
            return nVlr;
        }

        private void DownloadDados(String cCodigo, String cSqlCount,String cSqlSelect,ProgressDialog pDialog){
            // The row count comes from the select result itself. The bar maximum is set to it, and
            // the Insert helper runs only when there is at least one row, because each helper's
            // do-while reads the current row before advancing.
            ResultSet rs = menu.service.jdbcExecQuery(cSqlSelect);
            Integer totalData = GetQtdReg(rs);
            pDialog.setMax(totalData);
            pDialog.setProgress(0);
            if(totalData > 0) {
                nErroDownload = 0;
                InsertDados(cCodigo,rs,pDialog);
            }
        }

        /**
         * Dispatches on the section code. LIS, CLI and CPG return the highest update counter they
         * saw; the other codes and any unknown code return 0, and an unknown code inserts nothing.
         */
        public static int InsertDados(String cCodigo,ResultSet rs,ProgressDialog pDialog){
            if(cCodigo.equals("TPR"))
                InsertTPR(rs,pDialog);
            else if(cCodigo.equals("PRC"))
                InsertPRC(rs,pDialog);
            else if(cCodigo.equals("LIS"))
                return InsertLIS(rs,pDialog);
            else if(cCodigo.equals("CLI"))
                return InsertCLI(rs,pDialog);
            else if(cCodigo.equals("EMB"))
                InsertEMB(rs,pDialog);
            else if(cCodigo.equals("CPG"))
                return InsertCPG(rs,pDialog);
            else if(cCodigo.equals("REP"))
                InsertREP(rs,pDialog);
            return 0;
        }

        /**
         * The local table was emptied just before, so each server row is inserted directly. The
         * decimal comma in the discount is turned into a point so the SQL number parses.
         */
        private static void InsertTPR(ResultSet rs,ProgressDialog pDialog){
            int nCont = 0;
            do {
                String sqlTpr = "INSERT INTO MXTPRCFI (CFICODTPR, CFIDESTPR, CFIDSCTPR) VALUES ("+
                        "<COD>,'<DES>',<DSC>)";
                sqlTpr = sqlTpr.replace("<COD>", menu.service.jdbcGetString(rs, "cficodtpr").toString());
                sqlTpr = sqlTpr.replace("<DES>", menu.service.jdbcGetString(rs, "cfidestpr").toString());
                sqlTpr = sqlTpr.replace("<DSC>", menu.service.jdbcGetString(rs, "cfidsctpr").toString().replace(",", "."));
                menu.csmobile.executeSQL(sqlTpr);
                nCont++;
                pDialog.setProgress(nCont);
            }while(menu.service.jdbcSkip(rs));
        }
        /**
         * Each row is inserted as-is, with the quantity's decimal comma changed to a point.
         */
        private static void InsertEMB(ResultSet rs,ProgressDialog pDialog){
            int nCont = 0;
            do {
                String sqlEmb = "INSERT INTO MXEMBCFI (CFICODEMB, CFINDQEMB) VALUES "+
                        "('<COD>',<NDQ>)";
                sqlEmb = sqlEmb.replace("<COD>", menu.service.jdbcGetString(rs, "cficodemb").toString());
                sqlEmb = sqlEmb.replace("<NDQ>", menu.service.jdbcGetString(rs, "cfindqemb").toString().replace(",", "."));
                menu.csmobile.executeSQL(sqlEmb);
                nCont++;
                pDialog.setProgress(nCont);
            }while(menu.service.jdbcSkip(rs));
        }
        /**
         * Upsert keyed by product and table code. Quotes are stripped from both keys before the
         * existence check so the literals stay intact.
         */
        private static void InsertPRC(ResultSet rs,ProgressDialog pDialog){
            int nCont = 0;
            do {
                String cSql;
                String cPro= menu.service.jdbcGetString(rs,"cfiproprc").toString().replace("'","");
                String cPrc = menu.service.jdbcGetString(rs,"cficodprc").toString().replace("'","");

                Cursor csmobileCont = menu.csmobile.executeQuery("SELECT CFICODPRC FROM MXPRCCFI WHERE CFIPROPRC = '"+cPro+"' AND CFICODPRC="+cPrc);
                if(csmobileCont.getCount() <= 0) {
                    cSql = "INSERT INTO MXPRCCFI (CFICODPRC, CFIPROPRC, CFIPRCPRC, CFIDSCPRC) VALUES ("+
                            "<COD>,'<PRO>',<PRC>, <DSC>)";
                }
                else {
                    cSql = "UPDATE MXPRCCFI SET CFIPRCPRC=<PRC>, CFIDSCPRC=<DSC> "+
                            "WHERE CFICODPRC=<COD> AND CFIPROPRC='<PRO>'";
                }
                // The lookup cursor is closed on every row, because a new one is opened for each
                // price.
                csmobileCont.close();

                cSql  = cSql.replace("<COD>", menu.service.jdbcGetString(rs,"cficodprc").toString());
                cSql  = cSql.replace("<PRO>", menu.service.jdbcGetString(rs,"cfiproprc").toString());
                cSql  = cSql.replace("<PRC>", menu.service.jdbcGetString(rs,"cfiprcprc").toString().replace(",","."));
                cSql  = cSql.replace("<DSC>", menu.service.jdbcGetString(rs,"cfidscprc").toString().replace(",","."));
                menu.csmobile.executeSQL(cSql);
                nCont++;
                pDialog.setProgress(nCont);
            }while(menu.service.jdbcSkip(rs));
        }
        /**
         * The table was emptied just before. Quotes are stripped from every value, and the static
         * nQtd is incremented per row.
         */
        private static void InsertREP(ResultSet rs,ProgressDialog pDialog){
            int nCont = 0;
            do {
                String cSql = "INSERT INTO MXREPCFI (CFICODREP,CFILDSREP,CFINOMREP) VALUES ("+
                        "<CODREP>,<LDSREP>,'<NOMREP>')";
                cSql  = cSql.replace("<CODREP>", menu.service.jdbcGetString(rs,"cficodrep").toString().replace("'","")) ;
                cSql  = cSql.replace("<LDSREP>", menu.service.jdbcGetString(rs,"cfildsrep").toString().replace("'","")) ;
                cSql  = cSql.replace("<NOMREP>", menu.service.jdbcGetString(rs,"cfinomrep").toString().replace("'","")) ;
                menu.csmobile.executeSQL(cSql);
                nCont++;
                nQtd++;
                pDialog.setProgress(nCont);
            }while(menu.service.jdbcSkip(rs));
        }
        private static int InsertLIS(ResultSet rs,ProgressDialog pDialog){

            // The server's default discount CFIDSCCFG replaces a product discount of exactly
            // 0.0000.
            ResultSet cursorPW = service.jdbcExecQuery("SELECT CFIVALCFG FROM MXCFGCFI WHERE CFICMPCFG='CFIDSCCFG'");
            String cDsc = service.jdbcGetString(cursorPW,"cfivalcfg").toString().replace(",",".");

            nQtd = 0;
            String cCodLis;
            int nCont = 0;
            int nMaxUpd;
            nMaxUpd = 0;
            do {
                String nPrc = service.jdbcGetString(rs,"cfiprclis").toString().replace(",",".");
                String nPcu = service.jdbcGetString(rs,"cfipculis").toString().replace(",",".");
                String nPr1 = service.jdbcGetString(rs,"cfipr1lis").toString().replace(",",".");
                String nPr2 = service.jdbcGetString(rs,"cfipr2lis").toString().replace(",",".");
                cCodLis = menu.service.jdbcGetString(rs,"cficodlis").toString().replace("'","");
                Cursor csmobileCont = menu.csmobile.executeQuery(
                        "SELECT CFICODLIS FROM MXLISCFI WHERE CFICODLIS = '"+cCodLis+"'");
                String cSql;
                // Upsert keyed by product code. An existing row is updated in place, so local
                // columns outside this list keep their values.
                if(csmobileCont.getCount() <= 0) {
                    cSql = "INSERT INTO MXLISCFI (CFICODLIS,CFIDESLIS,CFIEMBLIS,CFIESTLIS,CFIPRCLIS,CFIPCULIS,CFIPR1LIS,CFIPR2LIS,CFIICMLIS,"+
                            "CFITRILIS,CFIDSCLIS,CFIDS1LIS,CFIDS2LIS,"+
                            "CFIPDALIS,CFIPD1LIS,CFIPD2LIS,"+
                            "CFIQDALIS,CFIQD1LIS,CFIQD2LIS,CFIPCTLIS,"+
                            "CFIFABLIS,CFIINALIS) VALUES ("+
                            "'<CODLIS>','<DESLIS>','<EMBLIS>',<ESTLIS>,<PRCLIS>,<PCULIS>,<PR1LIS>,<PR2LIS>,<ICMLIS>,'<TRILIS>',<DSCLIS>,"+
                            "<DS1LIS>,<DS2LIS>,<PDALIS>,<PD1LIS>,<PD2LIS>,<QDALIS>,<QD1LIS>,<QD2LIS>,<PCTLIS>,'<FABLIS>','<INALIS>')";
                }else {
                    cSql = "UPDATE MXLISCFI SET CFIDESLIS='<DESLIS>',CFIEMBLIS='<EMBLIS>',CFIESTLIS=<ESTLIS>,CFIPRCLIS=<PRCLIS>,CFIPCULIS=<PCULIS>,CFIPR1LIS=<PR1LIS>,CFIPR2LIS=<PR2LIS>,CFIICMLIS=<ICMLIS>,CFITRILIS='<TRILIS>',CFIDSCLIS=<DSCLIS>,CFIDS1LIS=<DS1LIS>,CFIDS2LIS=<DS2LIS>,CFIPDALIS=<PDALIS>,"+
                            "CFIPD1LIS=<PD1LIS>,CFIPD2LIS=<PD2LIS>,CFIQDALIS=<QDALIS>,CFIQD1LIS=<QD1LIS>,CFIQD2LIS=<QD2LIS>,CFIPCTLIS=<PCTLIS>,"+
                            "CFIFABLIS='<FABLIS>',CFIINALIS='<INALIS>' "+
                            "WHERE CFICODLIS = '"+cCodLis+"'";
                }
                csmobileCont.close();

                // DINAMICOS
                cSql  = cSql.replace("<CODLIS>", cCodLis);
                cSql  = cSql.replace("<DESLIS>", menu.service.jdbcGetString(rs,"cfideslis").toString().replace("'",""));
                cSql  = cSql.replace("<EMBLIS>", menu.service.jdbcGetString(rs,"cfiemblis").toString().replace("'",""));
                // Prices are rounded to nDec places with the default locale. With nDec 2, "12.5"
                // becomes "12.50", and a locale with a decimal comma gives "12,50", which the
                // replace turns into "12.50".
                cSql  = cSql.replace("<PRCLIS>",String.format("%."+nDec+"f",Double.valueOf(nPrc)).replace(",","."));
                cSql  = cSql.replace("<PCULIS>",String.format("%."+nDec+"f",Double.valueOf(nPcu)).replace(",","."));
                cSql  = cSql.replace("<PR1LIS>",String.format("%."+nDec+"f",Double.valueOf(nPr1)).replace(",","."));
                cSql  = cSql.replace("<PR2LIS>",String.format("%."+nDec+"f",Double.valueOf(nPr2)).replace(",","."));
                cSql  = cSql.replace("<ICMLIS>", menu.service.jdbcGetString(rs,"cfiicmlis").toString().replace("'","").replace(",","."));
                cSql  = cSql.replace("<TRILIS>", menu.service.jdbcGetString(rs,"cfitrilis").toString().replace("'",""));
                // Only the literal text 0.0000 counts as no discount. For example, 0.00 keeps its
                // own value.
                if(menu.service.jdbcGetString(rs,"cfidsclis").toString().replace("'","").replace(",",".").equals("0.0000"))
                    cSql = cSql.replace("<DSCLIS>", cDsc); //Desconto padrão
                else
                    cSql = cSql.replace("<DSCLIS>", menu.service.jdbcGetString(rs,"cfidsclis").toString().replace("'","").replace(",","."));

                cSql  = cSql.replace("<DS1LIS>", menu.service.jdbcGetString(rs,"cfids1lis").toString().replace("'","").replace(",","."));
                cSql  = cSql.replace("<DS2LIS>", menu.service.jdbcGetString(rs,"cfids2lis").toString().replace("'","").replace(",","."));
                cSql  = cSql.replace("<PDALIS>", menu.service.jdbcGetString(rs,"cfipdalis").toString().replace("'","").replace(",","."));
                cSql  = cSql.replace("<PD1LIS>", menu.service.jdbcGetString(rs,"cfipd1lis").toString().replace("'","").replace(",","."));
                cSql  = cSql.replace("<PD2LIS>", menu.service.jdbcGetString(rs,"cfipd2lis").toString().replace("'","").replace(",","."));
                cSql  = cSql.replace("<QDALIS>", menu.service.jdbcGetString(rs,"cfiqdalis").toString().replace("'","").replace(",","."));
                cSql  = cSql.replace("<QD1LIS>", menu.service.jdbcGetString(rs,"cfiqd1lis").toString().replace("'","").replace(",","."));
                cSql  = cSql.replace("<QD2LIS>", menu.service.jdbcGetString(rs,"cfiqd2lis").toString().replace("'","").replace(",","."));
                cSql  = cSql.replace("<PCTLIS>", menu.service.jdbcGetString(rs,"cfipctlis").toString().replace("'","").replace(",","."));
                cSql  = cSql.replace("<FABLIS>", menu.service.jdbcGetString(rs,"cfifablis").toString().replace("'",""));
                cSql  = cSql.replace("<INALIS>", menu.service.jdbcGetString(rs,"cfiinalis").toString()); //'I' marca o produto para exclusão
                // An empty computed stock is replaced by a second server query for the product's
                // stored cfiestlis.
                if(menu.service.jdbcGetString(rs,"cfiestlis").toString().equals("")){
                    ResultSet rsEst = menu.service.jdbcExecQuery("select cfiestlis from mxliscfi where cficodlis = '"+cCodLis+"'");
                    cSql  = cSql.replace("<ESTLIS>", menu.service.jdbcGetString(rsEst,"cfiestlis").toString().replace(",","."));
                }
                else
                    cSql  = cSql.replace("<ESTLIS>", menu.service.jdbcGetString(rs,"cfiestlis").toString().replace("'","").replace(",","."));
                menu.csmobile.executeSQL(cSql);
                // A running maximum of cfiupdlis. For rows with 5, 9, 7, nMaxUpd goes 5, 9, 9. A
                // non-numeric value throws and ends the download.
                if(Integer.valueOf(menu.service.jdbcGetString(rs, "cfiupdlis").toString()) > nMaxUpd)
                    nMaxUpd = Integer.valueOf(menu.service.jdbcGetString(rs, "cfiupdlis").toString());

                // The counter is saved after every row. If the task fails midway, the next
                // incremental run resumes after the last stored product.
                menu.csmobile.executeSQL("update mxcfgcfi set cfiupdlis = "+String.valueOf(nMaxUpd)); //Defino o updador de controle
                nCont++;
                nQtd++;
                pDialog.setProgress(nCont);
            }while(menu.service.jdbcSkip(rs));
            // Rows marked 'I' are removed only after the whole batch is written, including rows
            // just inserted with that mark.
            menu.csmobile.executeSQL("DELETE FROM MXLISCFI WHERE CFIINALIS = 'I'");
            return nMaxUpd;
        }
        private static int InsertCLI(ResultSet rs,ProgressDialog pDialog){
            int nCont = 0;
            int nMaxUpd = 0;
            do {
                String cSql;
                String cAux = menu.service.jdbcGetString(rs,"cficodcli").toString().replace("'","");
                // Upsert keyed by client code. Server columns are renamed on the way in, for
                // example cfien1cli to CFIENDCLI and cfiuf1cli to CFIESTCLI.
                Cursor csmobileCont = menu.csmobile.executeQuery("SELECT CFICODCLI FROM MXCLICFI WHERE CFICODCLI = '"+cAux+"'");
                if(csmobileCont.getCount() <= 0){
                    cSql = "INSERT INTO MXCLICFI (CFICODCLI,CFIFANCLI,CFIENDCLI,CFIBAICLI,CFICIDCLI,CFIESTCLI,CFICEPCLI,"+
                        "CFINOMCLI,CFIEMLCLI,CFIFONCLI,CFILISCLI,CFICPGCLI,CFIVACCLI,CFICONCLI,CFIFO2CLI,CFICO2CLI,CFICRSCLI,CFIPEFCLI,CFINE1CLI) "+
                        "VALUES (<CODCLI>,'<FANCLI>','<ENDCLI>','<BAICLI>','<CIDCLI>','<ESTCLI>','<CEPCLI>',"+
                        "'<NOMCLI>','<EMLCLI>','<FONCLI>',<LISCLI>,<CPGCLI>,'<VACCLI>','<CONCLI>','<FO2CLI>','<CO2CLI>',<CRSCLI>, '<PEFCLI>','<NE1CLI>')";
                }
                else{
                    cSql = ("UPDATE MXCLICFI SET CFIFANCLI='<FANCLI>',CFIENDCLI='<ENDCLI>',CFIBAICLI='<BAICLI>',CFICIDCLI='<CIDCLI>',CFIESTCLI='<ESTCLI>'," +
                        "CFICEPCLI='<CEPCLI>',CFINOMCLI='<NOMCLI>',CFIEMLCLI='<EMLCLI>',CFIFONCLI='<FONCLI>',CFILISCLI=<LISCLI>,CFICPGCLI=<CPGCLI>,"+
                        "CFIVACCLI='<VACCLI>',CFICONCLI='<CONCLI>',CFIFO2CLI='<FO2CLI>',CFICO2CLI='<CO2CLI>', CFICRSCLI=<CRSCLI>, CFIPEFCLI='<PEFCLI>', CFINE1CLI='<NE1CLI>' "+
                        " WHERE CFICODCLI = "+ cAux );
                }
                csmobileCont.close();

                //------------------------------
                cSql  = cSql.replace("<CODCLI>", cAux);
                cSql  = cSql.replace("<FANCLI>", menu.service.jdbcGetString(rs,"cfifancli").toString().replace("'",""));
                cSql  = cSql.replace("<ENDCLI>", menu.service.jdbcGetString(rs,"cfien1cli").toString().replace("'",""));
                cSql  = cSql.replace("<NE1CLI>", menu.service.jdbcGetString(rs,"cfine1cli").toString().replace("'",""));
                cSql  = cSql.replace("<BAICLI>", menu.service.jdbcGetString(rs,"cfiba1cli").toString().replace("'",""));
                cSql  = cSql.replace("<CIDCLI>", menu.service.jdbcGetString(rs,"cfici1cli").toString().replace("'",""));
                cSql  = cSql.replace("<ESTCLI>", menu.service.jdbcGetString(rs,"cfiuf1cli").toString().replace("'",""));
                cSql  = cSql.replace("<CEPCLI>", menu.service.jdbcGetString(rs,"cfice1cli").toString().replace("'",""));
                cSql  = cSql.replace("<NOMCLI>", menu.service.jdbcGetString(rs,"cfinomcli").toString().replace("'",""));
                cSql  = cSql.replace("<EMLCLI>", menu.service.jdbcGetString(rs,"cfiemlcli").toString().replace("'",""));
                cSql  = cSql.replace("<FONCLI>", menu.service.jdbcGetString(rs,"cfifo1cli").toString().replace("'",""));
                cSql  = cSql.replace("<CRSCLI>", menu.service.jdbcGetString(rs,"cficrscli").toString().replace("'",""));
                cSql  = cSql.replace("<PEFCLI>", menu.service.jdbcGetString(rs,"cfipefcli").toString().replace("'",""));

                // The local price table code is read again for each client. Blank or "0" keeps the
                // client's own list; any other code overrides every client's list with that code.
                Cursor cFPg =  menu.csmobile.executeQuery("select cfitpfcfg from mxcfgcfi");
                String cCodFpg;
                cCodFpg = menu.csmobile.mxGetString(cFPg, "cfitpfcfg");
                cFPg.close();
                if(cCodFpg.trim().equals("")) cCodFpg = "0";

                /* Tabela de preço 0: usa a lista do próprio cliente */
                if (cCodFpg.equals("0")) {
                   cSql  = cSql.replace("<LISCLI>", menu.service.jdbcGetString(rs,"cfiliscli").toString().replace("'",""));
                   } else {
                   cSql  = cSql.replace("<LISCLI>", cCodFpg);
                  }
                
                cSql  = cSql.replace("<CPGCLI>", menu.service.jdbcGetString(rs,"cficpgcli").toString().replace("'",""));
                cSql  = cSql.replace("<VACCLI>", menu.service.jdbcGetString(rs,"cfivaccli").toString().replace("'",""));
                cSql  = cSql.replace("<CONCLI>", menu.service.jdbcGetString(rs,"cfico1cli").toString().replace("'",""));
                cSql  = cSql.replace("<FO2CLI>", menu.service.jdbcGetString(rs,"cfifo2cli").toString().replace("'",""));
                cSql  = cSql.replace("<CO2CLI>", menu.service.jdbcGetString(rs,"cfico2cli").toString().replace("'",""));
                //------------------------------
                menu.csmobile.executeSQL(cSql);


                // The same running maximum as InsertLIS, saved to cfiupdcli after each row so an
                // interrupted run resumes from the last client written.
                if(Integer.valueOf(menu.service.jdbcGetString(rs,"cfiupdcli").toString()) > nMaxUpd)
                    nMaxUpd = Integer.valueOf(menu.service.jdbcGetString(rs,"cfiupdcli").toString());
                menu.csmobile.executeSQL("update mxcfgcfi set cfiupdcli = "+String.valueOf(nMaxUpd)); //Defino o updador de controle

                nCont++;
                nQtd++;
                pDialog.setProgress(nCont);
            }while(menu.service.jdbcSkip(rs));
            return nMaxUpd;
        }
        private static int InsertCPG(ResultSet rs,ProgressDialog pDialog){
            int nCont = 0;
            int nMaxUpd = 0;
            do {
                String sql;
                String cAux = menu.service.jdbcGetString(rs,"cficodcpg").toString().replace("'","");
                // Upsert keyed by term code. The local CFIPARCPG flag is derived from the row
                // rather than copied.
                Cursor csmobileCont = menu.csmobile.executeQuery("SELECT CFICODCPG FROM MXCPGCFI WHERE CFICODCPG = '"+cAux+"'");
                if(csmobileCont.getCount() <= 0)
                    sql = "INSERT INTO MXCPGCFI (CFICODCPG,CFIDESCPG,CFIINDCPG,CFIMINCPG,CFITACCPG,CFIPARCPG,CFIVFVCPG) "+
                            "VALUES (<CODCPG>,'<DESCPG>',<INDCPG>,<MINCPG>,<TACCPG>,'<PARCPG>','<VFVCPG>')";
                else
                    sql = "UPDATE MXCPGCFI SET CFIDESCPG='<DESCPG>',CFIINDCPG='<INDCPG>',CFIMINCPG=<MINCPG>,CFITACCPG=<TACCPG>,"+
                            "CFIPARCPG='<PARCPG>',CFIVFVCPG='<VFVCPG>' WHERE CFICODCPG = "+cAux;
                csmobileCont.close();

                sql = sql.replace("<CODCPG>", menu.service.jdbcGetString(rs,"cficodcpg").toString().replace("'",""));
                sql = sql.replace("<DESCPG>", menu.service.jdbcGetString(rs,"cfidescpg").toString().replace("'",""));
                sql = sql.replace("<INDCPG>", menu.service.jdbcGetString(rs,"cfiindcpg").toString().replace("'","").replace(",","."));
                sql = sql.replace("<MINCPG>", menu.service.jdbcGetString(rs,"cfimincpg").toString().replace("'","").replace(",","."));
                sql = sql.replace("<TACCPG>", menu.service.jdbcGetString(rs,"cfitaccpg").toString().replace("'","").replace(",","."));
                // A term is marked as instalments ('S') when CFICP1CPG + CFICP2CPG is above zero.
                // For example, 30 and 0 gives S, and 0 and 0 gives N.
                if(Integer.parseInt(menu.service.jdbcGetString(rs,"cficp1cpg").toString()) + Integer.parseInt(menu.service.jdbcGetString(rs,"cficp2cpg").toString()) <= 0) {
                    sql = sql.replace("<PARCPG>", "N");
                }else
                    sql = sql.replace("<PARCPG>", "S");
                sql = sql.replace("<VFVCPG>", menu.service.jdbcGetString(rs, "cfivfvcpg").toString().replace("'", ""));
                menu.csmobile.executeSQL(sql);

                if(Integer.valueOf(menu.service.jdbcGetString(rs,"cfiupdcpg").toString()) > nMaxUpd)
                    nMaxUpd = Integer.valueOf(menu.service.jdbcGetString(rs,"cfiupdcpg").toString());
                // The running maximum of cfiupdcpg is saved after each row. After the loop, terms
                // flagged CFIVFVCPG = 'N' are deleted, including those just updated.
                menu.csmobile.executeSQL("update mxcfgcfi set cfiupdcpg = "+String.valueOf(nMaxUpd)); //Defino o updador de controle
                nCont++;
                nQtd++;
                pDialog.setProgress(nCont);
            }while(menu.service.jdbcSkip(rs));
            //Desativando as condições de pagamento
            menu.csmobile.executeSQL("DELETE FROM MXCPGCFI WHERE CFIVFVCPG='N' ");
            return nMaxUpd;
        }

    }

    /**
     * AsyncTask that sends every unsent order through UploadVendas. The reply text decides the
     * final alert.
     */
    public static class UpLoadMe extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;
        private String cErro;
        Context cContext;

        public UpLoadMe(Context context) {
            super();
            // The context must be an Activity, because onPreExecute and onPostExecute cast it to
            // set orientation.
            cContext = context;
        }

        @Override
        protected void onPreExecute() {
            ((Activity)cContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            progressDialog = new ProgressDialog(cContext);
            progressDialog.setMessage("Por favor aguarde um momento, enviando os dados ...");
            progressDialog.setCancelable(false);
            progressDialog.show();
            cErro = "";
        }

        @Override
        protected void onPostExecute(Void result) {
            progressDialog.dismiss();
            ((Activity)cContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            // Success is recognised only by the <OK> marker in the returned text. Any other text,
            // including an empty string, is shown as-is.
            if(cErro.trim().contains("<OK>"))
                Login.alert(cContext,"Upload concluído.",0);
            else
                Login.alert(cContext,cErro,0);
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {
                // A null order filter means all orders not yet flagged as sent. IMEI is the device
                // id that inicializarApp loaded.
                cErro = UploadVendas.execute(cContext, null, IMEI);
            }catch (Exception e){
                cErro = e.getMessage();
            }

            return null;
        }
    }

    /**
     * Builds and sends order batches. Its own service field is separate from menu.service and is
     * re-created on each execute call. EnviaVenda uses it.
     */
    public static class UploadVendas {
        private static String
                CPG_DIAS = "D",                                                      /*Tipo:    D -> Dias, Q-> Parcelas*/
                CPG_QTDE = "Q";

        static jdbcMaxLib service;
        static Context context;
        /**
         * Zero-pads the code to three digits and checks the first one. Code 912 gives "912", which
         * is Q; code 30 gives "030", which is D.
         */
        private static String cpgTipo(int nPrazo) {
            String cTipo;
            cTipo = String.format("%03d", nPrazo).substring(0,1).equals("9") ? CPG_QTDE : CPG_DIAS;
            return cTipo;
        }

        /**
         * Q terms start from the middle digit of the padded code, while D terms start at 0 or 1
         * depending on nDias1, and each positive nDias adds one. For example, code 930 with all
         * days zero gives 3. Code 30 with nDias1 30 and nDias2 60 gives 1 + 1 + 1 = 3.
         */
        private static int cpgNParc(int codpgto, int nDias1,int nDias2, int nDias3, int nDias4, int nDias5, int nDias6, int nDias7) {

            String cTipoPrazo = cpgTipo(codpgto);
            int nParc = (cTipoPrazo == CPG_QTDE) ? Integer.valueOf(String.format("%03d", codpgto).substring(1,2)) : (nDias1 == 0) ? 0 : 1;
            if(nDias1 > 0) nParc = nParc + 1;
            if(nDias2 > 0) nParc = nParc + 1;
            if(nDias3 > 0) nParc = nParc + 1;
            if(nDias4 > 0) nParc = nParc + 1;
            if(nDias5 > 0) nParc = nParc + 1;
            if(nDias6 > 0) nParc = nParc + 1;
            if(nDias7 > 0) nParc = nParc + 1;
            return nParc;
        }
        // Text typed on the device, as the body of a literal in the batch, whose statements ";" separates
        private static String textoLote(String valor) {
            // The ';' inside a text value becomes a chr(59) concatenation. The batch that
            // EnviaVenda later splits on ';' then cannot be cut inside a literal.
            return Login.sqlTexto(valor).replace(";", "' || chr(59) || '");
        }
        //Receber o o pacote bruto com todas as transações para incluir via backend numa unica thread
        public static String execute(Context context, String cPedIN,String IMEI) {
            // Sends each selected local order as one batch and returns the last reply. It stops at
            // the first missing client, missing term or reply without <OK>. Orders sent before the
            // stop keep their sent flag.
            UploadVendas.context = context;
            service = new jdbcMaxLib();
            Cursor Config;
            // A device id starting with DEMO is reduced to "DEMO", which EnviaVenda refuses. Any
            // other id is sent whole and later split on '#'.
            String cNoLoja = IMEI.length() >= 4 && IMEI.substring(0,4).equals("DEMO") ? "DEMO" : IMEI;
            try {
                Config = menu.csmobile.executeQuery("select cfindbcfg,cfinipcfg,cfiprtcfg from mxcfgcfi");
                service.cNIP = menu.csmobile.mxGetString(Config, "cfinipcfg");
                service.cDB  = menu.csmobile.mxGetString(Config, "cfindbcfg");
                service.cPorta  = menu.csmobile.mxGetString(Config, "cfiprtcfg");

                Cursor cCFG =  menu.csmobile.executeQuery("select * from mxcfgcfi");
                int nCodrep = menu.csmobile.mxGetInteger(cCFG, "cfirepcfg");

                Cursor rsPedido;
                // With cPedIN null, the query takes every order whose cfienvped is not 'S'.
                // Otherwise it takes the single order with that code.
                if(cPedIN == null)
                    rsPedido = menu.csmobile.executeQuery("select cficodped,cfidteped,cficliped," + //3
                            "cfifanped,cfivalped,cfiindped,cfifpgped,cficpgped,cfiemlped," +        //9
                            "cfinnfped,cfiob1ped,cfiob2ped,cfiob3ped,cfiob4ped,cfiob5ped," +        //15
                            "cfistaped from mxpedcfi where cfienvped <> 'S'");                            // Pedidos não enviados
                else
                    rsPedido = menu.csmobile.executeQuery("select cficodped,cfidteped,cficliped," +
                            "cfifanped,cfivalped,cfiindped,cfifpgped,cficpgped,cfiemlped," +
                            "cfinnfped,cfiob1ped,cfiob2ped,cfiob3ped,cfiob4ped,cfiob5ped," +
                            "cfistaped from mxpedcfi where cficodped = "+cPedIN);

                String cErro = "<OK>";
                // cErro starts as <OK>, so an empty selection returns <OK> and the caller reports
                // success.
                while(menu.csmobile.mxEof(rsPedido) == false) {
                    int cPed = rsPedido.getInt(0);
                    //Busca Cliente
                    Cursor rsCli = menu.csmobile.executeQuery("select cficodcli,cfifancli,cfinomcli," + //3
                            "cfiendcli,cfibaicli,cficidcli,cfiestcli,cficepcli,cfiliscli" + //11
                            " from mxclicfi where cficodcli = " +
                            String.valueOf(menu.csmobile.mxGetInteger(rsPedido, "cficliped")));
                    //Buscar Itens
                    Cursor rsItens= menu.csmobile.executeQuery("select cfipedite,cfiproite,cfidesite," + //3
                            "cfiembite,cfiqtdite,cfiprcite,cfiprlite,cfiacrite,cfidscite," +
                            "cfitriite,cfiicmite from mxitecfi where cfipedite = "+Integer.toString(cPed));
                    //Buscar Condicoes de pagamento
                    Cursor rsCPG = menu.csmobile.executeQuery("select cfidescpg from mxcpgcfi where cficodcpg = "+
                            String.valueOf(menu.csmobile.mxGetInteger(rsPedido, "cficpgped")));//cficpgped

                    // Returning here leaves this order and all later ones unsent.
                    if (rsCli == null || rsCli.getCount() <= 0){
                        return("Cliente não encontrado.");
                    }else if (rsCPG == null || rsCPG.getCount() <= 0) {
                        return("Condição de pagamento não encontrada.");
                    }else {

                        //------- BUSCAR TIPO DE PREÇO DO CLIENTE ----------------//
                        Cursor cPrc = menu.csmobile.executeQuery("select cfitpfcfg,cficidcfg from mxcfgcfi");
                        String cCodFpg = menu.csmobile.mxGetString(cPrc, "cfitpfcfg").trim();
                        if(cCodFpg.trim().equals("")) cCodFpg = "0"; //Caso não cadastrado na estação
                        if(cCodFpg.equals("0")) {
                            cCodFpg = menu.csmobile.mxGetString(rsCli, "cfiliscli").trim();
                            if(menu.csmobile.mxGetInteger(rsCli, "cfiliscli") == 1 || menu.csmobile.mxGetInteger(rsCli, "cfiliscli") == 2)
                                cCodFpg = "U";
                            else if(menu.csmobile.mxGetInteger(rsCli, "cfiliscli") == 3)
                                cCodFpg = "T";
                        }else if(cCodFpg.equals("1") || cCodFpg.equals("2")){
                            cCodFpg = "U";
                        }else if(cCodFpg.equals("3")){
                            cCodFpg = "T";
                        }
                        String cItem = "";

                        // Each item becomes an insert into the server's item table. |ped| is left
                        // as a token that EnviaVenda replaces with the server sequence. The
                        // coalesce subqueries take machine, sale and cost flags from the server
                        // product, with defaults when the product is missing there.
                        while(menu.csmobile.mxEof(rsItens) == false) {
                            String sqlItem = ("insert into mxitecfi (cfipedite,cfiproite,cfidesite," + //3
                                    "cfiembite,cfiqtdite,cfiprcite,cfiprlite,cfiacrite,cfidscite," +//12
                                    "cfitriite,cfiicmite,cfinljite,cfidatite,cfimaqite,cfivenite,cfipcuite,cfifabite,cfimacite" +//19
                                    ") values (|ped|,'<pro>','<des>','<emb>',<qtd>,<prc>,<prl>,"+
                                    "<acr>,<dsc>,'<tri>',<icm>,<nlj>,'<dat>',coalesce((select cfimaqlis from mxliscfi where cficodlis = '<pro>' limit 1),'N'),"+
                                    "coalesce((select cfivenlis from mxliscfi where cficodlis = '<pro>' limit 1),'N'),"+
                                    "coalesce((select cfipculis from mxliscfi where cficodlis = '<pro>' limit 1),<prc>),"+
                                    "coalesce((select case when cfifablis='' then '0' WHEN cfifablis<>'' THEN cfifablis end as cfifablis from mxliscfi where cficodlis = '<pro>' limit 1),''),'<mac>')")
                                    .replace("<pro>",menu.csmobile.mxGetString(rsItens, "cfiproite"))
                                    .replace("<des>",textoLote(menu.csmobile.mxGetString(rsItens, "cfidesite")))
                                    .replace("<emb>",textoLote(menu.csmobile.mxGetString(rsItens, "cfiembite")))
                                    .replace("<dat>",menu.csmobile.mxGetString(rsPedido,"cfidteped"))
                                    .replace("<qtd>",String.valueOf(menu.csmobile.mxGetDouble(rsItens, "cfiqtdite")))
                                    .replace("<nlj>","(SELECT TRIM(CFIVALCFG)::INT FROM MXCFGCFI WHERE CFICMPCFG = 'CFINLJCFG')")
                                    .replace("<prc>",String.valueOf(menu.csmobile.mxGetDouble(rsItens, "cfiprcite")))
                                    .replace("<prl>",String.valueOf(menu.csmobile.mxGetDouble(rsItens, "cfiprlite")))
                                    .replace("<dsc>",String.valueOf(menu.csmobile.mxGetDouble(rsItens, "cfidscite")))
                                    .replace("<acr>","0.00")
                                    .replace("<mac>",menu.csmobile.mxGetString(cPrc, "cficidcfg"));

                            // Tax class and ICMS come from the local product when it exists, and
                            // from the item row itself when the product is no longer in the local
                            // list.
                            Cursor cProduto = menu.csmobile.executeQuery("select * from mxliscfi where cficodlis = '"+menu.csmobile.mxGetString(rsItens, "cfiproite")+"'");
                            if(menu.csmobile.mxEof(cProduto) == true){
                                String cFamTri=menu.csmobile.mxGetString(rsItens, "cfitriite"); //Produto fora da lista: usa a tributação do item
                                double nVlIc=menu.csmobile.mxGetDouble(rsItens, "cfiicmite");
                                cItem+= (sqlItem.replace("<tri>",String.valueOf(cFamTri)).replace("<icm>",String.valueOf(nVlIc).replace(",",".")));
                            }else{
                                String cFamTri=menu.csmobile.mxGetString(cProduto, "cfitrilis"); //Usa a tributação atual do produto
                                double nVlIc=menu.csmobile.mxGetDouble(cProduto, "cfiicmlis");
                                cItem+= (sqlItem.replace("<tri>",String.valueOf(cFamTri)).replace("<icm>",String.valueOf(nVlIc).replace(",",".")));
                            }

                            // Each statement ends with ';', which is the separator EnviaVenda
                            // splits on.
                            cItem += ";";
                            rsItens.moveToNext();
                        }

                        cPrc.close();
                        // The order's payment code (1–7, the same codes as the fpg table) becomes
                        // the server's receipt letter. For example, 3 becomes "O"; any code
                        // outside 1–7 gives an empty letter.
                        int nTipoPgto = menu.csmobile.mxGetInteger(rsPedido, "cfifpgped");
                        //1,2,3,4,5,6,7
                        String cRecebimento = nTipoPgto == 1? "I":"";
                        if(nTipoPgto == 2) cRecebimento = "C";
                        if(nTipoPgto == 3) cRecebimento = "O";
                        if(nTipoPgto == 4) cRecebimento = "D";
                        if(nTipoPgto == 5) cRecebimento = "P";
                        if(nTipoPgto == 6) cRecebimento = "X";
                        if(nTipoPgto == 7) cRecebimento = "8";

                        // The package is laid out as rep§code§device§term§statements. The replace
                        // chain applies only to the order insert in parentheses, so its <cid>
                        // becomes the client's city while the header's <cid> is filled below.
                        String pedido = "<rep>§<cod>§<cid>§<cpg>§" +
                                cItem +
                                ("insert into mxpedcfi (cficodped,cfidteped,cfihorped,cficliped," + //3
                                "cfifanped,cfivalped,cfiindped,cficpgped," +//7
                                "cfinnfped,cfiob1ped,cfiob2ped,cfiob3ped," +//11
                                "cfiob4ped,cfiob5ped,cfistaped,cfirepped," +//15
                                "cfinljped,cfidscped,cfilisped," +
                                "cfinclped," +
                                "cfiendped,cfibaiped," +
                                "cficidped," +
                                "cfiestped,cficepped," +
                                "cfioriped,cfidesped," +
                                "cfirefped," +
                                "cfirecped,cfifedped,cfiparped,cfinenped" +
                                ") values (|cod|,'<dte>','<hor>',<cli>,'<fan>',<val>,<ind>,<cpg>," +
                                "'<nnf>','<ob1>','<ob2>','<ob3>','<ob4>'," +
                                "'<ob5>','<sta>',<rep>," +
                                "<nlj>,<dsc>,<lis>," +
                                "'<ncl>','<end>','<bai>'," +
                                "'<cid>'," +
                                "'<est>','<cep>'," +
                                "'<ori>','<des>'," +
                                "(select cfirefcpg from mxcpgcfi where cficodcpg = <cpg> limit 1)," +
                                "'<rec>','|fed|',|par|,(select cfine1cli from mxclicfi where cficodcli = <cli> limit 1))")
                        .replace("<dte>", menu.csmobile.mxGetString(rsPedido,"cfidteped"))
                        .replace("<hor>", menu.GetTime())
                        .replace("<cli>",String.valueOf(menu.csmobile.mxGetInteger(rsPedido, "cficliped")))
                        .replace("<fan>",textoLote(menu.csmobile.mxGetString(rsPedido, "cfifanped")))
                        .replace("<val>",String.valueOf(menu.csmobile.mxGetDouble(rsPedido, "cfivalped")))
                        .replace("<ind>",String.valueOf(menu.csmobile.mxGetInteger(rsPedido, "cfiindped")))
                        .replace("<cpg>",String.valueOf(menu.csmobile.mxGetInteger(rsPedido, "cficpgped")))
                        .replace("<nnf>",String.valueOf(menu.csmobile.mxGetInteger(rsPedido, "cfinnfped")))
                        .replace("<ob1>",textoLote(menu.csmobile.mxGetString(rsPedido, "cfiob1ped")))
                        .replace("<ob2>",textoLote(menu.csmobile.mxGetString(rsPedido, "cfiob2ped")))
                        .replace("<ob3>",textoLote(menu.csmobile.mxGetString(rsPedido, "cfiob3ped")))
                        .replace("<ob4>",textoLote(menu.csmobile.mxGetString(rsPedido, "cfiob4ped")))
                        .replace("<ob5>","OPERACAO PROVENIENTE DO CSMOBILE")
                        .replace("<sta>","|Orcam|")
                        .replace("<rep>",String.valueOf(nCodrep))
                        .replace("<nlj>","(SELECT TRIM(CFIVALCFG)::INT FROM MXCFGCFI WHERE CFICMPCFG = 'CFINLJCFG')")
                        .replace("<dsc>","0")
                        .replace("<lis>",String.valueOf(menu.csmobile.mxGetInteger(rsCli, "cfiliscli")))
                        .replace("<ncl>",menu.csmobile.mxGetString(rsCli, "cfinomcli"))
                        .replace("<end>",menu.csmobile.mxGetString(rsCli, "cfiendcli"))
                        .replace("<bai>",menu.csmobile.mxGetString(rsCli, "cfibaicli"))
                        .replace("<cid>",menu.csmobile.mxGetString(rsCli, "cficidcli"))
                        .replace("<est>",menu.csmobile.mxGetString(rsCli, "cfiestcli"))
                        .replace("<cep>",menu.csmobile.mxGetString(rsCli, "cficepcli"))
                        .replace("<ori>","M")
                        .replace("<rec>", cRecebimento)
                        .replace("<des>",menu.csmobile.mxGetString(rsCPG, "cfidescpg"))
                                + ";";
                        // The header tokens are filled last: the local order code, the
                        // representative, the device id (or DEMO) and the payment term.
                        pedido = pedido
                                .replace("<cod>", String.valueOf(menu.csmobile.mxGetInteger(rsPedido, "cficodped")))
                                .replace("<rep>", String.valueOf(nCodrep))
                                .replace("<cid>", cNoLoja)
                                .replace("<cpg>", String.valueOf(menu.csmobile.mxGetInteger(rsPedido, "cficpgped")));
                        // The last statement records the new order in the server's change log,
                        // with the next sequence number or 0 when the log is empty. EnviaVenda
                        // requires this statement to be last in the batch.
                        pedido += "insert into mxatucfi (" +
                                "cfiarqatu,cfirelatu,cfidatatu,cfiopeatu,cfiseqatu) " +
                                "values ('PED',<rel>,now(),'I',COALESCE( ( SELECT MAX(CFISEQATU) + 1 FROM MXATUCFI ), 0 ))"
                                .replace("<rel>","|ped| || '|' || (SELECT TRIM(CFIVALCFG) FROM MXCFGCFI WHERE CFICMPCFG = 'CFINLJCFG')");
                        pedido += ";";
                        // The extra "§1" makes the package split into six parts, which turns on
                        // EnviaVenda's device check.
                        cErro = EnviaVenda(pedido+ "§1",menu.csmobile.mxGetDouble(rsPedido, "cfivalped"));
                        if(cErro.trim().contains("<OK>")) {
                            // The local order is marked sent only after an <OK> reply, so a failed
                            // order is tried again on the next upload.
                            menu.csmobile.executeSQL("update mxpedcfi set cfienvped = 'S' where cficodped = " +Integer.toString(cPed)); //Marca o pedido como enviado
                        }else{
                            return(cErro);
                        }
                    }
                    rsPedido.moveToNext();
                }
                return(cErro);
            } catch (Exception e) {
                // Any exception, such as a connection failure, returns the generic connection
                // message from Login, and the remaining orders stay unsent.
                return(Login.cErro_Conexao);
            }
        }

        private static String EnviaVenda(String cPedido,Double nTotalPedido){
            /* Enviar o sql e checkar o retorno */
            String cFunction = "csafv_fazerpedido(<PEDIDOS>,<QTDLOTE>,<PED>)";
            // Splits the package on '§'. The parts are representative, local order code, device
            // id, payment term and the ';'-joined statements.
            String cPedIn[] = cPedido.split("§")[4].split(";");
            String rep = cPedido.split("§")[0];
            String cam = cPedido.split("§")[2];
            String cod = cPedido.split("§")[1];
            String cpg = cPedido.split("§")[3];

            // Only six-part packages, as built by execute, get the device check. A device id
            // without '#' throws and ends in execute's catch.
            if(cPedido.split("§").length == 6){
                if(cam.toUpperCase().equals("DEMO"))
                    return("Aparelho não habilitado");

                ResultSet rsAux = service.jdbcExecQuery("SELECT * FROM MXCELCFI WHERE CFISISCEL = 'csafv' AND CFIATICEL = '"+cam.split("#")[0]+"' AND CFICIDCEL = '"+cam.split("#")[1]+"'" );
                if(service.jdbcIsEmpty(rsAux))
                    return("Aparelho não habilitado");
            }

            // The batch must hold more than one statement, start with an item insert and end with
            // the log insert. An order with no items starts with the order insert, so the check
            // fails and "" is returned, which execute treats as a failed send.
            int nQtdTotLanc = cPedIn.length;
            String cCamposItens = "";
            /* O pacote deve começar pelos itens e terminar no registro de atualização */
            if(nQtdTotLanc > 1 && cPedIn[0].toUpperCase().contains("MXITECFI") && cPedIn[cPedIn.length-1].toUpperCase().contains("MXATUCFI")){
                /* validar a duplicida de pedido */
                ResultSet rsCAux = service.jdbcExecQuery("select * from mxrlocfi where CFIORIRLO = 'M' AND CFIREPRLO = "+rep+" AND CFICODRLO = "+ cod + " AND CFICIDRLO = '"+cam+"'");
                // A matching link row (origin M, same representative, local code and device) means
                // this order already reached the server. <OK> is returned so the caller just marks
                // it sent.
                if(!service.jdbcIsEmpty(rsCAux))
                    return("<OK>");
                else{
                    /* Montar o insert na mxrlocfi para geração do controle há priori. */
                    Integer nSeqPed = service.jdbcGetSeqCodigo();
                    // Every statement gets the server sequence in place of |ped| and |cod|, fixed
                    // values for |fed| and |par|, and the status token, and is then joined again
                    // with ';'.
                    for(int nPos = 0; nPos <= (cPedIn.length - 1); nPos++){
                        cPedIn[nPos] = cPedIn[nPos].replace("|Orcam|","Or‡am");
                        cPedIn[nPos] = cPedIn[nPos].replace("|ped|",nSeqPed.toString());
                        cPedIn[nPos] = cPedIn[nPos].replace("|cod|",nSeqPed.toString());
                        cPedIn[nPos] = cPedIn[nPos].replace("|fed|","E");
                        cPedIn[nPos] = cPedIn[nPos].replace("|par|","1");
                        cCamposItens += cPedIn[nPos].replace("<Orcam>","Orçam")+";";
                    }
                    // The link row ties the representative, local order code and device to the
                    // server sequence. It is what the duplicate check above finds on a resend.
                    String cInsRepLoc = "INSERT INTO MXRLOCFI ( CFIREPRLO, CFIORIRLO, CFICODRLO, CFIPEDRLO, CFINLJRLO, CFIDATRLO, CFICIDRLO ) VALUES ( "+
                            rep+", 'M', "+cod+", "+nSeqPed.toString()+", (SELECT CFIVALCFG FROM MXCFGCFI WHERE CFICMPCFG='CFINLJCFG' LIMIT 1)::int, Now(), '"+cam+"' )";
                    cCamposItens = cCamposItens + cInsRepLoc;
                    // Single quotes are doubled so the whole batch can be passed as one SQL string
                    // literal.
                    cCamposItens = cCamposItens.replace("'","''");
                    // nQtdATV counts the statements in the final batch. An order with 2 items has
                    // 4 statements after the split, because the trailing empty piece is dropped,
                    // plus the link insert, which gives 5.
                    int nQtdATV = cCamposItens.split(";").length;
                    String cSqlServ = cFunction.replace("<PEDIDOS>","'"+cCamposItens+"'").replace("<QTDLOTE>",String.valueOf(nQtdATV)).replace("<PED>",nSeqPed.toString());
                    // The server function receives the batch, its statement count and the
                    // sequence. Its text result is returned as-is for the caller to check for
                    // <OK>.
                    ResultSet rsRetorno = service.jdbcExecQuery("select "+cSqlServ + " as retorno");
                    if(rsRetorno == null)
                        return("<ERRO> Falha na conexao");
                    else
                        return(service.jdbcGetString(rsRetorno,"retorno"));
                }
            }
            // An empty reply means the package failed the shape check. execute treats it as a
            // failure because it lacks <OK>.
            return("");
        }
    }
}
