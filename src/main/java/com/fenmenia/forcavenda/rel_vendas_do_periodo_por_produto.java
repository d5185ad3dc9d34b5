/*
 * Shows a per-product sales list whose cursor, product count and overall total are static fields
 * set by another screen before this activity starts. The adapter binds five cursor columns to each
 * row. Its view binder joins description and packaging, appends " x " to the quantity, and writes
 * the unit price and line total as amounts without a currency symbol. A single summary line shows
 * the count and the overall total.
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

public class rel_vendas_do_periodo_por_produto extends Activity
{
	/**
	 * Cursor supplied from outside through this static field; it must include _id, cfiembite and
	 * the five listed columns.
	 */
	static Cursor cPED;
	static double nTotalVendas = 0;
	static int nQtdVendas = 0;
	ListView grVendasPorProduto;
	SimpleCursorAdapter aVendas;

	mxBD csmobile;
	ImageView btVoltar;

	TextView lbTotalVendas,lbValorTotal;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rel_vendas_do_periodo_por_produto);
		csmobile = new mxBD(this);
		grVendasPorProduto = findViewById(R.id.relVenGrVendasProduto);
		
		btVoltar = findViewById(R.id.relProBtVoltar);
		
		btVoltar.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});
		
		aVendas = new SimpleCursorAdapter(this, 
				R.layout.list_vendas_do_periodo_por_produto,
				cPED,
				new String[] {"cfiproite", "cfidesite", "cfiqtdite", "cfiprcite", "cfivalite" },
				new int[] {R.id.relVenPROITE, R.id.relVenDESITE, R.id.relVenQTDITE, R.id.relVenVALITE, R.id.relVenTOTITE});
		
		aVendas.setViewBinder(new SimpleCursorAdapter.ViewBinder()
		{
			@Override
			public boolean setViewValue(View view, Cursor cursor, int columnIndex)
			{
		    	//Verifica se sera necessário colocar alias em alguma coluna
		    	if(view.getId()==R.id.relVenDESITE) //descricao
				{
		    		TextView txt = (TextView) view;
					// For example, description ARROZ and packaging 5KG are shown as "ARROZ-5KG".
					String cDescriçãoProd = csmobile.mxGetString(cursor, "cfidesite") + "-" + csmobile.mxGetString(cursor, "cfiembite");
					
					txt.setText(cDescriçãoProd);
					
					return true;
				}
				else if(view.getId()==R.id.relVenQTDITE) //qtd
				{
					TextView txt = (TextView) view;
					// Appending " x " makes the quantity read as a multiplier in front of the unit
					// price, for example "3 x ".
					txt.setText(csmobile.mxGetString(cursor, "cfiqtdite") + " x ");
					return true;
				}
				else if(columnIndex==5) //val
				{
					TextView txt = (TextView) view;
					Double nVal = csmobile.mxGetDouble(cursor, "cfiprcite");
					txt.setText(NumberFormat.getCurrencyInstance().format(nVal).replace("R", "").replace("$", ""));
					return true;
				}
				else if(columnIndex==6) //val
				{
					TextView txt = (TextView) view;
					// Removing R and $ leaves only the amount, for example "R$ 30,00" becomes "
					// 30,00".
					Double nVal = csmobile.mxGetDouble(cursor, "cfivalite");
					txt.setText(NumberFormat.getCurrencyInstance().format(nVal).replace("R", "").replace("$", ""));
					return true;
				}
		    	return false;
			}
		});
		
		lbTotalVendas = findViewById(R.id.relVenProLbTotalVendas);
		// nQtdVendas is shown as a product count, and nTotalVendas is formatted and stripped the
		// same way as the row values.
		String cVendas = String.valueOf(nQtdVendas) + " produto(s) no total de R$ " + NumberFormat.getCurrencyInstance().format(nTotalVendas).replace("R", "").replace("$", "");
		lbTotalVendas.setText(cVendas);
		
		grVendasPorProduto.setAdapter(aVendas); //FIM DA LISTA DO MODULO
	}
}
