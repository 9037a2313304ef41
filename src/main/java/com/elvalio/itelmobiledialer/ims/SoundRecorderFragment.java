/*
 * A single button drives a MediaRecorder through start and stop. A null recorder means idle, so
 * the first tap creates, configures and starts one, and the next tap stops, releases and clears
 * it. The finished file's path goes to the host activity, which must implement
 * AudioRecordListener.
 */
package com.elvalio.itelmobiledialer.ims;

import android.media.MediaRecorder;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.elvalio.mobiledialer.digivoice_international_inc.media_call.R;

import java.io.File;
import java.io.IOException;

/**
 * The sound pad: the button records a voice note from the microphone into a file, and a second
 * tap stops it and hands the file to the chat screen.
 */
public class SoundRecorderFragment extends Fragment implements View.OnClickListener {
	private MediaRecorder recorder;
	private String path;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Button button = new Button(getActivity());
		button.setText(R.string.record);
		button.setOnClickListener(this);
		return button;
	}

	@Override
	public void onClick(View button) {
		if (recorder == null) {
			// A time-stamped name gives each note its own file in the app's external files
			// directory.
			path = new File(getActivity().getExternalFilesDir(null), "voice_" + System.currentTimeMillis() + ".amr").getPath();
			recorder = new MediaRecorder();
			// Source, output format, encoder and output file are set in the order MediaRecorder
			// requires before prepare.
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(path);
			try {
				recorder.prepare();
				recorder.start();
				((Button) button).setText(R.string.stop_recording);
			} catch (IOException e) {
				// On failure the recorder is released and cleared, so the next tap starts afresh.
				recorder.release();
				recorder = null;
				Toast.makeText(getActivity(), R.string.recording_failed, Toast.LENGTH_SHORT).show();
			}
		} else {
			recorder.stop();
			recorder.release();
			recorder = null;
			((Button) button).setText(R.string.record);
			((AudioRecordListener) getActivity()).onAudioRecorded(path);
		}
	}
}
