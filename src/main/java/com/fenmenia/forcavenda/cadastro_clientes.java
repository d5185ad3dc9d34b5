/*
 * Fills the fields from the mxclicfi row selected by the static cCODCLI, which must be set before
 * this activity starts, and offers calling, a map screen and going back. onCreate loads the row
 * and then cleans the two phone fields, counting the usable ones in nLiga. The Ligar handler reads
 * that count: with one number it opens the dialer, with two it asks which one to call through
 * csconfirma_contato. The map button passes the shown code to MapaCliente through its static field
 * before starting it.
 */
package com.fenmenia.forcavenda;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;

public class cadastro_clientes extends Activity {
	
	// Declara variaveis globais
	static String cCODCLI;
	
	// Declara as variaveis usadas	
	mxBD csmobile;
	/**
	 * Number of phone fields left with at least 7 characters after cleaning: 0 makes the Ligar
	 * button do nothing, 1 dials directly, 2 asks which number to call.
	 */
	int nLiga = 0;
	String cTel1 = "";
	String cTel2 = "";
	
	// Declara objetos visuais
	EditText cadcliBAICLI;
	EditText cadcliCEPCLI;
	EditText cadcliCIDCLI;
	EditText cadcliCO2CLI;
	EditText cadcliCODCLI;
	EditText cadcliCONCLI;
	EditText cadcliENDCLI;
	EditText cadcliESTCLI;
	EditText cadcliFANCLI;
	EditText cadcliFO2CLI;
	EditText cadcliFONCLI;
	EditText cadcliNOMCLI;
	ImageButton cliBtLigar;
	ImageButton cliBtMapa;
	ImageButton cliBtVoltar;
	
	/**
	 * Both menu items take the view's own id, so only their titles tell them apart.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo){
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle("Ligar para");
		menu.add(0, v.getId(), 0, "Contato 1");
		menu.add(0, v.getId(), 0, "Contato 2");
	}
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Login.setColorStatusBar(cadastro_clientes.this);
		setContentView(R.layout.cadastro_clientes);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		csmobile = new mxBD(this.getApplicationContext());
		
		// Instancia todos os objetos do aparelho
		cadcliCODCLI = findViewById(R.id.cadcliCODCLI);
		cadcliFANCLI = findViewById(R.id.cadcliFANCLI);
		cadcliNOMCLI = findViewById(R.id.cadcliNOMCLI);
		cadcliENDCLI = findViewById(R.id.cadcliENDCLI);
		cadcliBAICLI = findViewById(R.id.cadcliBAICLI);
		cadcliCIDCLI = findViewById(R.id.cadcliCIDCLI);
		cadcliESTCLI = findViewById(R.id.cadcliESTCLI);
		cadcliCEPCLI = findViewById(R.id.cadcliCEPCLI);
		cadcliFONCLI = findViewById(R.id.cadcliFONCLI);
		cadcliCONCLI = findViewById(R.id.cadcliCONCLI);
		cadcliFO2CLI = findViewById(R.id.cadcliFO2CLI);
		cadcliCO2CLI = findViewById(R.id.cadcliCO2CLI);
		cliBtVoltar = findViewById(R.id.cliBtVoltar);
		cliBtMapa = findViewById(R.id.cliBtMapa);
		cliBtLigar = findViewById(R.id.cliBtLigar);
		
		// cCODCLI is added to the SQL without quotes or escaping, so it must hold a value the
		// query accepts as it is. If no row matches, the fields keep their layout text and the
		// phone checks below work on that text.
		Cursor csQuery = csmobile.executeQuery("select * from mxclicfi where cficodcli = " + cCODCLI);

		if (csQuery.getCount() > 0) {
			csQuery.moveToFirst();
			cadcliCODCLI.setText(csmobile.mxGetString(csQuery, "cficodcli"));
			cadcliFANCLI.setText(csmobile.mxGetString(csQuery, "cfifancli"));
			cadcliNOMCLI.setText(csmobile.mxGetString(csQuery, "cfinomcli"));
			cadcliENDCLI.setText(csmobile.mxGetString(csQuery, "cfiendcli") + " " + csmobile.mxGetString(csQuery, "cfine1cli") );
			cadcliBAICLI.setText(csmobile.mxGetString(csQuery, "cfibaicli"));
			cadcliCIDCLI.setText(csmobile.mxGetString(csQuery, "cficidcli"));
			cadcliESTCLI.setText(csmobile.mxGetString(csQuery, "cfiestcli"));
			cadcliCEPCLI.setText(csmobile.mxGetString(csQuery, "cficepcli"));
			cadcliFONCLI.setText(csmobile.mxGetString(csQuery, "cfifoncli"));
			cadcliCONCLI.setText(csmobile.mxGetString(csQuery, "cficoncli"));
			cadcliFO2CLI.setText(csmobile.mxGetString(csQuery, "cfifo2cli"));
			cadcliCO2CLI.setText(csmobile.mxGetString(csQuery, "cfico2cli"));
		}
		csQuery.close();
		
		// Strips parentheses, dashes and spaces, so "(011) 5555-1234" becomes "01155551234".
		cTel1 = cadcliFONCLI.getText().toString().replace("(", "").replace(")", "").replace("-", "").replace(" ", "");
		if (cTel1.trim().length() >= 7) {
			nLiga += 1;
			// A length of at least 7 ensures substring(0,2) exists. A leading "00" loses one zero,
			// so "0011..." becomes "011...".
			if (cTel1.substring(0,2).equals("00")) {
				cTel1 = cTel1.substring(1);
			}
		}
		
		cTel2 = cadcliFO2CLI.getText().toString().replace("(", "").replace(")", "").replace("-", "").replace(" ", "");
		if (cTel2.trim().length() >= 7) {
			nLiga += 1;
			if (cTel2.substring(0,2).equals("00")) {
				cTel2 = cTel2.substring(1);
			}
		}
		
		// Evento de onClick no Botao Ligar
		cliBtLigar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (nLiga > 0) {
					if (nLiga > 1) {
						// Each label joins a number and its contact text with "#". Any "#" is
						// first removed from the number, so the first "#" marks where the contact
						// text starts.
						String cTelBtn1 = cTel1.replace("#", "") + "#" + cadcliCONCLI.getText().toString();
						String cTelBtn2 = cTel2.replace("#", "") + "#" + cadcliCO2CLI.getText().toString();
						new csconfirma_contato(cadastro_clientes.this, "Efetuar ligação para qual número ?",
								cTelBtn1, cTelBtn2).Execute();
					} else {
				        // With a single usable number, cTel1 is dialled when it is the usable one.
				        Uri uri = cTel1.trim().length() >= 7 ? Uri.parse("tel: " + cTel1) : Uri.parse("tel: " + cTel2);
				        
				        // ACTION_DIAL opens the dialer with the number filled in but does not
				        // place the call. If no app can handle it, startActivity throws, and the
				        // catch shows the message.
				        Intent dialIntent = new Intent(Intent.ACTION_DIAL, uri);
				        
				    	try{
				            startActivity(dialIntent);
				    	}catch(Exception e){
		    				Login.alert(cadastro_clientes.this, "Não é possível efetuar ligações neste aparelho.",0);
				    	}
					}
				}
			}
		});
		
		// Evento onde ao clicar no botao ira voltar para a janela principal
		cliBtVoltar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Evento onde ao clicar no botao abrira a interface do mapa do cliente
		cliBtMapa.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The code is read from the field on screen, not from cCODCLI, and is set before
				// startActivity.
				MapaCliente.cCodCli = cadcliCODCLI.getText().toString();
				Intent it = new Intent(cadastro_clientes.this, MapaCliente.class);
				startActivity(it);
			}
		});
	}
}
