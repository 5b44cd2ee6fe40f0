package com.wm.util;

import java.util.Arrays;

/**
 * The server journal. A facility's messages up to level N are on when watt.debug.&lt;facility&gt;=N;
 * an enabled message goes to standard error with its ids and arguments.
 */
public class JournalLogger {

	public static boolean isLogEnabled(int msgId, int facility, int level) {
		return level <= Config.getIntProperty(0, "watt.debug." + facility);
	}

	public static void log(int msgId, int facility, int level, Object... args) {
		if (isLogEnabled(msgId, facility, level))
			System.err.println("[" + facility + "." + msgId + "] " + Arrays.deepToString(args));
	}

	public static boolean isLogEnabledDebugPlus(int level, int msgId, int facility) {
		return isLogEnabled(msgId, facility, level);
	}

	public static void logDebugPlus(int level, int msgId, int facility, Object... args) {
		log(msgId, facility, level, args);
	}
}
