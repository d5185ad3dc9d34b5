/*
 * Shows a sales report list and three summary lines, built entirely from static fields that
 * another screen must fill before starting this activity. Those fields are an orders cursor plus
 * counts and totals for sales, quotes and cancellations. No query runs here. The adapter binds
 * five cursor columns to each row and rewrites the value column as an amount without a currency
 * symbol.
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

public class rel_vendas_do_periodo extends Activity
{
	/**
	 * Cursor shared through a static field; besides the five listed columns, it needs an _id
	 * column, which SimpleCursorAdapter requires.
	 */
	static Cursor cPED;
	static double nTotalVendas = 0;
	static int nQtdVendas = 0;
	static double nTotalOrcamentos = 0;
	static int nQtdOrcamentos = 0;
	static double nTotalCancelamentos = 0;
	static int nQtdCancelamentos = 0;

	ListView grVendas;
	SimpleCursorAdapter aVendas;

	mxBD csmobile;
	ImageView btVoltar;

	TextView lbTotalVendas, lbTotalOrcamentos, lbTotalCancelamentos;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		Login.setColorStatusBar(this);
		setContentView(R.layout.rel_vendas_do_periodo);
		csmobile = new mxBD(this);
		grVendas = findViewById(R.id.relVenGrVendas);
		
		btVoltar = findViewById(R.id.relPedBtVoltar);
		
		aVendas = new SimpleCursorAdapter(this, 
				R.layout.list_vendas_do_periodo,
				cPED,
				new String[] {"cficodped", "cfidteped", "cfifanped", "cfivalped","cfistaped" },
				new int[] {R.id.relVenCODPED, R.id.relVenDTEPED, R.id.relVenFANPED, R.id.relVenVALPED,R.id.relVenSTAPED});
		
		btVoltar.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});
		
		aVendas.setViewBinder(new SimpleCursorAdapter.ViewBinder()
		{
			@Override
			public boolean setViewValue(View view, Cursor cursor, int columnIndex)
			{
		    	//Verifica se sera necessário colocar alias em alguma coluna
				if(columnIndex==4) //val
				{
					TextView txt = (TextView) view;
					Double nVal = csmobile.mxGetDouble(cursor, "cfivalped");
					// Formats the value with the default locale's currency, then deletes every R
					// and $ so only the amount remains. For example, R$ 10,00 becomes 10,00 with
					// the leading space kept.
					txt.setText(NumberFormat.getCurrencyInstance().format(nVal).replace("R", "").replace("$", ""));
					return true;
				}
		    	return false;
			}
		});
		
		grVendas.setAdapter(aVendas); //FIM DA LISTA DO MODULO
		
		lbTotalVendas = findViewById(R.id.relVenLbTotalVendas);
		lbTotalOrcamentos = findViewById(R.id.relVenLbTotalOrcamentos);
		lbTotalCancelamentos = findViewById(R.id.relVenLbTotalCancelamentos);
		
		// Each summary line is the count followed by the total, formatted and stripped the same
		// way as the list values.
		String cVendas = String.valueOf(nQtdVendas) + " venda(s) no total de R$ " + NumberFormat.getCurrencyInstance().format(nTotalVendas).replace("R", "").replace("$", "");
		String cOrcamentos = String.valueOf(nQtdOrcamentos) + " orçamento(s) no total de R$ " + NumberFormat.getCurrencyInstance().format(nTotalOrcamentos).replace("R", "").replace("$", "");
		String cCancelamento = String.valueOf(nQtdCancelamentos) + " cancelamento(s) no total de R$ " + NumberFormat.getCurrencyInstance().format(nTotalCancelamentos).replace("R", "").replace("$", "");
		
		lbTotalVendas.setText(cVendas);
		lbTotalOrcamentos.setText(cOrcamentos);
		lbTotalCancelamentos.setText(cCancelamento);
	}
}
