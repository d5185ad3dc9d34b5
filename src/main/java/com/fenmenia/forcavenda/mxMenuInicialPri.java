/*
 * Shows the first-run menu as a framework dialog fragment with activation, app update and exit
 * buttons. Each action first sets Login.auxAbreMenuPri to true and dismisses the dialog. The
 * update button prepares the shared mxFuncaoFTP.mProgressDialog and starts
 * mxFuncaoFTP.DownloadTask. That task shows the dialog, reports progress into it, and checks the
 * package signature before offering to install.
 */
package com.fenmenia.forcavenda;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class mxMenuInicialPri extends DialogFragment { 	
	static View pnlAux;
	static Boolean auxAbreMenu = true;
	
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		
		pnlAux = inflater.inflate( R.layout.menu_entradapadrao_pri, container, false );
				
		final ImageView btAtivacao   = pnlAux.findViewById(R.id.btMenuAtivacaoPri);
		final ImageView btAtualiza   = pnlAux.findViewById(R.id.btMenuAtualizaPri);
		final ImageView btSair       = pnlAux.findViewById(R.id.btMenuSairPri);
		final RelativeLayout pnlMenu = pnlAux.findViewById(R.id.fdMenuEntradaPri);
		
		pnlMenu.setOnClickListener( new View.OnClickListener() {
             @Override 
             public void onClick(View v) {
            	Login.auxAbreMenuPri = true;
             	dismiss();
             }
        } );
		
		btAtivacao.setOnClickListener( 
				new View.OnClickListener() {
					  public void onClick(View v) {						
					    Login.auxAbreMenuPri = true;						
						dismiss();
					  	startActivity( new Intent( mxMenuInicialPri.this.getActivity(), Ativacao.class) );
					  }
				});
		
		btAtualiza.setOnClickListener( 
				new View.OnClickListener() {
					  public void onClick(View v) {
						 Login.auxAbreMenuPri = true;
						 dismiss();
						 
						 // The screen is held in portrait while the download runs;
						 // DownloadTask.onPostExecute sets it back to sensor orientation.
						 mxMenuInicialPri.this.getActivity().setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
					     // The dialog must exist before execute, because DownloadTask.onPreExecute
					     // calls show on this static field and the later callbacks update and
					     // dismiss it.
					     mxFuncaoFTP.mProgressDialog = new ProgressDialog( mxMenuInicialPri.this.getActivity() );
					     mxFuncaoFTP.mProgressDialog.setMessage("Aguarde, baixando nova versão ...");
					     // Stays indeterminate until the first progress update, which DownloadTask
					     // sends only when the server reports a content length above zero.
					     mxFuncaoFTP.mProgressDialog.setIndeterminate( true );
					     mxFuncaoFTP.mProgressDialog.setProgressStyle( ProgressDialog.STYLE_HORIZONTAL );
					     mxFuncaoFTP.mProgressDialog.setCancelable(true);
						 
					     // E faz o download da nova versao
					     final mxFuncaoFTP.DownloadTask downloadTask = new mxFuncaoFTP.DownloadTask( mxMenuInicialPri.this.getActivity() );
					     downloadTask.execute( "https://downloads.vendas.example/app/CsMobile_novo.apk" );
					  }
				});
		
		btSair.setOnClickListener( 
				new View.OnClickListener() {
					  public void onClick(View v) {
						  Login.auxAbreMenuPri = true;
						  dismiss();						  
						  
						  // Exit closes the host activity as well as the menu.
						  mxMenuInicialPri.this.getActivity().finish();
					  }
				});
		
		return pnlAux;
	}
  
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		
		dialog.requestWindowFeature( Window.FEATURE_ACTION_BAR );
		
		return dialog;
	}
}
