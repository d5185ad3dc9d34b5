/*
 * Builds request addresses from an endpoint enum and sends GET or POST requests through one shared
 * synchronous client, so each call blocks until its response handler has run. get and post set an
 * "Apelido" header, then turn the enum into a path, sending LOGIN to the login host and the other
 * values to the main host. getByUrl and postByUrl send to an address the caller gives and set no
 * header here.
 */
package com.fenmenia.forcavenda;

import android.content.Context;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.SyncHttpClient;

/**
 * Classe responsável pela conexão entre o dispositivo e o servidor.
 */
class HttpUtils {
    public static final String BASE_URL = "http://forcadevendas.example";
    public static final String BASE_URL_LOGIN = "https://apics.example";

    public enum tipoUrl {LOGIN, BI_PRODUTOS,COMERCIAL_VENDAS, DUPLICATAS_A_RECEBER}
    /**
     * One instance serves all four send methods, so a header or retry setting applied by one call
     * is applied to the same client used by every later call.
     */
    private static SyncHttpClient client = new SyncHttpClient();

    public static void get(Context context, tipoUrl URL, RequestParams params, JsonHttpResponseHandler responseHandler, String apelido) {
        client.addHeader("Apelido", apelido);
        // Only get sets retries and timeout; post relies on whatever the shared client already
        // holds.
        client.setMaxRetriesAndTimeout(2, 5000);
        client.get(context, getAbsoluteUrl(URL), params, responseHandler);
    }

    public static void post(Context context, tipoUrl URL, RequestParams params, JsonHttpResponseHandler responseHandler, String apelido){
        client.addHeader("Apelido", apelido);
        client.post(context, getAbsoluteUrl(URL), params, responseHandler);
    }

    public static void getByUrl(String url, RequestParams params,
                                ResponseHandlerInterface responseHandler) {
        client.get(url, params, responseHandler);
    }

    public static void postByUrl(String url, RequestParams params,
                                ResponseHandlerInterface responseHandler) {
        client.post(url, params, responseHandler);
    }

    /**
     * For example, LOGIN yields BASE_URL_LOGIN + "/logins", while COMERCIAL_VENDAS yields BASE_URL
     * + "/comercial/vendas".
     */
    protected static String getAbsoluteUrl(tipoUrl url) {
        if ( url == tipoUrl.LOGIN ){
            return BASE_URL_LOGIN + getUrlServicosLojaVirtual(url);
        }
        return BASE_URL + getUrlServicosLojaVirtual(url);
    }


    public static String getUrlServicosLojaVirtual(tipoUrl url){
       switch (url){
           case LOGIN: return "/logins";
           case BI_PRODUTOS: return "/bi/produto";
           case COMERCIAL_VENDAS: return "/comercial/vendas";
           case DUPLICATAS_A_RECEBER: return "/duplicatas-a-receber";
       }
        // Every current constant has a case, so this is reached only by a constant added without
        // one, which would resolve to the bare host.
        return "";
    }

}
