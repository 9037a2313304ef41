package com.elvalio.itelmobiledialer.util;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

import java.io.InputStream;
import java.util.ArrayList;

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

	/** The id of the contact that has this number, or -1. */
	public static long getContactId(Context context, String number) {
		Cursor cursor = lookup(context, number);
		try {
			return cursor.moveToFirst() ? cursor.getLong(cursor.getColumnIndex(ContactsContract.PhoneLookup._ID)) : -1;
		} finally {
			cursor.close();
		}
	}

	/** The photo of the contact that has this number, or null. */
	public static Bitmap getContactPhoto(Context context, String number) {
		long contactId = getContactId(context, number);
		return contactId == -1 ? null : getContactPhoto(context, contactId);
	}

	/** The contact's photo, or null. */
	public static Bitmap getContactPhoto(Context context, Long contactId) {
		Uri contact = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
		InputStream photo = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), contact);
		return photo == null ? null : BitmapFactory.decodeStream(photo);
	}

	/** The contact's photo, or null, for systems before API 15. */
	public static Bitmap getContactPhotoLegacy(Context context, Long contactId) {
		return getContactPhoto(context, contactId);
	}

	/** The photo of the contact with this lookup key, or null. */
	public static Bitmap getPhotoByLookupKey(Context context, String lookupKey) {
		Uri contact = ContactsContract.Contacts.lookupContact(context.getContentResolver(),
				Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookupKey));
		return contact == null ? null : getContactPhoto(context, ContentUris.parseId(contact));
	}

	/** The address of the contact's photo, or null when it has none. */
	public static Uri getPhotoUri(Context context, Long contactId) {
		Cursor cursor = context.getContentResolver().query(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId),
				new String[] { ContactsContract.Contacts.PHOTO_URI }, null, null, null);
		try {
			String uri = cursor.moveToFirst() ? cursor.getString(0) : null;
			return uri == null ? null : Uri.parse(uri);
		} finally {
			cursor.close();
		}
	}

	/** The phone numbers of the contact with this id. */
	public static ArrayList<String> getPhoneNumbers(Context context, String contactId) {
		ArrayList<String> numbers = new ArrayList<String>();
		Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER }, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
				new String[] { contactId }, null);
		while (cursor.moveToNext())
			numbers.add(cursor.getString(0));
		cursor.close();
		return numbers;
	}

	/** Whether the contact with this id is starred. */
	public static boolean isFavorite(Context context, String contactId) {
		Cursor cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
				new String[] { ContactsContract.Contacts.STARRED }, ContactsContract.Contacts._ID + " = ?", new String[] { contactId }, null);
		try {
			return cursor.moveToFirst() && cursor.getInt(0) == 1;
		} finally {
			cursor.close();
		}
	}

	/** Stars the contact with this id, or takes its star away. */
	public static void setFavorite(Context context, String contactId, boolean favorite) {
		ContentValues values = new ContentValues();
		values.put(ContactsContract.Contacts.STARRED, favorite ? 1 : 0);
		context.getContentResolver().update(ContactsContract.Contacts.CONTENT_URI, values, ContactsContract.Contacts._ID + " = ?", new String[] { contactId });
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

	/** The address of the phone owner's photo, or null. */
	public static Uri getOwnerPhotoUri(Context context) {
		Cursor cursor = context.getContentResolver().query(ContactsContract.Profile.CONTENT_URI,
				new String[] { ContactsContract.Profile.PHOTO_URI }, null, null, null);
		try {
			String uri = cursor.moveToFirst() ? cursor.getString(0) : null;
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
