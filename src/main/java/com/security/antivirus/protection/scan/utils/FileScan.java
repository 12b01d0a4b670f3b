/*
 * Flags a file when the MD5 of its bytes appears in blacklist_files.xml, which is read through
 * ApkScan's reader.
 */
package com.security.antivirus.protection.scan.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileScan {

	public static boolean isBlackListed(Context context, File file) {
		try {
			return ApkScan.readBlackList(context, "blacklist_files.xml", "file").contains(md5(file));
		} catch (IOException e) {
			// A file that can't be read, or a missing MD5 digest, counts as not listed.
			return false;
		}
	}

	/** MD5 of the file's bytes, lower-case hex. */
	private static String md5(File file) throws IOException {
		try (InputStream in = new FileInputStream(file)) {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] buffer = new byte[8192];
			for (int len; (len = in.read(buffer)) > 0; ) {
				digest.update(buffer, 0, len);
			}
			StringBuilder hex = new StringBuilder();
			for (byte b : digest.digest()) {
				// %02x keeps a leading zero and prints even a negative byte as two digits, so the
				// hash is always 32 lower-case characters.
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
	}
}
