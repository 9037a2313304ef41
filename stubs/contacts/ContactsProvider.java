package contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

/**
 * Stand-in for the phone's contacts provider (authority com.android.contacts), which is part of
 * the device and which Robolectric lacks. It keeps contacts in SQLite and answers the queries the
 * app makes. Register it with Robolectric.setupContentProvider(ContactsProvider.class,
 * ContactsContract.AUTHORITY).
 *
 * A contact is added by inserting into Contacts.CONTENT_URI: display_name, starred, and, beyond
 * the real provider's columns, number (one phone number) and photo (its photo's bytes).
 */
public class ContactsProvider extends ContentProvider {
    private static final int CONTACTS = 1, PHONE_LOOKUP = 2, PHOTO = 3;
    private static final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        matcher.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
        matcher.addURI(ContactsContract.AUTHORITY, "phone_lookup/*", PHONE_LOOKUP);
        matcher.addURI(ContactsContract.AUTHORITY, "contacts/#/photo", PHOTO);
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT,"
                + " starred INTEGER DEFAULT 0, photo BLOB)");
        db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
                + " number TEXT, digits TEXT)");
        db.execSQL("CREATE VIEW phone_lookup AS SELECT c._id AS _id, c.display_name AS display_name,"
                + " CASE WHEN c.photo IS NOT NULL THEN 'content://com.android.contacts/contacts/' || c._id || '/photo' END AS photo_uri,"
                + " p.number AS number, p.digits AS digits FROM contacts c JOIN phones p ON p.contact_id = c._id");
        return true;
    }

    private static String digits(String number) {
        return number.replaceAll("[^0-9]", "");
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues contact = new ContentValues(values);
        contact.remove("number");
        long id = db.insert("contacts", null, contact);
        if (values.containsKey("number")) {
            ContentValues phone = new ContentValues();
            phone.put("contact_id", id);
            phone.put("number", values.getAsString("number"));
            phone.put("digits", digits(values.getAsString("number")));
            db.insert("phones", null, phone);
        }
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        switch (matcher.match(uri)) {
            case PHONE_LOOKUP:
                return db.query("phone_lookup", projection, "digits = ?",
                        new String[] { digits(uri.getLastPathSegment()) }, null, null, sortOrder);
            case PHOTO:
                return db.rawQuery("SELECT photo AS data15 FROM contacts WHERE _id = ? AND photo IS NOT NULL",
                        new String[] { uri.getPathSegments().get(1) });
            default:
                return db.query("contacts", projection, selection, selectionArgs, null, null, sortOrder);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("contacts", values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete("contacts", selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
