package com.sysatix.hremote.data.sql.model;

/** A remote of the library; for set-top boxes bid is the operator's. */
public class Remoteinfo extends Base {
	/**
	 * Table "remoteinfo", which Model also reads for the model name.
	 */
	public int rid;
	public int cgid;
	public int did;
	public int bid;
	public String model;
	public int tv_order;
	public int ac_order;
}
