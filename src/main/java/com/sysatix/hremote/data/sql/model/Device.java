/*
 * Row model for the device table: id, name and icon columns.
 */
package com.sysatix.hremote.data.sql.model;

public class Device extends Base {
	public int did;
	public String name;
	public String icon;
}
