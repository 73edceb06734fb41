package com.sysatix.hremote.data.sql.model;

/** The last air-conditioner state of a saved remote (uid = Userremote._id). */
public class Airstatus extends Base {
	public int uid;
	public String onoff;
	public String mode;
	public String direction;
	public String speed;
	public String swing;
	public String temperature;

	/**
	 * Updates and deletes match uid, because this class has no _id field.
	 */
	@Override
	public String key() {
		return "uid";
	}
}
