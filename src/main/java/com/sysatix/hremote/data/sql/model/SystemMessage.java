/*
 * Message rows with a read flag; counts those still unread (isread 0).
 */
package com.sysatix.hremote.data.sql.model;

import com.sysatix.hremote.data.sql.SqlHelper;

public class SystemMessage extends Base {
	public int _id;
	public String content;
	public int isread;

	public static int getNotReadMessage() {
		// Counts by loading every unread row.
		return SqlHelper.readFromDb(SystemMessage.class, "isread=0", null, null, null).size();
	}
}
