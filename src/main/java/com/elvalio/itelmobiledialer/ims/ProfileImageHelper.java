package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.widget.ImageView;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.util.ContactUtils;
import com.elvalio.mobiledialer.digivoice_international_inc.media_call.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The pictures of the chat: the contacts' photos, the owner's profile picture and its upload to
 * the profile picture server.
 */
public class ProfileImageHelper {
	private final Context context;

	public ProfileImageHelper(Context context) {
		this.context = context;
	}

	/** The photo of the number's contact, scaled to width by height; null when it has none. */
	public static Bitmap getContactImage(Context context, String number, int width, int height) {
		Bitmap photo = ContactUtils.getContactPhoto(context, number);
		return photo == null ? null : Bitmap.createScaledBitmap(photo, width, height, true);
	}

	/** The file that keeps a profile picture: the owner's for a null number. */
	public static File getProfileImageFile(Context context, String number) {
		return new File(context.getFilesDir(), number == null ? "profile.jpg" : "profile_" + number + ".jpg");
	}

	/**
	 * The picture in the file, halved while it stays at least height by width (0 keeps its size);
	 * null when the file holds none.
	 */
	public static Bitmap decodeImage(String path, int height, int width) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0)
			return null;
		options.inSampleSize = 1;
		while (height > 0 && width > 0 && options.outHeight / (options.inSampleSize * 2) >= height
				&& options.outWidth / (options.inSampleSize * 2) >= width)
			options.inSampleSize *= 2;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		for (int read; (read = in.read(buffer)) > 0;)
			out.write(buffer, 0, read);
		in.close();
		out.close();
	}

	/**
	 * Puts the picture on the server as the user's (HTTP PUT to baseUrl + user, with the user's name
	 * and password); once the server has it, it becomes the owner's picture, the view shows it and
	 * uploadComplete tells the status page.
	 */
	public void uploadImage(final String baseUrl, final ImageView view, final String user, final String password, final String path) {
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... none) {
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + user).openConnection();
					connection.setRequestMethod("PUT");
					connection.setDoOutput(true);
					connection.setRequestProperty("Content-Type", "image/jpeg");
					connection.setRequestProperty("Authorization", "Basic " + Base64.encodeToString((user + ":" + password).getBytes("UTF-8"), Base64.NO_WRAP));
					copy(new FileInputStream(path), connection.getOutputStream());
					if (connection.getResponseCode() / 100 != 2)
						return false;
					copy(new FileInputStream(path), new FileOutputStream(getProfileImageFile(context, null)));
					return true;
				} catch (IOException e) {
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean uploaded) {
				if (uploaded) {
					view.setImageBitmap(decodeImage(getProfileImageFile(context, null).getAbsolutePath(), view.getHeight(), view.getWidth()));
					LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("uploadComplete"));
				} else {
					Toast.makeText(context, R.string.upload_failed, Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();
	}
}
