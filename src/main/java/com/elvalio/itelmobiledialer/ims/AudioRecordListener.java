package com.elvalio.itelmobiledialer.ims;

/**
 * The chat screen: takes the voice note recorded on the sound pad.
 */
public interface AudioRecordListener {
	void onAudioRecorded(String audioPath);
}
