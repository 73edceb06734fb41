package com.sysatix.hremote.data.sql.model;

/** A row of hremote.db; its public fields are the columns. */
public abstract class Base {
	/** The table: the class name in lower case. */
	public String table() {
		// E.g. Userremote gives "userremote", and SystemMessage gives "systemmessage".
		return getClass().getSimpleName().toLowerCase();
	}

	/** The column that names one row, for update and delete. */
	public String key() {
		return "_id";
	}
}
