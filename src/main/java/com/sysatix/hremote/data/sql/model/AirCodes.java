/*
 * Caches the code entries the service sends for a brand, looked up by brand and position and
 * inserted one row at a time.
 */
package com.sysatix.hremote.data.sql.model;

import com.sysatix.hremote.data.sql.SqlHelper;

import java.util.ArrayList;
import java.util.List;

/** A code entry the code service sent for a brand, cached by its position orderId. */
public class AirCodes extends Base {
	public String rid;
	public String jsonCode;
	public String brandName;
	public int orderId;
	public int nextId;

	public static AirCodes getAirCodes(String brand, int orderId) {
		List<Base> list = SqlHelper.readFromDb(AirCodes.class, "brandName=? and orderId=?",
				new String[] { brand, String.valueOf(orderId) }, null, null);
		// Returns the first match, or null when none matches or the table cannot be read.
		return list.size() > 0 ? (AirCodes) list.get(0) : null;
	}

	public static void insertAirCodes(AirCodes airCodes) throws Exception {
		List<Base> list = new ArrayList<Base>();
		// Wrapped in a list because insertToDb takes lists; its exceptions propagate to the
		// caller.
		list.add(airCodes);
		SqlHelper.insertToDb(list);
	}
}
