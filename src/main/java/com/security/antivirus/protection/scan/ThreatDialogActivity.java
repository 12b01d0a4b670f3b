/*
 * Asks the user about one flagged package, named by the EXTRA_PCK_NAME extra, and either hands it
 * to the system uninstall screen or just closes.
 */
package com.security.antivirus.protection.scan;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import com.security.antivirus.protection.scan.av.receivers.InstallServiceReceiver;

public class ThreatDialogActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_threat_dialog);
		final String packageName = getIntent().getStringExtra(InstallServiceReceiver.EXTRA_PCK_NAME);
		((TextView) findViewById(R.id.threat_message)).setText(getString(R.string.threat_message, packageName));

		findViewById(R.id.uninstall_button).setOnClickListener(v -> {
			// ACTION_DELETE with a package: URI opens the system uninstall prompt; finishing keeps
			// this dialog from staying behind it.
			startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName)));
			finish();
		});
		findViewById(R.id.close_button).setOnClickListener(v -> finish());
	}
}
