/*
 * Shows a web report in a WebView, picking the report from the nExibir extra and optionally
 * filtering it by the cCodCli extra. onCreate copies both extras into static fields, installs a
 * WebViewClient that closes the progress dialog once the page finishes, and starts RelVendas.
 * RelVendas shows the dialog in onPreExecute, then builds the URL and loads it in onPostExecute.
 * Date-picker and client-selection handlers write into edDatIni, edDatFim and edClientes.
 */
package com.fenmenia.forcavenda;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.Calendar;

import org.ksoap2.serialization.SoapObject;

public class Vendas_do_periodo extends Activity
{
   EditText edDatIni;
   EditText edDatFim;
   String   cUrl="";
   TextView lbExibir;
   ImageButton btVoltar;
   ImageButton btConfirmar;
   RadioButton rbCliente;
   RadioButton rbProduto;
   CheckBox    cbVendas;
   CheckBox    cbOrcamentos;
   CheckBox    cbCancelametos;

   LinearLayout pnRel;

   String cDatEdit="";
   
   EditText edRepIni;
   
   ConvertService service;

   /**
    * Static, so values survive between launches: a launch without extras reuses the previous
    * report choice and client filter.
    */
   static int nExibir;
   static String cCodCli="";
   static final int DATE_DIALOG_ID = 0;
   
   /**
    * Set to today when the activity is constructed, so the first picker opens on the current date;
    * mMonth is zero-based, as in Calendar.
    */
   private int mYear  = Calendar.getInstance().get(Calendar.YEAR);
   private int mMonth = Calendar.getInstance().get(Calendar.MONTH);
   private int mDay   = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
   
   String cDia;
   String cMes;
   
   ProgressDialog progressDialog;
   
   EditText edClientes;
   SoapObject dsPED;
   WebView   wvVendas;
   
   @Override
    protected Dialog onCreateDialog(int id) {
	Dialog retorno = null; 
    switch (id) {
     case DATE_DIALOG_ID: 
        try
        {
    	   retorno = new DatePickerDialog(this,mDateSetListener, mYear, mMonth, mDay);
    	}
    	catch (Exception e) 
    	{
		Login.alert(Vendas_do_periodo.this, e.getMessage(), 0);
		}
        break;
    default:
    }
    	   return retorno;
   }
     
   private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() 
   {   
	    public void onDateSet(DatePicker view, int dateYear, int dateMonth, int dayOfMonth)
	    { 
	    	
	    	// Stored so updateDisplay can format it into the date field chosen by cDatEdit.
	    	mYear  = dateYear;
	    	mMonth = dateMonth;
	    	mDay   = dayOfMonth;
	    	
	        updateDisplay();
      }
   };
 
     /**
      * Formats the stored date as dd/MM/yyyy, adding one to the zero-based month and left-padding
      * with zeros, e.g. day 5 and month index 0 give '05/01/' followed by the year. cDatEdit equal
      * to 'DATINI' targets the start field; any other value targets the end field.
      */
     private void updateDisplay() 
    {
    	 
       String cStrDate =  "";
              cStrDate +=  Login.padL(String.valueOf(mDay),2,"0") + "/";
              cStrDate +=  Login.padL(String.valueOf(mMonth+1),2,"0") + "/";
              cStrDate += String.valueOf(mYear);

       if (cDatEdit.equals("DATINI"))
	      edDatIni.setText(cStrDate);
       else
          edDatFim.setText(cStrDate);	  
   }
   
   @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
   {
		super.onActivityResult(requestCode, resultCode, data);
	    try 
	    {
			// Takes the first nine characters of the 'retorno' extra, trimmed, as the client code.
			// A missing intent, a missing extra or a shorter string throws and is silently
			// ignored, leaving the field unchanged.
			String cRet = data.getExtras().getString("retorno");
			   edClientes.setText(cRet.substring(0,9).trim());
	    }
	    catch (Exception e) 
	    {
		}
   }

    /**
     * Used only for its main-thread callbacks: doInBackground returns at once, so onPreExecute
     * shows the dialog, onPostExecute loads the page, and the WebViewClient closes the dialog
     * later.
     */
    class RelVendas extends AsyncTask<Void, Void, Void>
      {
    	 @Override
   	    protected void onPreExecute()
   	    {
   	      progressDialog = new ProgressDialog(Vendas_do_periodo.this);
   	      progressDialog.setCancelable(false); 
   	      progressDialog.setMessage(getResources().getString(R.string.aguarde_um_momento));
   	      progressDialog.setInverseBackgroundForced(true);
   	      progressDialog.show();
   	    }
   	    
   	    @Override
   	    protected void onPostExecute(Void result)
   	    {   

            // Report choice: nExibir 2 or 3 selects BI_PRODUTOS, 5 selects DUPLICATAS_A_RECEBER,
            // and any other value keeps COMERCIAL_VENDAS.
            HttpUtils.tipoUrl url = HttpUtils.tipoUrl.COMERCIAL_VENDAS;
   	    	if(nExibir == 2 || nExibir == 3)
               url = HttpUtils.tipoUrl.BI_PRODUTOS;
   	    	
   	    	if(nExibir == 5)
               url = HttpUtils.tipoUrl.DUPLICATAS_A_RECEBER;
   	    	
            // The session token and forca=1 are always sent; a clientes parameter is added only
            // for a non-null, non-empty code, giving '...&forca=1&clientes=' followed by the code.
            cUrl = HttpUtils.getAbsoluteUrl(url) + "?token=" + Login.cToken + "&forca=1";
   	    	

   	    	if (cCodCli != null && !cCodCli.equals("")){
   	    		 cUrl = cUrl + "&clientes=" + cCodCli;	
   	    	}

   	    	wvVendas.loadUrl(cUrl); 
   	    }
   	 

   	    @Override
   	    protected Void doInBackground(Void... params)
   	    {
   	    	
   	    	return null;
   	    }
   	    
      }
    
  @Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
  }    
   
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Login.setColorStatusBar(Vendas_do_periodo.this);
        setContentView(R.layout.vendas_do_periodo);
        btVoltar = findViewById(R.id.btVoltar);
        wvVendas = findViewById(R.id.webview_VendasPeriodo);
        
        wvVendas.getSettings().setJavaScriptEnabled(true);
        
        Bundle bundle = this.getIntent().getExtras(); 
        
        if (bundle != null) 
        {
           // getInt yields 0 when the key is absent, which falls through to the sales report;
           // cCodCli may become null, which onPostExecute treats as no filter.
           nExibir  = bundle.getInt("nExibir");
           cCodCli  = bundle.getString("cCodCli");
        }
        
        
        btVoltar.setOnClickListener(new View.OnClickListener() 
        {          
           @Override
           public void onClick(View arg0)
           {
              finish();     	  
           }
        });

          
        wvVendas.setWebViewClient(new WebViewClient() {            	
            // Closes the dialog shown by RelVendas once loading ends; the null check covers a page
            // that finishes before any dialog exists.
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (progressDialog != null)
                	progressDialog.dismiss();
            }
        });
        
       try 
       { 
    	  RelVendas pRelVendas = new RelVendas();
	      pRelVendas.execute();
       } 
      catch (Exception e)
      	{
    	  // An exception while starting the task reports a connection failure through
    	  // Login.alertAndClose.
    	  Login.alertAndClose(Vendas_do_periodo.this,"Falha na conexão.",0);
	  }
    } 
  }
