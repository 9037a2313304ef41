package com.elvalio.itelmobiledialer.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The app's database. The dialer engine writes the call logs into it; the screens read them and
 * delete them. Every change is announced on the table's URI, so open cursors are reloaded.
 */
public class CallLogManager extends SQLiteOpenHelper {
	public static final Uri CALLLOG_URI = Uri.parse("content://com.elvalio.itelmobiledialer/calllog");

	private static CallLogManager instance;
	private final Context context;

	private CallLogManager(Context context) {
		super(context, "calllog.db", null, 1);
		this.context = context;
	}

	/** One manager per application. */
	public static synchronized CallLogManager getInstance(Context context) {
		Context appContext = context.getApplicationContext();
		if (instance == null || instance.context != appContext)
			instance = new CallLogManager(appContext);
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE calllog (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT,"
				+ " duration INTEGER, type INTEGER, date INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * The newest call logs first, at most limit of them; selection narrows them to one page's kind
	 * (null for all).
	 */
	public Cursor getCallLogs(String selection, int limit) {
		Cursor cursor = getReadableDatabase().query("calllog", null, selection, null, null, null,
				"date DESC", String.valueOf(limit));
		cursor.setNotificationUri(context.getContentResolver(), CALLLOG_URI);
		return cursor;
	}

	/** ids is a comma-separated list of row ids, such as "4,9,12". */
	public void deleteCallLogs(String ids) {
		String[] idList = ids.split(",");
		StringBuilder marks = new StringBuilder("?");
		for (int i = 1; i < idList.length; i++)
			marks.append(",?");
		delete("_id IN (" + marks + ")", idList);
	}

	public void deleteAllCallLogs() {
		delete(null);
	}

	/** Type 3 is a call-through call; the rest are VoIP calls. */
	public void deleteAllVoipCallLogs() {
		delete("type <> 3");
	}

	private void delete(String where, String... args) {
		getWritableDatabase().delete("calllog", where, args);
		context.getContentResolver().notifyChange(CALLLOG_URI, null);
	}
}
