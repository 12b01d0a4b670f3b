/*
 * Robolectric tests that drive the app through its entry points and check outcomes through stored
 * status, posted notifications, started intents and on-screen text. Blacklists are written into
 * the app's private files, where ApkScan reads them. The static install helper is shared with
 * UpdateTest.
 */
package com.security.antivirus.protection.scan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.security.antivirus.protection.scan.adapter.AppsListItem;
import com.security.antivirus.protection.scan.av.receivers.InstallServiceReceiver;
import com.security.antivirus.protection.scan.av.receivers.UpdateNotificationReceiver;
import com.security.antivirus.protection.scan.preferences.AppPrefs;
import com.security.antivirus.protection.scan.preferences.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

/** The install check, threat dialog, file scan, main screen, settings, AppsListItem. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

	private final Application context = RuntimeEnvironment.getApplication();
	private final NotificationManager notifications = context.getSystemService(NotificationManager.class);

	/**
	 * Uses the same private file name that readBlackList opens; the stream is closed before the
	 * code under test reads the file.
	 */
	private void writeList(String name, String xml) throws IOException {
		try (FileOutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE)) {
			out.write(xml.getBytes());
		}
	}

	/** Installs the package, delivers PACKAGE_ADDED as the system does and returns the status. */
	static String install(Application context, String packageName) {
		// The package is registered with the shadow PackageManager first, so it counts as
		// installed when the receiver runs.
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		shadowOf(context.getPackageManager()).installPackage(info);
		// The receiver is called directly rather than broadcast, so it finishes before the status
		// is read. The package: data URI matches what the system sends with PACKAGE_ADDED.
		new InstallServiceReceiver().onReceive(context, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName)));
		return AppPrefs.getInstance(context).getStatus();
	}

	private String installNotification() {
		// The install check's result is expected as notification id 1, and its text is compared
		// whole.
		return shadowOf(notifications).getNotification(1).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void listedPackageOpensThreatDialogWhoseUninstallDeletesIt() throws IOException {
		writeList("blacklist_apps.xml", "<blacklist><app>com.example.bad</app></blacklist>");
		// Because the package is listed, the status must become STATUS_ERROR and the receiver must
		// start ThreatDialogActivity.
		assertEquals("STATUS_ERROR", install(context, "com.example.bad"));
		assertEquals("package:com.example.bad is malicious", installNotification());
		// Tapping the notification opens the main screen, not the dialog.
		Intent tap = shadowOf(shadowOf(notifications).getNotification(1).contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());

		// The dialog is built from the intent the receiver started, so the EXTRA_PCK_NAME under
		// test is the receiver's.
		Activity dialog = Robolectric.buildActivity(ThreatDialogActivity.class, shadowOf(context).getNextStartedActivity()).setup().get();
		assertEquals("com.example.bad is malicious", text(dialog, R.id.threat_message));
		dialog.findViewById(R.id.uninstall_button).performClick();
		Intent uninstall = shadowOf(dialog).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE + " package:com.example.bad", uninstall.getAction() + " " + uninstall.getDataString());
	}

	@Test
	public void withNoListPackageIsSafeAndCheckOffPostsNothing() {
		// With no blacklist file, readBlackList returns an empty set and the package counts as
		// safe.
		assertEquals("STATUS_OK", install(context, "com.example.good"));
		assertEquals("Scan completed: \npackage:com.example.good is safe", installNotification());
		assertNull(shadowOf(context).getNextStartedActivity());

		// Cleared first, so the emptiness check below sees only what the second install posts.
		notifications.cancelAll();
		// With pref_installCheck off in the default preferences, where SettingsActivity keeps it,
		// the receiver must post nothing.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_installCheck", false).commit();
		install(context, "com.example.good");
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
	}

	private Activity scan() {
		// Background work runs on the calling thread, so the scan ends inside setup. Idling the
		// main looper then delivers the progress updates and onPostExecute, which AsyncTask posts
		// there.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Activity activity = Robolectric.buildActivity(ScanActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void fileScanReportsTheListedFileAndNotTheOther() throws IOException {
		// The list holds one hash, and only threat.bin's content is expected to match it.
		writeList("blacklist_files.xml", "<blacklist><file>5718715c0a3ece856bd502b702caa456</file></blacklist>");
		// Storage is mounted, so the task scans it instead of failing as in the next test.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File threat = new File(Environment.getExternalStorageDirectory(), "threat.bin");
		Files.write(threat.toPath(), "sample threat".getBytes());
		Files.write(new File(threat.getParentFile(), "clean.txt").toPath(), "sample".getBytes());

		Activity activity = scan();
		// Only the end of the text is checked, since its start holds a file name.
		assertTrue(text(activity, R.id.scan_progress).endsWith("Files scanned: 2\nThreats: 1"));
		// One flagged file appears as its path, and ScanActivity stores STATUS_ERROR for it.
		assertEquals("ok\nFiles scanned: 2\nThreats found: 1\n" + threat.getPath(), text(activity, R.id.scan_result));
		assertEquals("STATUS_ERROR", AppPrefs.getInstance(context).getStatus());
	}

	@Test
	public void fileScanOfUnmountedStorageShowsTheTasksMessage() {
		// Storage is left unmounted, so the task fails and only its message is shown, with no
		// status written.
		assertEquals("External storage not available", text(scan(), R.id.scan_result));
	}

	@Test
	public void mainScreenShowsStatusOpensScanAndSettingsAndSchedulesUpdates() {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("Your device is protected", text(main, R.id.status));
		ScheduledAlarm alarm = shadowOf(context.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
		// onCreate has scheduled a daily repeating alarm aimed at UpdateNotificationReceiver.
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
		assertEquals(UpdateNotificationReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

		main.findViewById(R.id.scan_button).performClick();
		assertEquals(ScanActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.settings_button).performClick();
		assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		AppPrefs.getInstance(context).setStatus("STATUS_ERROR");
		// A new activity is built because the status is read only in onResume.
		assertEquals("Threat found!", text(Robolectric.buildActivity(MainActivity.class).setup().get(), R.id.status));
	}

	@Test
	public void settingsShowTheThreePreferences() {
		PreferenceActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// Both checkboxes are expected to default to checked.
		assertTrue(((CheckBoxPreference) settings.findPreference("pref_installCheck")).isChecked());
		assertTrue(((CheckBoxPreference) settings.findPreference("pref_notification")).isChecked());
		ListPreference interval = (ListPreference) settings.findPreference("pref_notificationInterval");
		assertArrayEquals(context.getResources().getStringArray(R.array.pref_notif_intervals), interval.getEntryValues());
	}

	@Test
	public void appsListItemSurvivesParcel() {
		Parcel parcel = Parcel.obtain();
		new AppsListItem("com.example.app", "Example", 10, 20, "1.2", true, true).writeToParcel(parcel, 0);
		// Rewinds to the start, so createFromParcel reads what writeToParcel wrote.
		parcel.setDataPosition(0);
		AppsListItem item = AppsListItem.CREATOR.createFromParcel(parcel);
		assertEquals("com.example.app Example 10 20 1.2 true true", item.getPackageName() + " " + item.getApplicationName()
				+ " " + item.getCacheSize() + " " + item.getAppSize() + " " + item.getApplicationVersion()
				+ " " + item.getIsSystemApp() + " " + item.getIsBlackListedApp());
	}
}
