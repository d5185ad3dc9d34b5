/*
 * Shows an entry menu with four tap targets: the background, an activation button, an update
 * button and an exit button. The background, activation and update paths all set
 * Login.auxAbreMenuPri to true before acting. The activation button opens Ativacao and closes this
 * screen. The update button locks portrait, prepares the shared progress dialog on mxFuncaoFTP and
 * starts a DownloadTask for the new package.
 */
package com.fenmenia.forcavenda;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class mxMenuInicialPri2_3 extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_entradapadrao_pri);
		
		ImageView btMenuAtivacao = findViewById(R.id.btMenuAtivacaoPri);
		ImageView btMenuAtualiza = findViewById(R.id.btMenuAtualizaPri);
		ImageView btMenuSair = findViewById(R.id.btMenuSairPri);

		RelativeLayout fdPrincipal = findViewById(R.id.fdMenuEntradaPri);
		fdPrincipal.setOnClickListener(new View.OnClickListener(){
				public void onClick(View view) {
					Login.auxAbreMenuPri = true;
					finish();
				}
		});
		btMenuAtivacao.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view) {
				Login.auxAbreMenuPri = true;
				
				Intent telaAtivacao = new Intent(mxMenuInicialPri2_3.this, Ativacao.class);
				startActivity(telaAtivacao);
				finish();
			}
		});
		btMenuAtualiza.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view) {
				Login.auxAbreMenuPri = true;
				// Locking portrait keeps a rotation from recreating this activity while the
				// download task is running.
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				
				//Baixa a nova versao
				mxFuncaoFTP.mProgressDialog = new ProgressDialog(mxMenuInicialPri2_3.this);
				mxFuncaoFTP.mProgressDialog.setMessage("Aguarde, baixando nova versão ...");
				mxFuncaoFTP.mProgressDialog.setIndeterminate(true);
				mxFuncaoFTP.mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				mxFuncaoFTP.mProgressDialog.setCancelable(true);
				
				// execute this when the downloader must be fired
				final mxFuncaoFTP.DownloadTask downloadTask = new mxFuncaoFTP.DownloadTask(mxMenuInicialPri2_3.this);
				// Unlike the activation and background paths, this one does not call finish(), so
				// the screen stays open during the download.
				downloadTask.execute("https://updates.example/app/CsMobile_novo.apk");				
			}
		});
		btMenuSair.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view) {
				// Exit is the only path that leaves Login.auxAbreMenuPri untouched.
				finish();
			}
		});
	}
}
