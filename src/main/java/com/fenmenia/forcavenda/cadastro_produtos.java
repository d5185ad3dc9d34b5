package com.fenmenia.forcavenda;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;

/**
 * Shows one mxliscfi row, picked by the static cCODLIS. This class never assigns cCODLIS, so it
 * must be set before the activity starts.
 */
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
         cadproCODLIS = (EditText)findViewById(R.id.cadproCODLIS);
         cadproDESLIS = (EditText)findViewById(R.id.cadproDESLIS);
         cadproEMBLIS = (EditText)findViewById(R.id.cadproEMBLIS);
         cadproCSTLIS = (EditText)findViewById(R.id.cadproCSTLIS);
         cadproICMLIS = (EditText)findViewById(R.id.cadproICMLIS);
         cadproESTLIS = (EditText)findViewById(R.id.cadproESTLIS);
         cadproPRCLIS = (EditText)findViewById(R.id.cadproPRCLIS);         
         cadproPR1LIS = (EditText)findViewById(R.id.cadproPR1LIS);
         cadproPR2LIS = (EditText)findViewById(R.id.cadproPR2LIS);
         proBtVoltar = (ImageButton)findViewById(R.id.proBtVoltar);
         
         // these installations show only the cfipr2lis price
         if (csmobile.mxGetString(csmobile.executeQuery("select cfisercfg from mxcfgcfi"), "cfisercfg").equals("118713") ||
         	 csmobile.mxGetString(csmobile.executeQuery("select cfisercfg from mxcfgcfi"), "cfisercfg").equals("112538"))
         {
         	// cCampoPRC works as a flag: empty means all three price columns are shown as stored.
         	cCampoPRC = "cfipr2lis";
         }else
         {
        	 cCampoPRC = ""; 
         }
   
         
         cPop =  csmobile.mxGetString(csmobile.executeQuery("select cfipopcfg from mxcfgcfi"),"cfipopcfg");
         // The code is quoted as text, so cCODLIS is compared as a string.
         Cursor cCFG = csmobile.executeQuery("select * from mxliscfi where cficodlis = '"+cCODLIS+"'");               
         
         // When no row matches, every field keeps its layout default.
         if (cCFG.getCount()>0)
         {
             cCFG.moveToFirst(); 	 	        
			 cadproCODLIS.setText(csmobile.mxGetString(cCFG, "cficodlis"));
			 cadproDESLIS.setText(csmobile.mxGetString(cCFG, "cfideslis"));
			 cadproEMBLIS.setText(csmobile.mxGetString(cCFG, "cfiemblis"));
			 cadproCSTLIS.setText(csmobile.mxGetString(cCFG, "cfitrilis"));
			 cadproICMLIS.setText(csmobile.mxGetString(cCFG, "cfiicmlis"));
			 cadproESTLIS.setText(csmobile.mxGetString(cCFG, "cfiestlis"));
			 if (cCampoPRC.equals(""))
			 {
				 cadproPRCLIS.setText(csmobile.mxGetString(cCFG, "cfiprclis"));
				 cadproPR1LIS.setText(csmobile.mxGetString(cCFG, "cfipr1lis"));
				 cadproPR2LIS.setText(csmobile.mxGetString(cCFG, "cfipr2lis"));
			 }
			 else
			 {
				 // With the flag set, the cfipr2lis price goes in the main price field, and both
				 // secondary fields show "0.00".
				 cadproPRCLIS.setText(csmobile.mxGetString(cCFG, "cfipr2lis"));
				 cadproPR1LIS.setText("0.00");
				 cadproPR2LIS.setText("0.00");				 
			 }
         }   
         cCFG.close();
         
         proBtVoltar.setOnClickListener(new View.OnClickListener() {			
 			@Override
 			public void onClick(View v) {
 				finish();
 			}
 		});
        
    }



}
