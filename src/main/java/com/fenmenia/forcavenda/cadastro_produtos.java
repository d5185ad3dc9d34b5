/*
 * Loads the row of mxliscfi whose cficodlis equals the static cCODLIS and copies its columns into
 * the form's text fields when the screen is created. The back button only closes the screen.
 * Before the row is read, the cfisercfg value in mxcfgcfi decides which price columns fill the
 * three price fields.
 */
package com.fenmenia.forcavenda;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;

public class cadastro_produtos extends Activity{

	ImageButton proBtVoltar;
	mxBD csmobile;
	EditText cadproCODLIS;	
	EditText cadproDESLIS;	
	EditText cadproEMBLIS;	
	EditText cadproCSTLIS;	
	EditText cadproICMLIS;	
	EditText cadproPR1LIS;	
	EditText cadproPR2LIS;	
	EditText cadproESTLIS;	
	EditText cadproPRCLIS;
	/**
	 * Static, so the caller must assign it before starting this activity. It is read only once, in
	 * onCreate, and is quoted into the query as text.
	 */
	static String cCODLIS;
	String cCampoPRC="";
	String cPop;
			     
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Login.setColorStatusBar(this);
         setContentView(R.layout.cadastro_produtos);
         
         this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
         
         csmobile = new mxBD(getApplicationContext());   
         cadproCODLIS = findViewById(R.id.cadproCODLIS);
         cadproDESLIS = findViewById(R.id.cadproDESLIS);
         cadproEMBLIS = findViewById(R.id.cadproEMBLIS);
         cadproCSTLIS = findViewById(R.id.cadproCSTLIS);
         cadproICMLIS = findViewById(R.id.cadproICMLIS);
         cadproESTLIS = findViewById(R.id.cadproESTLIS);
         cadproPRCLIS = findViewById(R.id.cadproPRCLIS);         
         cadproPR1LIS = findViewById(R.id.cadproPR1LIS);
         cadproPR2LIS = findViewById(R.id.cadproPR2LIS);
         proBtVoltar = findViewById(R.id.proBtVoltar);
         
         // these installations show only the cfipr2lis price
         if (csmobile.mxGetString(csmobile.executeQuery("select cfisercfg from mxcfgcfi"), "cfisercfg").equals("118713") ||
         	 csmobile.mxGetString(csmobile.executeQuery("select cfisercfg from mxcfgcfi"), "cfisercfg").equals("112538"))
         {
         	// A non-empty value switches the price fields to the single-price layout further down.
         	cCampoPRC = "cfipr2lis";
         }else
         {
        	 cCampoPRC = ""; 
         }
   
         
         cPop =  csmobile.mxGetString(csmobile.executeQuery("select cfipopcfg from mxcfgcfi"),"cfipopcfg");
         Cursor cPRO = csmobile.executeQuery("select * from mxliscfi where cficodlis = '"+cCODLIS+"'");               
         
         // With no matching row the fields keep their layout contents, and the cursor is still
         // closed.
         if (cPRO.getCount()>0)
         {
             cPRO.moveToFirst(); 	 	        
			 cadproCODLIS.setText(csmobile.mxGetString(cPRO, "cficodlis"));
			 cadproDESLIS.setText(csmobile.mxGetString(cPRO, "cfideslis"));
			 cadproEMBLIS.setText(csmobile.mxGetString(cPRO, "cfiemblis"));
			 cadproCSTLIS.setText(csmobile.mxGetString(cPRO, "cfitrilis"));
			 cadproICMLIS.setText(csmobile.mxGetString(cPRO, "cfiicmlis"));
			 cadproESTLIS.setText(csmobile.mxGetString(cPRO, "cfiestlis"));
			 if (cCampoPRC.equals(""))
			 {
				 // With cCampoPRC empty, each of the three price fields shows its own column.
				 cadproPRCLIS.setText(csmobile.mxGetString(cPRO, "cfiprclis"));
				 cadproPR1LIS.setText(csmobile.mxGetString(cPRO, "cfipr1lis"));
				 cadproPR2LIS.setText(csmobile.mxGetString(cPRO, "cfipr2lis"));
			 }
			 else
			 {
				 // Otherwise the main price field takes cfipr2lis and the other two show a fixed
				 // "0.00".
				 cadproPRCLIS.setText(csmobile.mxGetString(cPRO, "cfipr2lis"));
				 cadproPR1LIS.setText("0.00");
				 cadproPR2LIS.setText("0.00");				 
			 }
         }   
         cPRO.close();
         
         proBtVoltar.setOnClickListener(new View.OnClickListener() {			
 			@Override
 			public void onClick(View v) {
 				finish();
 			}
 		});
        
    }



}
