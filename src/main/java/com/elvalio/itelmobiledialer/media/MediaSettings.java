package com.elvalio.itelmobiledialer.media;

/**
 * The media stack's settings for the call in progress; each new call screen starts its state
 * again at 0.
 */
public final class MediaSettings {
	public static int state;
}
