package com.sysatix.hremote.data.sql.model;

import com.sysatix.hremote.data.sql.SqlHelper;

import java.util.List;

/** A remote the user saved. */
public class Userremote extends Base {
	public int _id;
	public String name;
	public String icon;
	/** A Remoteinfo rid, or its cgid when rtype is 1. */
	public int rid;
	public int rtype;
	public int did;
	/** _id of the TV remote bound to this one, 0 for none. */
	public int tvid;
	/**
	 * Column "sort", read and written as an int.
	 */
	public int sort;
	public int status;
	/** Downloaded air-conditioner codes. */
	public String json;

	/**
	 * uid is the row's _id; null when no such row exists.
	 */
	public static Userremote getUserremoteByUid(int uid) {
		List<Base> list = SqlHelper.readFromDb(Userremote.class, "_id=?", new String[] { String.valueOf(uid) },
				null, null);
		return list.size() > 0 ? (Userremote) list.get(0) : null;
	}
}
