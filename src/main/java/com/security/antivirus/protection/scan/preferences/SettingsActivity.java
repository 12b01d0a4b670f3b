/*
 * Shows the preference screen described by the preferences XML resource; its values live in the
 * default shared preferences.
 */
package com.security.antivirus.protection.scan.preferences;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.security.antivirus.protection.scan.R;

public class SettingsActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
