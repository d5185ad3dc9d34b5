/*
 * Lets the user pick a payment method from the local fpg table and returns it to the calling
 * activity. onCreate opens the mxBD database, wires the buttons and the list, then fills the list
 * through FillGridFPG. A tap on a row stores its code in cCodFpg and highlights the row. The
 * select button turns that code into a fixed code - description label and returns it as the
 * retorno extra with RESULT_OK.
 */
package com.fenmenia.forcavenda;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

public class Formas_pagamento extends Activity {

	
	mxBD csmobile;  
	
	String cCodFpg;
	Cursor cFPG;
	/**
	 * Last highlighted row, passed to Login.SelLinha as the previous row on the next tap; null
	 * before the first tap.
	 */
	View  linhaSelecionada;
	ListView grFPG;
	SimpleCursorAdapter aFPG;
	ImageButton fpgBtSelecionar;
	ImageButton fpgBtVoltar;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Keeps the on-screen keyboard hidden when the screen opens.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		Login.setColorStatusBar(Formas_pagamento.this);		
		setContentView(R.layout.formas_pagamento);
		csmobile = new mxBD(getApplicationContext());

		fpgBtSelecionar = findViewById(R.id.fpgBtSelecionar);
		grFPG           = findViewById(R.id.fpgGrFormas);
		fpgBtVoltar        = findViewById(R.id.fpgBtVoltar);

		// Stays empty until a row is tapped, which makes the select button do nothing.
		cCodFpg   = "";
		grFPG.setFocusableInTouchMode(true);
		grFPG.setClickable(true);


		fpgBtVoltar.setOnClickListener(new OnClickListener() {
			
			public void onClick(View arg0) {
				finish();
			}
		});
		
		
		// Click na grade
		grFPG.setOnItemClickListener(new OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view,int position, long id)
			{
				// Pega o código
				TextView txtCodigo = view.findViewById(R.id.fpgListCodigo);
				// The code is read from the row's fpgListCodigo view rather than from the
				// position, so it always matches the row the adapter drew.
				cCodFpg = txtCodigo.getText().toString();
				Login.SelLinha(linhaSelecionada, view, R.id.fpgListDescricao, Color.BLACK, 0);
				linhaSelecionada = view;
			}
		});

		// Saindo e Gravando
		fpgBtSelecionar.setOnClickListener(new OnClickListener() {			
			public void onClick(View v) {								
				// With no row chosen, nothing is returned and the screen stays open.
				if (cCodFpg.equals(""))  return;
				Intent i = new Intent();
				// Codes 1 to 7 map to fixed labels; any other code still finishes with RESULT_OK
				// but with no retorno extra.
				if (cCodFpg.equals("1")) i.putExtra("retorno","1 - Dinheiro");   
				if (cCodFpg.equals("2")) i.putExtra("retorno","2 - Cheque"); 
				if (cCodFpg.equals("3")) i.putExtra("retorno","3 - Cartão"); 
				if (cCodFpg.equals("4")) i.putExtra("retorno","4 - Duplicata");				
				if (cCodFpg.equals("5")) i.putExtra("retorno","5 - Prazo");
				if (cCodFpg.equals("6")) i.putExtra("retorno","6 - Pix");
				if (cCodFpg.equals("7")) i.putExtra("retorno","7 - Depósito");
	            setResult(RESULT_OK, i);			
				finish();
				
			}
		});
		

		// codigo is aliased to _id because SimpleCursorAdapter requires an _id column.
		FillGridFPG("select codigo as _id, codigo, descricao from fpg order by 1");

		
	}  // Oncreate	

	
	// Monta grid grade
	public void FillGridFPG(String SQL)
	{		
		cFPG = csmobile.executeQuery(SQL);
		// descricao and codigo are bound, in that order, to fpgListDescricao and fpgListCodigo.
		aFPG = new SimpleCursorAdapter(this, 
				R.layout.list_formas_pagamento,cFPG,
				new String[] {"descricao","codigo"},
				new int[] {   R.id.fpgListDescricao  , R.id.fpgListCodigo});
		grFPG.setAdapter(aFPG);
		grFPG.requestFocus();

	}


}
