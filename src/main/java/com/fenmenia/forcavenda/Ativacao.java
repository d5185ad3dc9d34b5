/*
 * Runs the activation screen that ties this device and a sales representative to a licence row on
 * the store database. onCreate builds the fields and wires the buttons. In demo mode it fills
 * fixed values and presses OK at once; otherwise it prefills the name and series from local
 * MXCFGCFI. The lookup button runs getCodigoAtivacaoPelaLojaVirtual in the background to fetch an
 * activation code for this device into the form, and OK runs Ativar, which logs in through
 * IntegracaoWeb and opens Login. ativarSistemaV3 validates the series through VerificaSerie and
 * AndroidVerificaLicenca and copies remote configuration into local MXCFGCFI, using numCel for the
 * device identity.
 */
package com.fenmenia.forcavenda;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Ativacao extends Activity {
	private ImageButton btVoltar;
	private ImageButton btOK;
	private ImageButton btBuscaCodigoAtivacao;
	private EditText edNomeBanco;
	private EditText edNumeroSerie;
	private EditText edNomeRepresentante;
	private EditText edSenhaUsuario;
	private EditText edCodigoAtivacao;
	/**
	 * Static flag that Boas_vindas sets before starting this activity; onCreate and the lookup
	 * button read it to choose the demo path.
	 */
	public static boolean lDemo = false;
	/**
	 * Local database helper, created in onCreate and created again inside ativarSistemaV3.
	 */
	private mxBD csmobile;
	
/* ############################## EVENTO *INICIANDO* #################################################### */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.ativar);
		csmobile = new mxBD(this.getApplicationContext());
		setElementos();
		setEventosElementos();
		// performClick runs the OK listener synchronously, so validation passes on the demo values
		// and Ativar starts without user input.
		if(lDemo){
			setValoresDemoForca();
			btOK.performClick();
		}else{
			// Prefills representative name and series from the local configuration table when it
			// already has a row from an earlier activation.
			Cursor cs = csmobile.executeQuery("select * from mxcfgcfi");
			if(cs != null && cs.getCount() >  0){
				edNomeRepresentante.setText(csmobile.mxGetString(cs, "cfinomrep"));
				edNumeroSerie.setText(csmobile.mxGetString(cs, "cfisercfg"));
			}
			cs.close();
		}
	}
	
	
	/* ############################## ROTINA DE **DEFINIR ELEMENTOS** ######################################*/
	protected void setElementos() {
		edNomeBanco = findViewById(R.id.edNomeBanco);
		edNumeroSerie = findViewById(R.id.edNumeroSerie);
		edNomeRepresentante = findViewById(R.id.edNomeRepresentante);
		edSenhaUsuario = findViewById(R.id.edSenhaUsuario);
		edCodigoAtivacao = findViewById(R.id.edCodigoAtivacao);
		btBuscaCodigoAtivacao = findViewById(R.id.btBuscaCodigoAtivacao);
		btOK = findViewById(R.id.ativarConfirmar);
		btVoltar = findViewById(R.id.atvBtVoltar);
		
		// Keeps the soft keyboard hidden when the screen opens and locks the screen to portrait.
		InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edCodigoAtivacao.getWindowToken(), 0);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
	/*############################## ROTINA DE **DEFINIR EVENTOS DOS ELEMENTOS** #############################*/
	protected void setEventosElementos() {
		btBuscaCodigoAtivacao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The code lookup is disabled in demo mode because the demo code is already filled
				// in.
				if (lDemo) {
					return;
				} else {
					// Validates before any network work, so an empty required field never starts
					// the background task.
					String cErro = validaFormularioAtivacao();
					
					if(cErro == null){
						// A new task instance is needed for each click, since its fields copy the
						// form texts when it is constructed on the UI thread.
						new getCodigoAtivacaoPelaLojaVirtual().execute();
					}else{
						Login.alert(Ativacao.this, cErro, 0);
					}
				}
			}
		});

		btOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// OK uses the same validation as the lookup button, showing the first error found.
				String cErro = validaFormularioAtivacao();
				
				if(cErro != null){
					Login.alert(Ativacao.this, cErro, 0);
				}else{
					new Ativar().execute();
				}
			}
		});

		btVoltar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * Trata todos os possíveis erros da tela de ativação
	 *
	 * @return A mensagem de erro, se houver. Caso null não foi encontrado nada de invalido.
	 */
	private String validaFormularioAtivacao()
	{
		// Checks run in order and the first empty field decides the message; trim makes
		// whitespace-only input count as empty. The activation code and bank name are not required
		// here.
		if(edNumeroSerie.getText().toString().trim().equals("")){
			return "Informe a unidade de negócio ou número de série";
		}
		if(edNomeRepresentante.getText().toString().trim().equals("")){
			return "Informe o nome do representante";
		}
		if(edSenhaUsuario.getText().toString().trim().equals("")){
			return "Informe a senha.";
		}

		return null;
	}

	/* ###################### ROTINAS AVULSAS ################ */
	public void setValoresDemoForca() {
		// Fixed demo credentials; the fields are disabled afterwards so the demo values cannot be
		// edited before the automatic click.
		edNomeBanco.setText("cs_demo");
		edNumeroSerie.setText("DEMO");
		edNomeRepresentante.setText("DEMONSTRACAO");
		edSenhaUsuario.setText("123");
		edCodigoAtivacao.setText("DEMO");

		edNomeBanco.setEnabled(false);
		edNumeroSerie.setEnabled(false);
		edNomeRepresentante.setEnabled(false);
		edSenhaUsuario.setEnabled(false);
		edCodigoAtivacao.setEnabled(false);
	}

	// ########################################### ROTINA DE **ATIVAR SISTEMA** ########################################################
	public String ativarSistemaV3(Boolean lRealizaVerificacao, JSONObject representante, JSONObject lojaVirtual) {
		// Returns an error message, or "" when the steps finish; a JSONException or SQLException
		// is printed and also ends with "", so the caller cannot tell it from success.
		try {
			// Builds "activationCode#deviceId", where numCel gets the representative code as its
			// fallback complement; e.g. code A1B2 and device id 3520 give "A1B2#3520", and
			// VerificaSerie later receives "A1B2#3520/csafv".
			String codigoSerie = edCodigoAtivacao.getText().toString() + "#" + numCel(representante.getString("codigoRepresentante"));

			// VERIFICA SE O DOWNLOAD ESTA LIBERADO //
			if (IntegracaoWeb.getServiceCliente().jdbcExecQuery("SELECT * FROM MXLCKCFI WHERE CFIPDALCK = 0") == null) {
				return "Não é permitido o donwoload temporariamente!";
			}

			// VerificaSerie returns the literal text "true" on success, otherwise the message to
			// show.
			String cErro = VerificaSerie(codigoSerie + "/csafv", representante.getString("codigoRepresentante"), lojaVirtual.getString("banco"));
			if (!cErro.trim().equals("true")) {
				return cErro;
			}

			// PEGA PERFIL //
			ResultSet resultSetRepresentante = IntegracaoWeb.getServiceCliente().jdbcExecQuery(
					"SELECT CFINOMREP,CFIFCVREP FROM MXREPCFI WHERE CFICODREP = " + representante.getString("codigoRepresentante"));
			// Rejects only when the representative row exists and its CFIFCVREP flag is not "S"; a
			// missing row passes this check.
			if (!IntegracaoWeb.getServiceCliente().jdbcIsEmpty(resultSetRepresentante)
					&& !IntegracaoWeb.getServiceCliente().jdbcGetString(resultSetRepresentante, "CFIFCVREP").equals("S")) {
				return "Representante não habilitado para força de vendas.";
			}

			// INSERE A LINHA DE CONFIGURACAO CASO NAO EXISTA //
			csmobile = new mxBD(getApplicationContext());
			// Seeds a local row with bank, IP, token and port only when no check was requested and
			// the table is empty, so the UPDATE statements below have a row to change.
			if (!lRealizaVerificacao && csmobile.executeQuery("SELECT * FROM MXCFGCFI").getCount() <= 0) {
				String cValores = "'" + lojaVirtual.getString("banco") + "',";
				cValores += "'" + lojaVirtual.getString("ip") + "',";
				cValores += "'" + IntegracaoWeb.getLojaVirtual().getString("token") + "', ";
				cValores += "'" + lojaVirtual.getString("porta") + "'";
				csmobile.executeSQL("INSERT INTO MXCFGCFI (CFINDBCFG,CFINIPCFG,token,CFIPRTCFG) VALUES (" + cValores + ")");
			}

			// Reads the remote configuration as key/value rows, one row per CFICMPCFG name listed.
			ResultSet resultSetCFG = IntegracaoWeb.getServiceCliente().jdbcExecQuery(
					"SELECT CFICMPCFG, CFIVALCFG " +
					"FROM MXCFGCFI WHERE CFICMPCFG IN ('CFISERCFG', 'CFIPOPCFG', 'CFIRAZCFG', 'CFITELCFG', 'CFIEMLCFG', 'CFIDSCCFG', 'CFINLJCFG', 'CFITPFCFG')");

			// ATUALIZA AS INFOMAÇÕES DE ATIVACAO COMO NUMERO DE SERIES E OUTRAS
			String query = "CFIDBDCFG = datetime(), CFICIDCFG = '" + codigoSerie + "', CFISERCFG = '" + representante.getString("serie") + "', "
					+ "CFINOMREP = '" + representante.getString("usuario") + "', CFIREPCFG = '" + representante.getString("codigoRepresentante") + "', "
					+ "CFINUSCFG = '" + representante.getString("usuario") + "', CFISNHCFG = '" + representante.getString("senha")
					+ "', CFINIPCFG = '" + lojaVirtual.getString("ip") + "', CFINDBCFG = '" + lojaVirtual.getString("banco") + "', token = '" + IntegracaoWeb.getLojaVirtual().getString("token") + "', CFIPRTCFG = '"
					+ lojaVirtual.getString("porta") + "', ";

			// ATUALIZA OS DADOS DA MXCFG COM AS INFORMAÇÕES DE CFG //
			while(resultSetCFG.next()){
				// By default each key becomes a local column of the same name, with its value
				// passed through Login.sqlTexto and quoted.
				String cCodigo = resultSetCFG.getString("CFICMPCFG").toUpperCase().trim();
				String cConteudo = Login.sqlTexto(resultSetCFG.getString("CFIVALCFG"));
				String cFinal = cCodigo + " = '" + cConteudo + "' ";

				// TRATA OS CAMPOS QUE DA ERRO #NOME LOJA OU ALGUMA COISA //
				if (cCodigo.equals("CFIRAZCFG")) {
					// The company name is stored in CFINOMLOJ after decoding with Transf_String
					// type 2, which needs a 240-character value.
					cFinal = "CFINOMLOJ = '" + Login.sqlTexto(Transf_String(resultSetCFG.getString("CFIVALCFG"), 2).trim()) + "'";
				} else if (cCodigo.equals("CFIDSCCFG")) {
					// Stored unquoted as a number with the decimal comma turned into a dot, e.g.
					// "5,5" becomes CFIDSCCFG = 5.5.
					cFinal = cCodigo + " = " + resultSetCFG.getString("CFIVALCFG").replace(",", ".");
				} else if (cCodigo.equals("CFIPOPCFG")){
					// Keeps only the first character, e.g. "Sim" is stored as 'S'.
					cFinal = cCodigo + " = '" + resultSetCFG.getString("CFIVALCFG").substring(0, 1) + "'";
				} else if (cCodigo.equals("CFITELCFG")){
					// The phone value goes into the local CFIFONLOJ column instead of CFITELCFG.
					cFinal = "CFIFONLOJ = '" + cConteudo + "'";
				}

				query += cFinal;

				// Adds a separator after every row except the last, so the SET list ends with an
				// assignment.
				if(!resultSetCFG.isLast()){
					query += ", ";
				}
			}

			// UPDATE COMPLETO DAS INFORMAÇÕES //
			csmobile.executeSQL("UPDATE MXCFGCFI SET " + query);

			// BUSCA INFORMAÇÕES DE USUARIO E EMPRESA CASO EXISTAM //
			String cSQL =
					"SELECT CFISNHUSU, CFIASWUSU, CFIPARUSU, CFICEMUSU, CFIEEMUSU, CFIUEMUSU, CFISEMUSU " +
					"FROM MXUSUCFI WHERE CFICUSUSU = " + representante.getString("codigoRepresentante");
			ResultSet resultSetUSU = IntegracaoWeb.getServiceCliente().jdbcExecQuery(cSQL);

			if (!IntegracaoWeb.getServiceCliente().jdbcIsEmpty(resultSetUSU)) {
				// Copies user permission columns when the representative has a user row; only the
				// first character of cfiparusu is kept.
				csmobile.executeSQL("UPDATE MXCFGCFI SET CFIFCUCFG = '" + IntegracaoWeb.getServiceCliente().jdbcGetString(resultSetUSU, "cfiparusu").toString().substring(0, 1) + "', " +
							"CFIASWCFG = '" + IntegracaoWeb.getServiceCliente().jdbcGetString(resultSetUSU, "cfiaswusu") + "', " +
							"CFICEMCFG = '" + IntegracaoWeb.getServiceCliente().jdbcGetString(resultSetUSU, "cficemusu") + "', " +
							"CFIEEMCFG = '" + IntegracaoWeb.getServiceCliente().jdbcGetString(resultSetUSU, "cfieemusu") + "', " +
							"CFIUEMCFG = '" + IntegracaoWeb.getServiceCliente().jdbcGetString(resultSetUSU, "cfiuemusu") + "', " +
							"CFISEMCFG = '" + IntegracaoWeb.getServiceCliente().jdbcGetString(resultSetUSU, "cfisemusu") + "' ");
			}

			// ULTIMO PEDIDO DO REPRESENTANTE //
			ResultSet resultSetRlo = IntegracaoWeb.getServiceCliente().jdbcExecQuery(
					"SELECT CFICODRLO FROM MXRLOCFI  WHERE CFIREPRLO = " + representante.getString("codigoRepresentante") + " ORDER BY CFICODRLO DESC LIMIT 1");
			String cSequencia;

			// Takes the highest order code of this representative, or "0" when none exists, as the
			// local order sequence CFISEQPED.
			if (!IntegracaoWeb.getServiceCliente().jdbcIsEmpty(resultSetRlo)) {
				cSequencia = IntegracaoWeb.getServiceCliente().jdbcGetString(resultSetRlo, "cficodrlo").toString();
			} else {
				cSequencia = "0";
			}

			csmobile.executeSQL("UPDATE MXCFGCFI SET CFISEQPED = " + cSequencia);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return "";
	}

	/**
	 * Background login run by OK; the form texts are copied when the task is constructed on the UI
	 * thread, because doInBackground runs off that thread.
	 */
	class Ativar extends AsyncTask<Void, Void, Void> {
		private String cErro = "";
		private String iniciaLogin = "";
		private String codigoSerie = edNumeroSerie.getText().toString();
		private String codigoAtivacao = edCodigoAtivacao.getText().toString();
		private String serie = edNumeroSerie.getText().toString();
		private String representante = edNomeRepresentante.getText().toString();
		private String senhaUsuario = edSenhaUsuario.getText().toString();

		@Override
		protected void onPreExecute() {
			// Uses the shared static dialog in IntegracaoWeb, which onPostExecute dismisses.
			IntegracaoWeb.progressDialog = new ProgressDialog(Ativacao.this);
			IntegracaoWeb.progressDialog.setCancelable(false);
			IntegracaoWeb.progressDialog.setMessage(Ativacao.this.getResources().getString(R.string.aguarde_a_ativacao));
			IntegracaoWeb.progressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... param) {

			try {
				// A non-empty result from the login call is treated as the error message.
				iniciaLogin = IntegracaoWeb.setLoginForcaNaLojaVirtual(Ativacao.this, serie, representante, senhaUsuario);

				if (!iniciaLogin.equals("")) {
					cErro = iniciaLogin;
					return null;
				}

			} catch (Exception ex) {
				// Any exception during login is shown as the generic connection error from Login.
				cErro = Login.cErro_Conexao;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void param) {
			IntegracaoWeb.progressDialog.dismiss();

			// On success Login opens and this activity finishes, so Back does not return to the
			// activation screen.
			if (!cErro.trim().equals("")) {
				Login.alert(Ativacao.this, cErro, 0);
			} else {
				Intent it = new Intent(Ativacao.this, Login.class);
				startActivity(it);
				Ativacao.this.finish();
			}
		}
	}
	
	public String AtivarSistema(Boolean lRealizaVerificacao, String cSerieEmpresa, String codigoAtivacao, String codigoRepresentante, String cRepresentante, String cSenhaRepresentante) {
		return "";
	}

	/**
	 * Reads the whole device-id file from external storage into a string with the platform
	 * charset; on a missing file or read error it returns the exception message instead.
	 */
	public String ReadFile() {
		File arq = null;
		FileInputStream fin;
		String cFinal = "";

		try {

			arq = new File(Environment.getExternalStorageDirectory() + "/csafv_data.bin");
			fin = new FileInputStream(arq);
			int i = (int) arq.length();
			byte[] buffer = new byte[i];
			fin.read(buffer);
			cFinal = new String(buffer);

		} catch (FileNotFoundException e) {
			cFinal = e.getMessage();
		} catch (IOException e) {
			cFinal = e.getMessage();
		}

		return cFinal;
	}

	/**
	 * Appends the text plus a newline to the same file, returning true on success and false on any
	 * exception.
	 */
	public boolean WriteFile(String cLinha) {
		boolean lFinal = false;
		File arq = null;
		FileOutputStream fout;

		try {
			arq = new File(Environment.getExternalStorageDirectory() + "/csafv_data.bin");

			fout = new FileOutputStream(arq, true);
			fout.write(cLinha.getBytes());
			fout.write("\n".getBytes());
			fout.flush();
			fout.close();
			lFinal = true;

		} catch (Exception e) {
			lFinal = false;
		}

		return lFinal;
	}

	/**
	 * Timestamp with "hh", a 12-hour hour field, so 14:05:09 gives a time part of 020509.
	 */
	public String getDataAtual() {
		Date dataHora = new Date();
		return new SimpleDateFormat("yyyyMMddhhmmss").format(dataHora);
	}

	// ############ METODO QUE OBTEM O IDENTIFICADOR DO APARELHO ###################//
	public String numCel(String complemento) {
		String cIMEI = "";
		String cMacAddress = "";

		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		cIMEI = tm.getDeviceId();
		File arq = new File(Environment.getExternalStorageDirectory() + "/csafv_data.bin");

		if (cIMEI == null || Double.parseDouble(cIMEI) == 0) {
			// NÃO PEGOU O IMEI #####
			WifiManager wifiMan = (WifiManager) this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInf = wifiMan.getConnectionInfo();
			cMacAddress = wifiInf.getMacAddress();

			if (cMacAddress == null) {
				cMacAddress = Settings.Secure.getString(this.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
			} else {
				cMacAddress += Settings.Secure.getString(this.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
			}

			cIMEI = cMacAddress.replace(":", "");

		}

		// FIM CASO NÃO TENHA PEGO IMEI //
		if (cIMEI == null || cIMEI.trim().equals("")) {
			if (!arq.exists()) {
				WriteFile(getDataAtual() + complemento);
			}
			cIMEI = ReadFile();
		} else {
			if (arq.exists()) {
				arq.delete();
			}
		}

		return cIMEI;
	}

	/**
	 * Returns "true" or a message; the licence check runs after the format check, and its message
	 * replaces the format message when both fail.
	 */
	private String VerificaSerie(String cCodigo, String codigoRepresentante, String cDBEmpresa) {
		String cMsgValidacao = "true";

		if (cCodigo.split("#").length < 2) {
			cMsgValidacao = "Número de série com formato inválido.";
		}

		if (!AndroidVerificaLicenca(cCodigo, codigoRepresentante.toString(), cDBEmpresa)) {
			cMsgValidacao = "Número de série inválido.";
		}

		return cMsgValidacao;
	}

	// ####################################################
	// ## ROTINA DE **ATUALIZA SERIES E SINCRONIZA DB*** ##
	// ####################################################
	private boolean AndroidVerificaLicenca(String cCodigo, String codigoRepresentante, String cDBEmpresa) {
		ResultSet resultSetCFG;
		ResultSet resultSetQUERYSELECT;
		boolean lRetorno = false;
		String cSQL = "";
		String cSerieCFG = "";
		String[] split = cCodigo.split("#");
		String cAtivacao = split[0];
		String cSisCel = cCodigo.split("#")[1];
		IntegracaoWeb.getServiceCliente().cDB = cDBEmpresa;

		// #######################################################
		// # ATUALIZA SÉRIE SELEÇÃO PARA PEGAR DADOS NA MXCFGCFI #
		// #######################################################
		cSQL = "select CFIVALCFG from mxcfgcfi where cficmpcfg = 'CFISERCFG'";
		resultSetCFG = IntegracaoWeb.getServiceCliente().jdbcExecQuery(cSQL);
		cSerieCFG = IntegracaoWeb.getServiceCliente().jdbcGetString(resultSetCFG,"cfivalcfg");

		// ######################################################
		// #### SELECIONA DADOS DA MXCEL PARA VALIDAR SERIE #####
		// ######################################################
		cSQL = "select * from mxcelcfi where cfisercel = '" + cSerieCFG + "' " + "and cfisiscel = '" + cSisCel.split("/")[1] + "' " + "and cfiaticel = '" + cAtivacao.toString() + "'";
		resultSetQUERYSELECT = IntegracaoWeb.getServiceCliente().jdbcExecQuery(cSQL);

		// #################################################
		// # VALIDA SE A SERIE ESTA DISPONIVEL E ATUALIZA  #
		// #################################################
		if (!IntegracaoWeb.getServiceCliente().jdbcIsEmpty(resultSetQUERYSELECT)) {
			cSQL = "UPDATE MXCELCFI SET CFIVERCEL = '" + Login.cVersao + "', CFIREPCEL = " + codigoRepresentante + ", CFICIDCEL = '" + cSisCel.split("/")[0] + "' " + "WHERE CFISISCEL = '"
					+ cSisCel.split("/")[1] + "' AND CFISERCEL = '" + cSerieCFG + "' AND CFIATICEL = '" + cAtivacao + "'";
			IntegracaoWeb.getServiceCliente().jdbcExecSQL(cSQL);
			cSQL = "UPDATE MXCAMCFI SET CFIQAACAM = (SELECT COUNT(*) FROM MXCELCFI WHERE CFISISCEL = '" + cSisCel.split("/")[1] + "' AND CFISERCEL = '" + cSerieCFG + "' AND RTRIM(CFICIDCEL) = ''"
					+ ") WHERE CFISERCAM = '" + cSerieCFG + "' AND CFISISCAM = '" + cSisCel.split("/")[1] + "'";
			IntegracaoWeb.getServiceCliente().jdbcExecSQL(cSQL);
			lRetorno = true;
		} else {
			lRetorno = false;
		}

		return lRetorno;
	}

	
	// ####################################
	// ## DECODIFICAÇÃO DE TEXTO CODIFICADO //
	// ####################################
	public static String Transf_String(String cString, int nTipo) {
		int nDivisor = -2;
		String cRetorno = "";
		String cChave = "555657585960505152535445464748494041424344353637383930313233342526272829202122232415161718191011121314050607080901020304";

		if (nTipo == 1) {
			for (int i = 1; i <= 60; i++) {
			}
		}

		else {
			for (int i = 0; i <= 239; i += 4) {
				nDivisor += 2;
				cRetorno += (char) ((Integer.parseInt(cString.toString().substring(i, i + 4).trim()) + 7) / Integer.parseInt(cChave.substring(nDivisor, nDivisor + 2).trim()));
			}
		}

		return cRetorno;
	}

/* ############################### CLASSE DE AÇÃO ASSINCRONA ########################################## */
	class getCodigoAtivacaoPelaLojaVirtual extends AsyncTask<Void, Void, Void> {
		private String cErro = "";
		private String auxNumeroSerie = edNumeroSerie.getText().toString().trim();
		private String maxIMEI = numCel(edNomeRepresentante.getText().toString()).trim();
		private String serie = edNumeroSerie.getText().toString();
		private String representante = edNomeRepresentante.getText().toString();
		private String senhaUsuario = edSenhaUsuario.getText().toString();
		private String iniciaLogin = "";
		private ResultSet resultSetCFG = null;
		private ResultSet resultSetCEL = null;
		private ProgressDialog progressDialog;
		
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(Ativacao.this);
			progressDialog.setCancelable(false);
			progressDialog.setMessage(Ativacao.this.getResources().getString(R.string.aguarde_um_momento));
			progressDialog.show();
		}
		
		protected Void doInBackground(Void... param) {
			// A non-empty login result is the error, and the queries below are skipped.
			iniciaLogin = IntegracaoWeb.setLoginForcaNaLojaVirtual(Ativacao.this, serie, representante, senhaUsuario);
			if (!iniciaLogin.equals("")) {
				cErro = iniciaLogin;
				return null;
			}
			
			// A null cNIP after login is treated as a failed store connection.
			if(IntegracaoWeb.getServiceCliente().cNIP == null){
				cErro = "Não foi possivel validar sua conexão com a loja!";
				return null;
			}
			resultSetCFG = IntegracaoWeb.getServiceCliente().jdbcExecQuery("SELECT CFIVALCFG FROM MXCFGCFI WHERE CFICMPCFG = 'CFISERCFG'");
			if(resultSetCFG == null){
				cErro = "Não foi possivel validar sua conexão com a loja!";
				return null;
			}
			String cfiSerie = IntegracaoWeb.getServiceCliente().jdbcGetString(resultSetCFG, "CFIVALCFG");
			// Searches csafv licence rows for either the typed series or the server series. It
			// first looks for a row already bound to this device, and only then for a free row
			// whose device column is empty.
			String sql = "SELECT * FROM MXCELCFI " + "WHERE CFISISCEL = 'csafv' " + "AND (CFISERCEL = '" + auxNumeroSerie + "' OR CFISERCEL = '" + cfiSerie + "')";
			resultSetCEL = IntegracaoWeb.getServiceCliente().jdbcExecQuery(sql + "AND CFICIDCEL = '" + maxIMEI + "'");
			if (IntegracaoWeb.getServiceCliente().jdbcIsEmpty(resultSetCEL)) {
				resultSetCEL = IntegracaoWeb.getServiceCliente().jdbcExecQuery(sql + "AND CFICIDCEL = ''");
			}
			return null;
		}
		
		/**
		 * Runs on the UI thread. With no earlier error, an empty result means no licence is left;
		 * otherwise the first row's CFIATICEL fills the code field.
		 */
		protected void onPostExecute(Void param) {
			progressDialog.dismiss();
			if(cErro.equals("")){
				if(IntegracaoWeb.getServiceCliente().jdbcIsEmpty(resultSetCEL)){
					cErro = "Não ha mais licenças disponiveis!";
				}
			}
			if (!cErro.equals("")) {
				Login.alert(Ativacao.this, cErro, 0);
				return;
			}
			edCodigoAtivacao.setText(IntegracaoWeb.getServiceCliente().jdbcGetString(resultSetCEL, "CFIATICEL"));
		}
	}
}
