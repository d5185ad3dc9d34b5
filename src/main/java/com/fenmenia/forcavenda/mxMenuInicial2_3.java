/*
 * Shows the start menu as a full activity, with buttons for activation, database download and
 * upload. Every handler sets auxAbreMenu to true before acting, and tapping the background panel
 * just closes the screen.
 */
package com.fenmenia.forcavenda;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class mxMenuInicial2_3 extends  Activity{ 
	static Boolean auxAbreMenu = true; 

	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate( savedInstanceState );
		Login.setColorStatusBar( this );
			
		// Define Layout
		setContentView( R.layout.menu_entradapadrao );
		   	
		final ImageView btAtivacao   = findViewById(R.id.btMenuAtivacao);
		final ImageView btDownload   = findViewById(R.id.btMenuBaixarBanco);
		final ImageView btUpload     = findViewById(R.id.btMenuAtualizacao);
		final RelativeLayout pnlMenu = findViewById(R.id.fdMenuEntrada);
		
		pnlMenu.setOnClickListener( new View.OnClickListener() {
             @Override 
             public void onClick(View v) {
            	// The panel only closes the screen, with no other action.
            	auxAbreMenu = true;
             	mxMenuInicial2_3.this.finish();
             }
        } );
		
		btAtivacao.setOnClickListener( 
				new View.OnClickListener() {
					  public void onClick(View v) {
						auxAbreMenu = true;
						// Activation finishes this screen before opening config, while download
						// starts msgDownload first and finishes afterwards.
						mxMenuInicial2_3.this.finish();
						startActivity( new Intent( mxMenuInicial2_3.this, config.class ) );

					  }
				});
		
		btDownload.setOnClickListener( 
				new View.OnClickListener() {
					  public void onClick(View v) {
						  auxAbreMenu = true;
						  startActivity( new Intent( mxMenuInicial2_3.this, msgDownload.class ) );
						  mxMenuInicial2_3.this.finish();
					  }
				});
		
		
		btUpload.setOnClickListener( 
				new View.OnClickListener() {
					  public void onClick(View v) {

							auxAbreMenu = true;
						  	// Upload leaves this screen open and runs menu.UpLoadMe with it as the
						  	// context.
						  	new menu.UpLoadMe( mxMenuInicial2_3.this ).execute();
					  }
				});
	}
}
