package com.elvalio.itelmobiledialer.util;

import android.content.Context;

/**
 * Turns presence notes and chat messages into the text to show.
 */
public final class PresenceTextUtil {

	/** The text to show for a note or message; none shows as empty. */
	public static CharSequence format(Context context, String text) {
		return text == null ? "" : text;
	}
}
