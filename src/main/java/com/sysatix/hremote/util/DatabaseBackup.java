package com.sysatix.hremote.util;

import android.content.Context;

import com.sysatix.hremote.data.sql.SqlHelper;
import com.sysatix.hremote.data.sql.model.AirCodes;
import com.sysatix.hremote.data.sql.model.Airstatus;
import com.sysatix.hremote.data.sql.model.Base;
import com.sysatix.hremote.data.sql.model.BrandCodesCount;
import com.sysatix.hremote.data.sql.model.SystemMessage;
import com.sysatix.hremote.data.sql.model.Userremote;

import java.util.ArrayList;
import java.util.List;

/** Keeps the user's rows of hremote.db while the library copy replaces the file. */
public class DatabaseBackup {
	/**
	 * The user's tables; every other table comes from the bundled file.
	 */
	private static final Class[] USER_TABLES = { Userremote.class, Airstatus.class, AirCodes.class,
			BrandCodesCount.class, SystemMessage.class };
	private final List<List<Base>> rows = new ArrayList<List<Base>>();

	public DatabaseBackup(Context context) {
	}

	/**
	 * Must run before the copy; a failed read gives an empty list, so nothing is kept for that
	 * table.
	 */
	public void backup() {
		rows.clear();
		for (Class table : USER_TABLES) {
			rows.add(SqlHelper.readFromDb(table));
		}
	}

	/** Puts the kept rows, with their ids, into the new file. */
	public void restore() throws Exception {
		// Restored in USER_TABLES order; an exception stops the remaining lists.
		for (List<Base> list : rows) {
			SqlHelper.insertToDb(list);
		}
	}
}
