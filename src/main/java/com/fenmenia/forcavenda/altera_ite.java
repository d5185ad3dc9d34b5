package com.fenmenia.forcavenda;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * Shows one line item of the order for viewing or editing. The caller must set the static fields
 * before starting it; when lConsulta is true the screen is read-only.
 */
public class altera_ite extends Activity {
	
	// Declara variaveis globais
	static String cCODCLI;
	static String cCODCPG;
	static String cPROITE;
	static String cDESITE;
	static String cEMBITE;
	/**
	 * Must be set before onCreate, because unboxing a null here throws.
	 */
	static Boolean lConsulta;
	
	// Declara variaveis usadas
	String auxincIteEdPRCITE;
	String cCampoPrc = "cfiprclis";
	String cPop;
	
	// Declara auxilades para verificação de alteração do campo Desconto e Preco
	Boolean auxCalc1 = false;
	/**
	 * Both flags start false. If neither field was touched, confirming saves the typed values
	 * without recomputing price or discount.
	 */
	Boolean auxCalc2 = false;
	
	// Declara controles visuais
	Button btAdd1;
	Button btAdd10;
	Button btSub1;
	Button btSub10;
	EditText edPRO; 
	EditText edDES; 
	EditText edEMB; 
	EditText edDSC; 
	EditText edEST; 
	EditText edQTD; 
	EditText edPRC; 
	ImageButton btVoltar;
	ImageButton btConfirmar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		Login.setColorStatusBar(altera_ite.this);
		setContentView(R.layout.altera_ite);
		TextView lbTitulo = findViewById(R.id.lbTituloVendasItem);
		if (lConsulta) { lbTitulo.setText("Consulta de Item"); } else { lbTitulo.setText("Alteração de Item"); }
		
		// Instancia os objetos do Android
		btConfirmar = findViewById(R.id.altIteConfirmar);
		btVoltar = findViewById(R.id.altIteBtVoltar);
		btAdd1 = findViewById(R.id.altIteAdd1);
		btAdd10 = findViewById(R.id.altIteAdd10);
		btSub1 = findViewById(R.id.altIteSubtract1);
		btSub10 = findViewById(R.id.altIteSubtract10);
		edPRO = findViewById(R.id.iteAltPRO);
		edDES = findViewById(R.id.iteAltDES);
		edEMB = findViewById(R.id.iteAltEMB);
		edDSC = findViewById(R.id.iteAltDSC);
		edEST = findViewById(R.id.iteAltEST);
		edQTD = findViewById(R.id.iteAltQTD);
		edPRC = findViewById(R.id.iteAltPRC);
		
		// Defina qual campo de preco de tabela do cliente ira obter
		cCampoPrc = Login.DefinePrecoCli(altera_ite.this, cCODCLI.substring(0, 9));
		
		// Obtem a configuracao cfipopcfg
		final mxBD csmobile = new mxBD(altera_ite.this);
		Cursor csQuery = csmobile.executeQuery("select cfipopcfg from mxcfgcfi");

		cPop = csmobile.mxGetString(csQuery, "cfipopcfg");

		// Efetua a consulta do item selecionado
		Cursor csQueryMxTmp = csmobile.executeQuery("select * from mxitetmp where cfiproite = " + DatabaseUtils.sqlEscapeString(cPROITE)
																		 		 + " and cfidesite = " + DatabaseUtils.sqlEscapeString(cDESITE)
																		 		 + " and cfiembite = " + DatabaseUtils.sqlEscapeString(cEMBITE));
		
		// Verifique se o item ja foi salvo anteriormente, se sim tera um pedido para ele
		Cursor csQueryMxIte = csmobile.executeQuery("select * from mxitecfi where cfipedite = " + String.valueOf(csmobile.mxGetInteger(csQueryMxTmp, "cfipedite"))
																				+ " and cfiproite = " + DatabaseUtils.sqlEscapeString(cPROITE)
																		 		+ " and cfidesite = " + DatabaseUtils.sqlEscapeString(cDESITE)
																		 		+ " and cfiembite = " + DatabaseUtils.sqlEscapeString(cEMBITE));
		
		// Caso nao exista, consulte novamente na tabela temporaria
		if (csQueryMxIte.getCount() <= 0) {
			// No saved row exists in mxitecfi, so the fields are filled from the temporary row
			// instead.
			csQueryMxIte = csmobile.executeQuery("select * from mxitetmp where cfiproite = " + DatabaseUtils.sqlEscapeString(cPROITE)
					 		 		 + " and cfidesite = " + DatabaseUtils.sqlEscapeString(cDESITE)
					 		 		 + " and cfiembite = " + DatabaseUtils.sqlEscapeString(cEMBITE));
		}
		
		csQueryMxIte.moveToFirst();
		Double dDsc = csmobile.mxGetDouble(csQueryMxTmp, "cfidscite");
		
		// Verifica de onde pegara o campo referente ao Desconto, da tabela mxitetmp ou mxitecfi
		if (csmobile.mxGetDouble(csQueryMxTmp, "cfidscite") == 0) {
			dDsc = csmobile.mxGetDouble(csQueryMxIte, "cfidscite");
		}

		// Preencha os campos com a informação vinda do Banco
		edPRO.setText(csmobile.mxGetString(csQueryMxIte, "cfiproite"));
		edDES.setText(csmobile.mxGetString(csQueryMxIte, "cfidesite"));
		edEMB.setText(csmobile.mxGetString(csQueryMxIte, "cfiembite"));
		edDSC.setText(String.valueOf(dDsc));
		edQTD.setText(String.valueOf(csmobile.mxGetDouble(csQueryMxIte, "cfiqtdite")));
		edPRC.setText(String.valueOf(csmobile.mxGetDouble(csQueryMxIte, "cfiprcite")));

		// Altera as variaveis para preencher o campo Estoque, servindo de Consulta
		Cursor csQuery2 = csmobile.executeQuery("select * from mxliscfi where cficodlis = " + DatabaseUtils.sqlEscapeString(cPROITE));
		
		// Guarde o valor original do preco para futuros calculos que ocorrerao no campo de Desconto
		auxincIteEdPRCITE = String.valueOf(cadastro_vendas_ite.ReturnPrc(csQuery2, cPROITE, altera_ite.this, cCODCLI, cCODCPG));
		
		edEST.setText(String.valueOf(csmobile.mxGetDouble(csQuery2, "cfiestlis"))); // texto
		
		// Desbaliste os campos caso seja Consulta
		edDSC.setEnabled(!lConsulta);
		edQTD.setEnabled(!lConsulta);
		edPRC.setEnabled(!lConsulta);
		
		if (lConsulta) {
			btAdd1.setVisibility(View.GONE);
			btAdd10.setVisibility(View.GONE);
			btSub1.setVisibility(View.GONE);
			btSub10.setVisibility(View.GONE);
			btConfirmar.setVisibility(View.GONE);
		} else {
			btAdd1.setVisibility(View.VISIBLE);
			btAdd10.setVisibility(View.VISIBLE);
			btSub1.setVisibility(View.VISIBLE);
			btSub10.setVisibility(View.VISIBLE);
			btConfirmar.setVisibility(View.VISIBLE);
		}
		
		// Evento de Voltar, onde a variavel de retorno vai ser posta em 1 para que saiba que houve uma interação
		btVoltar.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
                Intent intent = new Intent();

                // Coloca o parametro de retorno
                intent.putExtra("retorno", 1);
                // Only the back button returns retorno=1; a successful confirm finishes without
                // setting a result.
                setResult(RESULT_OK,intent);
                finish();//finishing activity
			}
		});
		
		// Evento de Clique para o campo PRECO para realizar os calculos de porcentagem
		edPRC.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				// Touching price locks the discount field, so price becomes the source and
				// discount is derived on confirm. Returning false lets the field still take focus.
				if (edPRC.isEnabled()){
					edDSC.setEnabled(false);
					auxCalc1 = true;
					auxCalc2 = false;
				}
				
				return false;
			}
		});
		
		// Evento de Clique para o campo DESCONTO para realizar os calculos de custo
		edDSC.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				// Mirror of the price handler: discount becomes the source and price is derived.
				if (edDSC.isEnabled()){
					edPRC.setEnabled(false);
					auxCalc1 = false;
					auxCalc2 = true;
				}
				
				return false;
			}
		});
		
		// Evento onde quando confirmado serão salvos os dados do item
		btConfirmar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					// cErro is shared static state. It is cleared so a message from an earlier
					// attempt does not block this save.
					cadastro_vendas_ite.cErro = ""; // zera variavel global
					// Commas become dots so comma-decimal input parses. Empty text throws and is
					// reported by the catch below.
					Double dQTD = Double.valueOf(edQTD.getText().toString().replace(",", "."));
					Double dPRC = Double.valueOf(edPRC.getText().toString().replace(",", "."));
					Double dDSC = Double.valueOf(edDSC.getText().toString().replace(",", "."));

					// These checks stop before any update and show the message left in cErro.
					if (dQTD <= 0) {
						cadastro_vendas_ite.cErro = "Informe a quantidade para este produto.";
						Login.alert(altera_ite.this, cadastro_vendas_ite.cErro, 0);
						return;
					}
					if (dPRC <= 0) {
						cadastro_vendas_ite.cErro = "Informe o valor unitário para este produto.";
						Login.alert(altera_ite.this, cadastro_vendas_ite.cErro, 0);
						return;
					}
					
					// This overwrites the static codes. Repeating it on a second confirm is
					// harmless, since the strings are already short enough.
					cCODCLI = cCODCLI.substring(0, 9);
					cCODCPG = cCODCPG.substring(0, 6);				
					Double dRetTab = Login.RetornaPreco(altera_ite.this, cCODCLI, cCODCPG, cPROITE, cCampoPrc);
					
					if (auxCalc1.equals(true)) {
						
						if (!edPRC.getText().toString().trim().equals("")) {
							
							// The accepted discount range is 0 to 101 inclusive.
							if (Double.valueOf(edDSC.getText().toString().trim().replace(",", ".")) > 101 || Double.valueOf(edDSC.getText().toString().trim().replace(",", ".")) < 0) {
								cadastro_vendas_ite.cErro = "Valor de desconto não pode ser calculado!";
							} else {
							
								// Discount % = 100 - price*100/original. For example, an original
								// of 50 and a price of 40 give 100 - 80 = 20.
								Double dDscCalculado = ((100 - ((Double.valueOf(edPRC.getText().toString().replace(",", ".")) * 100) / Double.valueOf(auxincIteEdPRCITE.replace(",",".")))));
								// String.format uses the default locale and may write a comma,
								// which is why values are re-read with comma replacement.
								edDSC.setText(String.format("%.2f", dDscCalculado));
							
							}
							
						} else {
							cadastro_vendas_ite.cErro = "Informe um preço para o produto!";
						}
					} else if (auxCalc2.equals(true)) {
						
						if (edDSC.getText().toString().trim().equals("")
								|| Double.valueOf(edDSC.getText().toString().trim().replace(",", ".")) > 101
								|| Double.valueOf(edDSC.getText().toString().trim().replace(",", ".")) < 0) {
							cadastro_vendas_ite.cErro = "Porcentagem de desconto não pode ser calculada!";
						} else {
							// Price = original - original*discount/100. For example, 50 with a 20%
							// discount gives 50 - 10 = 40.
							Double dPrcCalculado = (Double.valueOf(auxincIteEdPRCITE) - ((Double.valueOf(auxincIteEdPRCITE) * Double.valueOf(edDSC.getText().toString().replace(",", "."))) / 100));
							edPRC.setText(String.format("%.2f", dPrcCalculado));
						}
					}
					
					// Counts the digits after the dot (or comma) against cfindqemb. "2.125" with 2
					// allowed fails. A lone "0", as in "5.0", and none, as in "5.", are accepted.
					if (edQTD.getText().toString().replace(",", ".").contains(".")) {
						Cursor csQueryEmb = csmobile.executeQuery("select cfindqemb from mxembcfi where cficodemb = " + DatabaseUtils.sqlEscapeString(edEMB.getText().toString()));
						String cMult = edQTD.getText().toString().replace(",", ".").replace(".", "#");
						cMult = cMult.split("#", -1)[1];
							
							if (!cMult.equals("0") && cMult.length() > csmobile.mxGetInteger(csQueryEmb, "cfindqemb")) {
								cadastro_vendas_ite.cErro = "Quantidade inválida, casas decimais maior do que " + String.valueOf(csmobile.mxGetInteger(csQueryEmb, "cfindqemb"));
								Login.alert(altera_ite.this, cadastro_vendas_ite.cErro, 0);
							}
						csQueryEmb.close();
					}
					
					// Re-read because the recalculation above may have rewritten price or
					// discount.
					dQTD = Double.valueOf(edQTD.getText().toString().replace(",", "."));
					dPRC = Double.valueOf(edPRC.getText().toString().replace(",", "."));
					dDSC = Double.valueOf(edDSC.getText().toString().replace(",", "."));
					
					if (!cadastro_vendas_ite.cErro.equals("")) {
						Login.alert(altera_ite.this, cadastro_vendas_ite.cErro, 0);
					} else {
						
						// Verifica se o desconto concedido por este produto permite o mesmo
						if (Login.VerificaDesconto(altera_ite.this, dPRC, dDSC, cCODCLI, cCODCPG, cCampoPrc, cPROITE, cPop)) {

							// The WHERE clause uses the keys the screen was opened with, so the
							// row is still found after description or packaging change. Price is
							// stored with 2 decimals and a dot.
							String cSQL = "update mxitetmp set cfidesite = " + DatabaseUtils.sqlEscapeString(edDES.getText().toString()) // atualiza descricao
										 + ", cfiembite = " + DatabaseUtils.sqlEscapeString(edEMB.getText().toString()) // atualiza embalagem
										 + ", cfidscite = " + String.valueOf(dDSC) // atualiza desconto
										 + ", cfiqtdite = " + String.valueOf(dQTD) // atualiza quantidade
										 + ", cfiprcite = " + String.format("%.2f", dPRC).replace(",", ".") // atualiza preco
	                			  		 + " where cfiproite = " + DatabaseUtils.sqlEscapeString(cPROITE)
	                			  		 + " and cfidesite = " + DatabaseUtils.sqlEscapeString(cDESITE)
	                			  		 + " and cfiembite = " + DatabaseUtils.sqlEscapeString(cEMBITE); // afixa o codigo do produto
	                			
							csmobile.executeSQL(cSQL); // executa o update no banco
							
							finish(); // fecha a janela
							
						} else {
							Login.alert(altera_ite.this, cadastro_vendas_ite.cErro, 0);
						}
					}
					
				} catch (Exception e) {
					// Shows the pending validation message if there is one, otherwise the
					// exception text.
					Login.alert(altera_ite.this, !cadastro_vendas_ite.cErro.equals("") ? cadastro_vendas_ite.cErro : e.toString(), 0);
				}
			}
		});
		
		// Evento onde será incrementado 1 na quantidade do pedido
		btAdd1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EditQtd(1);
			}
		});
		
		// Evento onde será incrementado 10 na quantidade do pedido
		btAdd10.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EditQtd(10);
			}
		});
		
		// Evento onde será decrementado 1 na quantidade do pedido
		btSub1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EditQtd(-1);
			}
		});
		
		// Evento onde será decrementado 10 na quantidade do pedido
		btSub10.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EditQtd(-10);
			}
		});
	}
	
	// Função que permite que acrescente ou remova quantidades na aba pedido
	private void EditQtd(int iValor) {
		// Steps the quantity by iValor and clamps at 0. For example, 5 - 10 gives 0.0. Empty text
		// counts as 0, and a comma as the decimal point.
		String cQtd = edQTD.getText().toString().replace(",", ".");
		Double dQtd = Double.valueOf(cQtd.trim().length() == 0 ? "0" : cQtd);
		dQtd = dQtd + iValor;

		if (dQtd <= 0) {
			dQtd = 0.0;
		}
		
		edQTD.setText(String.valueOf(dQtd));
	}
}
