/*
 * Runs the sales-force login and first-time device activation screen, and also holds static
 * helpers that other screens call. onCreate opens the local database and goes straight to the menu
 * when the local MXCFGCFI config table already has a row. Otherwise the login or demo button
 * checks the form and starts the getCodigoAtivacaoPelaLojaVirtual background task. That task logs
 * in through IntegracaoWeb, finds a license row for this device on the remote database, stores its
 * activation code in codigoAtivacao, and calls ativarSistema to copy the remote configuration into
 * the local MXCFGCFI. The static EditText and Button fields are shared by the instance code and
 * the static helpers, so those helpers need onCreate to have run first.
 */
package com.fenmenia.forcavenda;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fenmenia.MaxLib.jdbcMaxLib;
import com.fenmenia.forcavenda.db.DBManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends Activity{
    /**
     * Written into the remote MXCELCFI row as CFIVERCEL when AndroidVerificaLicenca accepts the
     * device.
     */
    public static String cVersao = "4.0.19";
    /**
     * Set from CFIATICEL in the background task just before ativarSistema runs, which puts it in
     * front of the device id, so it must be filled before that call.
     */
    public String codigoAtivacao = "";
    public static String cToken = "";
    public static Boolean auxAbreMenuPri = false;
    /**
     * Assigned in onCreate; static helpers such as resetInputsLogin and isValidDemo dereference
     * these, so calling them before onCreate throws NullPointerException.
     */
    public static EditText edNumeroSerie, edNomeRepresentante, edSenhaUsuario;
    public static Button btLogar, btDemo;
    public final Context tela = this;
    public DBManager dbManager;
    public static String cFiltroProdutos ="";

    /**
     * Shown by the Ativar task when its login call throws any exception.
     */
    public static String cErro_Conexao = "Não foi possivel conectar ao servidor!";

    /**
     * A second jdbc client, separate from IntegracaoWeb's; ativarSistema points it at the ip, bank
     * and port from the connection JSON before it queries MXUSUCFI.
     */
    jdbcMaxLib service;


    public Context getTela() {
        return tela;
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Status bar colour is applied to the window before the layout is inflated.
        setColorStatusBar(this);
        setContentView(R.layout.main);
            service = new jdbcMaxLib();

            // This DBManager stays open for the activity's lifetime because ativarSistema and the
            // task's onPostExecute both write through it.
            dbManager = new DBManager(this);
            dbManager.open();

            edNumeroSerie = this.findViewById(R.id.edNumeroSerie);
            edNomeRepresentante = this.findViewById(R.id.edNomeRepresentante);
            edSenhaUsuario = this.findViewById(R.id.edSenhaUsuario);
            btLogar = this.findViewById(R.id.confirmar);
            btDemo = this.findViewById(R.id.btDemo);

            btLogar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    setLogin();

                }
            });
            // Demo login fills fixed credentials and then follows exactly the same path as a
            // normal login.
            btDemo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    setValoresDemoForca();
                    setLogin();

                }
            });

            // Any row in the local config table means the device was already activated, so the
            // user is sent to the menu and finish removes Login from the back stack; the rest of
            // onCreate still runs afterwards.
            Cursor cConf = dbManager.fetch("MXCFGCFI",new String[]{"*"});
            if(cConf.getCount() >= 1){
                Intent i = new Intent(tela, menu.class);
                startActivity(i);
                finish();
            }

        // Request code 1 is the value onRequestPermissionsResult checks for.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            //permission is not granted: request it
            requestPermissions(new String[] {Manifest.permission.READ_PHONE_STATE}, 1);
        }


        // Decides whether the demo button is visible from the local logado table.
        isValidDemo(this);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Reacts only to a denial of request 1; each denial shows the explanation again and the OK
        // button asks for the permission again.
        if(requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Força de Vendas");
            builder.setMessage("Ops, precisamos do ime do celular pra identificar o aparelho!\n" +
                    "Não aceitar a permissão implica em não poder usar o app!");
            builder.setIcon(R.drawable.help);
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    requestPermissions(new String[] {Manifest.permission.READ_PHONE_STATE}, 1);
                    dialog.dismiss();
                }
            });
            AlertDialog helpDialog = builder.create();
            helpDialog.show();
        }

    }

    /**
     * Opens its own DBManager so it can be called statically from outside this activity. A value
     * of 1 in the first column of logado hides the demo button and any other value shows it. An
     * empty table leaves the button's visibility unchanged.
     */
    public static void isValidDemo(Context context){
        DBManager dbManager = new DBManager(context);
        dbManager.open();
        Cursor cursor = dbManager.fetch("logado",new String[]{"*"});
        if(cursor.getCount() >= 1){
            if(cursor.getInt(0) == 1){
                btDemo.setVisibility(View.GONE);
            }else{
                btDemo.setVisibility(View.VISIBLE);
            }
        }
        cursor.close();
        dbManager.close();
    }

    /**
     * Clearing the translucent flag and enabling system bar background drawing are needed for
     * setStatusBarColor to take effect.
     */
    public static void setColorStatusBar(Activity context){
        Window window = context.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(context,R.color.colorPrimaryDark));

    }

    /**
     * Reverses setValoresDemoForca after a failed login: re-enables and clears the three fields,
     * then re-checks whether the demo button should be shown.
     */
    public static void resetInputsLogin(Context context){

        edNumeroSerie.setEnabled(true);
        edNomeRepresentante.setEnabled(true);
        edSenhaUsuario.setEnabled(true);
        edNumeroSerie.setText("");
        edNomeRepresentante.setText("");
        edSenhaUsuario.setText("");
        isValidDemo(context);
    }

    /**
     * Fields are disabled so the demo values cannot be edited before the background task reads
     * them.
     */
    public void setValoresDemoForca(){
        edNumeroSerie.setEnabled(false);
        edNomeRepresentante.setEnabled(false);
        edSenhaUsuario.setEnabled(false);
        edNumeroSerie.setText("Demo");
        edNomeRepresentante.setText("Demonstracao");
        edSenhaUsuario.setText("123");

    }

    /**
     * Returns the message for the first empty field, checked in the order apelido, user, password,
     * or null when all three are filled. A value made only of spaces counts as empty because of
     * the trim.
     */
    private String validaFormLogin(){
        if(edNumeroSerie.getText().toString().trim().equals("")){
            return "Informe o apelido!";
        }
        if(edNomeRepresentante.getText().toString().trim().equals("")){
            return "Informe o usuario";
        }
        if(edSenhaUsuario.getText().toString().trim().equals("")){
            return "Informe a senha.";
        }

        return null;
    }

    /**
     * Validation failures and any exception thrown while starting the task are shown in an alert;
     * the actual login happens asynchronously.
     */
    private void setLogin(){
        try {
            String invalido = validaFormLogin();
            if(invalido == null){

                 new getCodigoAtivacaoPelaLojaVirtual().execute();

            } else {
                alert(this, invalido, 0);
            }
        } catch (Exception e) {
            alert(this, e.getMessage(), 0);
        }
    }

    // Escapes single quotes for use inside SQL string literals
    static String sqlTexto(String valor){
        // Doubles each quote, for example O'Brien becomes O''Brien; null is returned unchanged.
        return valor == null ? null : valor.replace("'", "''");
    }

    /**
     * Runs on the background thread of the activation task. It validates the license and the
     * representative against the remote database, then writes connection, store and user settings
     * into the local MXCFGCFI. It returns an error message, or an empty string when it reaches the
     * end; JSONException and SQLException are printed and fall through to that empty return.
     */
    public String ativarSistema(Boolean bReativar, JSONObject jRepresentante, JSONObject jConexao){

        String serie ="";
        String cAux ="";

        ResultSet resultSetCFG;
        ResultSet resultSetCEL;
        ResultSet resultSetLOC;
        ResultSet resultSetREP;
        ResultSet resultSetCPG;
        ResultSet resultSetUSU;



        try {
            // This apelido ends up stored locally as CFIAPECFG.
            serie = edNumeroSerie.getText().toString();
            // A null result means the remote query failed, which stops activation before anything
            // is written locally.
            resultSetCFG = IntegracaoWeb.getServiceCliente().jdbcExecQuery("SELECT CFIVALCFG FROM MXCFGCFI WHERE CFICMPCFG = 'CFISERCFG'");
            if(resultSetCFG == null){
                return "Não foi possivel validar sua conexão com a loja!";
            }

            // Points the separate service client at the database the login response named, so the
            // MXUSUCFI lookup goes there.
            service.cNIP = jConexao.getString("ip");
            service.cDB = jConexao.getString("banco");
            service.cPorta = jConexao.getString("porta");

            // Maps the representative's referencia to a rep code through CFICUSUSU; codRep stays
            // "0" when no user row matches.
            ResultSet resultSetREP_Aux = service.jdbcExecQuery("SELECT * FROM MXUSUCFI WHERE CFICODUSU=" + String.valueOf(jRepresentante.getLong("referencia")));
            String codRep = "0";
            if(!service.jdbcIsEmpty(resultSetREP_Aux)){
                codRep = service.jdbcGetString(resultSetREP_Aux, "CFICUSUSU").toString();
            }


            String serieCfg = IntegracaoWeb.getServiceCliente().jdbcGetString(resultSetCFG, "CFIVALCFG");

            // Builds activation code + "#" + device id. For example, code "A1" and device "abc"
            // give "A1#abc"; this exact text is later stored locally as CFICIDCFG and split again
            // by VerificaAcesso.
            String cidAparelho = codigoAtivacao+ "#" + numCel(codRep);

            //Foi bloqueado?
            resultSetCEL = IntegracaoWeb.getServiceCliente().jdbcExecQuery("SELECT * FROM MXLCKCFI WHERE CFIPDALCK = 0");
            if(resultSetCEL == null){
                return "Não é permitido o donwoload temporariamente!";
            }

            // With the example above, the text passed is "A1#abc/csafv". AndroidVerificaLicenca
            // takes "A1" as the activation code, "abc" as the device id and "csafv" as the system
            // value it matches.
            cAux = VerificaSerie(cidAparelho + "/"+"csafv",codRep,jConexao.getString("banco"));

            // VerificaSerie returns the literal text "true" on success and a user message
            // otherwise; that message is returned as is.
            if(!cAux.trim().equals("true")){
                return cAux;
            }

            //Usuario é valido e habilitado
            resultSetREP = IntegracaoWeb.getServiceCliente().jdbcExecQuery("SELECT CFINOMREP,CFIFCVREP FROM MXREPCFI WHERE CFICODREP = " + codRep);

            String usuario = jRepresentante.getString("usuario");

            // The user ADMIN or admin skips this check. A rep with no MXREPCFI row also passes;
            // only a found rep whose CFIFCVREP is not "S" is rejected.
            if(!(usuario.trim().equals("ADMIN") || usuario.trim().equals("admin")) &&
                    !IntegracaoWeb.getServiceCliente().jdbcIsEmpty(resultSetREP) &&
                    !IntegracaoWeb.getServiceCliente().jdbcGetString(resultSetREP,"CFIFCVREP").equals("S")){
                return "Representante não habilitado para força de vendas.";
            }

            Cursor cConf = dbManager.fetch("MXCFGCFI", new String[]{"*"});

            // The row is inserted only on first activation when the local table is empty, because
            // the UPDATE statements below have no WHERE clause and need an existing row to change.
            if(!bReativar && cConf.getCount() <= 0){
                cAux = "'" + sqlTexto(jConexao.getString("banco")) + "','" +
                        sqlTexto(jConexao.getString("ip")) + "','" +
                        sqlTexto(IntegracaoWeb.getLojaVirtual().getString("token")) + "', '" +
                        sqlTexto(jConexao.getString("porta")) + "'";

                dbManager.executeSQL("INSERT INTO MXCFGCFI (CFINDBCFG, CFINIPCFG, token, CFIPRTCFG) VALUES ("+ cAux +")");
            }

            // Each remote config key returned here becomes one column assignment appended to the
            // fixed assignments below.
            resultSetCPG = IntegracaoWeb.getServiceCliente().jdbcExecQuery("SELECT CFICMPCFG, CFIVALCFG FROM MXCFGCFI WHERE CFICMPCFG IN ('CFISERCFG', 'CFIPOPCFG', 'CFIRAZCFG', 'CFITELCFG', 'CFIEMLCFG', 'CFIDSCCFG', 'CFINLJCFG', 'CFITPFCFG')");

            // The fixed part ends with ", " so the loop can append the per-key assignments
            // directly.
            cAux = "CFIDBDCFG = datetime(), " +
                    "CFICIDCFG = '"+ sqlTexto(cidAparelho) + "', " +
                    "CFIAPECFG = '" + sqlTexto(serie) + "', " +
                    "CFISERCFG = '" + sqlTexto(serieCfg) + "', " +
                    "CFINOMREP = '" + sqlTexto(jRepresentante.getString("usuario")) + "', " +
                    "CFIREPCFG = '" + codRep + "', "+
                    "CFINUSCFG = '" + sqlTexto(jRepresentante.getString("usuario")) + "', " +
                    "CFISNHCFG = '" + sqlTexto(jRepresentante.getString("senha")) + "', " +
                    "CFINIPCFG = '" + sqlTexto(jConexao.getString("ip")) + "', " +
                    "CFINDBCFG = '" + sqlTexto(jConexao.getString("banco")) + "', " +
                    "token = '" + sqlTexto(IntegracaoWeb.getLojaVirtual().getString("token")) + "', " +
                    "CFIPRTCFG = '" + sqlTexto(jConexao.getString("porta")) + "', ";
            // By default a row becomes TAG = 'value'. CFIRAZCFG is decoded with Transf_String mode
            // 2 and stored as CFINOMLOJ. CFIDSCCFG is written unquoted with its comma turned into
            // a dot, so "5,5" becomes 5.5. CFIPOPCFG keeps only its first character. CFITELCFG is
            // stored as CFIFONLOJ.
            while (resultSetCPG.next()) {
                String cTag = resultSetCPG.getString("CFICMPCFG").toUpperCase().trim();
                String cVal = sqlTexto(resultSetCPG.getString("CFIVALCFG"));
                String aux = cTag + " = '" + cVal + "' ";

                if(cTag.equals("CFIRAZCFG")){
                    aux = "CFINOMLOJ = '" + sqlTexto(Transf_String(resultSetCPG.getString("CFIVALCFG"),2).trim()) +"'";
                } else if (cTag.equals("CFIDSCCFG")){
                    aux = cTag + " = " + resultSetCPG.getString("CFIVALCFG").replace(",",".");
                }else if (cTag.equals("CFIPOPCFG")){
                    aux = cTag + " = '" + resultSetCPG.getString("CFIVALCFG").substring(0,1) + "'";
                } else if (cTag.equals("CFITELCFG")){
                    aux = "CFIFONLOJ = '" + cVal + "'";
                }

                cAux = cAux + aux;

                // isLast stops a comma from being added after the final assignment.
                if(!resultSetCPG.isLast()){
                    cAux = cAux + ", ";
                }
            }

            // Has no WHERE clause, so every local config row receives these values.
            dbManager.executeSQL("UPDATE MXCFGCFI SET " + cAux);

            // User-level flags are copied next. CFIFCUCFG gets only the first character of
            // CFIPARUSU, and the whole step is skipped when the rep has no MXUSUCFI row.
            cAux = "SELECT CFISNHUSU, CFIASWUSU, CFIPARUSU, CFICEMUSU, CFIEEMUSU, CFIUEMUSU, CFISEMUSU FROM MXUSUCFI WHERE CFICUSUSU = " + codRep;
            resultSetUSU = IntegracaoWeb.getServiceCliente().jdbcExecQuery(cAux);
            if(!IntegracaoWeb.getServiceCliente().jdbcIsEmpty(resultSetUSU)){
                cAux =  "UPDATE MXCFGCFI " +
                        "SET CFIFCUCFG = '" + IntegracaoWeb.getServiceCliente().jdbcGetString(resultSetUSU,"cfiparusu").toString().substring(0,1) + "', " +
                        "CFIASWCFG = '" + IntegracaoWeb.getServiceCliente().jdbcGetString(resultSetUSU,"cfiaswusu") + "', " +
                        "CFICEMCFG = '" + IntegracaoWeb.getServiceCliente().jdbcGetString(resultSetUSU,"cficemusu") + "', " +
                        "CFIEEMCFG = '" + IntegracaoWeb.getServiceCliente().jdbcGetString(resultSetUSU,"cfieemusu") + "', " +
                        "CFIUEMCFG = '" + IntegracaoWeb.getServiceCliente().jdbcGetString(resultSetUSU,"cfiuemusu") + "', " +
                        "CFISEMCFG = '" + IntegracaoWeb.getServiceCliente().jdbcGetString(resultSetUSU,"cfisemusu") + "' ";

                dbManager.executeSQL(cAux);
            }


            // The highest CFICODRLO for this rep is taken as the last used order number and saved
            // as CFISEQPED; it is "0" when the rep has no rows.
            resultSetLOC = IntegracaoWeb.getServiceCliente().jdbcExecQuery("SELECT CFICODRLO FROM MXRLOCFI " +
                    " WHERE CFIREPRLO = " + codRep + " ORDER BY CFICODRLO DESC LIMIT 1");

            String seqSql = "0";
            if(!IntegracaoWeb.getServiceCliente().jdbcIsEmpty(resultSetLOC)){
                seqSql = IntegracaoWeb.getServiceCliente().jdbcGetString(resultSetLOC,"cficodrlo").toString();
            }

            dbManager.executeSQL("UPDATE MXCFGCFI SET CFISEQPED = " + seqSql );

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (SQLException e) {
            e.printStackTrace();
        }


        return "";

    }

    /**
     * Any exception while checking the path gives false.
     */
    public static boolean Exists(String filePath){
        boolean bRet = false;
        try {
            File f = new File(filePath);
            bRet = f.exists();
        } catch(Exception ex){
        }

        return bRet;
    }

    /**
     * An icon value of 0 selects the default info icon; the button only closes the dialog.
     */
    public static void alert(Context tela, CharSequence mensagem, int icone) {
        AlertDialog.Builder builder = new AlertDialog.Builder(tela);
        builder.setMessage(mensagem);
        builder.setTitle("Força de Vendas");
        if (icone != 0) {
            builder.setIcon(icone);
        } else {
            builder.setIcon(R.drawable.info);
        }

        builder.setPositiveButton("Confirma", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });

        AlertDialog dialog = builder.create();

        dialog.show();
    }

    /**
     * The context must be an Activity, because the button casts it and finishes it.
     */
    public static void alertAndClose(final Context tela, CharSequence mensagem, int icone) {
        AlertDialog.Builder builder = new AlertDialog.Builder(tela);
        builder.setMessage(mensagem);
        builder.setTitle("Força de Vendas");
        if (icone != 0) {
            builder.setIcon(icone);
        } else {
            builder.setIcon(R.drawable.info);
        }
        builder.setNeutralButton("Confirma", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                ((Activity) tela).finish();

            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Left-pads to the given length, for example padL("42", 5, "0") gives "00042". A value already
     * that long or longer gets no padding, and a null pad character means a space. A
     * multi-character pad string is repeated once per missing position.
     */
    public static String padL(String valor, int tamanho, String caractere){
        int i = 0;

        if(caractere==null){
            caractere = " ";
        }
        String cPad = "";
        for(i=0; i<tamanho - valor.length() ; i++){
            cPad = cPad + caractere;
        }

        return cPad + valor;
    }

    /**
     * Gives the previous row's text its normal colour and highlights the current one. When
     * colorFonteSelec is 0 the fixed argb(255,255,100,0) colour is used without bold; otherwise
     * the text is made bold and given that colour.
     */
    public static void SelLinha(View viewAnterior, View viewAtual, int itResourceId, int colorFonteNormal, int colorFonteSelec){
        TextView textNormal;
        TextView textSelecionado;

        if(viewAnterior != null){
            textNormal = viewAnterior.findViewById(itResourceId);
            textNormal.setTextColor(colorFonteNormal);
        }

        textSelecionado = viewAtual.findViewById(itResourceId);
        if(colorFonteSelec == 0){
            textSelecionado.setTextColor(Color.argb(255,255,100,0));
        } else {
            textSelecionado.setTypeface(textSelecionado.getTypeface(), Typeface.BOLD);
            textSelecionado.setTextColor(colorFonteSelec);
        }
    }

    /**
     * Logs in again with the stored apelido, user and password, then checks that the remote
     * MXCELCFI still has this device's row. Errors go into the shared cadastro_vendas_ite.cErro
     * and are shown in an alert; the method returns true only when that field ends up empty.
     */
    public static boolean VerificaAcesso(Context mContext) {
        cadastro_vendas_ite.cErro = "";
        DBManager dbManager = new DBManager(mContext);
        dbManager.open();
        Cursor resultSetAux;
        String cRetorno;
        resultSetAux = dbManager.executeQuery("SELECT CFIREPCFG, CFINUSCFG, CFISNHCFG, CFIFCUCFG, CFINIPCFG, CFISERCFG, CFIAPECFG, CFICIDCFG, CFINDBCFG, CFIUPDLIS, CFIUPDCLI, CFIUPDCPG, CFIPRTCFG FROM MXCFGCFI");
        cRetorno = IntegracaoWeb.setLoginForcaNaLojaVirtual(mContext, dbManager.mxGetString(resultSetAux, "CFIAPECFG").toString(), dbManager.mxGetString(resultSetAux, "CFINUSCFG").toString(),  dbManager.mxGetString(resultSetAux, "CFISNHCFG").toString());

        if(!cRetorno.equals("")){
            cadastro_vendas_ite.cErro = cRetorno;
            alert(mContext,cadastro_vendas_ite.cErro,0);
            return false;
        }

        // CFICIDCFG holds the "code#device" text built in ativarSistema, so "A1#abc" gives
        // CFIATICEL "A1" and CFICIDCEL "abc". Index 1 needs the '#' to be present.
        String[] aValues = dbManager.mxGetString(resultSetAux, "CFICIDCFG").toString().split("#");

        String cQuery =
                "SELECT CFISERCEL FROM MXCELCFI "+
                "WHERE CFIATICEL = '" + sqlTexto(aValues[0]) + "' " +
                "AND CFICIDCEL = '" + sqlTexto(aValues[1]) + "'";

        ResultSet resultSetCEL = IntegracaoWeb.getServiceCliente().jdbcExecQuery(cQuery);
        if(resultSetCEL == null || IntegracaoWeb.getServiceCliente().jdbcIsEmpty(resultSetCEL)) {
            cadastro_vendas_ite.cErro = "Falha no acesso ao provedor, ou aparelho não habilitado";
        }

        if(!cadastro_vendas_ite.cErro.trim().equals("")){
            alert(mContext,cadastro_vendas_ite.cErro,0);
        }

        return cadastro_vendas_ite.cErro.trim().equals("");
    }

    /**
     * Black marks the listed fields as active, and the fixed light grey marks them as inactive.
     */
    private static void SelecionaCampos(View v, int[] campos,Boolean ativar){
        TextView mCampo;
        for(int campo : campos){
            mCampo = v.findViewById(campo);
            if(ativar == true){
                mCampo.setTextColor(Color.BLACK);
            } else {
                mCampo.setTextColor(Color.argb(255,183,183,183));
            }
        }

    }


    /**
     * Price for product cLista and this client. Clients on table 4 or higher take the special
     * price from MXPRCCFI; others take the MXLISCFI column named by cFcuPreco, which is a column
     * name placed straight into the SQL, such as the output of DefinePrecoCli.
     */
    public static double RetornaPreco(final Context mContext, String cCodCli, String cCodCondPagto,String cLista, String cFcuPreco){

        DBManager dbManager = new DBManager(mContext);
        dbManager.open();

        String cSql;
        Cursor result;
        Double nPrecoLista  = 0.0;

        String cTBLPreco  = "MXPRCCFI";

        int nTabela = 0;

        // The first nine characters of the client code must parse as an int, for example
        // "000000123 ..." gives 123; shorter or non-numeric text throws.
        cSql =  "SELECT CFILISCLI FROM MXCLICFI WHERE CFICODCLI = " + String.valueOf(Integer.parseInt(cCodCli.substring(0, 9).trim()));
        result = dbManager.executeQuery(cSql);
        nTabela =  dbManager.mxGetInteger(result,"CFILISCLI");

        result = dbManager.executeQuery("select cfidsclis,"+cFcuPreco+" as cfiprclis from MXLISCFI where cficodlis = '" + cLista + "'");

        if(nTabela > 3){
            result = dbManager.executeQuery("select cfiprcprc from " + cTBLPreco + " where cficodprc = " + String.valueOf(nTabela) + " and cfiproprc = '" + cLista + "'");
            nPrecoLista = dbManager.mxGetDouble(result,"cfiprcprc");

        } else {
            nPrecoLista = dbManager.mxGetDouble(result,"CFIPRCLIS");
        }

        return nPrecoLista;
    }

    /**
     * Checks a sale price or a discount percentage against the highest discount allowed, and
     * returns false with cadastro_vendas_ite.cErro set when the limit is exceeded or the client or
     * payment condition is blank.
     */
    public static Boolean VerificaDesconto(final Context mContext,Double nPreco, Double nDescontao, String cCliente, String cCondPagto,String cFcuPreco,String cLista, String cProdutoSel){
        Cursor result;
        Double nPrecoLista;
        String cTBLNormal = "MXLISCFI";
        String cTBLPreco = "MXPRCCFI";

        Boolean lRet = true;
        Boolean lValido = false;

        if(cCliente.trim().length() <= 0){
            cadastro_vendas_ite.cErro = "Cliente não informado.";
            return false;
        }

        if(cCondPagto.trim().length() <= 0){
            cadastro_vendas_ite.cErro = "Condição de pagamento não informada.";
            return false;
        }

        DBManager dbManager = new DBManager(mContext);
        dbManager.open();

        String cSql;
        Double nIndice= 0.0;
        Double nPrecoCPg= 0.0;

        int nCodCli = Integer.parseInt(cCliente.substring(0, 9).trim());
        int nTabela = 0;


        Double nDscRep = 0.0;

        //DESC DE REPRESENTANTE PRIMEIRO --------------------------------------------------
        result = dbManager.executeQuery("SELECT CFILDSREP FROM MXREPCFI");
        // When this value is positive it replaces whatever discount the table lookups below find.
        nDscRep = dbManager.mxGetDouble(result,"CFILDSREP");
        // DESC DE REPRESENTANTE PRIMEIRO --------------------------------------------------


        cSql =  "SELECT CFILISCLI FROM MXCLICFI WHERE CFICODCLI = " + String.valueOf(nCodCli);
        result = dbManager.executeQuery(cSql);
        nTabela =  dbManager.mxGetInteger(result,"CFILISCLI");

        result = dbManager.executeQuery("select cfidsclis,cfids1lis,cfids2lis,"+cFcuPreco+" as cfiprclis from "+cTBLNormal+" where cficodlis = '" + cLista + "'");
        // The index comes from the price-table row for tables above 3, from CFIDSCLIS for table 1,
        // from CFIDS1LIS for table 2, and from CFIDS2LIS for any other value.
        if(nTabela > 3){
            Cursor resultPrc = dbManager.executeQuery("select cfidscprc from " + cTBLPreco + " where cficodprc = " + String.valueOf(nTabela) + " and cfiproprc = '" + cLista + "'");
            nIndice = dbManager.mxGetDouble(resultPrc,"cfidscprc");
            resultPrc = dbManager.executeQuery("select cfiprcprc from " + cTBLPreco + " where cficodprc = " + String.valueOf(nTabela) + " and cfiproprc = '" + cLista + "'");
            nPrecoLista = dbManager.mxGetDouble(resultPrc,"cfiprcprc");
        } else if(nTabela == 1) {
            nIndice = dbManager.mxGetDouble(result,"CFIDSCLIS");
            nPrecoLista = dbManager.mxGetDouble(result,"CFIPRCLIS");
        } else if(nTabela == 2) {
            nIndice = dbManager.mxGetDouble(result,"CFIDS1LIS");
            nPrecoLista = dbManager.mxGetDouble(result,"CFIPRCLIS");
        } else {
            nIndice = dbManager.mxGetDouble(result,"CFIDS2LIS");
            nPrecoLista = dbManager.mxGetDouble(result,"CFIPRCLIS");
        }
        // When there is no positive index, it falls back first to the MXTPRCFI table-type discount
        // and then to the local config discount.
        if(nIndice <= 0){
            cSql =  "select cfidsctpr from mxtprcfi where cficodtpr = " + String.valueOf(nTabela);
            result = dbManager.executeQuery(cSql);
            nIndice = dbManager.mxGetDouble(result,"cfidsctpr");
        }
        // DESC DE CONFIGURAÇÃO
        if(nIndice <= 0){
            cSql =  "select cfidsccfg,cfinipcfg from mxcfgcfi";
            result = dbManager.executeQuery(cSql);
            nIndice = dbManager.mxGetDouble(result,"CFIDSCCFG");
        }

        //>> DESC DE REPRESENTANTE
        if(nDscRep > 0){
            nIndice = nDscRep;
        }

        // The first six characters of the condition text are used as its numeric code.
        cSql =  "SELECT * FROM MXCPGCFI WHERE CFICODCPG = " + cCondPagto.substring(0,6);
        result = dbManager.executeQuery(cSql);
        // A percentage becomes a fraction, so CFIINDCPG 2 gives 0.02 and a list price of 100
        // becomes 102.
        nPrecoCPg= (dbManager.mxGetDouble(result, "CFIINDCPG")/100);


        nPrecoLista = nPrecoLista * (1+nPrecoCPg);

        // A discount percentage is compared directly, so 12 against an index of 10 fails.
        // Otherwise the minimum price is list minus index percent: 102 with index 10 allows 91.8,
        // so a price of 90 fails.
        if(nDescontao > 0){
            lValido = !(nDescontao > nIndice);
        } else {
            lValido = !(nPreco < (nPrecoLista - ( (nPrecoLista / 100) * nIndice)));
        }

        // When there is no discount and the price equals the adjusted list price, the result stays
        // true without using lValido.
        if((nDescontao != 0) || (nPreco != nPrecoLista)){
            if(!lValido){
                cadastro_vendas_ite.cErro = "Desconto acima do permitido.";
            }
            lRet = lValido;
        }

        dbManager.close();
        return lRet;

    }

    /**
     * Chooses the price column for a client: table 1, 2 or 3 maps to its own column, and an empty
     * code, an unknown client or any other table number falls back to cfiprclis.
     */
    public static String DefinePrecoCli(final Context mContext, String cCodCli){
        int nTabela = 0;
        String cRet = "";
        if(cCodCli.trim().length() <= 0){
            return "cfiprclis";
        } else {
            mxBD dbManager = new mxBD(mContext);
            Cursor result = dbManager.executeQuery("select cfiliscli from mxclicfi where cficodcli = " + cCodCli.trim());
            if(result.getCount() > 0 ){
                nTabela = dbManager.mxGetInteger(result,"cfiliscli");
                switch (nTabela){
                    case 1: cRet = "cfiprclis";
                        break;
                    case 2: cRet = "cfipr1lis";
                        break;
                    case 3: cRet = "cfipr2lis";
                        break;
                    default: cRet = "cfiprclis";
                }
            } else {
                cRet = "cfiprclis";
            }
        }
        return  cRet;
    }

    /**
     * Builds the last day of cMesFinal in the year taken from the third "/" part of the start
     * date. For example "15/03/2024" with "04" gives "30/04/2024"; February always gets 28,
     * whatever the year.
     */
    public static String DefDatFim(TextView ctDataIni, String cMesFinal){
        String cDia = "";
        if(cMesFinal.equals("02")){
            cDia = "28";
        } else if("01|03|05|07|08|10|12".contains(cMesFinal)){
            cDia = "31";
        } else {
            cDia = "30";
        }

        String cDatFim = cDia + "/" + cMesFinal + "/" + ctDataIni.getText().toString().split("/")[2];
        return cDatFim;
    }

    /**
     * Produces day/month/year/hour#minute with two-digit day, month, hour and minute; day 5, month
     * index 2, hour 9 and minute 7 give "05/03/<year>/09#07".
     */
    public String RetornaData(Calendar cData){
        String dia, mes, ano, hora, minuto;
        String cRet ="";

        dia = String.valueOf( cData.get(Calendar.DAY_OF_MONTH) );
        // Calendar.MONTH counts from 0, hence the +1.
        mes = String.valueOf( cData.get(Calendar.MONTH) + 1);
        ano = String.valueOf( cData.get(Calendar.YEAR));
        hora = String.valueOf( cData.get(Calendar.HOUR_OF_DAY));
        minuto = String.valueOf( cData.get(Calendar.MINUTE));

        if((dia.length() == 1)){ dia = "0" + dia; }
        if((mes.length() == 1)){ mes = "0" + mes; }
        if((hora.length() == 1)){ hora = "0" + hora; }
        if((minuto.length() == 1)){ minuto = "0" + minuto; }

        cRet = dia+"/"+mes+"/"+ano+"/"+hora+"#"+minuto;


        return cRet;
    }

    /**
     * Reads the whole csafv_data.bin file from external storage in one read call; on failure the
     * exception message is returned in place of the contents.
     */
    public String ReadFile(){
        String vRetorno = "";

        try {
            final File file = new File(Environment.getExternalStorageDirectory() + "/" + "csafv_data.bin");

            FileInputStream fis = new FileInputStream(file);
            byte[] data = new byte[(int) file.length()];

            fis.read(data);

            vRetorno = new String(data);

        } catch (FileNotFoundException e) {
            vRetorno = e.getMessage();
        } catch (IOException e) {
            vRetorno = e.getMessage();
        }

        return vRetorno;

    }

    /**
     * Appends the text and a newline, creating the file if needed, and returns false if anything
     * throws.
     */
    public boolean WriteFile(String vTexto){
        boolean vRetorno = true;

        try {
            File file = new File(Environment.getExternalStorageDirectory() + "/" + "csafv_data.bin");
            FileOutputStream fos = new FileOutputStream(file,true);

            fos.write(vTexto.getBytes());
            fos.write("\n".getBytes());
            fos.flush();
            fos.close();
        } catch (Exception e) {
            vRetorno = false;
        }

        return vRetorno;
    }

    public String getDataAtual(){
        Date date = new Date();
        // The hh pattern is the 12-hour clock, so 14:05:09 ends in "020509".
        SimpleDateFormat s = new SimpleDateFormat("yyyyMMddhhmmss");
        String vRetorno = s.format(date);
        return vRetorno;
    }

    @SuppressLint("MissingPermission")
    private String getIMEINumber() {
        String vRetorno = null;

        //reads phone state includes: Phone number, Device Id or IMEI, etc..
        //must check to add permission in manifest file
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            vRetorno = id;
        } else {
            final TelephonyManager mTelephony = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            vRetorno = mTelephony.getDeviceId();
        }

        return vRetorno;
    }

    /**
     * Returns the id used to identify this device in MXCELCFI. When a non-empty id is found, any
     * stored csafv_data.bin is deleted. Otherwise the file is written once with a timestamp plus
     * vNumero, and its contents, including the trailing newline, become the id.
     */
    public String numCel(String vNumero){

        String vRetorno = getIMEINumber();
        String mac ="";

        final File file = new File(Environment.getExternalStorageDirectory() + "/" + "csafv_data.bin");

        // Without a device id, falls back to the MAC address plus the Android id
        if(vRetorno == null || vRetorno.trim().equals("")) {
            mac = ((WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE)).getConnectionInfo().getMacAddress();
            String androidId = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            // Colons are removed from the MAC, and when the MAC is null the Android id is used on
            // its own.
            vRetorno = (mac == null ? androidId : mac + androidId).replace(":", "");
        }

        if(vRetorno != null && !vRetorno.trim().equals("")) {
//deleta arquivo
            if(file.exists()){
                file.delete();
            }
        } else {
            if(!file.exists()){
                WriteFile(getDataAtual() + vNumero);
            }

            vRetorno = ReadFile();
        }

        return vRetorno;

    }

    /**
     * Returns "true" when the text has a '#' and a format message otherwise. The license check
     * runs in either case, and its failure message replaces both results.
     */
    private String VerificaSerie(String cSeek, String cCodRep, String cDB) {
        String sRetorno = "";

        String[] aValues = cSeek.split("#");

        if(aValues.length >= 2){
            sRetorno = "true";
        } else {
            sRetorno = "Número de série com formato inválido.";
        }

        //Verifica a licença
        if(!AndroidVerificaLicenca(cSeek,cCodRep.toString(),cDB)){
            sRetorno = "Número de série inválido ou número maximo de aparelhos conectados.";
        }
        return sRetorno;
    }

    /**
     * Sets the database name on the shared IntegracaoWeb client, then looks for the MXCELCFI row
     * matching the store serial, the system value after "/" and the activation code. When found,
     * it stamps version, rep and device id on that row and stores the count of slots with a blank
     * device id in MXCAMCFI; true only in that case.
     */
    private boolean AndroidVerificaLicenca(String cSeek, String cRepre, String cDB) {
        boolean bRetorno = false;
        String serie;
        String[] aValues  =cSeek.split("#");
        String codAtivacao = aValues[0];
        String IMEI = cSeek.split("#")[1];

        IntegracaoWeb.getServiceCliente().cDB = cDB;
        ResultSet resultSetCFG;
        resultSetCFG = IntegracaoWeb.getServiceCliente().jdbcExecQuery("select CFIVALCFG from mxcfgcfi where cficmpcfg = 'CFISERCFG'");
        serie = IntegracaoWeb.getServiceCliente().jdbcGetString(resultSetCFG, "cfivalcfg");


        String cQuery = "select * from mxcelcfi where cfisercel = '" + sqlTexto(serie)+"' " +
                "and cfisiscel = '"+sqlTexto(IMEI.split("/")[1])+ "' " +
                "and cfiaticel = '"+ sqlTexto(codAtivacao) +"'";
        ResultSet resultSetNew = IntegracaoWeb.getServiceCliente().jdbcExecQuery(cQuery);

        if(!IntegracaoWeb.getServiceCliente().jdbcIsEmpty(resultSetNew)){
            IntegracaoWeb.getServiceCliente().jdbcExecSQL("UPDATE MXCELCFI SET CFIVERCEL = '" + cVersao + "', CFIREPCEL = " + cRepre + ", CFICIDCEL = '"+ sqlTexto(IMEI.split("/")[0])+"' WHERE CFISISCEL = '" + sqlTexto(IMEI.split("/")[1]) + "' AND CFISERCEL = '" + sqlTexto(serie) + "' AND CFIATICEL = '"+ sqlTexto(codAtivacao) +"'");
            IntegracaoWeb.getServiceCliente().jdbcExecSQL("UPDATE MXCAMCFI SET CFIQAACAM = (SELECT COUNT(*) FROM MXCELCFI WHERE CFISISCEL = '" + sqlTexto(IMEI.split("/")[1]) + "' AND CFISERCEL = '" + sqlTexto(serie) + "' AND RTRIM(CFICIDCEL) = '' ) WHERE CFISERCAM = '" + sqlTexto(serie) + "' AND CFISISCAM = '" + sqlTexto(IMEI.split("/")[1]) + "'");
            bRetorno = true;
        }

        return bRetorno;
    }

    /**
     * Mode 1 returns an empty string. Any other mode reads mString as 60 groups of four digits, so
     * it needs at least 240 characters. Each group plus 7 is divided by the next two-digit divisor
     * from the fixed digit table, and each quotient becomes one character.
     */
    public static String Transf_String(String mString, int nModo){
        int n, nTam;
        String cRetorno = "";

        if(nModo == 1)
        {
            nTam = 60;
            int k = 1;
            for (int i = k, nTam1 = (nTam); i <= nTam1; i++){
                k++;
            }
        }
        else
        {
            nTam = 240;
            int r = -2;
            // r moves two places each step, so group i uses table characters 2i and 2i+1, and the
            // 120-character table supplies exactly 60 divisors.
            for (int l = 0, nTam1 = (nTam); l < nTam1; l = l + (4)){
                r = r + (2);

                n =Integer.parseInt( "555657585960505152535445464748494041424344353637383930313233342526272829202122232415161718191011121314050607080901020304".substring(r,2+r).trim());
                String tmpString = mString.toString();
                char cTmp = (char) ((Integer.parseInt(tmpString.substring(l,l+4).trim())+7)/n);
                cRetorno = cRetorno + cTmp;
            }

        }
        return cRetorno;
    }

    public static void overrideFonts(final Context context, final View v) {
    }

    /**
     * Background login that shares IntegracaoWeb.progressDialog; any non-empty login result or
     * exception is shown in an alert once the work finishes.
     */
    class Ativar extends AsyncTask<Void,Void,Void> {

        /**
         * Field initialisers run when the task is constructed on the calling thread, so the typed
         * values are captured before doInBackground starts.
         */
        private String  cErro = "",
                        iniciaLogin = "",
                        serie = edNumeroSerie.getText().toString(),
                        representante = edNomeRepresentante.getText().toString(),
                        senhaUsuario = edSenhaUsuario.getText().toString();

        @Override
        protected void onPreExecute() {
            IntegracaoWeb.progressDialog = new ProgressDialog(tela);
            IntegracaoWeb.progressDialog.setCancelable(false);
            IntegracaoWeb.progressDialog.setMessage(getResources().getString(R.string.aguarde_a_ativacao));
            IntegracaoWeb.progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                iniciaLogin = IntegracaoWeb.setLoginForcaNaLojaVirtual(tela, serie, representante, senhaUsuario);

                if(!iniciaLogin.equals("")){
                    cErro = iniciaLogin;
                }
            } catch (Exception e){
                cErro = cErro_Conexao;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            IntegracaoWeb.progressDialog.dismiss();

            if(!cErro.trim().equals("")){
                alert(tela,cErro,0);
            }

        }
    }

    /**
     * Main activation task started by setLogin. It logs in, finds the license row for this device
     * or a free slot, and runs ativarSistema in the background. Afterwards it either shows the
     * error and resets the form, or marks the device as logged in and opens the menu.
     */
    class getCodigoAtivacaoPelaLojaVirtual extends AsyncTask<Void, Integer, Void>  {

        private String cErro = "";
        private String iniciaLogin = "";
        private String auxNumeroSerie = edNumeroSerie.getText().toString().trim();
        /**
         * Evaluated at construction, so numCel and its file access run on the UI thread. The rep
         * name is passed as the suffix used when the fallback file has to be written.
         */
        private String maxIMEI = numCel(edNomeRepresentante.getText().toString()).trim();
        private String serie = edNumeroSerie.getText().toString();
        private String representante = edNomeRepresentante.getText().toString();
        private String senhaUsuario = edSenhaUsuario.getText().toString();
        private String cQrySeek;

        private ResultSet resultSetCFG = null;
        private ResultSet resultSetCEL = null;

        private String msg = getResources().getString(R.string.aguarde_um_momento);
        /**
         * Created at construction, on the thread that builds the task, and shown from
         * onPreExecute.
         */
        private ProgressDialog progressDialog = new ProgressDialog(tela);

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            progressDialog.setMessage(msg);
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setCancelable(false);
            progressDialog.setMessage(msg);
            progressDialog.show();

        }

        @Override
        protected void onPostExecute(Void aVoid) {
            progressDialog.dismiss();
            if (!cErro.equals("")) {
                alert(tela, cErro, 0);
                resetInputsLogin(Login.this);
            }else{
                // Sets status to 1 in the logado table, which isValidDemo reads to hide the demo
                // button.
                dbManager.executeQuery("update logado set status = 1;");
                Intent i = new Intent(tela, menu.class);
                startActivity(i);
                finish();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {

            iniciaLogin = IntegracaoWeb.setLoginForcaNaLojaVirtual(tela, serie, representante, senhaUsuario);

            if(!iniciaLogin.equals("")){
                cErro = iniciaLogin;
                return null;

            }

            // A null host means the login did not supply the store connection.
            if(IntegracaoWeb.getServiceCliente().cNIP == null){
                cErro = "Não foi possivel validar sua conexão com a loja!";
                return null;
            }

            resultSetCFG = IntegracaoWeb.getServiceCliente().jdbcExecQuery("SELECT CFIVALCFG FROM MXCFGCFI WHERE CFICMPCFG = 'CFISERCFG'");
            if(resultSetCFG == null){
                cErro = "Não foi possivel validar sua conexão com a loja!";
                return null;
            }

            // The query prefix is reused for two lookups: first the row already claimed by this
            // device id, then an unclaimed slot.
            cQrySeek = "SELECT * FROM MXCELCFI WHERE CFISERCEL = '" + sqlTexto(IntegracaoWeb.getServiceCliente().jdbcGetString(resultSetCFG,"CFIVALCFG")) + "'";
            resultSetCEL = IntegracaoWeb.getServiceCliente().jdbcExecQuery(cQrySeek + "AND CFICIDCEL = '" + sqlTexto(maxIMEI)  +"'");

            // Falls back to a row whose CFICIDCEL is empty, meaning a license slot not yet bound
            // to a device.
            if(IntegracaoWeb.getServiceCliente().jdbcIsEmpty(resultSetCEL)){
                resultSetCEL = IntegracaoWeb.getServiceCliente().jdbcExecQuery(cQrySeek + "AND CFICIDCEL = ''");
            }
            // Sets the no-licenses message only when neither lookup returned a row.
            if(cErro.equals("") && IntegracaoWeb.getServiceCliente().jdbcIsEmpty(resultSetCEL)){
                cErro = "Não ha mais licenças disponiveis!\n" + "Ou seu código de série sofreu alteração!";
            }
            codigoAtivacao = IntegracaoWeb.getServiceCliente().jdbcGetString(resultSetCEL,"CFIATICEL");


            // The result of ativarSistema becomes the task's final message, and an empty string
            // sends onPostExecute to the menu.
            cErro = ativarSistema(false, IntegracaoWeb.getRepresentante(), IntegracaoWeb.getConexao());

            return null;
        }
    }

}
