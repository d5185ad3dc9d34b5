/*
 * Wraps JDBC access to a PostgreSQL database and builds on it a retried sequence counter for a
 * numeric code. The three execute methods share the conn field: each builds the URL from cNIP,
 * cPorta and cDB, reconnects when conn is null or the previous pass failed, and makes up to five
 * attempts. jdbcExecQuery and jdbcExecSQL close and null conn after success, while
 * jdbcExecSqlAndNotCloseConn leaves it open for the next call. The cursor helpers wrap single
 * ResultSet calls and swallow SQLException, and jdbcGetSeqCodigo chains query, update and
 * existence checks to find a code not yet present in MXPEDCFI.
 */
package com.fenmenia.MaxLib;

import android.content.Context;
import android.widget.Toast;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

public class jdbcMaxLib {
  private static String METHOD_NAME;
  private static String NAMESPACE = "http://tempuri.org/";
  private static String SOAP_ACTION;
  private static String URL = "http://<numero_ip>:8088/csdataservice.asmx";

  /**
   * Shared by all execute methods; an existing conn is reused, so after jdbcExecSqlAndNotCloseConn
   * the next call runs on the same connection.
   */
  public Connection conn = null;
  
  public String cNIP;
  
  public String cDB="cs_loja";
  public String cPorta="1987";      
  
  /**
   * Used only as the Context for the Toast that jdbcExecSqlAndNotCloseConn shows on SQLException.
   */
  public Context c;
  
  
  /**
   * Keeps each character that appears in sTabela, turns a U+FFFD replacement character into "c"
   * and drops everything else, so "a-é b" becomes "a- b".
   */
  private Object TiraAcento(Object sPalavra){
  	String sRetorno="";
  	String sTabela=" ABCDEFGHIJKLMNOPQRSTUVXWYZabcdefghijklmnopqrstuvxwyz0123456789.-/,+?><)(%$#@!";
  	for (int i=0;i <= String.valueOf(sPalavra).length()-1;i++) 
  	{
  		if (sTabela.contains(String.valueOf(sPalavra).substring(i,i +1))) 
  		{
  			sRetorno=sRetorno + String.valueOf(sPalavra).substring(i,i +1);
  		}
  		else 
  		{
  			if  (String.valueOf(sPalavra).substring(i,i +1).contains("\ufffd")) 
  			{
  				sRetorno=sRetorno + "c";
  			}
  			else 
  			{
  				if (String.valueOf(sPalavra).substring(i,i +1).contains("\ufffd"))
  				{
  					sRetorno=sRetorno + "C";
  				}
  			}
  		}
  	}
  	return sRetorno;
  }
    
  /**
   * Runs a SELECT with up to five passes; each failure sets DeuErro so the next pass closes the
   * old connection and opens a new one. Returns null if no pass reached executeQuery.
   */
  public ResultSet jdbcExecQuery(String sSQL)
  {  
  	boolean DeuErro=false;  
  	int X;        
  	ResultSet Result=null;
  	DeuErro=false;
  	X=1;
  	while (X <= 5) 
  	{    		
	  	try 
	  	{
	  		Class.forName("org.postgresql.Driver");
	  		String url= "jdbc:postgresql://" + cNIP + ":" + cPorta + "/" + cDB;  		
	  		
	  		try 
	  		{
	  			// Reconnect when there is no connection yet or the last pass failed; a connection
	  			// left over from a failed pass is closed first.
	  			if (conn == null || DeuErro == true) 
	  			{
	  				if (conn != null && DeuErro == true) 
	  				{
	  					jdbcCloseConn();
	  				}
	  				Properties props = new Properties();
	  				// a fresh connection clears the previous failure
	  				DeuErro=false;
	  				props.setProperty("protocolVersion", "3");
	  				props.setProperty("user", "postgres");
	  				props.setProperty("password", "YOUR_DB_PASSWORD");
	  				props.setProperty("connectTimeout", "0");
	  				props.setProperty("socketTimeout", "0");
	  				props.setProperty("loginTimeout", "0");
	  				props.setProperty("tcpKeepAlive", "true");
	  				props.setProperty("allowEncodingChange", "true");
	  				conn = DriverManager.getConnection(url, props);
	  				// PostgreSQL
	  			}
	  			// A scroll-insensitive type is what lets first() here and in jdbcIsEmpty and
	  			// jdbcTop move the cursor backwards.
	  			Statement st = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
	  			Result=st.executeQuery(sSQL);
	  			if  (Result != null) 
	  			{
	  				// Positions on the first row so callers can read fields without calling
	  				// jdbcSkip first.
	  				Result.first();
	  			}
	  			// Closing and nulling conn makes the next execute call open a new connection.
	  			jdbcCloseConn();
	  			conn = null;
	  		} 
	  		catch (SQLException ex) 
	  		{
	  			ex.printStackTrace();
	  			DeuErro=true;
	  		}
	  		
	  		// Only a pass without SQLException stops the loop; a ClassNotFoundException also
	  		// counts as a failed pass.
	  		if (DeuErro==false) 
	  		{
	  			break;
	  		}
	  	}
	  	catch (ClassNotFoundException e1) 
	  	{		  	
	  		e1.printStackTrace();
	  		DeuErro=true;
	  	}
	  	X=X + 1;
  	}      	
  	return Result;
  }

  /**
   * Runs a non-query statement with the same five-pass reconnect loop and reports the outcome as
   * "<OK>" or "<ERRO>" instead of throwing; the update count is discarded.
   */
  public String jdbcExecSQL(String sSQL)
  {    
	boolean DeuErro=false;  
  	int X;
  	X=1;
  	while (X <= 5) 
  	{
	  	try 
	  	{
	  		Class.forName("org.postgresql.Driver");
	  		String url= "jdbc:postgresql://" + cNIP + ":" + cPorta + "/" + cDB;  		
	  		
	  		try 
	  		{
	  			if (conn == null || DeuErro == true) 
	  			{
	  				if (conn != null && DeuErro == true) 
	  				{
	  					jdbcCloseConn();
	  				}
	  				Properties props = new Properties();				
	  				// a fresh connection clears the previous failure
	  				DeuErro=false;							
	  				props.setProperty("protocolVersion", "3");
	  				props.setProperty("user", "postgres");
	  				props.setProperty("password", "YOUR_DB_PASSWORD");
	  				props.setProperty("connectTimeout", "0");
	  				props.setProperty("socketTimeout", "0");
	  				props.setProperty("loginTimeout", "0");
	  				props.setProperty("tcpKeepAlive", "true");
	  				props.setProperty("allowEncodingChange", "true");
	  				conn = DriverManager.getConnection(url, props);
	  			}
	  			Statement st = conn.createStatement(); //TYPE_FORWARD_ONLY, CONCUR_READ_ONLY
	  			st.executeUpdate(sSQL);
	  			jdbcCloseConn();
	  			conn = null;
	  		} 
	  		catch (SQLException ex) 
	  		{
	  			ex.printStackTrace();
	  			DeuErro=true;
	  		}
  			
	  		if (DeuErro==false) 
	  		{
	  			break;
	  		}
	  	}
	  	catch (ClassNotFoundException e1) 
	  	{		  	
	  		e1.printStackTrace();
	  		DeuErro=true;
  		}  	  	
	  	X=X + 1;
  	}
  	// DeuErro reflects only the last pass, so "<ERRO>" means all five passes failed.
  	if (DeuErro)
  	{
  		return "<ERRO>";
  	}
  	else
  	{  		
  		return "<OK>";
  	}
  }
	 
  /**
   * Same retry loop as jdbcExecSQL, but closes only the Statement, leaving conn open, and shows
   * each SQL error message in a long Toast on c.
   */
  public String jdbcExecSqlAndNotCloseConn(String sSQL)
  {    
	boolean DeuErro=false;  
  	int X;
  	X=1;
  	while (X <= 5) 
  	{
	  	try 
	  	{
	  		Class.forName("org.postgresql.Driver");
	  		String url= "jdbc:postgresql://" + cNIP + ":" + cPorta + "/" + cDB;  		
	  		
	  		try 
	  		{
	  			if (conn == null || DeuErro == true) 
	  			{
	  				if (conn != null && DeuErro == true) 
	  				{
	  					jdbcCloseConn();
	  				}
	  				Properties props = new Properties();				
	  				// a fresh connection clears the previous failure
	  				DeuErro=false;							
	  				props.setProperty("protocolVersion", "3");
	  				props.setProperty("user", "postgres");
	  				props.setProperty("password", "YOUR_DB_PASSWORD");
	  				props.setProperty("connectTimeout", "0");
	  				props.setProperty("socketTimeout", "0");
	  				props.setProperty("loginTimeout", "0");
	  				props.setProperty("tcpKeepAlive", "true");
	  				props.setProperty("allowEncodingChange", "true");
	  				conn = DriverManager.getConnection(url, props);
	  			}
	  			Statement st = conn.createStatement(); 
	  			st.executeUpdate(sSQL);
	  			st.close();
	  		} 
	  		catch (SQLException ex) 
	  		{
	  			ex.printStackTrace();
	  			Toast.makeText(this.c, ex.getMessage(), Toast.LENGTH_LONG).show();
		  		
	  			DeuErro=true;
	  		}
	  		
	  		if (DeuErro==false) 
	  		{
	  			break;
	  		}
	  	}
	  	catch (ClassNotFoundException e1) 
	  	{		  	
	  		e1.printStackTrace();
	  		DeuErro=true;
  		}  	  	
	  	X=X + 1;
  	}
  	if (DeuErro)
  	{
  		return "<ERRO>";
  	}
  	else
  	{  		
  		return "<OK>";
  	}
  }
  
  
  /**
   * Closes conn if it is open but leaves the field set; the execute methods null it themselves
   * when they want a reconnect.
   */
  public void jdbcCloseConn()
  {
      try {
		if  (conn != null && !conn.isClosed()) 
		{
			conn.close();
		}
      } catch (SQLException e) {
		e.printStackTrace();
		}
  }
  
  /**
   * Null counts as empty; otherwise moves to the first row, so the call also rewinds the cursor.
   * Returns false on SQLException.
   */
  public boolean jdbcIsEmpty(ResultSet Result) 
  {
  	boolean Retorno=false;
  	if  (Result == null) 
  	{
  		return true;
  	}
  	try {
		Retorno=!Result.first();
	} catch (SQLException e) {
		e.printStackTrace();
	}
  	return Retorno;
  }
  
  
  /**
   * True once jdbcSkip has moved past the last row, false on SQLException; a null Result throws
   * NullPointerException, which is not caught.
   */
  public boolean jdbcEof(ResultSet Result)
  {
		boolean Retorno = false;
		try {
			Retorno = Result.isAfterLast();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return Retorno;
  }
  
    
  public boolean jdbcTop(ResultSet Result) 
  {
      boolean Retorno=false;
	  try {
		Retorno=Result.first();
	} catch (SQLException e) {
		e.printStackTrace();
	}			
      return Retorno;
  }
  
  
  /**
   * Advances one row and returns false when none remains, after which jdbcEof reports true.
   */
  public boolean jdbcSkip(ResultSet Result)
  {	    
      boolean Retorno = false;
	  try {
		  Retorno = Result.next();
	  } catch (SQLException e) {
		e.printStackTrace();
		}
      return Retorno;
  }
  
  
  /**
   * Returns "" for SQL NULL or on SQLException, and the trimmed column text otherwise.
   */
  public String jdbcGetString(ResultSet Result1, String sCampo)
  {
  	String Retorno="";
  	try 
  	{
		if ((Result1.getString(sCampo))!= null)
		{
			Retorno = Result1.getString(sCampo);
		}
	} catch (SQLException e) {
		e.printStackTrace();
		}
  	return Retorno.trim();
  }

  
  /**
   * Reads CFISEQCOD from the CFICODPED row of MXCODCFI, stores the value plus one and repeats
   * until MXPEDCFI has no row with that code. Example: stored 41 gives 42; if MXPEDCFI already
   * holds 42, the next pass reads 42 and tries 43. A missing row or blank value makes
   * Integer.valueOf throw NumberFormatException.
   */
  public int jdbcGetSeqCodigo()
  {    
	int Codigo;
    ResultSet oResult = null;    
    while (true) 
    {    	    	
  		oResult = jdbcExecQuery("SELECT * FROM MXCODCFI WHERE CFICMPCOD = 'CFICODPED' LIMIT 1");
		Codigo = Integer.valueOf(jdbcGetString(oResult,"CFISEQCOD"))+ 1;		    		
	   	// Always true unless the stored value is Integer.MAX_VALUE, where the sum wraps to a
	   	// negative number and no write happens.
	   	if (Codigo> Integer.valueOf(jdbcGetString(oResult,"CFISEQCOD"))) 
	   	{
		    codGrvSequence(oResult, Codigo);
	   	}
		// An empty result means no row in MXPEDCFI uses this code yet.
		if  (jdbcIsEmpty(jdbcExecQuery("SELECT CFICODPED FROM MXPEDCFI WHERE CFICODPED = " + String.valueOf(Codigo)))) 
		{
			break;
		}
    }
 	return Codigo;
  }
  
  
  /**
   * Writes nCodigo to CFISEQCOD and re-reads it to confirm; returns true when the re-read matches,
   * and false when it does not or when the stored value already equalled nCodigo on entry.
   */
  private boolean codGrvSequence(ResultSet Result1, int nCodigo)
  {
	boolean Retorno=false;
    
    while (!(Integer.valueOf(jdbcGetString(Result1,"CFISEQCOD"))==nCodigo)) 
    {
    	jdbcExecSQL("UPDATE MXCODCFI SET CFISEQCOD = " + String.valueOf(nCodigo) + " WHERE CFICMPCOD = 'CFICODPED'");
    	Result1 = jdbcExecQuery("SELECT * FROM MXCODCFI WHERE CFICMPCOD = 'CFICODPED' LIMIT 1");
    	if  (!(Integer.valueOf(jdbcGetString(Result1,"CFISEQCOD"))==nCodigo)) 
    	{
    		Retorno=false;
    		break;
    	}    		    		    		
    	Retorno=true;
    }    		    		    		        
    return Retorno;
  }    
  
}
