// Stand-in for IBM's JLog (com.ibm.log), written from its callers in this project.
package com.ibm.log;

public final class Level {
	public static final Level ALL = new Level("ALL", Integer.MIN_VALUE);
	public static final Level DEBUG_MAX = new Level("DEBUG_MAX", 1000);
	public static final Level DEBUG_MID = new Level("DEBUG_MID", 2000);
	public static final Level DEBUG_MIN = new Level("DEBUG_MIN", 3000);
	public static final Level INFO = new Level("INFO", 4000);
	public static final Level WARN = new Level("WARN", 5000);
	public static final Level ERROR = new Level("ERROR", 6000);
	public static final Level FATAL = new Level("FATAL", 7000);
	public static final Level OFF = new Level("OFF", Integer.MAX_VALUE);

	private final String name;
	private final int value;

	private Level(String name, int value) {
		this.name = name;
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public String toString() {
		return name;
	}
}
