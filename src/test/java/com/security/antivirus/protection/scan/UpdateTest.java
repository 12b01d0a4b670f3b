/*
 * Robolectric tests of two services started by the boot broadcast: the definitions update, fetched
 * from a VirusDbServer on a local port, and the scan reminder. Each test finds the service's start
 * intent among those started at boot. It then runs the service by hand with that intent, so it
 * checks the boot wiring plus one run.
 */
package com.security.antivirus.protection.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.security.antivirus.protection.scan.av.services.GetServerVirusDefsService;
import com.security.antivirus.protection.scan.av.services.UpdateNotificationService;
import com.security.antivirus.protection.scan.preferences.AppPrefs;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import virusdb.VirusDbServer;

/** Started at boot: the definitions update from the stand-in in stubs/, and the scan reminder. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	private final Application context = RuntimeEnvironment.getApplication();
	private final NotificationManager notifications = context.getSystemService(NotificationManager.class);
	private final HttpServer server;

	public UpdateTest() throws Exception {
		// Port 0 lets the system pick a free port. JUnit makes a new instance per test, so each
		// test gets its own server.
		server = VirusDbServer.start(0);
		// These proxy properties send the app's plain HTTP requests to the local server, which
		// answers by the last segment of the requested path.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	/** Boots and returns the start intent that the boot receiver gave the service of that class. */
	private Intent boot(Class<?> serviceClass) {
		// Idling the main looper lets the registered receivers run before the started services are
		// read.
		context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		// The loop skips services of other classes until the wanted one turns up. If none does,
		// the queue runs out and the test fails.
		Intent started;
		while (!(started = shadowOf(context).getNextStartedService()).getComponent().getClassName().equals(serviceClass.getName()));
		return started;
	}

	private void update() {
		// An IntentService does its work in handleIntent, which is called here on the test thread.
		Robolectric.buildIntentService(GetServerVirusDefsService.class, boot(GetServerVirusDefsService.class)).create().handleIntent();
	}

	private void remind() {
		Robolectric.buildService(UpdateNotificationService.class, boot(UpdateNotificationService.class)).create().startCommand(0, 1);
	}

	@Test
	public void newVersionIsDownloadedOnceAndUsedByTheInstallCheck() {
		update();
		assertEquals("2", AppPrefs.getVirusDBVersion(context));
		assertTrue(context.getFileStreamPath("blacklist_files.xml").exists());
		// The install check reads the downloaded apps list, which is expected to name
		// com.example.trojan.
		assertEquals("STATUS_ERROR", AppTest.install(context, "com.example.trojan"));

		context.deleteFile("blacklist_apps.xml");
		// A second update at the same version is expected to fetch nothing, so the deleted list
		// stays gone.
		update();
		assertFalse(context.getFileStreamPath("blacklist_apps.xml").exists());
	}

	@Test
	public void serverDownChangesNothing() {
		// The server is stopped before the update, so every request fails and the stored version
		// and files must stay as they were.
		server.stop(0);
		AppPrefs.saveVirusDBVersion(context, "1");
		update();
		assertEquals("1", AppPrefs.getVirusDBVersion(context));
		assertFalse(context.getFileStreamPath("blacklist_apps.xml").exists());
	}

	@Test
	public void failedDownloadKeepsTheOldList() throws Exception {
		// The longer context wins over the server's root context, so only this list answers 500,
		// and the old three-byte file must survive.
		server.createContext("/antivirus/virusdb/blacklist_files.xml", exchange -> exchange.sendResponseHeaders(500, -1));
		context.openFileOutput("blacklist_files.xml", 0).write("old".getBytes());
		update();
		assertEquals(3, context.getFileStreamPath("blacklist_files.xml").length());
	}

	@Test
	public void reminderIsPostedWhenDueAndNotAgainBeforeTheChosenInterval() {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_notificationInterval", "Every day").commit();
		remind();
		Intent tap = shadowOf(shadowOf(notifications).getNotification(0).contentIntent).getSavedIntent();
		assertEquals(ScanActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals(ScanActivity.ORIGIN_SCAN_NOTIF, tap.getIntExtra(ScanActivity.EXTRA_ORIGIN, 0));

		notifications.cancelAll();
		remind();
		// Right after a reminder the interval has not passed, so nothing is posted.
		assertNull(shadowOf(notifications).getNotification(0));
		context.getSharedPreferences("AppPrefs", 0).edit() // as if posted a day ago
				.putLong("lastNotificationTime", System.currentTimeMillis() - AlarmManager.INTERVAL_DAY).commit();
		remind();
		assertNotNull(shadowOf(notifications).getNotification(0));
	}

	@Test
	public void reminderOffPostsNothing() {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_notification", false).commit();
		remind();
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
	}
}
