/*
 * Reacts to package install broadcasts by posting a scanning notification, checking the new
 * package against the blacklist through ApkScan, and replacing that notification with a malicious
 * or safe result. Every notification uses id 1, so each one replaces the last. On any exception
 * the id-1 notification is cancelled. A blacklisted package also sets the app status to
 * STATUS_ERROR and opens ThreatDialogActivity with the package name. The whole flow runs inside
 * onReceive and is skipped when pref_installCheck is false (default true).
 */
package com.security.antivirus.protection.scan.av.receivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.security.antivirus.protection.scan.MainActivity;
import com.security.antivirus.protection.scan.R;
import com.security.antivirus.protection.scan.ScanActivity;
import com.security.antivirus.protection.scan.ThreatDialogActivity;
import com.security.antivirus.protection.scan.preferences.AppPrefs;
import com.security.antivirus.protection.scan.utils.ApkScan;

public class InstallServiceReceiver extends BroadcastReceiver {
	
	/**
	 * Extra key under which ThreatDialogActivity receives the flagged package name.
	 */
	public static final String EXTRA_PCK_NAME =  "EXTRA_PCK_NAME";

	private AppPrefs preferences;
	/**
	 * These fields are reassigned on each broadcast and read only within the same onReceive call.
	 */
	Intent targetIntent;
	PendingIntent destIntent;
	String message;
	String appFile;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		preferences = AppPrefs.getInstance( context );

		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		boolean check_install = sharedPref.getBoolean("pref_installCheck", true);

		// For package broadcasts the data is a package URI; the full string is shown to the user,
		// and the part after the last colon is looked up below.
		Uri app = intent.getData();
		String appName = app.toString();
		
		String action = intent.getAction();
		if(action.equals(Intent.ACTION_PACKAGE_INSTALL) || action.equals(Intent.ACTION_PACKAGE_ADDED)){
			if (check_install) {
				targetIntent = new Intent(context, ScanActivity.class);
				targetIntent.putExtra(ScanActivity.EXTRA_ORIGIN, ScanActivity.ORIGIN_APP_INSTALLED_NOTIF);
				
				Resources res = context.getResources();

                NotificationManager notiManager = (NotificationManager) context.getSystemService( Context.NOTIFICATION_SERVICE );
				
				Notification noti = new Notification(R.drawable.ic_launcher, 
		                res.getString(R.string.notifinstall_scanning) + " " + appName, System.currentTimeMillis());
				
				destIntent = PendingIntent.getActivity(context, 0, targetIntent, 0);
	            noti.setLatestEventInfo(context, res.getString(R.string.notifinstall_title), 
	            		res.getString(R.string.notifinstall_scanning) + " " + appName, destIntent);
	            notiManager.notify(1, noti);
				
	            // Blocks the receiver thread for two seconds, so the scanning notification stays
	            // up at least that long before a result replaces it.
	            SystemClock.sleep(2000);
	            
	            try {
	                PackageManager pm = context.getPackageManager();
	                // Example: data "package:com.example.app" gives "com.example.app".
	                String packageName = appName.substring(appName.lastIndexOf(":")+1);
	                // Throws if the package is not installed, which goes to the catch and removes
	                // the scanning notification.
	                appFile = pm.getApplicationInfo(packageName, 0).sourceDir;
					
	            	if(ApkScan.isBlackListed(context, packageName)){
	            		
	        			preferences.setStatus("STATUS_ERROR");
	        			
	        			targetIntent = new Intent(context, ThreatDialogActivity.class);
	        			targetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        			targetIntent.putExtra(EXTRA_PCK_NAME, packageName);

						// FLAG_ACTIVITY_NEW_TASK, added above, is required to start an activity
						// from a receiver's context.
						context.startActivity(targetIntent);

						targetIntent = new Intent(context, MainActivity.class);
	                    destIntent = PendingIntent.getActivity(context, 0, targetIntent, 0);
						message = appName + " " + res.getString(R.string.notifinstall_is_malicious);
						
	            		noti = new Notification(R.drawable.ic_launcher, 
	            				message, System.currentTimeMillis());
	    	            noti.setLatestEventInfo(context, res.getString(R.string.notifinstall_title), 
	    	            		message, destIntent);
                        // The malicious result is removed when tapped; the safe result below does
                        // not set this flag.
                        noti.flags = Notification.FLAG_AUTO_CANCEL;
	    	            notiManager.notify(1, noti);
					
					}else{

						targetIntent =new Intent(context, MainActivity.class);
	                    destIntent = PendingIntent.getActivity(context, 0, targetIntent, 0);
						message = res.getString(R.string.notifinstall_scan_completed) + " \n" + appName + " " + res.getString(R.string.notifinstall_is_safe);
						
		            	noti = new Notification(R.drawable.ic_launcher, 
		            			message, System.currentTimeMillis());
		            	noti.setLatestEventInfo(context, res.getString(R.string.notifinstall_title), 
		    	            		message, destIntent);
		            	notiManager.notify(1, noti);
					
					}
	            }catch(Exception e){
	            	// Any failure, such as an unknown package, cancels the scanning notification
	            	// instead of leaving it posted.
	            	e.printStackTrace();
	            	notiManager.cancel(1);
	            }
			}
		}
	}

}
