/*
 * Starts ScanFilesTask as soon as the screen opens and shows each progress report. At the end it
 * shows the outcome and stores the device status that MainActivity reads on resume.
 */
package com.security.antivirus.protection.scan;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.security.antivirus.protection.scan.av.services.ScanFilesTask;
import com.security.antivirus.protection.scan.preferences.AppPrefs;

public class ScanActivity extends Activity {

	public static final String EXTRA_ORIGIN = "EXTRA_ORIGIN";
	public static final int ORIGIN_APP_INSTALLED_NOTIF = 1;
	public static final int ORIGIN_SCAN_NOTIF = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan);
		final TextView progressView = findViewById(R.id.scan_progress);
		final TextView resultView = findViewById(R.id.scan_result);

		new ScanFilesTask(this) {
			@Override
			protected void onProgressUpdate(ScanFProgress... progress) {
				// Only the first report of each batch is shown; its name, file count and threat
				// count fill the scan_progress slots in that order.
				progressView.setText(getString(R.string.scan_progress,
						progress[0].fileName, progress[0].filesCount, progress[0].threatsFound));
			}

			@Override
			protected void onPostExecute(Result result) {
				// A failed scan shows only the task's message and leaves the stored status as it
				// was.
				if (!result.success) {
					resultView.setText(result.message);
					return;
				}
				// Any flagged file stores STATUS_ERROR and none stores STATUS_OK. For example, two
				// files scanned with one flagged store STATUS_ERROR and list that one path.
				AppPrefs.getInstance(ScanActivity.this).setStatus(result.files.isEmpty() ? "STATUS_OK" : "STATUS_ERROR");
				resultView.setText(getString(R.string.scan_result,
						result.message, result.filesCount, result.files.size(), TextUtils.join("\n", result.files)));
			}
		}.execute();
	}
}
