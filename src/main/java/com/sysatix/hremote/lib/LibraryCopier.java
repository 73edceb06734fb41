/*
 * Copies the bundled database asset over the app's database file in 4 KB chunks, then records
 * completion in the settings. The flag is written only after both streams close without error, so
 * a failed copy leaves copylib_finish unchanged.
 */
package com.sysatix.hremote.lib;

import android.content.Context;

import com.sysatix.hremote.data.ContextWrap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Puts the library bundled as assets/hremote.db in place of the app's hremote.db. */
public class LibraryCopier {
	private final Context context;

	public LibraryCopier(Context context) {
		this.context = context;
	}

	public void copyLibrary() throws IOException {
		File destFile = context.getDatabasePath("hremote.db");
		// Creates the databases folder, which may not exist yet on first run.
		destFile.getParentFile().mkdirs();
		InputStream is = context.getAssets().open("hremote.db");
		OutputStream os = new FileOutputStream(destFile);
		byte[] buffer = new byte[4096];
		int length;
		while ((length = is.read(buffer)) != -1) {
			os.write(buffer, 0, length);
		}
		is.close();
		os.close();
		// Needs a ContextWrap constructed beforehand, since the settings use its stored context.
		ContextWrap.updateSetting("copylib_finish", true);
	}
}
