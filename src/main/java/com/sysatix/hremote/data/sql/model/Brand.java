/*
 * Brand row model with a lookup by bid that returns null when no row matches.
 */
package com.sysatix.hremote.data.sql.model;

import com.sysatix.hremote.data.sql.SqlHelper;

import java.util.List;

public class Brand extends Base {
	public int bid;
	public String name;

	public static Brand getBrand(int bid) {
		List<Base> list = SqlHelper.readFromDb(Brand.class, "bid=?", new String[] { String.valueOf(bid) }, null,
				null);
		return list.size() > 0 ? (Brand) list.get(0) : null;
	}
}
