/*
 * Logs in through HttpUtils and keeps the answer's parts (token, connection data, user) in static
 * fields that the getters return later. postJson and getJson block on the synchronous client and
 * pass the answer back through the shared static retorno field. The other helpers do plain HTTP
 * GET or POST with Apache HttpClient or HttpURLConnection, map payment codes to letters, build
 * form pairs and turn a Cursor into a JSONArray. The getters return null until a login answer has
 * filled the fields. A later login replaces lojaVirtual and the token, but it replaces conexao and
 * representante only when its answer carries them.
 */
package com.fenmenia.forcavenda;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.StrictMode;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.fenmenia.MaxLib.jdbcMaxLib;

import cz.msebera.android.httpclient.Header;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IntegracaoWeb {
	public static String urlForcaWeb = "http://forcadevendas.example";
	public static ProgressDialog progressDialog;
	private static JSONObject lojaVirtual;
	private static JSONObject conexao;
	private static JSONObject representante;
	private static JSONObject tempoExperiencia;
	private static JSONArray recursos;
	private static jdbcMaxLib serviceCliente;
	public static JSONObject retorno = new JSONObject();


	/**
	 * Returns "" when the answer carries a token and error text otherwise, so callers treat an
	 * empty string as success.
	 */
	public static String setLoginForcaNaLojaVirtual(Context context, String apelido, String usuario, String senha){
		RequestParams requestLogin = new RequestParams();
		requestLogin.put("apelido", apelido);
		requestLogin.put("usuario", usuario);
		requestLogin.put("senha", senha);
		String Retorno="Erro inesperado. Tente novamente em instantes!";
		try{
			// postJson blocks until the handler has run, so lojaVirtual already holds the server's
			// answer here.
			lojaVirtual = postJson(context,HttpUtils.tipoUrl.LOGIN, requestLogin,apelido);
			if(lojaVirtual!=null && lojaVirtual.has("token")){
				Login.cToken=lojaVirtual.getString("token");
				if(lojaVirtual.has("conexao")){
					conexao = lojaVirtual.getJSONObject("conexao");
					// A new client object is filled with the context and the ip, banco and porta
					// strings. getString throws JSONException if any of them is missing, and the
					// catch below turns that into the timeout message.
					serviceCliente = new jdbcMaxLib();
					serviceCliente.c	 = context;
					serviceCliente.cNIP   = conexao.getString("ip");
					serviceCliente.cDB    = conexao.getString("banco");
					serviceCliente.cPorta = conexao.getString("porta");
				}
				if (lojaVirtual.has("usuario")){
					representante = lojaVirtual.getJSONObject("usuario");
				}
				Retorno ="";
			}else{
				Retorno = "Não foi possivel identificar o erro! Tente novamente!";
				if (lojaVirtual.has("exception")){
					Retorno = lojaVirtual.getString("exception");
				}
				// This check comes after exception, so message wins when both are present:
				// {"exception":"A","message":"B"} returns "B".
				if (lojaVirtual.has("message")){
					Retorno = lojaVirtual.getString("message");
				}
			}
		} catch (JSONException e){
			Retorno = "Tempo excedido! Não foi possivel conectar a loja. Tente novamente em instantes!";
		}catch (Exception e) {
			Retorno = "Erro inesperado. Tente novamente em instantes!";
		}
		return Retorno;
	}

	public static JSONObject getRepresentante(){
		return representante;
	}

	public static JSONObject getConexao(){
		return conexao;
	}
	public static JSONArray getRecursos(){
		return recursos;
	}
	public static JSONObject getTempoExperiencia(){
		return tempoExperiencia;
	}

	public static JSONObject getLojaVirtual(){
		return lojaVirtual;
	}

	public static jdbcMaxLib getServiceCliente(){
		return serviceCliente;
	}

	/**
	 * A null sValor makes toString throw, so the pair is built with a null value instead of
	 * failing.
	 */
	public static BasicNameValuePair addParamPost(String sCampo, String sValor){
		BasicNameValuePair Result;

		try {
			Result = new BasicNameValuePair(sCampo.toString(),sValor.toString()); // Verifica a variavel que sera colocada no Post
		} catch (RuntimeException ex) {
			Result = new BasicNameValuePair(sCampo,null);
		}

		return Result;
	}


	/**
	 * Codes "1" to "5" map to I, C, T, D and P (for example "3" gives "T"), and any other code
	 * gives "N". A null codigo throws NullPointerException.
	 */
	public static String getFormaPagamento(String codigo){
		String Result="N";

		 if (codigo.equals("1")){
		 	Result="I";
		 } else if (codigo.equals("2")){
                Result="C";
		 } else if (codigo.equals("3")){
                Result="T";
		 } else if (codigo.equals("4")){
                Result="D";
		 } else if (codigo.equals("5")){
                Result="P";
		 }

		return Result;
	}


	/**
	 * Because the client is synchronous, the callbacks assign retorno before post returns. retorno
	 * is static and shared with getJson, so each result is valid only until the next call.
	 */
	public static JSONObject postJson(Context context, HttpUtils.tipoUrl url, RequestParams params, String apelido) {
		// Allowing everything on the thread policy lets the blocking request run on whichever
		// thread calls this, including the main thread, without StrictMode rejecting network
		// access.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		// An answer that is not JSON leaves retorno as set here, not as the previous call left it
		retorno = new JSONObject();
		HttpUtils.post(context, url, params, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {

			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				retorno = response;
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
				// The error body is kept, so callers such as the login can read its exception or
				// message fields.
				retorno = response;
			}
		}, apelido);

		return retorno;
	}

	/**
	 * Same flow as postJson, but it uses GET, which also applies the two retries and 5000 ms
	 * timeout set in HttpUtils.get.
	 */
	public static JSONObject getJson(Context context, HttpUtils.tipoUrl url, RequestParams params,String apelido) {
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		retorno = new JSONObject();
		HttpUtils.get(context, url, params, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {}
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				retorno = response;
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
				retorno = response;
			}
		}, apelido);

		return retorno;
	}

	/**
	 * If the text is empty or not a JSON object, the parse fails and an empty object is returned.
	 */
	public static JSONObject getJson(String url){
		JSONObject jRetorno = new JSONObject();

		try {
			jRetorno = new JSONObject(getHtml(url));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jRetorno;

	}

	public static String getHtml(String url) {

		String Retorno = "";
		// Any URL containing "https" anywhere takes the SSL path, including an http address whose
		// query mentions https.
		if	(url.indexOf("https")>=0){
			Retorno = getHtmlSSL(url);
		} else {
			try {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet();
				get.setURI(new URI(url));
				HttpResponse response = client.execute(get);
				BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
				String line = null;
				while ((line = rd.readLine()) != null) {
					// Each line gets a "\n" appended, so the result ends with a newline. A failure
					// anywhere returns "".
					Retorno += line + "\n";
				}
				rd.close();
				client.getConnectionManager().shutdown();
			} catch (Exception e) {
				e.printStackTrace();
				Retorno = "";
			}
		}
		return Retorno;
	}

	/**
	 * Returns true only after the whole response body has been read.
	 * HttpURLConnection.getInputStream throws for error statuses of 400 and above, so those return
	 * false.
	 */
	public static Boolean sendPost(String sURL, JSONObject jSONObjectBody) {
		HttpURLConnection urlConnection = null;
		Boolean Retorno = false;

		try {
			URL url = new URL(sURL);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setRequestMethod("POST");
			urlConnection.setDoOutput(true);

			urlConnection.setRequestProperty("Content-Type", "application/json");


			//convert JSONObject to JSON to String
			String json = jSONObjectBody.toString();

			// The JSON text is sent as UTF-8 bytes to match the declared application/json body.
			byte[] outputInBytes = json.getBytes("utf-8");
			OutputStream os = urlConnection.getOutputStream();
			os.write(outputInBytes, 0, outputInBytes.length);

			String Dados = "";

			BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
			String line = null;
			while ((line = br.readLine()) != null) {
				Dados += line + "\n";
			}

			br.close();

			Retorno = true;
		} catch (Exception e) {
			e.printStackTrace();
			Retorno = false;
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}

		return Retorno;
	}

	/**
	 * Sends the pairs form-encoded and returns the body with "\n" after each line. On an exception
	 * it returns the exception's message, which may be null, instead of "".
	 */
	public static String getHtmlPost(String sURL, ArrayList<NameValuePair> pListVariaveis) {

		String Retorno = "";
		HttpResponse response;
		HttpPost     post;

		try {
			post = new HttpPost();
			HttpClient client = new DefaultHttpClient();

			post.setEntity(new UrlEncodedFormEntity(pListVariaveis));  /* Enviar os Parametros  */
			post.setURI(new URI(sURL));
			response = client.execute(post);
			/* Checking response */
			HttpEntity resEntity = response.getEntity();
			if (resEntity != null) {
				Retorno ="";
				BufferedReader br = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
				String line = null;
				while ((line = br.readLine()) != null) {
					Retorno+=line+"\n";
				}

				br.close();
			} else {
				return "";
			}
		} catch (Exception e) {
			e.printStackTrace();
			Retorno = e.getMessage();
		}

		return Retorno;
	}

	public static String getHtmlSSL(String URL){
		String Retorno="";

		URL =URL.replace("http://", "https://");

		X509HostnameVerifier hostnameVerifier = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;
		DefaultHttpClient httpclient;
		SingleClientConnManager connManager;
		SchemeRegistry registry      = new SchemeRegistry();
		SSLSocketFactory socketFactory = SSLSocketFactory.getSocketFactory();
		socketFactory.setHostnameVerifier(hostnameVerifier);
		// Only https on port 443 is registered, and host names are checked with the
		// browser-compatible verifier.
		registry.register(new Scheme("https", socketFactory, 443));
		BasicHttpParams httpParams = new BasicHttpParams();
		connManager  = new SingleClientConnManager(httpParams,registry);
		httpclient = new DefaultHttpClient(connManager,httpParams);

		// Prepare a request object
		final HttpGet httpget = new HttpGet(URL.replace(" ","%20") );

		// Execute the request
		try {
			// Get the response
			Retorno = httpclient.execute(httpget, new BasicResponseHandler());
		}catch (Exception e) {
			e.printStackTrace();
			Retorno = "";
		}

		return Retorno;
	}


	/**
	 * Each row becomes an object mapping column name to string value, and SQL NULL becomes "": a
	 * row (id=1, nome=NULL) gives {"id":"1","nome":""}. An empty cursor gives an empty array.
	 * Repeated column names keep the last value.
	 */
	public static JSONArray jsonConverte(Cursor cursor){
		JSONArray Result = new JSONArray();

        cursor.moveToFirst();
		while (cursor.isAfterLast() == false) {
			int colunas = cursor.getColumnCount();
			JSONObject linha = new JSONObject();
			for (int i=0; i<colunas; i++) {
				if (cursor.getColumnName(i) != null)  {
					try { 
						if (cursor.getString(i) != null) {
							linha.put(cursor.getColumnName(i), cursor.getString(i));
						} else {
							linha.put(cursor.getColumnName(i), "");
						}
					} catch (JSONException e) {
					}
				}
			}
			Result.put(linha);
			cursor.moveToNext();
		}
		// The cursor is closed here, so callers must not use it after this call.
		cursor.close();
		
		return Result;
	}
}
