/*
 * Lists receivable duplicates from a cursor that another screen places in the static cDUP, along
 * with the count and total in nTotalQtd and nTotalVlr. All three must be set before this activity
 * starts. onCreate binds the cursor to the list through a SimpleCursorAdapter whose view binder
 * reformats the due date and the value, then writes the summary line from the static totals.
 */
package com.fenmenia.forcavenda;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.text.NumberFormat;

public class Rel_duplicatas_a_receber extends Activity {
	
	ListView grDuplicatas;
	/**
	 * Shared statics read in onCreate; this class never assigns them.
	 */
	static Cursor   cDUP;
	static Double   nTotalVlr;
	static int 	   nTotalQtd;
	ImageView btVoltar;
	TextView lbTotal;
	SimpleCursorAdapter aDuplicatas;
	mxBD csmobile;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {   	

        super.onCreate(savedInstanceState);
        Login.setColorStatusBar(Rel_duplicatas_a_receber.this);        
        setContentView(R.layout.rel_duplicatas_a_receber);
        csmobile = new mxBD(Rel_duplicatas_a_receber.this);
        
        grDuplicatas = findViewById(R.id.relDupGrDuplicatas);
        btVoltar = findViewById(R.id.relDupBtVoltar);
        
        btVoltar.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				finish();
			}
        });
        
    	aDuplicatas = new SimpleCursorAdapter(this,R.layout.list_duplicatas_a_receber,Rel_duplicatas_a_receber.cDUP,
    			  	 new String[]{"cficoddup","cfidtvdup","cfifandup","cfivaldup"}, 
    			  	 new int[]{R.id.relDupCODDUP,R.id.relDupDTVDUP,R.id.relDupFANDUP,R.id.relDupVALDUP});

    	// columnIndex is the cursor's column, so the cursor must expose the due date at index 2
    	// and the value at index 4; returning false lets the adapter bind any other column as
    	// plain text.
    	aDuplicatas.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
            public boolean setViewValue(View view, Cursor c, int columnIndex) {
            if (columnIndex ==2) {
            String strText = "";    
                TextView info = (TextView) view;
                String dates= csmobile.mxGetString(c,"cfidtvdup");

                // A 'year-month-day' text is reversed to 'day-month-year' by splitting on '-'; a
                // value with fewer than two hyphens throws here.
                strText  =  dates.split("-")[2] + "-"; // DIA
                strText +=  dates.split("-")[1] + "-"; // MES
                strText +=  dates.split("-")[0];       // ANO
                
                info.setText(strText);
              return true;
            }
          else if (columnIndex ==4) {
            TextView info = (TextView) view;
            Double nValor = csmobile.mxGetDouble(c, "cfivaldup");    	  
            NumberFormat	     nFormat=NumberFormat.getCurrencyInstance();
    	    // The default-locale currency format is stripped of 'R' and '$', so with an 'R$'
    	    // symbol only the formatted amount remains, e.g. '1.234,56' plus any separator space.
    	    info.setText(nFormat.format(nValor).replace("R","").replace("$",""));
              return true;
            }
            return false;
           }
        });	
    	
        grDuplicatas.setAdapter(aDuplicatas);
        
	    lbTotal = findViewById(R.id.relDupLblTotal);
	    
		// Builds text such as '3 duplicatas(s) no total de R$ 1.234,56' from the static count and
		// total, stripping the currency symbol in the same way as the list.
		String cTextoFinal  = "";
		   	   cTextoFinal +=  String.valueOf(nTotalQtd);
		   	   cTextoFinal +=  " duplicatas(s) no total de R$ ";
   
		NumberFormat	     nFormat=NumberFormat.getCurrencyInstance();
		cTextoFinal +=  nFormat.format(nTotalVlr).replace("R","").replace("$","");
	    
		lbTotal.setText(cTextoFinal);		
		
		//FIM TOTAIS
		
	}
}
