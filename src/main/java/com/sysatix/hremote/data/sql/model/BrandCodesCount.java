/*
 * Caches each brand's code count in its table, read back by brand name and stored one row per
 * insert.
 */
package com.sysatix.hremote.data.sql.model;

import com.sysatix.hremote.data.sql.SqlHelper;

import java.util.ArrayList;
import java.util.List;

/** How many code entries the code service has for a brand. */
public class BrandCodesCount extends Base {
	public String brand;
	public int count;

	public static BrandCodesCount getBrandCodesCount(String brand) {
		List<Base> list = SqlHelper.readFromDb(BrandCodesCount.class, "brand=?", new String[] { brand }, null,
				null);
		// null when the brand has no cached count yet or the table cannot be read.
		return list.size() > 0 ? (BrandCodesCount) list.get(0) : null;
	}

	public static void insertBrandCodesCount(BrandCodesCount codesCount) throws Exception {
		List<Base> list = new ArrayList<Base>();
		list.add(codesCount);
		// Insert failures, such as a database error, propagate to the caller.
		SqlHelper.insertToDb(list);
	}
}
