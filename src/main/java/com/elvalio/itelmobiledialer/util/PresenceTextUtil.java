package com.elvalio.itelmobiledialer.util;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.elvalio.mobiledialer.digivoice_international_inc.media_call.R;

import java.util.Arrays;
import java.util.List;

/**
 * Turns presence notes and chat messages into the text to show, with the emoticons as pictures.
 */
public final class PresenceTextUtil {
	public static final List<EmoticonItem> emoticons = Arrays.asList(new EmoticonItem(":)", R.drawable.emo_smile),
			new EmoticonItem(":(", R.drawable.emo_sad), new EmoticonItem(";)", R.drawable.emo_wink),
			new EmoticonItem(":D", R.drawable.emo_laugh));

	/** The text to show for a note or message, each emoticon's text drawn as its picture; none shows as empty. */
	public static CharSequence format(Context context, String text) {
		if (text == null)
			return "";
		Spannable formatted = new SpannableString(text);
		for (EmoticonItem emoticon : emoticons)
			for (int at = text.indexOf(emoticon.text); at >= 0; at = text.indexOf(emoticon.text, at + emoticon.text.length()))
				formatted.setSpan(new ImageSpan(context, emoticon.imageId), at, at + emoticon.text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return formatted;
	}
}
