package com.elvalio.itelmobiledialer.util;

import android.content.Context;
import android.text.TextUtils;

import com.elvalio.mobiledialer.digivoice_international_inc.media_call.R;

/**
 * Formats call durations for the call log, and the chat's lists and limits.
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

	/** The parts with the separator between them, such as "111;222". */
	public static String join(String separator, String[] parts) {
		return TextUtils.join(separator, parts);
	}

	/** The largest file the chat shows a preview of, in bytes (the setting file_size_limit). */
	public static int getFileSizeLimit(Context context) {
		return context.getResources().getInteger(R.integer.file_size_limit);
	}
}
