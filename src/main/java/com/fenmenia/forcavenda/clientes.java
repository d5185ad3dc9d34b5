/*
 * Lists clients from the local mxclicfi table, lets the user narrow the list by fantasy name, and
 * passes the clicked client to other screens. The picked code is held in cCodCli, which starts
 * empty and is set only by a row click; every action button returns early while it is empty. The
 * code reaches other activities through static fields on their classes (map, receivables, client
 * record) or through intent extras (sales). cliBtSelecionar hands it back to the caller as a
 * result. A remote connection, configured from mxcfgcfi when the screen is created, is used only
 * to fetch the credit note of a blocked client.
 */
package com.fenmenia.forcavenda;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenmenia.MaxLib.jdbcMaxLib;

public class clientes extends Activity{

	mxBD csmobile;
	/**
	 * Static, and replaced by a new instance on every onCreate. Its host, database and port are
	 * copied from the config query before any list click can use it.
	 */
	static jdbcMaxLib service;
	ImageButton cliBtMapa;
	ImageButton cliBtVoltar; 
 	ImageButton cliBtVendas;
 	ImageButton cliBtDuplicatas;
 	LinearLayout viewAppBar;
	LinearLayout viewPesquisar;
	ListView grCLI;
	EditText cliEdPesquisar;		
	ImageButton btClosePesquisa;
 	ImageButton cliBtConsultar;
 	ImageButton cliBtSelecionar;
 	ImageButton cliBtPesquisar;
 	ImageButton cliBtPesquisar2;
 	View linhaSelecionada; 	
 	/**
 	 * Cursor behind the current adapter, kept so that FillGridCLI can close it after installing
 	 * the next one.
 	 */
 	Cursor cCLI;
 	CursorAdapter aCLI;
 	/**
 	 * Code of the selected row, as shown in that row's code TextView; "" means nothing is
 	 * selected.
 	 */
 	String cCodCli;
 	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Login.setColorStatusBar(this);
        setContentView(R.layout.clientes);
        
        csmobile = new mxBD(getApplicationContext());   
        service = new jdbcMaxLib();
        Cursor cCfg = csmobile.executeQuery("select cfinipcfg,cfindbcfg,cfiprtcfg from mxcfgcfi");
        service.cNIP = csmobile.mxGetString(cCfg, "cfinipcfg");
        service.cDB = csmobile.mxGetString(cCfg, "cfindbcfg");
        service.cPorta = csmobile.mxGetString(cCfg, "cfiprtcfg");
        
        viewAppBar = findViewById(R.id.viewAppBar);
        viewPesquisar = findViewById(R.id.viewPesquisar);
        btClosePesquisa = findViewById(R.id.btClosePesquisa);
        cliEdPesquisar = findViewById(R.id.cliEdPesquisar);
        cliBtPesquisar = findViewById(R.id.cliBtPesquisar);        
        cliBtConsultar = findViewById(R.id.cliBtConsultar);        
        cliBtSelecionar = findViewById(R.id.cliBtSelecionar);  
        cliBtDuplicatas = findViewById(R.id.cliBtDuplicatas); 
        cliBtVendas = findViewById(R.id.cliBtVendas); 
    	cliBtVoltar = findViewById(R.id.cliBtVoltar);
     	cliBtMapa = findViewById(R.id.cliBtMapa);
    	grCLI = findViewById(R.id.cliGrClientes);
    	cCodCli = ""; 
    	    	
     	cliBtMapa.setOnClickListener(new View.OnClickListener() {			
   			@Override
   			public void onClick(View v) {
   				// MapaCliente reads its client from a static field, so the field must be set
   				// before the activity starts.
   				if (!cCodCli.equals("")){
   					MapaCliente.cCodCli = cCodCli;
		        	Intent iMAPCLI = new Intent(clientes.this,MapaCliente.class);
					startActivity(iMAPCLI);
   				}
   			}
   		});
     	
    	 
    	cliBtVoltar.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    	
    	cliBtVendas.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if (cCodCli.equals("")) return;
				// Both choices open Vendas_do_periodo for the same client and differ only in
				// nExibir: 1 for "Vendas", 3 for "Produtos".
				AlertDialog.Builder dlg = new AlertDialog.Builder(clientes.this);
		        dlg.setMessage("Selecione o tipo de consulta");   
		        dlg.setTitle("Força de Vendas");
		        dlg.setIcon(R.drawable.info);
		        dlg.setPositiveButton("Vendas", new DialogInterface.OnClickListener() {
		        	  @Override
		        	  public void onClick(DialogInterface dialog, int id) {
		        		  Intent iVenda = new Intent(clientes.this, Vendas_do_periodo.class);
		        		  iVenda.putExtra("nExibir", 1);
		        		  iVenda.putExtra("cCodCli", cCodCli);
		        		  startActivity(iVenda);
		        		  dialog.dismiss();
		        	  }
		        })
		        .setNegativeButton("Produtos", new DialogInterface.OnClickListener() {
		        	  @Override
		        	  public void onClick(DialogInterface dialog, int id) {
		        		  Intent iProd = new Intent(clientes.this, Vendas_do_periodo.class);
		        		  iProd.putExtra("nExibir", 3);
		        		  iProd.putExtra("cCodCli", cCodCli);
		        		  startActivity(iProd);
		        		  dialog.dismiss();
		        	  }
		        });
		        
		        AlertDialog alerta = dlg.create();
		        alerta.show();
			
			}
		});
    	
    	cliBtDuplicatas.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if (cCodCli.equals("")) return;
	        	// duplicatas also takes its client through a static field, assigned before the
	        	// start.
	        	duplicatas.cCodigoCli = cCodCli;
	        	Intent iTIT = new Intent(clientes.this, duplicatas.class);
	  		  	startActivity(iTIT);
			
			}
		});


    	
    	
		grCLI.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				TextView txtCodCli = view.findViewById(R.id.list_clientes_codcli);
				TextView txtFanCli = view.findViewById(R.id.list_clientes_fancli);
				
				cCodCli = txtCodCli.getText().toString();
				
				// Blocked rows are recognised by the "BLOQUEADO" suffix that bindView adds when
				// cficrscli is non-zero, so changing that text there breaks this test.
				if (txtFanCli.getText().toString().contains("BLOQUEADO"))
				{
					String cObsCli ="Não foi possivel verificar o porque da restrição de crédito.";
					try{    					
						  String q =
						  		" SELECT CFIOBSCLI FROM MXCLICFI WHERE CFICODCLI='"+cCodCli.replace("'", "''")+"'";
						  // The note is the text after the first "=", with "}" and ";" removed: a
						  // value such as "{cfiobscli=NO LIMIT;}" becomes "NO LIMIT". Any
						  // exception, including a value with no "=", leaves the default message
						  // in place.
						  cObsCli =service.jdbcGetString(service.jdbcExecQuery(q),"cfiobscli").split("=")[1].replace("}","").replace(";","");	
					}catch (Exception e) {
					}
					
					Login.alert(clientes.this, "Atenção cliente com restrição de crédito .\n"+cObsCli, 0);
				}
				
				
				// Each call gets both the previously selected view and the clicked one, once for
				// each of the row's three text fields. linhaSelecionada is updated only
				// afterwards, so these calls still see the old row.
				Login.SelLinha(linhaSelecionada, view, R.id.list_clientes_codcli, Color.BLACK,0);
				Login.SelLinha(linhaSelecionada, view, R.id.list_clientes_fancli, Color.BLACK,0);
				Login.SelLinha(linhaSelecionada, view, R.id.list_clientes_foncli, clientes.this.getResources().getColor(R.color.gray),0);
				          	
				linhaSelecionada=view;	 			
			}
		});
    	
    	cliBtSelecionar.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if (cCodCli.equals("")) return;
				
				// The code is used unquoted, so cficodcli is compared as a number. The fantasy
				// name is read from the first row.
				Cursor crsCli = csmobile.executeQuery("select cfifancli from mxclicfi where cficodcli = " +cCodCli);
				crsCli.moveToFirst();
				String cDesc = csmobile.mxGetString(crsCli, "cfifancli");
				crsCli.close();
				
				Intent intent = new Intent();
				// The result text is the code passed through Login.padL with width 9 and a space,
				// then " - " and the fantasy name, under the "retorno" extra.
				intent.putExtra("retorno",Login.padL(cCodCli,9," ")+" - "+cDesc);
				setResult(RESULT_OK, intent);
				finish();				
			}
		});
    	
    	cliBtConsultar.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if (cCodCli.equals("")) return;
				
				// cadastro_clientes also reads the client from a static field, set before it
				// starts.
				cadastro_clientes.cCODCLI  = cCodCli;				
				startActivity(new Intent(clientes.this, cadastro_clientes.class));
				
				
			}
		});

    	

		TextWatcher filterTextWatcher = new TextWatcher() {
		    @Override
		    public void afterTextChanged(Editable s) {
		    	
		    	// With two or fewer non-space characters the list is left as it is, not reset.
		    	// Single quotes are doubled so the typed text stays inside the SQL literal.
		    	if (filterLongEnough()) 
		    	  FillGridCLI(" where cfifancli like '%"+cliEdPesquisar.getText().toString().replace("'", "''")+"%' ");
		    		
		    }
		    private boolean filterLongEnough() {
		        return cliEdPesquisar.getText().toString().trim().length() > 2;
		    }

		    @Override
		    public void  	beforeTextChanged(CharSequence s, int start, int count, int after) {}
		    @Override
		    public void  	onTextChanged(CharSequence s, int start, int before, int count){}
		};
        	    	
    	cliEdPesquisar.addTextChangedListener(filterTextWatcher);
    	
    	btClosePesquisa.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				viewPesquisar.setVisibility(View.GONE );
				viewAppBar.setVisibility(View.VISIBLE);
				// Clearing the text fires the watcher, but empty text is too short to filter, so
				// the explicit reload below is what shows all clients again.
				cliEdPesquisar.setText("");	
				FillGridCLI("");		
			}
		});

    	cliBtPesquisar.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				viewPesquisar.setVisibility(View.VISIBLE );
				viewAppBar.setVisibility(View.GONE);
				cliEdPesquisar.requestFocus();
			}
		});

		// Initial load, with no filter, ordered by fantasy name.
		FillGridCLI("");     
       
    }


	    
	/**
	 * Rebuilds the list from mxclicfi with cFiltro inserted as a raw clause between the table and
	 * the ordering, so callers pass either "" or a complete " where ... " clause. cficodcli is
	 * aliased to _id because CursorAdapter needs that column.
	 */
	public void FillGridCLI(String cFiltro)
	{
		 		 
	
		 String qCLI = "select" +
		 		" cficodcli as _id" +
		 		", cficodcli" +
		 		", cfifancli" +
		 		", cfifoncli" +
		 		", cfibaicli || ' - ' || cficidcli || ' - ' || cfiestcli as cfiendcli" +
		 		", cficrscli" +
		 		", cfipefcli" +
		 		" from mxclicfi "+
		 		cFiltro+
		 		" order by cfifancli";	

		 // The list's previous cursor is closed once the new adapter is set
		 Cursor cAnterior = cCLI;
		 cCLI  = csmobile.executeQuery(qCLI);
		 aCLI = new CursorAdapter(this,cCLI) {
			
			@Override
			public View newView(Context context, Cursor cursor, ViewGroup parent) {
	            final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
	            return  inflater.inflate(R.layout.list_clientes, parent, false);
			}

			@Override
			public void bindView(View view, Context context, Cursor cursor) {
		         TextView cfifancli = view.findViewById(R.id.list_clientes_fancli);
		         TextView cfifoncli = view.findViewById(R.id.list_clientes_foncli);
		         TextView cficodcli = view.findViewById(R.id.list_clientes_codcli);		         
		         // A non-zero cficrscli appends spaces and "BLOQUEADO" to the name; the row click
		         // handler later tests for that word.
		         if (csmobile.mxGetInteger(cursor, "cficrscli")==0){
		        	 cfifancli.setText(csmobile.mxGetString(cursor, "cfifancli"));
		         }else {
		        	 cfifancli.setText(csmobile.mxGetString(cursor, "cfifancli")+"                    BLOQUEADO");
		         }		         
		         cfifoncli.setText(FormatFone(csmobile.mxGetString(cursor, "cfifoncli")));
		         
		         cficodcli.setText(csmobile.mxGetString(cursor, "cficodcli"));
		         	 
		        	 
		         if (csmobile.mxGetString(cCLI, "cfipefcli").equals("S")){
		        	 // Rows with cfipefcli "S" get a leading "*" (keeping any BLOQUEADO) and red text.
		        	 // The else branch resets the colors because recycled views keep the last ones set.
		        	 cfifancli.setText("*"+cfifancli.getText());
		        	 cfifancli.setTextColor(Color.RED);
		        	 cfifoncli.setTextColor(Color.RED);
		        	 cficodcli.setTextColor(Color.RED);
		         }else {
		        	 cfifancli.setTextColor(Color.BLACK);
		        	 cfifoncli.setTextColor(Color.DKGRAY);
		        	 cficodcli.setTextColor(Color.BLACK);
		         }
		         
		         		         		         		         		        
			}
		};

        grCLI .setAdapter(aCLI);        
        if (cAnterior != null) cAnterior.close();
			     	
	} 
	
	/**
	 * Pads the trimmed number with leading spaces to 12 characters and splits it into three groups
	 * of 4. For example, "1134567890" becomes "  1134567890" and then "(  11)3456-7890". Any
	 * characters past the twelfth fall outside the last substring and are not shown.
	 */
	private String FormatFone(String cFone)
	{
		String cRet = String.format("%12s", cFone.trim());
		cRet = "("+cRet.substring(0, 4)+")"+cRet.substring(4, 8)+"-"+cRet.substring(8, 12);
		return cRet;
	}
		
}
