/*
 * Downloads a JSON document over HTTP, stores it as a file in a folder on external storage, and
 * reads it back as a JSONObject. getHttpJson fetches through getHttp and convertStreamToString,
 * then parses. writeLocalJson takes that object and returns a status code, and getLocalJson later
 * reads the saved file by the same name. Failures are logged to Crashlytics and become an empty
 * string, a null object or a nonzero code rather than exceptions, so callers must check what comes
 * back.
 */
package com.belbera.localsave;

import android.os.Environment;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONData {
	/**
	 * Status codes returned by writeLocalJson; OK is 0 and every failure code is nonzero.
	 */
	private static final int OK 			= 0;
	private static final int NO_SDCARD 		= 1;
	private static final int IOEXCEPTION	= 2;
	private static final int WRITEFAILURE = 3;
	
	/**
	 * Fetches the given URL and parses the response body as JSON; returns null if it can't be parsed.
	 */
	public JSONObject getHttpJson(String urlString){		
		JSONObject webJson = null;
		// A failed request yields an empty string, which JSONObject rejects, so the result is then
		// null.
		String json = getHttp( urlString );
		try {
			webJson = new JSONObject( json );
		} catch (JSONException e) {
			Crashlytics.logException(e);
		}
		return webJson;
	}
	
	private String getHttp(String url){		
		Log.d("xxx", "(ItMan) getHttp : " + url);
	    // Starts empty so a failed or body-less response still returns a string, never null.
	    String result = new String();
		HttpClient httpclient = new DefaultHttpClient();
		HttpGet httpget = new HttpGet(url);
		HttpResponse response;
		try {
			response = httpclient.execute(httpget);
		    HttpEntity entity = response.getEntity();
		    if (entity != null) {
		        InputStream instream = entity.getContent();
		        result = convertStreamToString( instream);
		        // Pads with spaces before cutting so substring(0, 30) cannot throw on a body
		        // shorter than 30 characters.
		        Log.i("xxx", "(ItMan) "+ (result+ "                    ").substring(0, 30) );
		        instream.close();
		    }
		} catch (ClientProtocolException e) {
			Crashlytics.logException(e);
		} catch (IOException e) {
			Crashlytics.logException(e);
		}	    
		return result;
	}

	private String convertStreamToString( InputStream is) {
	    // Reads line by line and appends a newline after each, so a non-empty result ends with a
	    // newline; a read error keeps the lines read so far.
	    BufferedReader reader = new BufferedReader(new InputStreamReader( is));
	    StringBuilder sb = new StringBuilder();
	 
	    String line = "";
	    try {
	        while (( line = reader.readLine()) != null) {
	            sb.append( line + "\n");
	        }
	    } catch (IOException e) {
			Crashlytics.logException(e);
	    } finally {
	        try {
	            is.close();
	        } catch (IOException e) {
				Crashlytics.logException(e);
	        }
	    }	    
	    return sb.toString();
	}
	
	public int writeLocalJson( JSONObject serverList, String localFName ){

		// Checked before the null check, so with no mounted storage NO_SDCARD is returned even
		// when serverList is null.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return( NO_SDCARD );
		}
		// Nothing arrived to write (offline, or not JSON): the stored list stays.
		if (serverList == null) {
			return( WRITEFAILURE );
		}
		
		try {
			File sdDir = new File( Environment.getExternalStorageDirectory() + "/HotRodHotsheet" );
			// Creates the folder if needed; FileWriter then replaces any existing file of that
			// name.
			sdDir.mkdirs();
			File sdFile = new File( Environment.getExternalStorageDirectory() + "/HotRodHotsheet/"+ localFName );
		    FileWriter fw = new FileWriter( sdFile );
			BufferedWriter bwOut = new BufferedWriter( fw );
		    
		    try {
		        bwOut.write( serverList.toString() );
		    } finally {
		        bwOut.close();
		    }
		    if (sdFile == null){
		    	return( WRITEFAILURE );
		    } else {
		    	return( OK );
		    }
		} catch ( IOException e ) {
			Crashlytics.logException(e);
			return( IOEXCEPTION );					
		}
		
	}

	public JSONObject getLocalJson( String localFName){
		
		JSONObject serverJson = null;

		// Returns null when storage is not mounted; a missing file or bad JSON also ends in null
		// after logging.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return( serverJson );
		}
		try {
			File sdFile = new File( Environment.getExternalStorageDirectory() + "/HotRodHotsheet/"+ localFName );
			FileInputStream fileIS = new FileInputStream( sdFile );
			byte[] buffer = new byte[fileIS.available()];
			// An empty file gives an empty buffer, which read fills with 0 bytes.
			while ( fileIS.read( buffer) > 0) {
			}
			fileIS.close();
			String inString = new String( buffer);	
			
			serverJson = new JSONObject( inString );
		} catch (IOException e) {
			Crashlytics.logException(e);
		} catch (JSONException e) {
			Crashlytics.logException(e);
		}
		return( serverJson );
	}	
	
}
