/*
 * Shows a client's unpaid bills fetched from a remote database. onCreate reads the server address,
 * database name and port from local mxcfgcfi into the jdbcMaxLib service and starts atDuplicatas.
 * Its background step copies each remote row into a freshly rebuilt local table duptmp and sums
 * overdue and upcoming amounts by comparing each due date with today. Its UI step binds duptmp to
 * the list and fills in the client name and the two totals, or shows the connection-error alert if
 * anything threw.
 */
package com.fenmenia.forcavenda;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.fenmenia.MaxLib.jdbcMaxLib;

import java.sql.ResultSet;
import java.text.NumberFormat;
import java.util.Calendar;

public class duplicatas extends Activity {

    /**
     * Set from outside before this screen starts; it goes unquoted into both the remote and the
     * local queries, so it must be numeric text.
     */
    static String cCodigoCli;
    /**
     * Filled from the remote rows, with the last row winning; if it is still empty after loading,
     * it is looked up in the local client table.
     */
    String cFanDup = "";
    /**
     * Running totals and counts filled by the background task; they start at zero with each new
     * activity instance and are not reset between runs.
     */
    double nVencidas = 0;
    double nAVencer = 0;


    int nQtdVencidas = 0;
    int nQtdAVencer = 0;

    TextView lbFANDUP;
    TextView lbVencidas;
    TextView lbAVencer;
    ImageView btVoltar;

    ListView grDUP;
    SimpleCursorAdapter aDUP;

    Cursor cDUP;
    Cursor cCFG;

    mxBD csmobile;
    jdbcMaxLib service;
    ResultSet oDUP;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Login.setColorStatusBar(this);
        setContentView(R.layout.duplicatas);
        Login.overrideFonts(this, this.findViewById(android.R.id.content));

        grDUP = findViewById(R.id.dupGrDuplicatas);
        btVoltar = findViewById(R.id.lisDupBtVoltar);

        csmobile = new mxBD(getApplicationContext());
        service = new jdbcMaxLib();

        cCFG = csmobile.executeQuery("select cfinipcfg, cfindbcfg, cfiprtcfg from mxcfgcfi");

        service.cDB = csmobile.mxGetString(cCFG, "cfindbcfg");
        service.cNIP = csmobile.mxGetString(cCFG, "cfinipcfg");
        service.cPorta = csmobile.mxGetString(cCFG, "cfiprtcfg");

        btVoltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        new atDuplicatas().execute();
    }

    class atDuplicatas extends AsyncTask<Void, Void, Void> {

        String cErro = "";
        String cRet = "";

        private ProgressDialog progressDialog;

        protected void onPreExecute() {
            // Locking the orientation keeps a rotation from recreating the activity while the task
            // and its progress dialog run; onPostExecute restores sensor orientation.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            progressDialog = new ProgressDialog(duplicatas.this);
            progressDialog.setMessage("Por favor aguarde um momento ...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }

        protected void onPostExecute(Void result) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

            // An empty cErro means doInBackground finished, so cDUP is set; on failure cDUP is
            // never read.
            if (cErro.trim().equals("")) {
                if (cDUP.getCount() > 0) {
                    aDUP = new SimpleCursorAdapter(duplicatas.this, R.layout.list_duplicatas, cDUP, new String[]{"cficoddup", "cfidtvdup", "cfivpgdup"}, new int[]{R.id.list_duplicatas_coddup, R.id.list_duplicatas_dtvdup, R.id.list_duplicatas_vpgdup});
                    aDUP.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
                        @Override
                        public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
                            TextView txview = (TextView) view;
                            String valor = "";
                            // Column 3 (cfivpgdup) is shown as a currency value without the symbol
                            if (columnIndex == 3) {
                                Double nValor = csmobile.mxGetDouble(cursor, "cfivpgdup");
                                valor = NumberFormat.getCurrencyInstance().format(nValor);
                                // Stripping R and $ removes a currency symbol such as "R$", so "R$
                                // 1.234,50" becomes " 1.234,50"; the number format itself follows
                                // the device locale.
                                txview.setText(valor.replace("R", "").replace("$", ""));
                                return true;
                            }
                            // Returning false lets the adapter bind the code and due date as plain
                            // text.
                            return false;
                        }
                    });

                    grDUP.setAdapter(aDUP);
                } else {
                    grDUP.setAdapter(null);
                }

                if ("".equals(cFanDup)) {
                    Cursor crsCli = csmobile.executeQuery("select cfifancli from mxclicfi where cficodcli = " + cCodigoCli);
                    if (crsCli.getCount() > 0) {
                        crsCli.moveToFirst();
                        cFanDup = csmobile.mxGetString(crsCli, "cfifancli");
                    }
                    crsCli.close();
                }

                lbFANDUP = findViewById(R.id.dupLbFanCli);
                lbVencidas = findViewById(R.id.dupLbVencidas);
                lbAVencer = findViewById(R.id.dupLbAVencer);

                lbFANDUP.setText(cFanDup);
                lbVencidas.setText(String.valueOf(nQtdVencidas) + " duplicata(s) vencidas no total de " + NumberFormat.getCurrencyInstance().format(nVencidas));
                lbAVencer.setText(String.valueOf(nQtdAVencer) + " duplicata(s) a vencer no total de " + NumberFormat.getCurrencyInstance().format(nAVencer));

            }else{
                Login.alert(duplicatas.this, Login.cErro_Conexao, 0);

            }
        }

        protected Void doInBackground(Void... params) {
            try {
                // Only rows with nothing paid (cfivpgdup <= 0) for this client are fetched; code
                // and installment are joined as "code-installment", and the full amount cfivaldup
                // is what later fills duptmp.cfivpgdup.
                oDUP = service.jdbcExecQuery("select cficoddup || '-' || cficpldup as cficoddup,cfidtvdup,cfivaldup,cfifandup from mxdupcfi where cfivpgdup <= 0 and cficcldup = " + cCodigoCli);

                // The temp table is dropped and recreated on each run, so rows from an earlier
                // load never show.
                csmobile.executeSQL("drop table if exists duptmp");
                csmobile.executeSQL("create table duptmp (cficoddup text,cfidtvdup text,cfivpgdup real)");

                if (!service.jdbcIsEmpty(oDUP)) {
                    do {
                        cFanDup = service.jdbcGetString(oDUP, "cfifandup");

                        String cData =  service.jdbcGetString(oDUP, "cfidtvdup").toString();
                        // Single quotes are doubled so the fetched values stay inside the SQL literals
                        String cInsert = "insert into duptmp (cficoddup,cfidtvdup,cfivpgdup) values ('<coddup>','<dtvdup>','<vpgdup>')";
                        cInsert = cInsert.replace("<coddup>",  service.jdbcGetString(oDUP, "cficoddup").replace("'", "''"));
                        cInsert = cInsert.replace("<dtvdup>",  cData.replace("'", "''"));
                        // A decimal comma becomes a dot so SQLite stores the amount as a real
                        // number, so "150,75" is stored as 150.75.
                        cInsert = cInsert.replace("<vpgdup>",  service.jdbcGetString(oDUP, "cfivaldup").toString().replace(",", ".").replace("'", "''"));

                        csmobile.executeSQL(cInsert);

                        // The due date is reduced to digits so it can be compared as an integer
                        // with RetDate: a yyyy-MM-dd value becomes yyyyMMdd and any space becomes
                        // 0. Any other character makes Integer.valueOf throw, which ends the whole
                        // load in the error alert.
                        cData = cData.replace("-", "").replace(" ", "0");
                        String cDataAtual = RetDate();

                        // The test is strict, so a bill due today counts as not yet due.
                        if (Integer.valueOf(cData) < Integer.valueOf(cDataAtual)){
                            nVencidas +=  Double.valueOf(service.jdbcGetString(oDUP, "cfivaldup").toString().replace(",", "."));
                            nQtdVencidas++;
                        }else{
                            nAVencer += Double.valueOf(service.jdbcGetString(oDUP, "cfivaldup").toString().replace(",", "."));
                            nQtdAVencer++;
                        }

                    } while (service.jdbcSkip(oDUP));
                }

                // The code is aliased as _id because SimpleCursorAdapter needs that column; this
                // column order also puts cfivpgdup at index 3 for the view binder.
                cDUP = csmobile.executeQuery("select cficoddup as _id,cficoddup,cfidtvdup,cfivpgdup from duptmp");
            }catch(Exception e) {
                // Any failure, remote or local, is kept as text and reported by onPostExecute on
                // the UI thread.
                cErro = e.toString();
            }
            return null;
        }
    }

    // Today's date as yyyyMMdd
    public String RetDate() {
        String cData = "";
        Calendar calendario = Calendar.getInstance();

        int nAno = calendario.get(Calendar.YEAR);
        int nMes = calendario.get(Calendar.MONTH) + 1;
        int nDia = calendario.get(Calendar.DAY_OF_MONTH);

        // Month and day are padded to two characters with spaces, which the next line turns into
        // zeros, so month 3 gives 03.
        cData = String.valueOf(nAno) + Login.padL(String.valueOf(nMes), 2, " ") + Login.padL(String.valueOf(nDia), 2, " ");
        cData = cData.replace(" ", "0");

        return cData;
    }

}
