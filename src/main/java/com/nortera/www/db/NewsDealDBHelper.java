/*
 * Keeps one row per content id with its collect and read states in news_deal. exists checks
 * whether a row is there, and insert adds one.
 */
package com.nortera.www.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.nortera.www.entity.NewsDealItem;

/** Read and collect state per content. */
public class NewsDealDBHelper extends SQLiteOpenHelper {

	public NewsDealDBHelper(Context context) {
		super(context, "news_deal.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE news_deal (contentid INTEGER PRIMARY KEY, collect_state INTEGER, read_state INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public boolean exists(int contentId) {
		Cursor c = getReadableDatabase().rawQuery("SELECT 1 FROM news_deal WHERE contentid = ?",
				new String[] {"" + contentId});
		boolean found = c.moveToFirst();
		c.close();
		return found;
	}

	/**
	 * Adds only: an existing content id breaks the primary key and insert returns false, so states
	 * are not changed through this call. Callers can check exists first.
	 */
	public boolean insert(NewsDealItem item) {
		ContentValues v = new ContentValues();
		v.put("contentid", item.getContentId());
		v.put("collect_state", item.getCollectState());
		v.put("read_state", item.getReadState());
		return getWritableDatabase().insert("news_deal", null, v) != -1;
	}
}
