package com.fenmenia.forcavenda;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.PowerManager;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashSet;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

/**
 * Static helpers that fetch a new app version over FTP or HTTP and start its installation. All
 * state is kept in static fields shared by every screen.
 */
public class mxFuncaoFTP {

	 static FTPClient mFtp                  = new FTPClient();
     static String    TAG                   = "classeFTP";
     static String Host                     = "ftp.vendas.example";
     static String Usuario                  = "USUARIO_FTP";
     static String Senha					= "SENHA_FTP";
     static Activity telaAtualizacao;
     static Connection conn;
     static int Porta                       = 21;
     static boolean cEntrada 				= false;
     static boolean cVercao;
     static String ArqDestino 				= "/data/data/com.fenmenia.forcavenda/";
     static String DiretorioOrigem;

     static String cApp						= "CsMobile_novo.apk";
     static Context auxTelaInMsg;
     
     static String url                      = "jdbc:postgresql://203.0.113.10:5432/banco1"; 
     static Statement stmt = null;
     static ResultSet rs;

     static long PERINI = 0L, PERFIM = 10000L;
     static boolean myNotifi                    = false;
     static NotificationManager mNotificationManager;
	
	 /**
	  * True only when the archive can be read, names the same package as the running app, and
	  * carries the same set of signing certificates as the installed app. Missing data, or a
	  * package lookup that fails, gives false.
	  */
	 private static boolean assinaturaConfere( Context ctx, String arquivo ) {
		 // CONFERE SE O PACOTE BAIXADO E ASSINADO COM O MESMO CERTIFICADO DO APP INSTALADO
		 try {
			 PackageManager pm = ctx.getPackageManager();
			 PackageInfo novo = pm.getPackageArchiveInfo( arquivo, PackageManager.GET_SIGNATURES );
			 PackageInfo atual = pm.getPackageInfo( ctx.getPackageName(), PackageManager.GET_SIGNATURES );
			 if ( novo == null || novo.signatures == null || novo.signatures.length == 0
					 || atual.signatures == null || !ctx.getPackageName().equals( novo.packageName ) ) {
				 return false;
			 }
			 // Comparing sets ignores order. A single extra or missing certificate on either side
			 // makes the check fail.
			 return new HashSet<>( Arrays.asList( novo.signatures ) ).equals( new HashSet<>( Arrays.asList( atual.signatures ) ) );
		 } catch ( PackageManager.NameNotFoundException e ) {
			 return false;
		 }
	 }

	 /**
	  * Returns null instead of throwing when listing fails, so callers must check for null.
	  */
	 public  FTPFile[] Dir( String caminho ) {
	        // LISTA OS DIRETORIOS E ARQUIVOS
	        try {  
	        	return mFtp.listFiles( caminho );  	        	
	        } catch (Exception e) {
	            Log.e(TAG, "Erro: não foi possível  listar os arquivos e pastas do diretório " + caminho + ". " + e.getMessage());  
	            return null;  
	        }  
	    } 
	 
	/**
	 * A failure here is only logged and never thrown to the caller; the result tells whether the
	 * directory changed.
	 */
	public static boolean MudarDiretorio( String diretorio ) {  
		
		// MOVIMENTA DIRETORIO OU ARQUIVOS
	        try {    
	              return mFtp.changeWorkingDirectory( diretorio );
	        } catch (Exception e) {
	            Log.e(TAG, "Erro: não foi possível mudar o diretório para " + diretorio);  
	        }		
	   return false;  
	}  
	
	/**
	 * Closes the connection and puts a new shared client in its place, so the next Conectar can
	 * connect again. If disconnect throws, the client is kept and false is returned.
	 */
	public static boolean Desconectar() {  
		// DESCONECTA DA CONEXAO
	        try {  
	              mFtp.disconnect();  
	              mFtp = new FTPClient();  
	              return true;  
	        } catch (Exception e) {  
	            Log.e(TAG, "Erro: ao desconectar. " + e.getMessage() );  
	            return false;  
	        }  
	}
	
	/**
	 * The result is the login answer. A connection error is logged and gives false.
	 */
	public static boolean Conectar() {
		// CONECTANDO CONTA FTP
			boolean login = false;
			try {
	            mFtp.connect( Host );
	            login = mFtp.login(Usuario, Senha);
	            // Binary mode keeps the package bytes unchanged. ASCII mode could rewrite line
	            // endings and break the archive. Passive mode lets the client open the data
	            // connection, which usually passes through NAT and firewalls.
	            mFtp.setFileType(FTP.BINARY_FILE_TYPE);  
	            // Vamos usar o modo passivo como padrão
	            mFtp.enterLocalPassiveMode();
	            return login;
	             
	        } catch (Exception e) {
	            Log.e(TAG, "Erro: não foi possível conectar" + Host );
	        }
			return login;  
	}

	/**
	 * Fetches cApp from the FTP working directory into the external storage root, then offers it
	 * for installation. The return value reports only whether the download finished, not whether
	 * installation started.
	 */
	public static boolean DownloadFTP() {
		boolean baixou         = false;
		String  Dir            = "";
		
		// EXECUTA O DOWNLOAD DA NOVA VERSAO, APÓS INSTALA.
		if ( Conectar() ) {
			try {
				// ----DOWNLOAD---------------------------------------------
				Dir = Environment.getExternalStorageDirectory().getPath();
				BufferedOutputStream _mDestino;
				
				try {
					_mDestino = new BufferedOutputStream( new FileOutputStream( Dir + "/" + cApp )  );
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
					_mDestino = null;
				}
				
				// Without a file to write to nothing is fetched; the file is closed even when the
				// transfer fails, and the download counts only when the server sent the file.
				if ( _mDestino != null ) {
					try {
						baixou = mFtp.retrieveFile( cApp, _mDestino );
					} finally {
						_mDestino.close();
					}
				}
				
				// ----BAIXOU ENTÃO TENTA INSTALAR NOVA VERSAO---------------
			} catch (IOException e) {
				e.printStackTrace();
			}
		    
			try {
				// Installation is offered only after a complete download and a matching signature.
				// Otherwise the file is left in place and nothing is launched.
				if ( baixou && assinaturaConfere( telaAtualizacao, Dir + "/" + cApp ) ) {
					// DA PERMISSAO AOS ARQUIVOS E PASTAS PARA INSTALAR NOVA VERSAO
					Runtime.getRuntime().exec( "chmod 644 " + Dir + "/" + cApp );
					// EXECUTA O INSTALADOR DO NOVO APP 
					Intent instalar = new Intent( Intent.ACTION_VIEW );
					// This MIME type makes the system package installer handle the intent.
					instalar.setDataAndType( Uri.fromFile( new File( Dir + "/" + cApp ) ), "application/vnd.android.package-archive" );
					telaAtualizacao.startActivity( instalar );
				}
					
			} catch (IOException e1) {
				e1.printStackTrace();
			}
				
		}
		// Encerra a conexão
		Desconectar();
		return baixou;
	}
		
	/**
	 * True only when an active network exists and is both available and connected. telaAtualizacao
	 * must be set before this is called.
	 */
	public static boolean VerificaConexao() {
		ConnectivityManager cm = (ConnectivityManager) telaAtualizacao.getSystemService(Context.CONNECTIVITY_SERVICE);

		// VERIFICA A CONEXAO
	        if ( ( cm.getActiveNetworkInfo() != null ) && ( cm.getActiveNetworkInfo().isAvailable() ) &&
	    		 ( cm.getActiveNetworkInfo().isConnected() ) ) {
	        	return true;
	        }  

	        return false;
	}


	/**
	 * Downloads sUrl[0] to vendas_upd.apk in the app data folder, shows progress in
	 * mProgressDialog, and installs the file when done. doInBackground returns null on success or
	 * cancel, and an error text otherwise.
	 */
	public static class DownloadTask extends AsyncTask<String, Integer, String> {
		
	    private Context context;
	    private PowerManager.WakeLock mWakeLock;
	       
	    public DownloadTask(Context context) {
	        this.context = context;
	    }
	       
	    @Override
	    protected String doInBackground(String... sUrl) {
	        InputStream input = null;
	        OutputStream output = null;
	        HttpURLConnection connection = null;
	        
	        try {
	            URL url = new URL(sUrl[0]);
	            connection = (HttpURLConnection) url.openConnection();
	            connection.connect();
	          
	            // VERIFICA RESPOSTA QUE RECEBEU
	            if ( connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
	                // Any answer other than 200 becomes an error text, which onPostExecute reports
	                // as a connection error.
	                return "Server returned HTTP " + connection.getResponseCode()
	                    + " " + connection.getResponseMessage();
	            }

		          
	            // Verifica tamanho do arquivo
	            int fileLength = connection.getContentLength();
		           
	            // Download do arquivo
	            input = connection.getInputStream();
	            output = new FileOutputStream("/data/data/com.fenmenia.forcavenda/" + "vendas_upd.apk" );
		          
	            byte data[] = new byte[4096];
	            long total = 0;
	            int count;
	            while ((count = input.read(data)) != -1) {
	                // Se cancelou, encerra o download
	                if (isCancelled()) {
	                    input.close();
	                    return null;
	                }
	                // total is a long so that total * 100 cannot overflow. With an int, overflow
	                // would start past about 21 MB. Example: a 2,048,000-byte file with 512,000
	                // bytes read gives 512000*100/2048000 = 25. When the length is unknown (-1),
	                // no progress is published and the dialog stays indeterminate.
	                total += count;
	                // publicando progresso do download
	                if ( fileLength > 0 )
	                   publishProgress((int) (total * 100 / fileLength));
	                output.write(data, 0, count);
	            }
	        } catch (Exception e) {
	            return e.toString();
	        } finally {
	            // Runs on every exit, including the early returns, so streams and the connection
	            // are always released.
	            try {
	                if ( output != null )
	                   output.close();
	                if ( input != null )
	                   input.close();
	            } catch (IOException ignored) {
	            }
	            
	            if (connection != null)
	               connection.disconnect();
	        }
	        return null;
	    }

	
	    @Override
	    protected void onPreExecute() {
	        // Pega instancia do PowerManager p evitar que o servico encerre
	        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
	        // A partial wake lock keeps the CPU running with the screen off so the download
	        // continues. It is released in onPostExecute.
	        mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
	                getClass().getName());
	        mWakeLock.acquire();
	        
	        // The caller must create mProgressDialog before execute().
	        mProgressDialog.show();
	    }
	     
	    @Override
	    protected void onProgressUpdate(Integer... progress) {
	        // Called only when the file length is known, so switching to a 0-100 bar is valid
	        // here.
	        super.onProgressUpdate(progress);
	        // if we get here, length is known, now set indeterminate to false
	        mProgressDialog.setIndeterminate(false);
	        mProgressDialog.setMax(100);
	        mProgressDialog.setProgress(progress[0]);
	    }
	     
	    @Override
	    protected void onPostExecute(String result) {
	        mWakeLock.release();
	        // Encerra a barra de progresso e libera a orientação /
	        if (mProgressDialog != null) {
	    		mProgressDialog.dismiss();
	    	}
	    	((Activity) this.context).setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_SENSOR );    
	
	        // Any error text shows the connection alert. A package whose signature does not match
	        // is deleted, so it is never offered for installation.
	        if (result != null) {
	        	Login.alert( context, Login.cErro_Conexao, 0 );
	        }
	        else if ( !assinaturaConfere( context, "/data/data/com.fenmenia.forcavenda/vendas_upd.apk" ) ) {
	        	new File( "/data/data/com.fenmenia.forcavenda/vendas_upd.apk" ).delete();
	        	Login.alert( context, Login.cErro_Conexao, 0 );
	        }
	        else {
        		try {
	        		// The file sits in the private data folder. It is made world-readable so the
	        		// installer, which runs as another process, can open it.
	        		Runtime.getRuntime().exec( "chmod 644 /data/data/com.fenmenia.forcavenda/vendas_upd.apk" );				
	                // Se acabou de baixar, tente instalar o novo app
	                Intent instalar = new Intent( Intent.ACTION_VIEW );
	                instalar.setDataAndType(Uri.fromFile(new File("/data/data/com.fenmenia.forcavenda/vendas_upd.apk")), 
	                			   "application/vnd.android.package-archive");
	                
	                // context must be an Activity: it is cast and finished right after the
	                // installer starts.
	                context.startActivity( instalar );
	                ((Activity) this.context).finish();
				
	         	} catch (IOException e) {
					e.printStackTrace();
	         	}
	        }
	    }
	}
	
	/**
	 * Shared progress dialog. The screen that starts DownloadTask creates it.
	 */
	public static ProgressDialog mProgressDialog;
}
