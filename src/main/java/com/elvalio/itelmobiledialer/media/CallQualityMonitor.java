package com.elvalio.itelmobiledialer.media;

/**
 * Counts the voice packets of the call in progress. The engine's media stack adds to
 * receivedCount for each packet that arrives and to missingCount for each one that never came;
 * the call screen reads the counters and starts them again.
 */
public final class CallQualityMonitor {
	public static volatile int receivedCount;
	public static volatile int missingCount;

	public static int getReceivedCount() {
		return receivedCount;
	}

	public static int getMissingCount() {
		return missingCount;
	}

	public static void resetReceivedCount() {
		receivedCount = 0;
	}

	public static void resetMissingCount() {
		missingCount = 0;
	}
}
