package com.elvalio.itelmobiledialer.util;

import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * Plays the local tone of a dial pad key: 0 to 9 for the digits, 10 for star and 11 for hash, as
 * ToneGenerator numbers its DTMF tones.
 */
public final class DtmfTonePlayer {
	private final ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, 80);

	public void playTone(int tone) {
		toneGenerator.startTone(tone, 150);
	}
}
