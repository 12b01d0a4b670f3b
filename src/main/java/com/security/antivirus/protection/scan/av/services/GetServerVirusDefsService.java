/*
 * Downloads updated blacklist definitions in the background. Each intent reads the first line of a
 * version file on the server and compares it with the version stored in AppPrefs. Only when they
 * differ are the app and file blacklist XML files fetched into private app storage, after which
 * the new version is recorded. Network errors are logged and otherwise ignored, so the next run
 * simply tries again.
 */
package com.security.antivirus.protection.scan.av.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.security.antivirus.protection.scan.preferences.AppPrefs;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class GetServerVirusDefsService extends IntentService{

	private static String TAG = "DB_DOWNLOAD";
	private final static String DB_URL = "http://virusdb.example/antivirus/virusdb/";
	private final static String DB_VERSION_FILENAME = "version.html";

	/**
	 * IntentService needs a worker thread name; intents are handled one at a time on that thread.
	 */
	public GetServerVirusDefsService() {
		super(GetServerVirusDefsService.class.getName());
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		CheckVersion();
	}
	
	private void CheckVersion(){
		URL url = null;
		try{
			url = new URL(DB_URL + DB_VERSION_FILENAME);
            URLConnection uconn = url.openConnection();
            // Two-second connect and read timeouts bound the wait on a slow server; a timeout
            // surfaces as an IOException and is logged below.
            uconn.setReadTimeout(2000);
            uconn.setConnectTimeout(2000);
            InputStream is = uconn.getInputStream();
            BufferedReader in = new BufferedReader(new
                InputStreamReader(is));
            
            String dbVersion = in.readLine();

            in.close();

			Log.d(TAG, "Version in server: " + dbVersion);
			
			String currentVersion = AppPrefs.getVirusDBVersion(getApplicationContext());
			// Any string mismatch triggers a download, not only a newer server version.
			if(!dbVersion.equals(currentVersion)) DownloadDatabase( dbVersion );
		}catch(MalformedURLException e){
			Log.d(TAG, "Malformed URL: " + url);
		}catch(IOException e){
			Log.d(TAG, "Error connecting: " + url);
		}
	}
	
	private void DownloadDatabase(String version){
		try {
			URL url;
			InputStream in;
			
			url = new URL(DB_URL + "blacklist_apps.xml");
			String FILENAME = "blacklist_apps.xml";
		    HttpURLConnection uconn = ( HttpURLConnection ) url.openConnection();
	        uconn.setReadTimeout(2000);
	        uconn.setConnectTimeout(2000);
	        uconn.setRequestMethod("GET");
	        uconn.setDoOutput(false);
	        uconn.connect();
	        in = uconn.getInputStream();
	        // MODE_PRIVATE overwrites any existing file of the same name, so the new list replaces
	        // the previous one.
	        FileOutputStream fos = openFileOutput(FILENAME, Context.MODE_PRIVATE);
	        byte[] buffer = new byte[1024];
	        int len = 0;
	        // Copies in 1 KB chunks until read returns -1 at end of stream.
	        while ( (len = in.read(buffer)) > 0 ) {
	            fos.write(buffer, 0, len);
	        }
	        fos.close();
	        uconn.disconnect();
	        
	        Log.d(TAG, "Apps file saved: " + FILENAME);
	        
			url = new URL(DB_URL + "blacklist_files.xml");
			FILENAME = "blacklist_files.xml";
		    uconn = ( HttpURLConnection ) url.openConnection();
	        uconn.setReadTimeout(2000);
	        uconn.setConnectTimeout(2000);
	        uconn.setRequestMethod("GET");
	        uconn.setDoOutput(false);
	        uconn.connect();
	        in = uconn.getInputStream();
	        fos = openFileOutput(FILENAME, Context.MODE_PRIVATE);
	        buffer = new byte[1024];
	        len = 0;
	        while ( (len = in.read(buffer)) > 0 ) {
	            fos.write(buffer, 0, len);
	        }
	        fos.close();
	        uconn.disconnect();
	        
	        Log.d(TAG, "Files file saved: " + FILENAME);
	        
	        // Reached only if both downloads finished without an IOException; otherwise the stored
	        // version stays old and the next check downloads again.
	        AppPrefs.saveVirusDBVersion( getApplicationContext(), version );

		} catch (IOException e) {
			Log.d(TAG, "Error:" + e);
		}
	}
}
