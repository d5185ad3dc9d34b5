/*
 * Lists products from mxliscfi, filters them by description as the user types, and opens the
 * product record screen for the tapped row. FillGridPRO builds the query, opens a new cursor and
 * sets a new adapter on each call. Its view binder formats each row's price through ReturnPrc,
 * which picks a price column or a price-table row according to the table number configured in
 * mxcfgcfi. The cCodLis field is shared by the click handler, the consult button and ReturnPrc.
 * The cTabPrc field is re-read from the configuration on every fill.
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

public class produtos extends Activity {
	mxBD csmobile;
	ListView grPRO;
	SimpleCursorAdapter aPRO;
	Cursor cPRO;
	/**
	 * cCodLis holds the code of the last tapped row and stays empty until a row is tapped; cTabPrc
	 * holds the configured price table number as text.
	 */
	String cCodLis, cTabPrc;
	/**
	 * Previously tapped row view, handed to Login.SelLinha together with the new row so the
	 * highlight can move.
	 */
	View linhaSelecionada;
	long idLinhaSelecionada = 0;
	/**
	 * Number of decimal places used for prices, read once in onCreate from the first configuration
	 * row.
	 */
	int nDec;

	LinearLayout viewAppBar;
	LinearLayout viewPesquisar;
	
	ImageButton btClosePesquisa;
	ImageButton proBtPesquisar;
	ImageButton proBtPesquisar2;
	ImageButton proBtConsultar;
	EditText proEdPesquisar;
	ImageButton proBtVoltar;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		cCodLis = ""; cTabPrc = "";
		
		Login.setColorStatusBar(this);
		setContentView(R.layout.produtos);
		csmobile = new mxBD(this.getApplicationContext());
		
			Cursor cCfg = csmobile.executeQuery("select cfidcpcfg from mxcfgcfi");
			nDec = csmobile.mxGetInteger(cCfg,"cfidcpcfg");
			cCfg.close();
		
		viewAppBar  = findViewById(R.id.viewAppBar);
		viewPesquisar  = findViewById(R.id.viewPesquisar);
		
		btClosePesquisa = findViewById(R.id.btClosePesquisa);
		proBtPesquisar = findViewById(R.id.proBtPesquisar);
		proBtPesquisar2 = findViewById(R.id.proBtPesquisar2);
		proBtConsultar = findViewById(R.id.proBtConsultar);
		proEdPesquisar = findViewById(R.id.proEdPesquisar);
		proBtVoltar = findViewById(R.id.proBtVoltar);

		grPRO = findViewById(R.id.listProdutos);
		grPRO.setFocusableInTouchMode(true);
	    grPRO.setClickable(true);
		
		proBtVoltar.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				finish();
			}
		});
	    
		TextWatcher filterTextWatcher = new TextWatcher(){
      		  @Override
      		  public void onTextChanged(CharSequence s, int start, int before, int count){}

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after){}

                @Override
                public void afterTextChanged(Editable s){
                    // Only text longer than two characters after trimming runs a query; for
                    // example "ab" leaves the list as it is and "abc" filters it. The full list
                    // comes back through the close button.
                    if (filterLongEnough()) {
      			     	// Doubling single quotes keeps the typed text inside the SQL string
      			     	// literal; for example D'agua is sent as D''agua.
      			     	FillGridPRO(" where cfideslis like '%" + proEdPesquisar.getText().toString().replace("'", "''") + "%' ");
                    }
                }

                private boolean filterLongEnough() {
                    return proEdPesquisar.getText().toString().trim().length() > 2;
                }
        };
		
		proEdPesquisar.addTextChangedListener(filterTextWatcher);		
		
		grPRO.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, 
                View item, int position, long id) {
					//Marca a linha selecionada
					Login.SelLinha(linhaSelecionada, item, R.id.list_produtos_deslis, Color.BLACK, 0);
					// Both calls receive the previously tapped row and the new one, one call per
					// text field, before linhaSelecionada is replaced.
					Login.SelLinha(linhaSelecionada, item, R.id.list_produtos_codlis, getResources().getColor(R.color.gray), 0);
					linhaSelecionada = item;
					// With a cursor adapter, the item at a position is the cursor moved to that
					// row, so the code is read from the tapped product.
					cCodLis = csmobile.mxGetString((Cursor) parent.getItemAtPosition(position), "cficodlis");
			 }
		});
		
		proBtConsultar.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
			// Until a row is tapped, cCodLis is still empty and the button does nothing.
			if (cCodLis.equals("")) return; //Nao faz nada
				
				//Abre a tela de cadastro do produto e passa o cod
				cadastro_produtos.cCODLIS = cCodLis;
				Intent telaCadPro = new Intent(produtos.this, cadastro_produtos.class);
				startActivity(telaCadPro);
			}
		});
		
		btClosePesquisa.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				viewPesquisar.setVisibility(View.GONE);
				viewAppBar.setVisibility(View.VISIBLE);
				// Clearing the text fires the watcher, but the empty text is too short to filter;
				// the following FillGridPRO("") reloads every product.
				proEdPesquisar.setText("");
				FillGridPRO("");
			}
		});	
		
		proBtPesquisar.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				viewPesquisar.setVisibility(View.VISIBLE);
				viewAppBar.setVisibility(View.GONE);
				proEdPesquisar.requestFocus();
			}
		});	
		
		FillGridPRO("");
	}
	//Metodo para preencher o grid de produtos
	public void FillGridPRO(String sqlWhere)
	{
		// Aliasing cficodlis as _id gives the cursor adapter the id column it requires. sqlWhere
		// must be empty or start with a space-padded where clause, because it is pasted before
		// order by.
		String cSql = "select cficodlis as _id, cficodlis, cfideslis, cfiemblis as cfiemblis, cfiestlis, cfiprclis, cfipctlis, cfipr1lis, cfipr2lis from mxliscfi " + sqlWhere + " order by cfideslis";
		// The list's previous cursor is closed once the new adapter is set
		Cursor cAnterior = cPRO;
		cPRO = csmobile.executeQuery(cSql);
		
		Cursor cCfg = csmobile.executeQuery("select cfitpfcfg from mxcfgcfi");
		// Reading the price table on every fill means the binder always uses the configuration as
		// it is now.
		cTabPrc = csmobile.mxGetString(cCfg,"cfitpfcfg").trim();
		cCfg.close();
		
		aPRO = new SimpleCursorAdapter(
				this,
				R.layout.list_produtos,
				cPRO,
				new String[] {"cficodlis", "cfideslis", "cfiprclis", "cfiemblis"},
				new int[] {R.id.list_produtos_codlis, R.id.list_produtos_deslis, R.id.list_produtos_prclis, R.id.list_produtos_emblis });
		aPRO.setViewBinder(new SimpleCursorAdapter.ViewBinder()
		{
			@Override
			public boolean setViewValue(View view, Cursor cursor, int columnIndex)
			{
		    	//Verifica se sera necessário colocar alias em alguma coluna
				TextView txt = (TextView) view;

		    	// Only the description and price views are bound by hand; returning false at the
		    	// end lets the adapter fill the code and packaging views itself.
		    	if(txt.getId()==R.id.list_produtos_deslis)
		    	{
		    		txt.setText(csmobile.mxGetString(cursor, "cfideslis"));
		    		return true;
		    	}
				if(txt.getId()==R.id.list_produtos_prclis)
		    	{
					Double nPRC = 0.00;
					// ReturnPrc reads the product code from cCodLis, so it is set to this row's
					// code first, and the selected product's code is put back after.
					String cCodSel = cCodLis;
					cCodLis = csmobile.mxGetString(cursor, "cficodlis");
					
					nPRC = ReturnPrc(cursor);
					cCodLis = cCodSel;

					// For example, nDec 2 gives "%.2f", so 12.5 is shown as 12.50, with the
					// decimal separator taken from the default locale.
					String strDecimais = "%."+nDec+"f";
					
		    		// Builds the text "R$ price | packaging | Pct: n". Any R or $ produced by the
		    		// format call is stripped, so the prefix appears once.
		    		txt.setText("R$ "+String.format(strDecimais,nPRC).replace("R", "").replace("$", "")
							+" | "+csmobile.mxGetString(cursor, "cfiemblis")+" | Pct: "+String.valueOf(csmobile.mxGetInteger(cursor, "cfipctlis")));
		    		return true;
		    	}
		    	return false;
			}
		});
		grPRO.setAdapter(aPRO);
		if (cAnterior != null) cAnterior.close();
	}
	/**
	 * Returns 0 when no product code is set. A blank or "0" table is treated as table 1. Tables 1,
	 * 2 and 3 read cfiprclis, cfipr1lis and cfipr2lis from the current row. Tables above 3 look
	 * the price up in mxprccfi. A table value that is not a number makes Integer.valueOf throw.
	 */
	private double ReturnPrc(Cursor cursor)
	{
		Double nPRC = 0.00; //se nao achar tabela, nao coloca prc!!!
		Cursor cTPR;
		
		String cPRC = "";
		
		if (cCodLis.trim().equals(""))
		{
			return nPRC; //Ainda nao foi clicado, nao tem codigo de produto...
		}
		
		if (cTabPrc.trim().equals(""))
		{
			// This changes the field itself, so blank becomes "0" here and then "1" in the next
			// step, and it stays "1" for later rows.
			cTabPrc = "0";
		}
		
		if (cTabPrc.equals("0"))
		{
			cTabPrc = "1"; //SE VAZIO, USA A TABELA NORMAL!!!
		}
		
		//-----------------------------------------------------------
		//SE A TABELA DE PRECOS FOR 1 - NORMAL, LE O CAMPO DE PRC DA TABELA NORMAL
		//-----------------------------------------------------------
		if (Integer.valueOf(cTabPrc)==1)
		{
			nPRC = csmobile.mxGetDouble(cursor, "cfiprclis");
		}

		//-----------------------------------------------------------
		//SE A TABELA DE PRECOS FOR 2, LE O CAMPO cfipr1lis DO PRODUTO
		//-----------------------------------------------------------
		if (Integer.valueOf(cTabPrc)==2)
		{
			nPRC = csmobile.mxGetDouble(cursor, "cfipr1lis");
		}
		
		//-----------------------------------------------------------
		//SE A TABELA DE PRECOS FOR 3, LE O CAMPO cfipr2lis DO PRODUTO
		//-----------------------------------------------------------
		if (Integer.valueOf(cTabPrc)==3)
		{
			nPRC = csmobile.mxGetDouble(cursor, "cfipr2lis");
		}

		//-----------------------------------------------------------
		//SE A TABELA DE PRECOS FOR MAIOR QUE TRES, LE O CAMPO DE PRC DA TABELA DE PRECOS
		//-----------------------------------------------------------
		if (Integer.valueOf(cTabPrc)>3)
		{
			// For example, table 5 and product A10 give "... where cficodprc = 5 and cfiproprc =
			// 'A10'"; the table code is left unquoted, so it is compared as a number.
			cPRC = "select cfiprcprc from mxprccfi where cficodprc = <COD> and cfiproprc = '<PRO>'";

			cPRC = cPRC.replace("<COD>", cTabPrc);
			cPRC = cPRC.replace("<PRO>", cCodLis);
			cTPR = csmobile.executeQuery(cPRC);
			
			if (cTPR!=null)
			{
				// When no row matches, the price stays 0.
				if (cTPR.getCount() > 0)
				{
					nPRC = csmobile.mxGetDouble(cTPR, "cfiprcprc");
				}
			}
			cTPR.close();
		}
		return nPRC;
	}
}
