/*
 * Wraps calls to a SOAP web service reached over HTTPS, building one request per method with
 * ksoap2 and reading the reply as strings or SoapObject trees. Each call method sets the shared
 * static SOAP_ACTION and METHOD_NAME and adds its named properties. It then wraps them in a SOAP
 * 1.1 envelope with dotNet enabled and sends it to URL, with the host filled in from the static
 * cNIP, which must be set beforehand. Replies are unpacked through getValue, getValueJ and
 * getValueByName, each of which passes text through TiraAcento to strip accents and any character
 * outside its fixed set. Each call method catches exceptions from the call and turns them into a
 * default return value, and several also show Login.alert using the Context field c.
 */
package com.fenmenia.forcavenda;

import android.content.Context;

import java.text.Normalizer;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class ConvertService {

	private static String NAMESPACE = "http://tempuri.org/";
	/**
	 * Every call builds its transport from this address with the <numero_ip> token replaced by
	 * cNIP, so an empty cNIP leaves no host between the scheme and the port.
	 */
	private static String URL		= "https://<numero_ip>:8088/csdataservice.asmx";
	/**
	 * Static and overwritten by each call method just before its request is built, so all
	 * instances share whatever values were set last.
	 */
	private static String SOAP_ACTION = "";
	private static String METHOD_NAME = "";
	/**
	 * Static database name, sent as cBase or cBD by every call method.
	 */
	public static String cDB   = "cs_loja";
	/**
	 * Static host shared by all instances; it must hold the server address before any call method
	 * runs.
	 */
	public static String cNIP  = "";
	/**
	 * When not blank, ExecOdbcQuery also sends cPorta, cIP and cUser; with this default value they
	 * are sent unless the field is cleared.
	 */
	public String cBIP = "127.0.0.1";

	public String cPorta = "1987";
	public String cUser  = "postgres";
	/**
	 * Only ExecOdbcQuery sends this field; the other calls pass a literal instead.
	 */
	public String cSenha = "PASSWORD_PLACEHOLDER";
	/**
	 * Context handed to Login.alert in the catch blocks; if it is not set first, those alerts
	 * receive null.
	 */
	public Context c;	

	// ********************************************
	// Soap - Verifica se a série é válida
	// ********************************************
	public String VerificaSerie(String cSerie, String nRep,String cBase)
	{
		SOAP_ACTION = "http://tempuri.org/VerificaSerie";
		METHOD_NAME = "VerificaSerie";
		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME); // create request object
		request.addProperty("cSerie", cSerie);	
		request.addProperty("nRep"  , nRep);	
		request.addProperty("cBase" , cBase);	
		// envelope representa a requisicao SOAP mandando tudo para o serviço
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true; 
		envelope.setOutputSoapObject(request); // envelope SOAP a mensagem de requisicao esta atribuida
		// Returned unchanged when anything in the try fails, including a null reply (toString
		// throws) or a reply that is not a SoapPrimitive (the cast throws).
		String cRes="Falha na verificação do número de série.";
		try {
			HttpTransportSE androidHttpTransport = new HttpTransportSE(URL.replace("<numero_ip>", cNIP));
			// The two half-second pauses around the call block this thread for about one extra
			// second per check.
			Thread.sleep(500);
			androidHttpTransport.call(SOAP_ACTION, envelope);
			Thread.sleep(500);
			SoapPrimitive retorno = (SoapPrimitive) envelope.getResponse();	
		cRes = retorno.toString();
		} catch (Exception e) {}	
		return cRes; 
	} // Verifica se a série é válida

	// ********************************************
	// Soap - Busca sequencial
	// ********************************************
	public Object GetSeqCodigo()
	{
		SOAP_ACTION = "http://tempuri.org/androidMxGetSeqCodigo";	
		METHOD_NAME = "androidMxGetSeqCodigo";

		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);   
		// Every value is sent as a string, including the numeric limit and both flags.
		request.addProperty("cBD"    , cDB);
		request.addProperty("cPW"    , "PASSWORD_PLACEHOLDER");
		request.addProperty("cModulo", "PED");
		request.addProperty("nLimite", "999999");
		request.addProperty("lZeraSeq", "true");
		request.addProperty("lGrava", "true");
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true; 
		envelope.setOutputSoapObject(request);
		Object oRet = null;
		try {
			HttpTransportSE androidHttpTransport = new HttpTransportSE(URL.replace("<numero_ip>", cNIP));			
			androidHttpTransport.call(SOAP_ACTION, envelope);
			SoapObject retorno = (SoapObject) envelope.getResponse();
			// Only the first property of the reply is returned, as an Object whose type depends on
			// what the service sent.
			oRet = retorno.getProperty(0);
		} catch (Exception exception) {
			// On failure the result is a String starting with ERRO - instead, so callers must
			// check the type or prefix before using it as a code.
			oRet = "ERRO - " + exception.toString();
			Login.alert(c, Login.cErro_Conexao,0);
		}        
		return oRet; 
		
	} // Fim da busca de sequencial
	
	// ********************************************
	// Soap - Executa um comando sql
	// ********************************************
	public String ExecOdbcSQL(String cCom)
	{
		SOAP_ACTION = "http://tempuri.org/AndroidExecOdbcSQL";	
		METHOD_NAME = "AndroidExecOdbcSQL";

		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);   
		request.addProperty("cBase", cDB);
		request.addProperty("cSenha", "PASSWORD_PLACEHOLDER");
		request.addProperty("aStr", cCom);
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true; 
		envelope.setOutputSoapObject(request);

		String cRet ="";

		try {			
			HttpTransportSE androidHttpTransport = new HttpTransportSE(URL.replace("<numero_ip>", cNIP));			
			androidHttpTransport.call(SOAP_ACTION, envelope);
			SoapObject resSoap =(SoapObject) envelope.getResponse();
			// getValue reads row 0, column 0 and returns the String built by TiraAcento, so the
			// cast holds; on a flat reply it falls back to property 0.
			cRet = (String) getValue(resSoap,0,0);
		} catch (Exception exception) {
			// Failure is reported only through this ERRO - prefix; no alert is shown here.
			cRet = "ERRO - " + exception.toString();
		}        
		return cRet; 
	} // Fim da execução

	// ********************************************
	// Soap - Grava a venda (arquivo texto)
	// ********************************************
	public String GravaVenda(String cCom)
	{
		SOAP_ACTION = "http://tempuri.org/AndroidGravaVenda";	
		METHOD_NAME = "AndroidGravaVenda";

		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);   
		request.addProperty("cBase", cDB);
		request.addProperty("cSenha", "PASSWORD_PLACEHOLDER");
		// The §1 suffix is appended to every text sent.
		request.addProperty("cTxt", cCom+"§1");
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true; 
		envelope.setOutputSoapObject(request);

		String cRet ="";

		try {			
			HttpTransportSE androidHttpTransport = new HttpTransportSE(URL.replace("<numero_ip>", cNIP));			
			androidHttpTransport.call(SOAP_ACTION, envelope);
			SoapObject resSoap =(SoapObject) envelope.getResponse();
			cRet = (String) getValue(resSoap,0,0);
		} catch (Exception e) {
			// The failure result here is the bare exception text, without the ERRO - prefix that
			// ExecOdbcSQL uses.
			cRet = e.toString();
			Login.alert(c, Login.cErro_Conexao,0);
		}        
		return cRet; 
	} // Fim da execução
	
	// ********************************************
	// Soap - Executa uma query
	// ********************************************
	public SoapObject ExecOdbcQuery(String cCom)
	{
		SOAP_ACTION = "http://tempuri.org/AndroidExecOdbcQuery";	
		METHOD_NAME = "AndroidExecOdbcQuery";

		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);   
		request.addProperty("cBase", cDB);
		request.addProperty("cSenha", cSenha);
		request.addProperty("aStr", cCom);
		
		// Only a blank or all-space cBIP skips these three properties.
		if (!cBIP.trim().equals("")) {
			request.addProperty("cPorta", cPorta);
			request.addProperty("cIP", cBIP);
			request.addProperty("cUser", cUser);			
		}
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true; 
		envelope.setOutputSoapObject(request);

		SoapObject resSoap = null;
		try {			
			HttpTransportSE androidHttpTransport = new HttpTransportSE(URL.replace("<numero_ip>", cNIP));			
			// Half-second pauses before and after the call block the caller for about a second
			// longer than the request itself.
			Thread.sleep(500);
			androidHttpTransport.call(SOAP_ACTION, envelope);			
			Thread.sleep(500);
			resSoap = (SoapObject) envelope.getResponse();			
		
		} catch (Exception exception) {
			// On failure the method returns null with only a stack trace and no alert, so callers
			// must check for null.
			exception.printStackTrace();			
		}        
		return resSoap; 
	} // Fim da query

	// ********************************************
	// Soap - Executa uma query Delphi
	// ********************************************
	public SoapObject ExecOdbcQueryJ(String cCom)
	{
		SOAP_ACTION = "http://tempuri.org/AndroidExecOdbcQueryDelphi";	
		METHOD_NAME = "AndroidExecOdbcQueryDelphi";

		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);   
		request.addProperty("cBase", cDB);
		request.addProperty("cSenha", "PASSWORD_PLACEHOLDER");
		request.addProperty("aStr", cCom);
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true; 
		envelope.setOutputSoapObject(request);
		SoapObject resSoap = null;
		try {			
			HttpTransportSE androidHttpTransport = new HttpTransportSE(URL.replace("<numero_ip>", cNIP));			
			// Shorter pauses than in ExecOdbcQuery, but the caller is still blocked for them.
			Thread.sleep(100);
			androidHttpTransport.call(SOAP_ACTION, envelope);			
			Thread.sleep(100);
			resSoap = (SoapObject) envelope.getResponse();
		} catch (Exception exception) {
			exception.printStackTrace();			
			Login.alert(c, Login.cErro_Conexao,0);
		}       
		// Null after the alert when the call fails.
		return resSoap; 
	} // Fim da query delphi

	// ********************************************
	// File geral - Devolve um valor (traduz os dados)
	// ********************************************
	public String getValueJ(SoapObject sObject, int idx, String cpoName){
		// Removes every cfi occurrence and keeps the first three characters as the key, so
		// cfinomcli gives nom; a name with fewer than three characters left throws
		// StringIndexOutOfBoundsException.
		String cCpo = cpoName.replace("cfi", "").substring(0, 3); 		
		String res = ""+sObject.getProperty(idx).toString();
		// If the key never appears, the whole row text is returned after TiraAcento, which also
		// drops the § and : separators.
		if (res.contains(cCpo)) {
			// The row is read as key:value pieces separated by §; for example cod:12§nom: Joao
			// with key nom yields Joao.
			String[] aDados = res.split("§");
			for (int i=0;i<=aDados.length-1;i++) {
				if (aDados[i].contains(cCpo+":")) {
					res = aDados[i].replace(cCpo+":","").substring(0).trim();  					
					break;
				}
			}
		}			
		return TiraAcento(res).toString();
	} // getvalueJ
	
	// ********************************************
	// File geral - Devolve um valor (traduz os dados)
	// ********************************************
	public static Object getValue(SoapObject sObject, int idx, int idy){
		Object RetObj = null;
		try {
			// Reads child idy of row idx; any failure, such as an index out of range or row idx
			// not being a SoapObject, makes the catch return property 0 of the top object instead,
			// whatever idx and idy were.
			RetObj = TiraAcento(((SoapObject) sObject.getProperty(idx)).getProperty(idy).toString().trim());
		} catch(Exception e) {
			RetObj = TiraAcento(sObject.getProperty(0).toString().trim());
		}
		return RetObj;
	} // getvalue

	public Object getValueByName(SoapObject sObject, int idx, String cpoName){
		Object cRet = "";
		// Scans the children of row idx in order and stops at the first whose cleaned text
		// contains cpoName; the result stays empty if none match, and a row idx that is not a
		// SoapObject throws ClassCastException.
		for (int idy = 0; idy <= ((SoapObject) sObject.getProperty(idx)).getPropertyCount()-1; idy++) {
			Object cVal = TiraAcento(((SoapObject) sObject.getProperty(idx)).getProperty(idy).toString().trim());    
			if (String.valueOf(cVal).contains(cpoName)) {
				// The match is returned with every cpoName occurrence removed, so a child reading
				// codigo123 with cpoName codigo gives 123.
				cRet = String.valueOf(cVal).replace(cpoName, "").replace("|", "");
				break;
			}
		}
		return cRet;
	} // getvaluebyname
	
	// ********************************************
	// Função interna - Tira Acentos
	// ********************************************
	private static Object TiraAcento (Object cRet)
	{
		String auxCRet = "";
		// Accented letters lose their accent (ã -> a) before the table is applied
		cRet = Normalizer.normalize(String.valueOf(cRet), Normalizer.Form.NFD).replaceAll("\\p{M}", "");
		// A character is kept only if it appears in the fixed set below, so :, |, §, ; and quotes
		// are dropped; for example Ação: 10 becomes Acao 10, and a null argument becomes the text
		// null.
		for (int i=0; i<=String.valueOf(cRet).length()-1; i++) {
			if (" ABCDEFGHIJKLMNOPQRSTUVXWYZabcdefghijklmnopqrstuvxwyz0123456789.-/,+?><)(%$#@!&_".contains(String.valueOf(cRet).substring(i,i+1))) {
				auxCRet = auxCRet + String.valueOf(cRet).substring(i,i+1);
			} else if (String.valueOf(cRet).substring(i,i+1).contains("ç")) {
				auxCRet = auxCRet + "c";	  
			} else if (String.valueOf(cRet).substring(i,i+1).contains("Ç")) {
				auxCRet = auxCRet + "C";	  
			}  
		}
		cRet = auxCRet;
		return cRet;
	}// Tira acento

	// ********************************************
	// Soap - Relatório de vendas
	// ********************************************
	public SoapObject RelVendas(String cDatIni,String cDatFim,String cCodRep,String cCliIni,String cCliFim,String cSta,String cTipRel)
	{
		SOAP_ACTION = "http://tempuri.org/AndroidRelVendas";	
		METHOD_NAME = "AndroidRelVendas";

		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);   
		// The address property is always the fixed loopback value, whatever the caller passes.
		request.addProperty("cAddress", "127.0.0.1");
		request.addProperty("cBase"   , cDB);
		request.addProperty("cSenha"  , "PASSWORD_PLACEHOLDER");
		// Each argument is dereferenced with toString before the try, so a null argument throws
		// NullPointerException out of this method instead of reaching the catch.
		request.addProperty("cDatIni" , cDatIni.toString());
		request.addProperty("cDatFim" , cDatFim.toString());
		request.addProperty("cCODREP" , cCodRep.toString());
		request.addProperty("cCLIINI" , cCliIni.toString());
		request.addProperty("cCLIFIM" , cCliFim.toString());
		request.addProperty("cSTAPED" , cSta.toString());
		request.addProperty("cTIPREL" , cTipRel.toString());
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true; 
		envelope.setOutputSoapObject(request);
		SoapObject resSoap =null;
		try {			
			HttpTransportSE androidHttpTransport = new HttpTransportSE(URL.replace("<numero_ip>", cNIP));			
			androidHttpTransport.call(SOAP_ACTION, envelope);			
			resSoap = (SoapObject) envelope.getResponse();
		} catch (Exception exception) {
			exception.printStackTrace();			
			Login.alert(c, Login.cErro_Conexao,0);
		}        
		return resSoap; 
	} // Fim do relatório de vendas

	// ********************************************
	// Soap - Busca o GEOCODE do cliente
	// ********************************************
	public String Get_GeoCode(String cCliente, String cEndereco)
	{
		SOAP_ACTION = "http://tempuri.org/AndroidGeoCode";	
		METHOD_NAME = "AndroidGeoCode";

		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);   
		request.addProperty("cBase", cDB);
		request.addProperty("cSenha", "PASSWORD_PLACEHOLDER");
		request.addProperty("cCodCli", cCliente);
		request.addProperty("cEndereco", cEndereco);		

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true; 
		envelope.setOutputSoapObject(request);		
		// Returned when the call fails.
		String cRet = "|";
		try {			
			HttpTransportSE androidHttpTransport = new HttpTransportSE(URL.replace("<numero_ip>", cNIP));			
			androidHttpTransport.call(SOAP_ACTION, envelope);			
			SoapObject resSoap =(SoapObject) envelope.getResponse();
			// The geocode is read as row 0, column 0 of the reply.
			cRet = (String) getValue(resSoap,0,0);
		} catch (Exception e) {
			e.printStackTrace();
			Login.alert(c, Login.cErro_Conexao,0);					
		}        
		return cRet; 
	} // Busca GEOCODE do cliente

	// ********************************************
	// Soap - Rota 
	// ********************************************
	public SoapObject Get_Direction(String cResponse)
	{
		SOAP_ACTION = "http://tempuri.org/AndroidDefineRota";	
		METHOD_NAME = "AndroidDefineRota";

		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);   
		request.addProperty("cBase", cDB);
		request.addProperty("cSenha", "PASSWORD_PLACEHOLDER");
		request.addProperty("cURL", cResponse);
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true; 
		envelope.setOutputSoapObject(request);
		
		SoapObject resSoap = null;
		try {			
			HttpTransportSE androidHttpTransport = new HttpTransportSE(URL.replace("<numero_ip>", cNIP));
			androidHttpTransport.call(SOAP_ACTION, envelope);			
			// The raw reply tree is returned; it stays null after the alert when the call fails.
			resSoap = (SoapObject) envelope.getResponse();
		} catch (Exception e) {
			e.printStackTrace();			
			Login.alert(c, Login.cErro_Conexao,0);
		}        
		return resSoap; 
	} // Rota

}
