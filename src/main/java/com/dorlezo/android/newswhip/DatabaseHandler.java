package com.dorlezo.android.newswhip;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorlezo.android.newswhip.model.MyWhip;

import java.util.ArrayList;

/**
 * Stores the saved whips in one table. Every method asks the helper for the database again, so a
 * handler keeps working after close().
 */
public class DatabaseHandler extends SQLiteOpenHelper {

	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "newswhip";
	private static final String TABLE_MYWHIPS = "mywhips";

	private static final String KEY_ID = "id";
	private static final String KEY_CATEGORY = "category";
	private static final String KEY_TITLE = "title";
	private static final String KEY_PARENT = "parent";
	private static final String KEY_QUERY_COUNT = "query_count";

	private static final String[] COLUMNS = { KEY_ID, KEY_CATEGORY, KEY_TITLE,
			KEY_PARENT, KEY_QUERY_COUNT };

	public DatabaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_MYWHIPS + " (" + KEY_ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + KEY_CATEGORY + " TEXT, "
				+ KEY_TITLE + " TEXT, " + KEY_PARENT + " TEXT, " + KEY_QUERY_COUNT
				+ " INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_MYWHIPS);
		onCreate(db);
	}

	/**
	 * Saves a new whip. firstQuery true means this save is itself the whip's first query, so it
	 * starts with a query count of 1; false keeps the whip's own query count.
	 */
	public void addMyWhip(MyWhip whip, boolean firstQuery) {
		ContentValues values = new ContentValues();
		values.put(KEY_CATEGORY, whip.getCategory());
		values.put(KEY_TITLE, whip.getTitle());
		values.put(KEY_PARENT, whip.getParent());
		values.put(KEY_QUERY_COUNT, firstQuery ? 1 : whip.getQueryCount());
		getWritableDatabase().insert(TABLE_MYWHIPS, null, values);
	}

	/**
	 * Returns every saved whip, oldest first, since the autoincrement ids follow insertion order.
	 */
	public ArrayList<MyWhip> getAllMyWhips() {
		ArrayList<MyWhip> whips = new ArrayList<MyWhip>();
		Cursor cursor = getReadableDatabase().query(TABLE_MYWHIPS, COLUMNS,
				null, null, null, null, KEY_ID + " ASC");
		try {
			while (cursor.moveToNext()) {
				whips.add(new MyWhip(cursor.getInt(0), cursor.getString(1),
						cursor.getString(2), cursor.getString(3), cursor.getInt(4)));
			}
		} finally {
			cursor.close();
		}
		return whips;
	}

	public int getSavedMyWhipCount() {
		return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(),
				TABLE_MYWHIPS);
	}

	/**
	 * Raises the query count of the whip with this id by one.
	 */
	public void updateMyWhip(MyWhip whip) {
		getWritableDatabase().execSQL(
				"UPDATE " + TABLE_MYWHIPS + " SET " + KEY_QUERY_COUNT + " = "
						+ KEY_QUERY_COUNT + " + 1 WHERE " + KEY_ID + " = ?",
				new Object[] { whip.getID() });
	}

	public void deleteMyWhip(MyWhip whip) {
		getWritableDatabase().delete(TABLE_MYWHIPS, KEY_ID + " = ?",
				new String[] { String.valueOf(whip.getID()) });
	}
}
