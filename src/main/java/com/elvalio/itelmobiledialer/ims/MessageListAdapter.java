package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.util.PresenceTextUtil;
import com.elvalio.mobiledialer.digivoice_international_inc.media_call.R;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;

/**
 * The chat's messages: sent ones on the right, received ones on the left. A text shows with its
 * emoticons; a file ("[file]:" and its path) shows its name under a picture: the photo itself
 * (through the image loader, for photos within the size limit), or the video, voice note or file
 * placeholder. A long press offers the message's options.
 */
final class MessageListAdapter extends android.support.v4.widget.CursorAdapter {
	final SendMessageActivity activity;

	MessageListAdapter(SendMessageActivity activity) {
		super(activity, null, false);
		this.activity = activity;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(R.layout.ims_message_row, parent, false);
	}

	private static boolean endsWith(String path, String... extensions) {
		for (String extension : extensions)
			if (path.toLowerCase().endsWith(extension))
				return true;
		return false;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		String content = cursor.getString(cursor.getColumnIndex("messagecontent"));
		long id = cursor.getLong(cursor.getColumnIndex("_id"));
		((LinearLayout) view).setGravity(cursor.getInt(cursor.getColumnIndex("messagetype")) == 0 ? Gravity.RIGHT : Gravity.LEFT);
		TextView text = (TextView) view.findViewById(R.id.message_text);
		text.setMaxWidth(activity.contentWidth);
		ImageView image = (ImageView) view.findViewById(R.id.message_image);
		((TextView) view.findViewById(R.id.message_time)).setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(cursor.getLong(cursor.getColumnIndex("date")))));
		if (content.startsWith("[file]:")) {
			String path = content.substring("[file]:".length());
			text.setText(new File(path).getName());
			image.setVisibility(View.VISIBLE);
			if (endsWith(path, ".jpg", ".jpeg", ".png", ".gif") && new File(path).length() <= activity.sizeLimit) {
				activity.imageLoader.loadImage(path, image, false);
			} else if (endsWith(path, ".mp4", ".3gp")) {
				image.setImageBitmap(activity.videoBitmap);
			} else if (endsWith(path, ".amr", ".mp3", ".m4a", ".wav")) {
				image.setImageResource(R.drawable.ic_audio_file_icon);
			} else {
				image.setImageBitmap(activity.fileBitmap);
			}
		} else {
			text.setText(PresenceTextUtil.format(context, content));
			image.setVisibility(View.GONE);
		}
		view.setOnLongClickListener(new MessageMenuHelper(activity, id, content));
	}
}
