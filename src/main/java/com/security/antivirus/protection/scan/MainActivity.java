/*
 * Home screen that shows whether the stored scan status is a threat, opens the scan and settings
 * screens, and schedules a daily broadcast to UpdateNotificationReceiver. The status is written
 * elsewhere through AppPrefs, so this screen only reads it.
 */
package com.security.antivirus.protection.scan;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.security.antivirus.protection.scan.av.receivers.UpdateNotificationReceiver;
import com.security.antivirus.protection.scan.preferences.AppPrefs;
import com.security.antivirus.protection.scan.preferences.SettingsActivity;

public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		findViewById(R.id.scan_button).setOnClickListener(v -> startActivity(new Intent(this, ScanActivity.class)));
		findViewById(R.id.settings_button).setOnClickListener(v -> startActivity(new Intent(this, SettingsActivity.class)));

		// Request code 0 and the same intent give the same PendingIntent on every onCreate, so
		// AlarmManager replaces the earlier alarm rather than adding one. The first alarm fires a
		// day from now.
		PendingIntent updateIntent = PendingIntent.getBroadcast(this, 0, new Intent(this, UpdateNotificationReceiver.class), 0);
		((AlarmManager) getSystemService(ALARM_SERVICE)).setInexactRepeating(AlarmManager.RTC_WAKEUP,
				System.currentTimeMillis() + AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_DAY, updateIntent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read in onResume, so returning from a scan shows the status that scan stored; anything
		// but STATUS_ERROR counts as protected.
		boolean threat = "STATUS_ERROR".equals(AppPrefs.getInstance(this).getStatus());
		((TextView) findViewById(R.id.status)).setText(threat ? R.string.status_threat : R.string.status_protected);
	}
}
