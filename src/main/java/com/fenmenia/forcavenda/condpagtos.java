/*
 * Lists payment conditions from mxcpgcfi, lets the user filter them by description, and keeps the
 * clicked code in the static cCodCpg. Choosing a condition returns "code - description" to the
 * caller. Before closing, it rewrites the price of every row in the temporary item table mxitetmp
 * using the condition's cfiindcpg percentage, formatted to the cfidcpcfg decimals from mxcfgcfi.
 * In the search bar, text of three or more characters filters the list, and closing the bar
 * reloads every condition.
 */
package com.fenmenia.forcavenda;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

public class condpagtos extends Activity{

	
	mxBD csmobile;
	EditText cpgEdPesquisar;
	ImageButton cpgBtVoltar;
	ImageButton cpgBtSelecionar;
	ListView grCPG;
	View linhaSelecionada;
	SimpleCursorAdapter  aCPG; 	
	Cursor cCPG;	
	/**
	 * Static, and cleared on each onCreate so that a code from an earlier visit is not taken as
	 * the current selection.
	 */
	static String cCodCpg;
	LinearLayout viewPesquisar;
	LinearLayout viewAppBar;	
	ImageButton btPesquisar;
	ImageButton btClosePesquisa;
	ImageButton cpgBtPesquisar2;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        Login.setColorStatusBar(this);
        setContentView(R.layout.condpagtos);
        csmobile = new mxBD(getApplicationContext());   
        
        viewAppBar = findViewById(R.id.viewAppBar);
        viewPesquisar = findViewById(R.id.viewPesquisar);
        btClosePesquisa = findViewById(R.id.btClosePesquisa);
        btPesquisar = findViewById(R.id.btPesquisar);
    	cpgBtSelecionar  = findViewById(R.id.cpgBtSelecionar);
    	cpgEdPesquisar  = findViewById(R.id.cpgEdPesquisar);
    	cpgBtVoltar = findViewById(R.id.cpgBtVoltar);
    	cCodCpg = "";

    	
    	grCPG = findViewById(R.id.cpgGrCondicoes); 
        grCPG.setFocusableInTouchMode(true); 
        grCPG.setClickable(true);
        
    	
    	cpgBtVoltar.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});        
        
        
        
		grCPG.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				TextView codcpg = view.findViewById(R.id.list_condpagtos_codcpg);
				// Code of the clicked row, read from that row's code TextView.
				cCodCpg = codcpg.getText().toString();
				Login.SelLinha(linhaSelecionada, view, R.id.list_condpagtos_descpg, Color.BLACK,0);
				Login.SelLinha(linhaSelecionada, view, R.id.list_condpagtos_codcpg, condpagtos.this.getResources().getColor(R.color.gray),0);
 		
				linhaSelecionada=view;	 			
			}
		});
    	

  	 

    	

		TextWatcher filterTextWatcher = new TextWatcher() {
		    @Override
		    public void afterTextChanged(Editable s) {
		    	
		    	// Only text with more than two non-space characters filters the list. Single
		    	// quotes are doubled so the text stays inside the SQL literal.
		    	if (filterLongEnough()) 
		    	  FillGridCPG(" where cfidescpg like '%"+cpgEdPesquisar.getText().toString().replace("'", "''")+"%' ");
		    		
		    }
		    private boolean filterLongEnough() {
		        return cpgEdPesquisar.getText().toString().trim().length() > 2;
		    }

		    @Override
		    public void  	beforeTextChanged(CharSequence s, int start, int count, int after) {}
		    @Override
		    public void  	onTextChanged(CharSequence s, int start, int before, int count){}
		};
        	    	
    	cpgEdPesquisar.addTextChangedListener(filterTextWatcher);
    	
    	btClosePesquisa.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				viewPesquisar.setVisibility(View.GONE );
				viewAppBar.setVisibility(View.VISIBLE);
				// The cleared text is too short to filter, so the explicit reload below shows
				// every condition.
				cpgEdPesquisar.setText("");	
				FillGridCPG("");		
			}
		});

    	btPesquisar.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				viewPesquisar.setVisibility(View.VISIBLE );
				viewAppBar.setVisibility(View.GONE);
				cpgEdPesquisar.requestFocus();
			}
		});
    	    	
 

		cpgBtSelecionar.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if (cCodCpg.equals("")) return;
				
				// The code goes into the query unquoted. The condition's index is read from this
				// first row and applied to every item below.
				Cursor cCondPagto = csmobile.executeQuery("select * from mxcpgcfi where cficodcpg = " +cCodCpg);
				cCondPagto.moveToFirst();
				String cDesc = csmobile.mxGetString(cCondPagto, "cfidescpg");
				
				Intent intent = new Intent();
				intent.putExtra("retorno",Login.padL(cCodCpg,6," ")+" - "+cDesc);
				setResult(RESULT_OK, intent);
				
				// reprice the temporary order items with the payment condition's index
				Cursor cItemOrc = csmobile.executeQuery("select * from mxitetmp ");
				cItemOrc.moveToFirst();
				Cursor cDec = csmobile.executeQuery("select cfidcpcfg from mxcfgcfi");
				Double nPreco;
				// Walks all item rows by count, moving the cursor forward at the end of each pass.
				for (int i=0;cItemOrc.getCount()-1 >= i;i++)
				{
					nPreco = Double.valueOf(csmobile.mxGetString(cItemOrc, "cfiprcite").replace(",", "."));
					// An item holding its list price starts again from it, less its discount, so a
					// condition chosen again is not applied on top of the one before.
					if (csmobile.mxGetDouble(cItemOrc, "cfiprlite") > 0)
						nPreco = csmobile.mxGetDouble(cItemOrc, "cfiprlite") * (1 - csmobile.mxGetDouble(cItemOrc, "cfidscite") / 100);
				
					// An index of zero leaves the price unchanged. For a positive index the price
					// drops by that percentage: a list price of 100 with a 10% discount gives 90,
					// and an index of 5 then gives 90 - 4.5 = 85.5.
					if(csmobile.mxGetDouble(cCondPagto, "cfiindcpg")!=0)
					{	
						
						if(csmobile.mxGetDouble(cCondPagto, "cfiindcpg")<0)
							nPreco = nPreco + (nPreco * csmobile.mxGetDouble(cCondPagto, "cfiindcpg")/100);
						else
							nPreco = nPreco - (nPreco * csmobile.mxGetDouble(cCondPagto, "cfiindcpg")/100);
												
					}
					
					String cUpAlter = "update mxitetmp set"+
							" cfiprcite = "+String.format("%."+csmobile.mxGetInteger(cDec,"cfidcpcfg")+"f", nPreco).replace(",", ".")+" where"+
							" cfiproite='"+csmobile.mxGetString(cItemOrc, "cfiproite")+"'";							    	
					csmobile.executeSQL(cUpAlter);
					
					cItemOrc.moveToNext();
				}	
				cDec.close();
				cItemOrc.close();
				cCondPagto.close();
				
				// setResult was called before the repricing, so the caller receives the result
				// only after the item table has already been updated.
				finish();				
			}
		});


		
		// Initial load, with no filter.
		FillGridCPG("");
		
	}

	
	/**
	 * Rebuilds the list from mxcpgcfi with cFiltro as a raw clause before "order by 1". That sorts
	 * by the first selected column, the code, which is aliased to _id as SimpleCursorAdapter
	 * needs.
	 */
	public void FillGridCPG(String cFiltro)
	{
		 		 
	
		 String qCPG = "select" +
		 		" cficodcpg as _id" +
		 		", cficodcpg" +
		 		", cfidescpg" +                   
		 		" from mxcpgcfi "+
		 		cFiltro+
		 		" order by 1";	

		 // The list's previous cursor is closed once the new adapter is set
		 Cursor cAnterior = cCPG;
		 cCPG  = csmobile.executeQuery(qCPG);
		 			     
		 aCPG = new SimpleCursorAdapter(this,R.layout.list_condpagtos,cCPG,new String[]{"cfidescpg","cficodcpg"},
					 new int[]{R.id.list_condpagtos_descpg,R.id.list_condpagtos_codcpg});
			   		     
		 // Both mapped views are filled through mxGetString and return true, so the adapter skips
		 // its own binding for them. Any other view returns false and gets the default binding.
		 aCPG.setViewBinder( new SimpleCursorAdapter.ViewBinder() {

	            @Override
	            public boolean setViewValue(View view, Cursor cursor, int columnIndex) {             
	                    TextView tv = (TextView) view;
	                             if (tv.getId() == R.id.list_condpagtos_codcpg ) {
	                                    tv.setText(csmobile.mxGetString(cursor, "cficodcpg")); 
	                                    return true;
	                             }
	                             if (tv.getId() == R.id.list_condpagtos_descpg) {
	                                    tv.setText(csmobile.mxGetString(cursor, "cfidescpg"));
	                                    return true;
	                             }
	                    return false;
	            }
	     });
         
         
         grCPG .setAdapter(aCPG);        
         if (cAnterior != null) cAnterior.close();
			     	
	} 


	
	
	
}
