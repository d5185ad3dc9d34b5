/*
 * Shows a three-choice screen for starting a download: full, incremental, or cancel. Both download
 * buttons reuse one shared AlertDialog.Builder to build a confirmation dialog. Confirming closes
 * this screen and hands the chosen mode string to menu.setDownload, while cancelling the dialog
 * only dismisses it.
 */
package com.fenmenia.forcavenda;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

public class msgDownload extends Activity{
	/**
	 * Shared by both download buttons; each click rewrites its message and both of its buttons
	 * before creating a dialog, so nothing from the previous click carries over.
	 */
	static AlertDialog.Builder builder;
	/**
	 * Holds the dialog created by the latest click; the button handlers dismiss whatever this
	 * field refers to when they run, which is the dialog that was just shown.
	 */
	static AlertDialog alert;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Login.setColorStatusBar( this );
		this.setContentView(R.layout.msg_download);
		
        final TextView btnCompleto = findViewById(R.id.btnCompleto);
        final TextView btnIncremental = findViewById(R.id.btnIncremental);
        final ImageButton btnDownloadCancelar = findViewById(R.id.btnDownloadCancelar);
        
        builder = new AlertDialog.Builder(this);
        builder.setTitle("Força de Vendas");
        builder.setIcon(R.drawable.info);
        
        btnCompleto.setOnClickListener( new View.OnClickListener() {
        	public void onClick( View v ) {    			
    			builder.setMessage("Confirmar download COMPLETO ?");
    			builder.setPositiveButton("Confirma",new DialogInterface.OnClickListener() {
			    	@Override
			    	public void onClick(DialogInterface dialog, int which) {
			    		// The screen is finished before the mode is passed on, so by the time
			    		// menu.setDownload runs the choice screen is already on its way out.
			    		msgDownload.this.finish();
			    		alert.dismiss();
			    		menu.setDownload( "COMPLETO" );
			    	}
    			});
    			builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
        			@Override
        			public void onClick( DialogInterface dialog, int which ) {
        				alert.dismiss();		
        			}
        		});
        			
        		alert = builder.create();
        		alert.show();        			
        	}
        });
        
        btnIncremental.setOnClickListener( new View.OnClickListener() {
        	public void onClick( View v ) {    			
    			builder.setMessage("Confirmar download INCREMENTAL ?");
    			builder.setPositiveButton("Confirma",new DialogInterface.OnClickListener() {
			    	@Override
			    	public void onClick(DialogInterface dialog, int which) {
			    		msgDownload.this.finish();
			    		alert.dismiss();
			    		menu.setDownload( "INCREMENTAL" );
			    	}
    			});
    			builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
        			@Override
        			public void onClick( DialogInterface dialog, int which ) {
        				alert.dismiss();		
        			}
        		});
        			
        		alert = builder.create();
        		alert.show();        			
        	}
        });
        
        btnDownloadCancelar.setOnClickListener( new View.OnClickListener() {
        	public void onClick( View v ) {
        		// Closes the screen directly, with no confirmation and no mode passed on.
        		msgDownload.this.finish();
        	}
        });
	}
}
