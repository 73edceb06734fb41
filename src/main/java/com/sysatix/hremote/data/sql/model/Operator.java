package com.sysatix.hremote.data.sql.model;

/** A set-top box operator of a city. */
public class Operator extends Base {
	/**
	 * Rows of the "operator" table; only these columns are filled.
	 */
	public int bid;
	public String province;
	public String city;
	public String operators;
	public int pro_order;
	public int city_order;
}
