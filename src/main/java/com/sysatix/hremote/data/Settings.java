package com.sysatix.hremote.data;

/** The user's settings as ContextWrap.getSettings() reads them. */
public class Settings {
	/** 1 normal portrait, 0 reverse, 2 auto-rotate. */
	public int screenPORTRAIT;
	public boolean vibrator_on;
	public boolean auto_updateLib;
	/**
	 * When never stored, this and flushLastModified read as 0.
	 */
	public int remoteSingleType;
	/** 0: the app turned the system's auto-rotation on and turns it off again on exit. */
	public int rotationstatus;
	public long flushLastModified;
	/** Library name (stored as "versionname") and version, shown together. */
	public String nowversion;
	public String versionlib;
	/** Keys go through MultiRemote; nothing in the app turns it off. */
	public boolean audioswitch;
}
