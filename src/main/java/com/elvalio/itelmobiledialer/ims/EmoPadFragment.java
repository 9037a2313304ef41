/*
 * Builds the emoticon pad as a row of equal-width pictures, one per entry in
 * PresenceTextUtil.emoticons, and reports a tapped one to the host activity by its index.
 */
package com.elvalio.itelmobiledialer.ims;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elvalio.itelmobiledialer.util.PresenceTextUtil;

/**
 * The emoticon pad: each emoticon's picture; tapping one hands it to the chat screen.
 */
public class EmoPadFragment extends Fragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout pad = new LinearLayout(getActivity());
		for (int i = 0; i < PresenceTextUtil.emoticons.size(); i++) {
			ImageView emoticon = new ImageView(getActivity());
			emoticon.setImageResource(PresenceTextUtil.emoticons.get(i).imageId);
			// The tag is the index that onClick hands on, so it must match the emoticon's place in
			// the list.
			emoticon.setTag(i);
			emoticon.setOnClickListener(this);
			// Width 0 with weight 1 shares the row equally among the pictures.
			pad.addView(emoticon, new LinearLayout.LayoutParams(0, GridView.LayoutParams.WRAP_CONTENT, 1));
		}
		return pad;
	}

	/**
	 * The host activity must implement EmoPadListener, or this cast throws ClassCastException.
	 */
	@Override
	public void onClick(View emoticon) {
		((EmoPadListener) getActivity()).onEmoticonSelected((Integer) emoticon.getTag());
	}
}
