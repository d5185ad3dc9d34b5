/*
 * Shows receivables in a WebView by loading a web page that carries Login.cToken. onCreate sets up
 * the WebView and then starts RelDuplicatas. Its onPreExecute shows a progress dialog, its
 * background step does nothing, and its onPostExecute loads the page and closes the dialog on the
 * UI thread. The date-picker and activity-result handlers only fill EditText fields and play no
 * part in loading the page.
 */
package com.fenmenia.forcavenda;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;

import java.util.Calendar;

import org.ksoap2.serialization.SoapObject;

public class Duplicatas_a_receber  extends Activity{


	String cDia;
	String cMes;
	String cDatEdit = "";
	EditText edRepIni;
	EditText edDatIni;
	EditText edDatFim;
	EditText edClientes;
	WebView wvDuplicatas;
	SoapObject dsDUP;
	public static String cToken = "";
	int nREP;
	ImageButton btVoltar;
	ImageButton btConfirmar;
	ConvertService service;
	Cursor cCFG;
	ProgressDialog progressDialog;

	static final int DATE_DIALOG_ID = 0;

	/**
	 * Picker start values are today's date when the activity is created, then hold the last date
	 * the user chose.
	 */
	private int mYear  = Calendar.getInstance().get(Calendar.YEAR);
	private int mMonth = Calendar.getInstance().get(Calendar.MONTH);
	private int mDay   = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);

	/**
	 * Only DATE_DIALOG_ID builds a dialog; if building it throws, the message is shown and null is
	 * returned, as for any other id.
	 */
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DATE_DIALOG_ID:
			try {				
				return new DatePickerDialog(
						this,
						mDateSetListener,
						mYear, 
						mMonth,
						mDay );
			} catch (Exception e) { 
				Login.alert(this,e.getMessage(),0);
			}
			return null;			
		}		
		return null;
	}

	private DatePickerDialog.OnDateSetListener mDateSetListener =
			new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth) {			
			mYear  = year;
			mMonth = monthOfYear;
			mDay   = dayOfMonth;
			updateDisplay();
		}
	};

	/**
	 * Calendar months run from 0 to 11, hence mMonth + 1: day 5 with month index 2 renders as
	 * 05/03 followed by the year.
	 */
	private void updateDisplay() {
		String cData = Login.padL(String.valueOf(mDay),2,"0") +"/"+
				Login.padL(String.valueOf(mMonth + 1),2,"0")+"/"+
				String.valueOf(mYear);

		// Only the exact value DATINI targets the start field; any other value, including the
		// initial empty string, fills the end field.
		if (cDatEdit.equals("DATINI")) {
			edDatIni.setText(cData);
		} else {
			edDatFim.setText(cData);			
		}

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any failure leaves the field as it is: a cancelled result can bring null data, and a
		// retorno shorter than nine characters makes substring throw.
		try {
			String result=data.getExtras().getString("retorno");		
			edClientes.setText(result.substring(0, 9).trim());
		} catch (Exception e) {}
	}		



	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.duplicatas_a_receber);		
		wvDuplicatas= findViewById(R.id.webview_DuplicatasReceber);

		// Lets the loaded page run its scripts.
		wvDuplicatas.getSettings().setJavaScriptEnabled(true);
		wvDuplicatas.setWebViewClient(new WebViewClient() {

			// Closes the progress dialog each time a page finishes loading.
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);	
				if (progressDialog!=null) progressDialog.dismiss();
			}
		});

		new RelDuplicatas().execute();

	} //OnCreate
	class RelDuplicatas extends AsyncTask<Void, Void, Void> {


		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(Duplicatas_a_receber.this);
			progressDialog.setMessage(getResources().getString(R.string.aguarde_um_momento));
			progressDialog.setInverseBackgroundForced(true);
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {



			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// loadUrl only starts loading, so the next line closes the dialog before the page
			// appears; the query string carries Login.cToken and forca=1.
			wvDuplicatas.loadUrl(IntegracaoWeb.urlForcaWeb+"/?token="+Login.cToken+"&forca=1"); 
			progressDialog.dismiss();

		}

	}
}
