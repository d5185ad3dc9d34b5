/*
 * Shows the reports menu. Each button opens Vendas_do_periodo with an nExibir mode of 1, 2 or 5.
 * On creation, a background task reads server, user and password from the configuration and logs
 * in to the web integration. The task shows a progress dialog and reports any error text it gets
 * back. The receivables button first checks a permission flag read from the menu screen's static
 * configuration cursor.
 */
package com.fenmenia.forcavenda;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenmenia.forcavenda.db.DBManager;

public class relatorios extends Activity
{
	boolean lOk;
	LinearLayout pnMenu, pnMenu2;  
	ImageView btMenu;  
	TextView lbOpc1, lbOpc2, lbOpc3;

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Login.setColorStatusBar(this);
		setContentView(R.layout.relatorios);

		ImageView btVendasDoPeriodo = findViewById(R.id.relVendasDoPeriodo);
		ImageView btVendasPorProduto = findViewById(R.id.relVendasPorProduto);
		ImageView btDuplicatasAReceber = findViewById(R.id.relDuplicatasAReceber);
		
		ImageView btVoltar = findViewById(R.id.btVoltar);

		pnMenu = findViewById(R.id.pnMenuLateral);
		pnMenu2 = findViewById(R.id.pnMenuLateral2);
		lbOpc1 = findViewById(R.id.pnMenuLateralOpc1);
		lbOpc2 = findViewById(R.id.pnMenuLateralOpc2);
		lbOpc3 = findViewById(R.id.pnMenuLateralOpc3);
		
		try {
			// The try only catches what is thrown on this thread during execute, such as in
			// onPreExecute; failures inside doInBackground never reach this handler.
			new carregarRelatorios().execute();
		} catch (Exception e) {
			Login.alertAndClose(this, e.getMessage(), 0);
		}
		
		btVoltar.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v){
				finish();
			}
		});
		
		btVendasPorProduto.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent telaVen = new Intent(relatorios.this, Vendas_do_periodo.class);
				// This is the only mode started without a cCodCli extra.
				telaVen.putExtra("nExibir", 2);
				startActivity(telaVen);
			}
		});
		
		btVendasDoPeriodo.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
					Intent telaVen = new Intent(relatorios.this, Vendas_do_periodo.class);
					telaVen.putExtra("nExibir", 1);
					telaVen.putExtra("cCodCli", "");
					startActivity(telaVen);
     		}
		});
		
		btDuplicatasAReceber.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Access is the third character of cficfvcfg after trimming. Fewer than 3
				// characters means allowed. Example: "SNN" gives N and is denied; "NNS" is
				// allowed.
				// Depends on menu.csmobile and menu.cursorCFG already being set up by the menu
				// screen.
				String cAutoriza = menu.csmobile.mxGetString(menu.cursorCFG,"cficfvcfg").trim();
				if (cAutoriza.length() < 3) cAutoriza="S";
				else cAutoriza = cAutoriza.substring(2, 3);
				// Any value except uppercase S is refused; for example, a lowercase s is denied.
				if (!cAutoriza.equals("S")) { Login.alert(relatorios.this,"Acesso nao permitido.", 0); return; }
				
				try {
					Intent telaContaReceber = new Intent(relatorios.this, Vendas_do_periodo.class);
					telaContaReceber.putExtra("nExibir", 5);
					telaContaReceber.putExtra("cCodCli", "");
					startActivity(telaContaReceber);
				} catch (Exception e) {
					Login.alertAndClose(relatorios.this,"Falha na conexão.", 0);
				}
			}
		});
	}
	
	/**
	 * Runs the web login off the main thread: onPreExecute shows the dialog, doInBackground logs
	 * in, and onPostExecute dismisses the dialog and shows any error.
	 */
	class carregarRelatorios extends AsyncTask<Void, Void, Void> {
		/**
		 * An empty cErro means the login succeeded; it is only changed when the login call returns
		 * text.
		 */
		private String cErro = "";
		private String iniciaLogin = "";
		
		public ProgressDialog progressDialog;
		@Override
		protected void onPreExecute() {
			// The dialog is created on the UI thread before the background work starts and is
			// dismissed in onPostExecute.
			progressDialog = new ProgressDialog(relatorios.this);
			progressDialog.setMessage(getResources().getString(R.string.aguarde_um_momento));
			progressDialog.show();
		}
		@Override
		protected Void doInBackground(Void... params) {
			// The task opens its own DBManager inside the background thread and closes it before
			// returning.
			DBManager dbManager = new DBManager(getApplicationContext());
			dbManager.open();
			
			String cTxtCfg = "";
			cTxtCfg += "SELECT CFIREPCFG, CFINUSCFG, CFISNHCFG, CFIFCUCFG, CFINIPCFG, CFISERCFG, CFICIDCFG, CFINDBCFG, CFIUPDLIS, CFIUPDCLI, CFIUPDCPG, CFIPRTCFG ";
			cTxtCfg += "FROM MXCFGCFI";
			Cursor cCfg = dbManager.executeQuery(cTxtCfg);
			
			// Passes the CFISERCFG, CFINUSCFG and CFISNHCFG values from the first configuration
			// row. An empty result means success, and any other text is kept as the error message.
			iniciaLogin = IntegracaoWeb.setLoginForcaNaLojaVirtual(relatorios.this,dbManager.mxGetString(cCfg,"CFISERCFG").toString(),dbManager.mxGetString(cCfg,"CFINUSCFG").toString(),dbManager.mxGetString(cCfg,"CFISNHCFG").toString());
			cCfg.close();
			dbManager.close();
			if (!iniciaLogin.equals(""))
			{
				cErro = iniciaLogin;
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The dialog is dismissed before the alert, so the two never show at the same time.
			progressDialog.dismiss();
			
			if (!cErro.trim().equals("")) //DEU ERRO NO LOGIN, MOSTRA AO USUARIO O ERRO
			{
				Login.alert(relatorios.this, cErro, 0);
			}
		}
	}
}
