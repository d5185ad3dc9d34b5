/*
 * Shows a client's location on a Google map and draws the driving route to it. onCreate reads the
 * JDBC connection settings and the client's address row (keyed by the static cCodCli) from the
 * local database. It takes the stored coordinates or geocodes the postal code through
 * getResponseText and Get_GeoCode, then zooms to and marks that point through onLocationChanged.
 * It then starts TraceRoute with an origin taken from the device's last GPS fix or, when there is
 * none, from the company postal code read over JDBC and geocoded. TraceRoute fetches the
 * directions document off the main thread, then fills the summary labels, draws the polyline and
 * fits the camera to the route.
 */
package com.fenmenia.forcavenda;

import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.fenmenia.MaxLib.jdbcMaxLib;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.ResultSet;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;

public class MapaCliente extends FragmentActivity {

	private GoogleMap googleMap;
    Criteria criteria;
    jdbcMaxLib service;
    LocationManager locationManager;
    Location location;
    String provider;
    mxBD csmobile;
    /**
     * Client code that must be set before this activity starts; onCreate puts it unquoted into the
     * where clause of the client query and appends it to the not-found alert.
     */
    public static String cCodCli;
    static SupportMapFragment fm;
    
    /**
     * Created anew in each TraceRoute.doInBackground and read again in onPostExecute to parse the
     * same document.
     */
    private GMapV2Direction directionService;
    
    /**
     * Route summary texts: reset to empty in onCreate and filled from the directions document only
     * when the route status check passes.
     */
    String auxPartida,auxChegada,auxDist,auxTemp;
    
    TextView auxLocalChegada,auxLocalPartida,auxLocalDistancia, auxDisTemp;
    ImageButton btVoltar;
    /**
     * Mirrors the toggle's checked state after each click; true means the extra route info panel
     * is shown.
     */
    boolean btnMaisCheck=false;
    
    
	/**
	 * Performs a GET and returns the body with its lines joined and the line breaks dropped; on
	 * any status other than 200 it returns an empty string without reading the body. It runs on
	 * the calling thread, which is why onCreate relaxes StrictMode before using it.
	 */
	private String getResponseText(String stringUrl) throws IOException {
	    StringBuilder response  = new StringBuilder();

	    URL url = new URL(stringUrl);
	    HttpURLConnection httpconn = (HttpURLConnection)url.openConnection();
	    if (httpconn.getResponseCode() == HttpURLConnection.HTTP_OK)
	    {
	        BufferedReader input = new BufferedReader(new InputStreamReader(httpconn.getInputStream()),8192);            
	        String strLine = null;
	        while ((strLine = input.readLine()) != null) 
	        {
	            response.append(strLine);
	        }
	        input.close();
	    }
	    httpconn.disconnect();
	    return response.toString();
	}	
	
	 /**
	  * Geocodes a postal code through the geocoding web service and returns the first result as
	  * latitude and longitude joined by '#', e.g. '-23.5#-46.6'. A JSONException, including one
	  * from an empty results array, is caught and leaves the return value as the empty string.
	  */
	 private String Get_GeoCode(String cCEP) {
		  
		  String cRetorno = ""; 
	      JSONObject jsonobj=null;
	      String response = null;
		  
		  try{
		      response =  getResponseText("https://maps.googleapis.com/maps/api/geocode/json?components=postal_code:" + cCEP + "&key=YOUR_API_KEY"); 
		      
		  } catch (IOException e) {
		      e.printStackTrace();
		  }
	
		  try{
		      JSONArray dataArray;
		          jsonobj = new JSONObject(response);
		          dataArray = jsonobj.getJSONArray("results");
		          	
		          // Longitude
	              Object lng = dataArray.getJSONObject(0).getJSONObject("geometry").getJSONObject("location").get("lng");
	              // Latitude
	              Object lat = dataArray.getJSONObject(0).getJSONObject("geometry").getJSONObject("location").get("lat"); 
	              
	              // Latitude comes first, so callers read index 0 of the split as latitude and
	              // index 1 as longitude.
	              cRetorno  = lat.toString() + "#" + lng.toString();
		        	        	        	
		  } catch (JSONException e) {
		     e.printStackTrace();
		  }
		  
		  return cRetorno;
	 }	
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        
        // permitAll lifts StrictMode's main-thread checks so the synchronous HTTP geocoding and
        // JDBC calls below can run inside onCreate.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);        
        
        Login.setColorStatusBar(MapaCliente.this);
        
        setContentView(R.layout.mapa_cliente);
        
        btVoltar = findViewById(R.id.btVoltar);
        
        btVoltar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
        });
          
        // All map work runs only when Play services report SUCCESS; otherwise the matching error
        // dialog is shown and the map is never touched.
        int ok = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getBaseContext());
        
        if (ok == ConnectionResult.SUCCESS) {  

           auxPartida = "";auxChegada = "";auxDist = "";auxTemp = "";
           
           fm = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
           googleMap = fm.getMap();
           googleMap.setMyLocationEnabled(true); // habilita o botao de "minha localização" no mapa.
           locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
           // Criteria classe utilizado para criar um objeto de critérios.
           criteria = new Criteria();
           // Obter o nome do melhor fornecedor baseado em critérios dados.
           provider = locationManager.getBestProvider(criteria, true);
           location = new Location(provider);    
                      
           csmobile = new mxBD(getApplicationContext());          
           service = new jdbcMaxLib();          
                    
           // The config table's first row supplies the host, port and database name the JDBC
           // helper uses for the company postal code query further down.
           Cursor cEmpresa = csmobile.executeQuery("select cfinipcfg,cfiprtcfg,cfindbcfg from mxcfgcfi");
           service.cNIP = csmobile.mxGetString(cEmpresa, "cfinipcfg");
           service.cPorta = csmobile.mxGetString(cEmpresa, "cfiprtcfg");
           service.cDB = csmobile.mxGetString(cEmpresa, "cfindbcfg");         
           cEmpresa.close();
            
                      
          
		   // Loads the client's address fields, postal code and stored geo value for the row whose
		   // cficodcli equals cCodCli.
		   Cursor cCliente = csmobile.executeQuery("select cfiendcli,cfibaicli,cficidcli," +
				   "cfiestcli,cficepcli,cfigeocli from mxclicfi where cficodcli = " + MapaCliente.cCodCli);
		   
		   try {
			   
			   String cPesquisa = csmobile.mxGetString(cCliente, "cfigeocli");

			   // Commas are stripped from each part so the joined 'street,city,state' text keeps
			   // exactly two separators; it is only used in the not-found alert.
			   String cEndereco = csmobile.mxGetString(cCliente, "cfiendcli").replace(",","") + "," ;
				  	 cEndereco += csmobile.mxGetString(cCliente, "cficidcli").replace(",","") + "," ;
					 cEndereco += csmobile.mxGetString(cCliente, "cfiestcli").replace(",","");
				
			   // A blank stored geo value falls back to geocoding the postal code with its hyphen
			   // removed, e.g. '12345-678' becomes '12345678'.
			   if (cPesquisa.trim().equals("")){
				   cPesquisa =  Get_GeoCode(csmobile.mxGetString(cCliente, "cficepcli").replace("-",""));
			   } 
				   
			   // A value of exactly '|' after trimming skips the marker and shows the not-found
			   // alert with the address and client code; any other value is parsed as 'lat#lng'.
			   if (!cPesquisa.trim().equals("|")){
				    if (location != null){
				    	// A value without '#' throws here, and control jumps to the outer catch,
				    	// which retries with the postal code.
				    	location.setLongitude(Double.valueOf(cPesquisa.split("#")[1]));
				    	location.setLatitude(Double.valueOf(cPesquisa.split("#")[0]));				    	
				    	// Called directly rather than from a location listener, to zoom to and
				    	// mark the client.
				    	onLocationChanged(location);    	
				    }
			   }else{ 
		    	   Login.alert(MapaCliente.this, "Localização não encontrada (" + cEndereco + ")" + cCodCli, 0);
			   }

			   auxLocalChegada = findViewById(R.id.auxLocalChegada);
			   auxLocalPartida = findViewById(R.id.auxLocalPartida);
			   auxLocalDistancia = findViewById(R.id.auxLocalDistancia);
			   auxDisTemp = findViewById(R.id.auxDisTemp);
			   
			   final ToggleButton btnControlaMaisInfo = findViewById(R.id.btnControlaMaisInfo);
			   final LinearLayout pnContMaisInfoMapa  = findViewById(R.id.pnContMaisInfoMapa);
           
			   btnControlaMaisInfo.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					   // The panel and the arrow drawable follow the toggle's checked state:
					   // checked shows the panel, unchecked hides it with GONE so it takes no
					   // layout space.
					   btnMaisCheck = btnControlaMaisInfo.isChecked();
					   if (btnMaisCheck){
						   pnContMaisInfoMapa.setVisibility(LinearLayout.VISIBLE);
						   btnControlaMaisInfo.setCompoundDrawablesWithIntrinsicBounds( null, null, getResources()
						        .getDrawable( R.drawable.nav_green_to ), null);						   
					   }else{
						   pnContMaisInfoMapa.setVisibility(LinearLayout.GONE);						   
						   btnControlaMaisInfo.setCompoundDrawablesWithIntrinsicBounds( null, null, getResources()
						        .getDrawable( R.drawable.nav_green_botto ), null);						   
					   }
				}
			   });           
		   
	           // This local shadows the field: it is the device's last cached GPS fix and may be
	           // null, while the field still holds the client's coordinates.
	           Location location = locationManager.getLastKnownLocation("gps");                 
	           TraceRoute traceRoute = new TraceRoute();
	           
	           if (location != null){

	         		    // Origin and destination are passed as 'lat,lng' strings; the destination
	         		    // reuses cPesquisa with '#' turned into ','.
	         		    traceRoute.execute(new String[]{String.valueOf(location.getLatitude()) + "," + 
	         			    String.valueOf(location.getLongitude()), (cPesquisa.replace("#",","))});
	           
	           }else{
	        	   
	        	   //Caso a localização do vendedor não esteja habilitada em seu dispositivo mobile, utilizamos a origem como o CEP da empresa inserida como parâmetro para
	        	   //obter a rota da origem para destino.
	        	   
	        	    ResultSet c = service.jdbcExecQuery("select cfivalcfg from mxcfgcfi where cficmpcfg = 'CFICEPCFG'");
	        		    
	       		    // The company postal code is geocoded synchronously here before execute is
	       		    // called, and the JDBC result is closed only after the task has been started.
	       		    traceRoute.execute(new String[]{Get_GeoCode(service.jdbcGetString(c, "cfivalcfg").trim().replace("-","")).replace("#",","), 
	       		    		(cPesquisa.replace("#",","))});
	       		    c.close();
	        	  
	           }
	           
		   } catch (Exception e) {
			   
			   try{

				    // Any failure in the try block lands here, including a malformed stored value.
				    // The postal code is geocoded afresh and applied to the location field, since
				    // the GPS local is out of scope. If that also fails, only the unavailable
				    // alert is shown and no route is traced.
				    String cPesquisa =  Get_GeoCode(csmobile.mxGetString(cCliente, "cficepcli").replace("-",""));
				    location.setLongitude(Double.valueOf(cPesquisa.split("#")[1]));
				    location.setLatitude(Double.valueOf(cPesquisa.split("#")[0]));	
				   
			   	    onLocationChanged(location);    	
			   	
			   }catch(Exception ea){
				   Login.alert(MapaCliente.this,"Localização indisponível.",0);				   
			   }
		   }          
		   // Closed after both paths, so the catch block above can still read the postal code from
		   // it.
		   cCliente.close();
          
        }else{
        	//quando o usuário não tem o 'google play services' disponível, exibimos o diálogo de erro correspondente.
        	GooglePlayServicesUtil.getErrorDialog(ok, MapaCliente.this, 10).show();        	
        }
        
    }
       
    /**
     * Runs the directions request off the main thread; onPreExecute and onPostExecute run on the
     * main thread and bracket it with a locked orientation and a blocking spinner.
     */
    private class TraceRoute extends AsyncTask<String, Integer, String> {
 
        private ProgressDialog progressDialog;        
        /**
         * Written by doInBackground and read by onPostExecute; stays null when the task is not
         * given exactly two coordinates.
         */
        private Document doc;    
        private String cErro;
        private String _Msg;
        /* 
         * Fixa a orientação da tela e exibe o diálogo de progresso antes do cálculo da rota.
         */
        @Override
        protected void onPreExecute() {
        	// Locking to portrait stops a rotation from recreating the activity while the spinner
        	// and the task still refer to it; onPostExecute restores sensor orientation.
        	MapaCliente.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            progressDialog = new ProgressDialog(MapaCliente.this);
            progressDialog .setMessage("Por favor aguarde um momento, efetuando o calculo de rota ...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
            // Not cancelable, so the user cannot dismiss it; only onPostExecute closes it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
     
        /*
         * Obtém a rota entre a origem e o destino informados.
         */
        @Override
        protected String doInBackground(String... params) {
        
        	 directionService = new GMapV2Direction();
        
            // Only a source and destination pair is handled; any other count leaves doc null and
            // returns without a request.
            if(params.length==2)
            {
                String sourceCoordinates = params[0];
                String destinationCoordinates = params[1]; 
                doc = directionService.getDocument(sourceCoordinates, destinationCoordinates, "driving"); 
                
            }           
            // The result is unused; the outcome travels through the doc field.
            return null;
        }
     
         /*
         * Exibe os dados e o traçado da rota calculada e fecha o diálogo de progresso.
         */
        @Override
        protected void onPostExecute(String result) {
        	MapaCliente.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        // When the status check fails, the labels, polyline and camera are left untouched and only
        // the orientation and dialog are reset.
        if(directionService.statusDirection(doc))
        {
        	
        	auxPartida = directionService.getStartAddress(doc);
        	auxChegada = directionService.getEndAddress(doc);
        	auxDist    = directionService.getDistanceFull(doc);
        	auxTemp    = directionService.getDurationFull(doc);
        	
        	auxLocalChegada.setText("Até " + auxChegada );
        	auxLocalPartida.setText("De " + auxPartida);
        	auxLocalDistancia.setText("Distancia entre os pontos : " + auxDist);
        	auxDisTemp.setText("Tempo sem transito, entre os pontos  : " + auxTemp); 
        	
        	
	           
           ArrayList<LatLng> directionPoint = directionService.getDirection(doc);
           
           // A 5-pixel line in half-transparent blue (alpha 128 of 255).
           PolylineOptions rectLine = new PolylineOptions().width(5).color(Color.argb(128, 0, 0 ,255)).visible(true) ;
           
           // Bounds are tracked as integer micro-degrees; starting from the extreme int values
           // lets the first point set all four.
           int minLatitude  = Integer.MAX_VALUE; 
           int minLongitude = Integer.MAX_VALUE;
           int maxLatitude  = Integer.MIN_VALUE;
           int maxLongitude = Integer.MIN_VALUE; 
           
           for(int i = 0 ; i < directionPoint.size() ; i++) 
           {          
               rectLine.add(directionPoint.get(i));
               
               // Multiplying by 1E6 and casting truncates toward zero, e.g. -23.5000009 becomes
               // -23500000; latitudes up to 90 and longitudes up to 180 fit easily in an int.
               int iLatitude = (int)(directionPoint.get(i).latitude * 1E6);
               int iLongitude = (int)(directionPoint.get(i).longitude * 1E6);           
           
               maxLatitude = Math.max(iLatitude, maxLatitude); 
               minLatitude = Math.min(iLatitude, minLatitude); 
               maxLongitude = Math.max(iLongitude, maxLongitude); 
               minLongitude = Math.min(iLongitude, minLongitude); 
           }
           
           googleMap.addPolyline(rectLine);
                   
           // The centre is the average of the extremes, e.g. min -23600000 and max -23500000 give
           // -23.55. The sum of two longitudes, at most 360000000 in magnitude, stays inside the
           // int range.
           CameraUpdate center= CameraUpdateFactory.newLatLng(new LatLng((maxLatitude + minLatitude)/1E6 / 2 , 
        		   (maxLongitude + minLongitude) /1E6 / 2));
            
           googleMap.moveCamera(center);
           
           // Dividing by 1000000 as doubles converts back to degrees; the corners are final so the
           // listener below can use them.
           final LatLng southWestLatLon = new LatLng((double)(minLatitude)/1000000,(double)(minLongitude)/1000000);
           final LatLng northEastLatLon = new LatLng((double)(maxLatitude)/1000000,(double)(maxLongitude)/1000000);           
                      
           
           // on the first camera change, fit the camera to the route bounds and remove the listener.
            googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition cameraPosition) {
                         // 70 is the padding in pixels around the route bounds; clearing the
                         // listener right after keeps later pans and zooms from snapping back to
                         // the route.
                         googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(new LatLngBounds(southWestLatLon, northEastLatLon),70));
                         googleMap.setOnCameraChangeListener(null);                       
                }
             });      
           
            
        } 
        // Dismissed whether or not the route status check passed.
        progressDialog.dismiss();
       }
     
    }    
    
    
    /**
     * Animates to zoom level 15 on the given point and drops an untitled marker there; onCreate
     * passes the client's coordinates, not a device fix.
     */
    public void onLocationChanged(Location location) {
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
         
        LatLng latLng = new LatLng (latitude, longitude);
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 15);
        googleMap.animateCamera(cameraUpdate);
        googleMap.addMarker(new MarkerOptions().position(latLng).title(""));   	
    }
}
