package com.elvalio.itelmobiledialer.util;

/**
 * Tells the dialer engine whether one of the app's screens is in front: each screen reports when
 * it resumes and when the user leaves it.
 */
public final class ActivityHelper {
	public static boolean appInFront = false;

	public static void activityResumed() {
		appInFront = true;
	}

	public static void activityLeft() {
		appInFront = false;
	}
}
