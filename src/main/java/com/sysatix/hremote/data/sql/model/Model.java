/*
 * Reads remote model names and rids from remoteinfo, filtered by device type and brand.
 */
package com.sysatix.hremote.data.sql.model;

import com.sysatix.hremote.data.sql.SqlHelper;

import java.util.List;

/** A remote's model name, read from remoteinfo. */
public class Model extends Base {
	public String model;
	public int rid;

	@Override
	public String table() {
		return "remoteinfo";
	}

	public static List<Base> findModelfromRemoteinfo(int did, int bid) {
		// Results are sorted by rid ascending.
		return SqlHelper.readFromDb(Model.class, "did=? and bid=?",
				new String[] { String.valueOf(did), String.valueOf(bid) }, null, "rid ASC");
	}
}
