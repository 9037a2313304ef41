/*
 * Keeps contacts in an in-memory SQLite database created in onCreate, so every contact is lost
 * when the provider is created again, unlike the device's provider, which keeps them on storage.
 */
package contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the phone's contacts provider (authority com.android.contacts), which is part of
 * the device and which Robolectric lacks. It keeps contacts in SQLite and answers the queries the
 * app makes: contacts (by id, by lookup key, by name filter, starred), phone lookup by number,
 * phone numbers, photos, and the owner's profile (empty). Register it with Robolectric.setupContentProvider(ContactsProvider.class,
 * ContactsContract.AUTHORITY).
 *
 * A contact is added by inserting into Contacts.CONTENT_URI: display_name, starred, and, beyond
 * the real provider's columns, number (its phone numbers, separated by ;) and photo (its photo's
 * bytes). Its
 * lookup key is "lookup" followed by its id.
 */
public class ContactsProvider extends ContentProvider {
    private static final int CONTACTS = 1, CONTACT = 2, FILTER = 3, LOOKUP = 4, PHOTO = 5, PHONE_LOOKUP = 6, PHONES = 7, PROFILE = 8;
    private static final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        matcher.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
        matcher.addURI(ContactsContract.AUTHORITY, "contacts/#", CONTACT);
        matcher.addURI(ContactsContract.AUTHORITY, "contacts/filter/*", FILTER);
        matcher.addURI(ContactsContract.AUTHORITY, "contacts/lookup/*", LOOKUP);
        matcher.addURI(ContactsContract.AUTHORITY, "contacts/#/photo", PHOTO);
        matcher.addURI(ContactsContract.AUTHORITY, "phone_lookup/*", PHONE_LOOKUP);
        matcher.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
        matcher.addURI(ContactsContract.AUTHORITY, "profile", PROFILE);
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT,"
                + " starred INTEGER DEFAULT 0, photo BLOB)");
        db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
                + " number TEXT, digits TEXT)");
        db.execSQL("CREATE VIEW contacts_view AS SELECT _id, display_name, starred, 'lookup' || _id AS lookup,"
                + " CASE WHEN photo IS NOT NULL THEN _id END AS photo_id,"
                + " CASE WHEN photo IS NOT NULL THEN 'content://com.android.contacts/contacts/' || _id || '/photo' END AS photo_uri,"
                + " EXISTS (SELECT 1 FROM phones p WHERE p.contact_id = contacts._id) AS has_phone_number FROM contacts");
        db.execSQL("CREATE VIEW phones_view AS SELECT p._id AS _id, p.contact_id AS contact_id, p.number AS data1,"
                + " p.number AS number, p.digits AS digits, c._id AS contact, c.display_name AS display_name,"
                + " c.lookup AS lookup, c.photo_uri AS photo_uri FROM phones p JOIN contacts_view c ON c._id = p.contact_id");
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
        if (values.getAsString("number") != null) {
            for (String number : values.getAsString("number").split(";")) {
                ContentValues phone = new ContentValues();
                phone.put("contact_id", id);
                phone.put("number", number);
                phone.put("digits", digits(number));
                db.insert("phones", null, phone);
            }
        }
        getContext().getContentResolver().notifyChange(ContactsContract.AUTHORITY_URI, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The real provider's LOCALIZED collation sorts names as people read them.
        String order = sortOrder == null ? null : sortOrder.replace("COLLATE LOCALIZED", "COLLATE NOCASE");
        Cursor cursor;
        switch (matcher.match(uri)) {
            case PHONE_LOOKUP:
                // A number matches only when its digits equal the stored digits exactly, so
                // 555-0100 and +1 555 0100 differ; the device's provider matches numbers loosely.
                cursor = db.query("phones_view", rename(projection), "digits = ?",
                        new String[] { digits(uri.getLastPathSegment()) }, null, null, order);
                break;
            case PHONES:
                cursor = db.query("phones_view", projection, selection, selectionArgs, null, null, order);
                break;
            case PHOTO:
                cursor = db.rawQuery("SELECT photo AS data15 FROM contacts WHERE _id = ? AND photo IS NOT NULL",
                        new String[] { uri.getPathSegments().get(1) });
                break;
            case PROFILE:
                // The phone's owner has no contact card here.
                cursor = db.query("contacts_view", projection, "0", null, null, null, null);
                break;
            case CONTACT:
                cursor = db.query("contacts_view", projection, "_id = ?", new String[] { uri.getLastPathSegment() }, null, null, order);
                break;
            case LOOKUP:
                cursor = db.query("contacts_view", projection, "lookup = ?", new String[] { uri.getLastPathSegment() }, null, null, order);
                break;
            case FILTER:
                String name = uri.getLastPathSegment();
                // In this stub the given selectionArgs are ignored and the name fills both
                // placeholders; the device's provider keeps the caller's arguments.
                cursor = db.query("contacts_view", projection, "(" + (selection == null ? "1" : selection)
                        + ") AND (display_name LIKE ? || '%' OR display_name LIKE '% ' || ? || '%')", new String[] { name, name }, null, null, order);
                break;
            case CONTACTS:
                cursor = db.query("contacts_view", projection, selection, selectionArgs, null, null, order);
                break;
            default:
                // Any other address, such as a phone lookup of an empty number, names no contact.
                cursor = db.query("contacts_view", projection, "0", null, null, null, null);
        }
        cursor.setNotificationUri(getContext().getContentResolver(), ContactsContract.AUTHORITY_URI);
        return cursor;
    }

    /** Phone lookup rows name the contact's id _id. */
    private static String[] rename(String[] projection) {
        String[] columns = projection.clone();
        for (int i = 0; i < columns.length; i++)
            if (columns[i].equals("_id"))
                columns[i] = "contact AS _id";
        return columns;
    }

    /** A contact's photo, as a file to read. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Cursor cursor = query(uri, null, null, null, null);
        try {
            if (matcher.match(uri) != PHOTO || !cursor.moveToFirst())
                throw new FileNotFoundException(uri.toString());
            File file = File.createTempFile("photo", ".png", getContext().getCacheDir());
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(cursor.getBlob(0));
            }
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        } finally {
            cursor.close();
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Updates by selection alone, whatever contact the uri names.
        int count = db.update("contacts", values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(ContactsContract.AUTHORITY_URI, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Unlike insert and update, this sends no change notification.
        return db.delete("contacts", selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // Gives no MIME type; the device's provider returns one for each contacts uri.
        return null;
    }
}
