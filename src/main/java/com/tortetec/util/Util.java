/*
 * Static helpers for the camera address, whole-word matching and the local folder.
 */
package com.tortetec.util;

import android.os.Environment;

import java.io.File;
import java.util.regex.Pattern;

public class Util {

	/**
	 * The camera's address: the system property device.ip, else the camera's usual one.
	 */
	public static String getDeciceIP() {
		// Read on every call, so a device.ip set later takes effect at once.
		return System.getProperty("device.ip", "192.168.1.254");
	}

	/**
	 * True when word stands in text as a whole word.
	 */
	public static boolean isContainExactWord(String text, String word) {
		// Quoting makes regex characters literal; "a.b" is still not found in "xa.b", because x
		// and a leave no word boundary.
		return Pattern.compile("\\b" + Pattern.quote(word) + "\\b").matcher(text).find();
	}

	/**
	 * Creates the library's local folder on external storage when it is missing.
	 */
	public static void checkLocalFolder() {
		File folder = new File(Environment.getExternalStorageDirectory(), "CameraFiles");
		if (!folder.exists()) {
			folder.mkdirs();
		}
	}
}
