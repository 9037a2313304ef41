package com.elvalio.itelmobiledialer.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

import java.io.InputStream;

/**
 * Looks numbers and contacts up in the phone's contacts.
 */
public final class ContactUtils {

	/** The name of the contact that has this number, or null. */
	public static String getContactName(Context context, String number) {
		Cursor cursor = lookup(context, number);
		try {
			return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME)) : null;
		} finally {
			cursor.close();
		}
	}

	/** The photo of the contact that has this number, or null. */
	public static Bitmap getContactPhoto(Context context, String number) {
		Cursor cursor = lookup(context, number);
		try {
			if (!cursor.moveToFirst())
				return null;
			Uri contact = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, cursor.getLong(cursor.getColumnIndex(ContactsContract.PhoneLookup._ID)));
			InputStream photo = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), contact);
			return photo == null ? null : BitmapFactory.decodeStream(photo);
		} finally {
			cursor.close();
		}
	}

	/** The address of the photo of the contact that has this number, or null. */
	public static Uri getContactPhotoUri(Context context, String number) {
		Cursor cursor = lookup(context, number);
		try {
			String uri = cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.PHOTO_URI)) : null;
			return uri == null ? null : Uri.parse(uri);
		} finally {
			cursor.close();
		}
	}

	private static Cursor lookup(Context context, String number) {
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
		return context.getContentResolver().query(uri, new String[] { ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup.PHOTO_URI }, null, null, null);
	}
}
