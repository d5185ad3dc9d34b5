/*
 * Builds the start menu, shown as a dialog fragment. It opens a DBManager, fills in the store and
 * representative names from the configuration table, and wires up four buttons. Download and
 * upload run only after Login.VerificaAcesso agrees, and any exception becomes an error alert. The
 * store button opens the app's page, and logout resets the database after a confirmation. The view
 * and the DBManager share the fragment's view lifetime: both are opened in onCreateView and closed
 * in onDestroyView.
 */
package com.fenmenia.forcavenda;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.fenmenia.forcavenda.db.DBManager;

public class mxMenuInicial extends DialogFragment { 	
	static View pnlAux;
	static DBManager csmobile;
	
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		
		// A new DBManager is opened every time the view is created and kept in a static field; it is
		// closed when the view is destroyed.
		csmobile = new DBManager( getActivity() );
		csmobile.open();
		   	
		pnlAux = inflater.inflate( R.layout.menu_entradapadrao, container, false );
		// A tap on the root view that no button takes closes the menu.
		pnlAux.setOnClickListener( new View.OnClickListener() {
             @Override 
             public void onClick(View v) {
             	dismiss();
             }
        } );
		
		// Busca dados da configuracao
		String  auxCFINomLoja, auxCFINomRep;
		
		// Four columns are requested, but only the first two, the store name and the
		// representative name, are read below.
		Cursor mxCfg = csmobile.fetch( "mxcfgcfi", new String[] { "cfinomloj", "cfinomrep","cfidbdcfg","cfieqpcfg" } );
		// With no configuration row, the two labels keep the text from the layout.
		if (mxCfg.getCount() >= 1) {
			auxCFINomLoja = mxCfg.getString( 0 );
			auxCFINomRep = mxCfg.getString( 1 );
			
			( (TextView) mxMenuInicial.pnlAux.findViewById( R.id.txApelido) ).setText("Loja: " + auxCFINomLoja);
			( (TextView) mxMenuInicial.pnlAux.findViewById( R.id.txUserName) ).setText("Ola " + auxCFINomRep);
		}
		mxCfg.close();
		
		Button btnDownload = mxMenuInicial.pnlAux.findViewById(R.id.lbDonwload);
		Button btnUpload = mxMenuInicial.pnlAux.findViewById(R.id.lbUpload);
		Button btnGooglePlay = mxMenuInicial.pnlAux.findViewById(R.id.lbGooglePlay);
		Button btnLogout = mxMenuInicial.pnlAux.findViewById(R.id.lbLogOut);
	    
		btnDownload.setOnClickListener( 
				new View.OnClickListener() {
					  public void onClick(View v) {					
						// Verifica se tem um acesso
						try{
							// msgDownload opens only when the access check returns true; a false
							// result does nothing visible here.
							if ( Login.VerificaAcesso( getActivity() ) ) {   
								startActivity( new Intent( getActivity(), msgDownload.class ) );
							}
						}catch(Exception ex){
							// Any exception, from the check or from the launch, ends in the same
							// generic error alert.
							Login.alert( getActivity(), cadastro_vendas_ite.cErro, 0 );
						}
					  }
				});
		
		btnUpload.setOnClickListener( 
				new View.OnClickListener() {
					  public void onClick(View v) {

						// Verifica se tem um acesso
						try{
							if ( Login.VerificaAcesso( getActivity() ) ) {   
								new menu.UpLoadMe(getActivity()).execute();
							}
						}catch(Exception ex){
							Login.alert( getActivity(), cadastro_vendas_ite.cErro, 0 );
						}
					  }
				});
		
		btnGooglePlay.setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						String app_package = mxMenuInicial.this.getActivity().getPackageName();
						try {
							// The market: scheme is tried first; when no app handles it,
							// ActivityNotFoundException switches to the web address for the same
							// package.
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app_package)));
						} catch (ActivityNotFoundException e) {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + app_package)));
						}
					}
				}
		);

		btnLogout.setOnClickListener( 
				new View.OnClickListener() {
					  public void onClick( View v ) {
						  AlertDialog.Builder auxBuilder = new AlertDialog.Builder(getActivity());

						  auxBuilder.setTitle( "Força de Vendas" );
						  
						  auxBuilder.setMessage("Vamos limpar os dados para um novo login!\nDeseja mesmo sair ?");
						  auxBuilder.setIcon(R.drawable.help);
						  auxBuilder.setPositiveButton(
								  "Sair", new DialogInterface.OnClickListener() {
									      public void onClick(DialogInterface dialog, int which) {
										  
											  // csmobile.reset runs before the activity is left,
											  // while the DBManager opened with the view is still
											  // open.
											  csmobile.reset();
									  		  // finish only schedules the end of the activity, so
									  		  // getActivity still returns it for the Intent and
									  		  // the input reset on the next lines.
									  		  getActivity().finish();
									  		  
									  		  startActivity( new Intent( getActivity(), Login.class ) );    
									  		  Login.resetInputsLogin( getActivity() );
									  		  
									  		  dialog.dismiss();
									      }
								  })
								  .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() 
								  {
									     public void onClick( DialogInterface dialog, int which ) {
									         
									         dialog.dismiss();
									     }
								  });
								  
						      auxBuilder.create().show();
					  }
				});

		return pnlAux;
	}

	// The DBManager opened with the view is closed with it
	@Override
	public void onDestroyView() {
		csmobile.close();
		super.onDestroyView();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		
		// The window feature is requested here, before the dialog's content is set, as Android
		// requires.
		dialog.requestWindowFeature( Window.FEATURE_ACTION_BAR );		
		
		return dialog;
	}
}
