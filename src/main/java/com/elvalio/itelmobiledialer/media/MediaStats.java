package com.elvalio.itelmobiledialer.media;

/**
 * The media stack's statistics for the call in progress; each new call screen starts the count
 * again at 0.
 */
public final class MediaStats {
	public static int count;
}
