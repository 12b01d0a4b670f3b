/*
 * Looks up package names in a blacklist file kept in the app's private storage. FileScan reuses
 * the same reader for its list of file hashes.
 */
package com.security.antivirus.protection.scan.utils;

import android.content.Context;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

public class ApkScan {

	public static boolean isBlackListed(Context context, String packageName) {
		// The list is read from disk on every call, so a newly downloaded list takes effect at
		// once.
		return readBlackList(context, "blacklist_apps.xml", "app").contains(packageName);
	}

	/** The entries of a downloaded list in the app's private files; a missing list lists nothing. */
	static Set<String> readBlackList(Context context, String fileName, String tag) {
		Set<String> entries = new HashSet<String>();
		try (InputStream in = context.openFileInput(fileName)) {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, null);
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				// Every element with the given tag adds its trimmed text, at any depth. For
				// example, <blacklist><app>com.example.bad</app></blacklist> gives
				// {com.example.bad}.
				if (event == XmlPullParser.START_TAG && tag.equals(parser.getName())) {
					entries.add(parser.nextText().trim());
				}
			}
		} catch (IOException | XmlPullParserException e) {
			// no list, or what could be read of it
		}
		return entries;
	}
}
