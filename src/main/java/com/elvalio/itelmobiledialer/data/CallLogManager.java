package com.elvalio.itelmobiledialer.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The app's database. The dialer engine writes the call logs into it; the screens read them and
 * delete them. Every change is announced on the table's URI, so open cursors are reloaded.
 */
public class CallLogManager extends SQLiteOpenHelper {
	public static final Uri CALLLOG_URI = Uri.parse("content://com.elvalio.itelmobiledialer/calllog");
	public static final Uri MESSAGES_URI = Uri.parse("content://com.elvalio.itelmobiledialer/messages");
	public static final Uri TRANSACTIONS_URI = Uri.parse("content://com.elvalio.itelmobiledialer/transactions");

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
		db.execSQL("CREATE TABLE presence (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT UNIQUE,"
				+ " presencestate INTEGER, presencenote TEXT)");
		db.execSQL("CREATE TABLE messages (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, messagecontent TEXT,"
				+ " messagetype INTEGER, date INTEGER, groupid TEXT, deliverystatus INTEGER, readstatus INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE groups (groupid TEXT PRIMARY KEY, groupname TEXT, members TEXT,"
				+ " adminstate INTEGER DEFAULT 0, memberstate INTEGER DEFAULT 1)");
		db.execSQL("CREATE TABLE transactions (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, amount TEXT,"
				+ " status INTEGER, date INTEGER, transactionid TEXT)");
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

	/**
	 * The presence the engine holds for each subscribed number: number, presencestate (1 online,
	 * 2 busy, 3 away, else offline) and presencenote.
	 */
	public Cursor getAllPresence() {
		return getReadableDatabase().query("presence", null, null, null, null, null, "number");
	}

	/** Whether the contact with this lookup key uses the app: one of its numbers has a presence. */
	public boolean isAppUser(String lookupKey) {
		Cursor numbers = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER }, ContactsContract.Contacts.LOOKUP_KEY + " = ?",
				new String[] { lookupKey }, null);
		Set<String> subscribed = new HashSet<String>();
		Cursor presence = getAllPresence();
		while (presence.moveToNext())
			subscribed.add(digits(presence.getString(presence.getColumnIndex("number"))));
		presence.close();
		boolean appUser = false;
		while (!appUser && numbers.moveToNext())
			appUser = subscribed.contains(digits(numbers.getString(0)));
		numbers.close();
		return appUser;
	}

	private static String digits(String number) {
		return number.replaceAll("\\D", "");
	}

	/**
	 * The conversations, newest first, at most limit of them: the last message of each number and
	 * of each group.
	 */
	public Cursor getConversations(int limit) {
		Cursor cursor = getReadableDatabase().rawQuery("SELECT *, MAX(date) FROM messages GROUP BY COALESCE('g' || groupid, 'n' || number)"
				+ " ORDER BY date DESC LIMIT ?", new String[] { String.valueOf(limit) });
		cursor.setNotificationUri(context.getContentResolver(), MESSAGES_URI);
		return cursor;
	}

	/** The messages from this number, outside groups, that are not read yet. */
	public int getUnreadCount(String number) {
		return count("number = ? AND groupid IS NULL", number);
	}

	/** The messages of this group that are not read yet. */
	public int getGroupUnreadCount(String groupId) {
		return count("groupid = ?", groupId);
	}

	private int count(String where, String arg) {
		Cursor cursor = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM messages WHERE messagetype <> 0 AND readstatus = 0 AND "
				+ where, new String[] { arg });
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		return count;
	}

	/** Deletes the conversations with these numbers and of these groups. */
	public void deleteConversations(List<String> numbers, List<String> groupIds) {
		SQLiteDatabase db = getWritableDatabase();
		for (String number : numbers)
			db.delete("messages", "number = ? AND groupid IS NULL", new String[] { number });
		for (String groupId : groupIds)
			db.delete("messages", "groupid = ?", new String[] { groupId });
		context.getContentResolver().notifyChange(MESSAGES_URI, null);
	}

	/** A number as the engine writes it: its digits, and a leading +. */
	public String formatNumber(String number) {
		return number == null ? null : number.replaceAll("[^0-9+]", "");
	}

	/** The number's presence state (1 online, 2 busy, 3 away, 4 offline), 0 when none is known. */
	public int getPresence(String number) {
		Cursor cursor = getReadableDatabase().query("presence", new String[] { "presencestate" }, "number = ?", new String[] { String.valueOf(number) }, null, null, null);
		int state = cursor.moveToFirst() ? cursor.getInt(0) : 0;
		cursor.close();
		return state;
	}

	/** 1 when the number can be reached now (online, busy or away), else 0. */
	public int getOnlineState(String number) {
		int state = getPresence(number);
		return state >= 1 && state <= 3 ? 1 : 0;
	}

	/** The messages of a chat, oldest first: the group's, or the number's outside groups. */
	public Cursor getMessages(String number, String groupId) {
		Cursor cursor = groupId != null
				? getReadableDatabase().query("messages", null, "groupid = ?", new String[] { groupId }, null, null, "date")
				: getReadableDatabase().query("messages", null, "number = ? AND groupid IS NULL", new String[] { String.valueOf(number) }, null, null, "date");
		cursor.setNotificationUri(context.getContentResolver(), MESSAGES_URI);
		return cursor;
	}

	public void deleteMessage(long id) {
		getWritableDatabase().delete("messages", "_id = ?", new String[] { String.valueOf(id) });
		context.getContentResolver().notifyChange(MESSAGES_URI, null);
	}

	/** 1 when the owner runs the group. */
	public int getAdminState(String groupId) {
		String state = group(groupId, "adminstate");
		return state == null ? 0 : Integer.parseInt(state);
	}

	/** 1 while the owner is a member of the group. */
	public int getMemberState(String groupId) {
		String state = group(groupId, "memberstate");
		return state == null ? 0 : Integer.parseInt(state);
	}

	public String getGroupName(String groupId) {
		return group(groupId, "groupname");
	}

	/** The numbers of the group's members. */
	public String[] getGroupMembers(String groupId) {
		String members = group(groupId, "members");
		return members == null || members.isEmpty() ? new String[0] : members.split(";");
	}

	private String group(String groupId, String column) {
		Cursor cursor = getReadableDatabase().query("groups", new String[] { column }, "groupid = ?", new String[] { groupId }, null, null, null);
		String value = cursor.moveToFirst() ? cursor.getString(0) : null;
		cursor.close();
		return value;
	}

	/** The mobile money transfers, newest first: status 1 done, 0 failed, else pending. */
	public Cursor getTransactions() {
		Cursor cursor = getReadableDatabase().query("transactions", null, null, null, null, null, "date DESC");
		cursor.setNotificationUri(context.getContentResolver(), TRANSACTIONS_URI);
		return cursor;
	}

	/** The server's ids of the transfers. */
	public String[] getTransactionIds() {
		Cursor cursor = getReadableDatabase().query("transactions", new String[] { "transactionid" }, null, null, null, null, null);
		String[] ids = new String[cursor.getCount()];
		while (cursor.moveToNext())
			ids[cursor.getPosition()] = cursor.getString(0);
		cursor.close();
		return ids;
	}

	public void addTransaction(String number, String amount, int status, String transactionId) {
		ContentValues values = new ContentValues();
		values.put("number", number);
		values.put("amount", amount);
		values.put("status", status);
		values.put("date", System.currentTimeMillis());
		values.put("transactionid", transactionId);
		getWritableDatabase().insert("transactions", null, values);
		context.getContentResolver().notifyChange(TRANSACTIONS_URI, null);
	}

	public void updateTransactionStatus(String transactionId, int status) {
		ContentValues values = new ContentValues();
		values.put("status", status);
		getWritableDatabase().update("transactions", values, "transactionid = ?", new String[] { transactionId });
		context.getContentResolver().notifyChange(TRANSACTIONS_URI, null);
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

	public void deleteAllCallThroughLogs() {
		delete("type = 3");
	}

	private void delete(String where, String... args) {
		getWritableDatabase().delete("calllog", where, args);
		context.getContentResolver().notifyChange(CALLLOG_URI, null);
	}
}
