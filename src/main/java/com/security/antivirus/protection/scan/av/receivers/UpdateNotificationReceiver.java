/*
 * On every broadcast it receives, starts both the scan reminder service and the virus definition
 * download service; the intent's action is not checked.
 */
package com.security.antivirus.protection.scan.av.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.security.antivirus.protection.scan.av.services.GetServerVirusDefsService;
import com.security.antivirus.protection.scan.av.services.UpdateNotificationService;

public class UpdateNotificationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(new Intent(context, UpdateNotificationService.class));
		context.startService(new Intent(context, GetServerVirusDefsService.class));
	}
}
