package com.elvalio.itelmobiledialer.util;

/**
 * Formats call durations for the call log.
 */
public final class DurationFormatter {

	/** A VoIP call's duration in seconds as m:ss, or h:mm:ss from one hour on. */
	public static String formatDuration(long seconds) {
		if (seconds >= 3600)
			return String.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
		return String.format("%d:%02d", seconds / 60, seconds % 60);
	}

	/** A call-through call is billed by the started minute: its duration in seconds as minutes. */
	public static String formatCallThroughDuration(long seconds) {
		return ((seconds + 59) / 60) + " min";
	}
}
