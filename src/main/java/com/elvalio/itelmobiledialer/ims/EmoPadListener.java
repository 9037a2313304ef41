package com.elvalio.itelmobiledialer.ims;

/**
 * The chat screen: takes the emoticon chosen on the emoticon pad, by its place in PresenceTextUtil.emoticons.
 */
public interface EmoPadListener {
	void onEmoticonSelected(int position);
}
