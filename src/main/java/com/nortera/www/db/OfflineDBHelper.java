/*
 * Maps each downloaded content id to its category, title, cover and file path in offline_content.
 * insert writes or replaces that row, and getContent reads the cover and path back.
 */
package com.nortera.www.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.nortera.www.entity.ContentItem;

/** The contents of the downloaded offline packages and their JSON files. */
public class OfflineDBHelper extends SQLiteOpenHelper {

	public OfflineDBHelper(Context context) {
		super(context, "offline.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE offline_content (contentid INTEGER PRIMARY KEY, catid INTEGER, title TEXT, thumb TEXT,"
				+ " file_path TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void insert(int contentId, int catId, String title, String thumb, String filePath) {
		ContentValues v = new ContentValues();
		v.put("contentid", contentId);
		v.put("catid", catId);
		v.put("title", title);
		v.put("thumb", thumb);
		v.put("file_path", filePath);
		// Storing the same content again replaces the earlier row instead of failing on the
		// primary key.
		getWritableDatabase().insertWithOnConflict("offline_content", null, v, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** The stored content; an empty item (no file) when the content was not downloaded. */
	public ContentItem getContent(int contentId) {
		Cursor c = getReadableDatabase().rawQuery("SELECT thumb, file_path FROM offline_content WHERE contentid = ?",
				new String[] {"" + contentId});
		// Returned even when no row matches, so callers test the file path for null rather than
		// the item.
		ContentItem item = new ContentItem();
		if (c.moveToFirst()) {
			item.setThumb(c.getString(0));
			item.setFilePath(c.getString(1));
		}
		c.close();
		return item;
	}
}
