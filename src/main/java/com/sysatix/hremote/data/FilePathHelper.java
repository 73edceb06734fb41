/*
 * Builds absolute paths under the app's internal files folder once a constructor has set the
 * static root.
 */
package com.sysatix.hremote.data;

import android.content.Context;

/** Folders under the app's own storage. */
public class FilePathHelper {
	private static String root;

	public FilePathHelper(Context context) {
		root = context.getFilesDir().getAbsolutePath();
	}

	public static String getAbsDirOf(String path) {
		return root + path;
	}
}
