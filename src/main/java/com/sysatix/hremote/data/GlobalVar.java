package com.sysatix.hremote.data;

public class GlobalVar {
	/**
	 * Mutable process-wide flags; they return to these values when the process restarts.
	 */
	public static boolean useUmeng = true;
	public static boolean HAVE_NEW_VERSION = false;
	/** Broadcast action carrying the unread message count as "msgCount". */
	public static final String GET_MESSAGE = "com.sysatix.hremote.GET_MESSAGE";
	/** Version of the library bundled as assets/hremote.db. */
	public static final String HREMOTE_LIB_VESION = "1.0";
	/** Pairing offers its model search. */
	public static boolean SEARCH_SWITCH = true;
	public static String androidId;
}
