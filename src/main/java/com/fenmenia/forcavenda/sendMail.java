/*
 * Loads the mail settings and one order's data for the email screen. A blocking GET to a fixed
 * address runs first, and only when it returns a body does the setSendEmail task start. The task
 * shows a progress dialog and reads the sender account and server addresses from the local table
 * mxcfgcfi. It then queries the remote database through jdbcMaxLib, checks the sender and
 * recipient, and turns the order, client, item and payment rows into JSON arrays. onPostExecute
 * reports the outcome through cErro, and the subject, recipient and order number come from the
 * fields the caller set beforehand.
 */
package com.fenmenia.forcavenda;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.StrictMode;

import com.fenmenia.MaxLib.jdbcMaxLib;

import java.sql.ResultSet;

import javax.mail.MessagingException;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class sendMail {

    /**
     * Sender host, password, address and port are filled by doInBackground from the first row of
     * mxcfgcfi. A blank host, password or sender address stops the task with the "account not
     * configured" message.
     */
    String cHost = "";
    String cPort = "";
    String cPassword = "";
    String cFrom = "";
    String cHtml_Web;
    String cHtml_Web_Ite;
    String cHTML;
    String cHTML2 = "";
    Context cTela;
    mxBD csmobile;
    /**
     * doInBackground appends the order number to this prefix, so sendOperacao 57 gives "Orçamento
     * número 57". sendAddress and sendOperacao have to be set before the task runs; a blank
     * address ends it with the recipient error.
     */
    String sendAssunto = "Orçamento número ";
    String sendAddress = "";
    int sendOperacao = 0;
    /**
     * Shared by every instance and reset to 0.00 at the start of each background run.
     */
    static Double nTotal;
    static Double nTotalDesc;
    static Double nTotalSdesc;

    /**
     * This is an ordinary method that shares the class name, not a constructor. The fetch it
     * starts runs on the caller's thread, whose policy is set to allow it, as MapaCliente does
     * for its geocoding.
     */
    public void sendMail(Context cTela) throws MessagingException {
        this.cTela = cTela;
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        getHtml("http://www.uol.com.br");
    }

    /**
     * Returns the response body, or "" when the request fails. BasicResponseHandler throws for
     * status codes of 300 and above, so those cases end in the same failure alert as a network
     * error and the email task is not started.
     */
    public String getHtml(String url) {
        HttpClient httpClient = new DefaultHttpClient();
        HttpGet httpGet = new HttpGet(url);
        String responseBody = "";
        try {
            responseBody = httpClient.execute(httpGet, new BasicResponseHandler());
            cHtml_Web = responseBody;

            setSendEmail aSENDEMAIL = new setSendEmail();
            aSENDEMAIL.execute();

        } catch (Exception exc) {
            Login.alert(cTela, "Falha no envio do email.",0);
        }
        return responseBody;
    }

    /**
     * Runs in three steps: onPreExecute and onPostExecute on the UI thread, doInBackground off it.
     * cErro carries the result from the background step to onPostExecute.
     */
    private class setSendEmail extends AsyncTask<Void, Void, Void> {
        private String cErro = "";
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            try {
                ((Activity) cTela).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                progressDialog = new ProgressDialog(cTela);
                progressDialog.setMessage("Por favor aguarde um momento, montando e-mail ...");
                progressDialog.setCancelable(false);
                progressDialog.show();
            } catch (Exception ex) {ex.printStackTrace();}
            cErro = "";
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Resets the static totals before any order is read.
                nTotalSdesc = 0.00; nTotalDesc = 0.00; nTotal = 0.00;
                csmobile = new mxBD(cTela);
                Cursor cAux = csmobile.executeQuery("select cficemcfg, cfieemcfg, cfiuemcfg, cfisemcfg, " +
                        "cfinomrep, cfirepcfg, cfinomloj, cfipemcfg, cfifcucfg, cfinipcfg, cficidcfg, cfindbcfg," +
                        " cfiupdlis, cfiupdcli, cfiupdcpg, cfiprtcfg, cfieemcfg, cfisercfg from mxcfgcfi");

                // Column values come from the first row of the cursor as returned by mxGetString.
                cHost = csmobile.mxGetString(cAux,"cficemcfg");
                cPassword = csmobile.mxGetString(cAux,"cfisemcfg");
                cFrom = csmobile.mxGetString(cAux,"cfieemcfg");
                cPort = csmobile.mxGetString(cAux,"cfipemcfg");
                // An empty or blank port falls back to 587, the standard mail submission port.
                if (cPort.trim().equals(""))
                    cPort = "587";

                // The remote connection uses the address, database name and port stored in the
                // same local configuration row.
                jdbcMaxLib jdbcmax = new jdbcMaxLib();
                jdbcmax.cNIP = csmobile.mxGetString(cAux,"cfinipcfg");
                jdbcmax.cDB = csmobile.mxGetString(cAux,"cfindbcfg");
                jdbcmax.cPorta = csmobile.mxGetString(cAux,"cfiprtcfg");

                String cIDCFG = csmobile.mxGetString(cAux,"cficidcfg");
                cAux.close();

                // cficidcfg must hold two parts joined by "#", as in "A#B". Without a "#", index 1
                // throws, and the catch below turns that into the connection-failure message.
                ResultSet szSQL_cel = jdbcmax.jdbcExecQuery("select cfisercel from mxcelcfi where cfiaticel = '"+cIDCFG.split( "#" )[0]+"' and cficidcel = '"+cIDCFG.split( "#" )[1]+"'");
                String cSERCEL = jdbcmax.jdbcGetString(szSQL_cel,"cfisercel").toString();
                szSQL_cel.close();

                // Rows come back sorted by key, so while all nine keys exist the reads below go in
                // this order: CFIBAICFG, CFICEPCFG, CFICIDCFG, CFIENDCFG, CFIESTCFG, CFIHPGCFG,
                // CFINCGCFG, CFINENCFG, CFITELCFG. A missing key moves every later value up one
                // place.
                ResultSet szSQL = jdbcmax.jdbcExecQuery(" select cfivalcfg from mxcfgcfi " +
                        "where cficmpcfg = 'CFIHPGCFG' OR cficmpcfg = 'CFINCGCFG' OR cficmpcfg ='CFITELCFG' OR cficmpcfg ='CFIENDCFG' OR cficmpcfg ='CFINENCFG' " +
                        "OR cficmpcfg ='CFIBAICFG' OR cficmpcfg ='CFICIDCFG' OR cficmpcfg ='CFIESTCFG' OR cficmpcfg ='CFICEPCFG' "
                        +" ORDER BY CFICMPCFG ");

                String cValor = jdbcmax.jdbcGetString(szSQL, "cfivalcfg").toString();
                jdbcmax.jdbcSkip(szSQL);
                cValor = jdbcmax.jdbcGetString(szSQL, "cfivalcfg").toString();
                jdbcmax.jdbcSkip(szSQL);
                cValor = jdbcmax.jdbcGetString(szSQL, "cfivalcfg").toString();
                jdbcmax.jdbcSkip(szSQL);

                // The fourth row, CFIENDCFG when all keys are present, goes through
                // Ativacao.Transf_String with argument 2.
                cValor = Ativacao.Transf_String(jdbcmax.jdbcGetString(szSQL, "cfivalcfg").toString(),2);
                jdbcmax.jdbcSkip(szSQL);

                cValor = jdbcmax.jdbcGetString(szSQL, "cfivalcfg").toString();
                jdbcmax.jdbcSkip(szSQL);

                // The sixth row, CFIHPGCFG under the ordering above, is kept apart in cRAZCFG.
                String cRAZCFG = jdbcmax.jdbcGetString(szSQL, "cfivalcfg").toString();
                jdbcmax.jdbcSkip(szSQL);
                cValor = jdbcmax.jdbcGetString(szSQL, "cfivalcfg").toString();
                jdbcmax.jdbcSkip(szSQL);
                cValor = jdbcmax.jdbcGetString(szSQL, "cfivalcfg").toString();
                jdbcmax.jdbcSkip(szSQL);
                cValor = jdbcmax.jdbcGetString(szSQL, "cfivalcfg").toString();
                jdbcmax.jdbcSkip(szSQL);
                szSQL.close();

                // The sender settings are checked only after both databases have been read, so a
                // connection failure is reported before a missing account.
                if (cHost.trim().equals("") || cPassword.trim().equals("") || cFrom.trim().equals("")) {
                    cErro = "ERRO - Conta de email do remetente não configurada.";
                } else {

                    if (sendAddress.trim().equals(""))
                        cErro = "ERRO - Informe o email do destinatário.";
                    else {

                        // sendAssunto is appended to, not replaced.
                        sendAssunto += String.valueOf(sendOperacao);

                        Cursor cPED = csmobile.executeQuery("select * from mxpedcfi where cficodped = "+String.valueOf(sendOperacao));
                        // The client and payment queries take their keys from the order cursor, so
                        // the order query has to run first.
                        Cursor cCLI = csmobile.executeQuery("select * from mxclicfi where cficodcli = "+csmobile.mxGetString(cPED,"cficliped"));
                        Cursor cITE = csmobile.executeQuery("select * from mxitecfi where cfipedite = "+String.valueOf(sendOperacao));
                        Cursor cCPG = csmobile.executeQuery("select cfidescpg from mxcpgcfi where cficodcpg = "+csmobile.mxGetString(cPED,"cficpgped"));

                        // Each convert call closes its cursor after reading it.
                        convert(cPED);
                        convert(cCLI);
                        convert(cITE);
                        convert(cCPG);

                    }
                }

            } catch (Exception e) {
                cErro = "Falha na conexão. Não foi possível enviar o e-mail.";
            }

            return null;
        }

        /**
         * Builds one JSONObject per row, mapping column name to string value, from the first row
         * through the last; an empty cursor gives an empty array. A null value is stored as "",
         * and an exception on any column is swallowed so the rest of the row is still added.
         */
        public JSONArray convert( Cursor cursor )
        {
            JSONArray resultSet = new JSONArray();

            JSONObject rowObject = new JSONObject();


            cursor.moveToFirst();
            while (cursor.isAfterLast() == false){

                int totalColumn = cursor.getColumnCount();
                rowObject = new JSONObject();

                for( int i=0 ;  i< totalColumn ; i++ )
                {
                    if( cursor.getColumnName(i) != null )
                    {
                        try
                        {
                            if( cursor.getString(i) != null )
                            {
                                rowObject.put(cursor.getColumnName(i) ,  cursor.getString(i) );
                            }
                            else
                            {
                                rowObject.put( cursor.getColumnName(i) ,  "" );
                            }
                        }
                        catch( Exception e )
                        {   }
                    }
                }

                resultSet.put(rowObject);
                cursor.moveToNext();
            }

            // The cursor is closed here, so callers must not use it after convert.
            cursor.close();


            return resultSet;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (progressDialog != null)
                progressDialog.dismiss();
            ((Activity) cTela).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            // Success is shown only when cErro is exactly "<OK>"; every other value, including "",
            // is passed as-is to Login.alert.
            if (cErro.trim().equals("<OK>")) {
                Login.alert(cTela, "E-mail enviado.",0);
                // The screen is closed after success only when the context is an enviar_email
                // activity.
                if (cTela.getClass().getSimpleName().equals("enviar_email")) ((Activity) cTela).finish();
            } else Login.alert(cTela, cErro,0);
        }

    }

    // formata telefone (0000)0000-0000
    private String FormatPhone( String cPhone )
    {
        // Reformats the first run of twelve digits, e.g. "551133334444" becomes "(5511)3333-4444".
        // Shorter input comes back unchanged.
        return  cPhone.replaceFirst("(\\d{4})(\\d{4})(\\d{4})","($1)$2-$3");
    }
    // formata cnpj  00.000.000/0000-00
    private String FormatCNPJ( String cCNPJ )
    {
        // Reformats the first run of fourteen digits, e.g. "12345678000195" becomes
        // "12.345.678/0001-95". Shorter input comes back unchanged.
        return cCNPJ.replaceFirst("(\\d{2})(\\d{3})(\\d{3})(\\d{4})(\\d{2})","$1.$2.$3/$4-$5"); // formata CNPJ
    }

}
