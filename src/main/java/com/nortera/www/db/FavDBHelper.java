/*
 * Stores favorites in the favorite table, keyed by content id. isFavorite, insert and delete each
 * open the helper's database on demand, and their boolean results tell whether a row was found,
 * added or removed.
 */
package com.nortera.www.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.nortera.www.entity.FavoriteItem;

/** The user's favorites. */
public class FavDBHelper extends SQLiteOpenHelper {

	public FavDBHelper(Context context) {
		super(context, "favorite.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE favorite (contentid INTEGER PRIMARY KEY, type INTEGER, time TEXT, thumb TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public boolean isFavorite(int contentId) {
		Cursor c = getReadableDatabase().rawQuery("SELECT 1 FROM favorite WHERE contentid = ?",
				new String[] {"" + contentId});
		boolean found = c.moveToFirst();
		c.close();
		return found;
	}

	public boolean insert(FavoriteItem item) {
		ContentValues v = new ContentValues();
		v.put("contentid", item.getContentId());
		v.put("type", item.getType());
		v.put("time", item.getTime());
		v.put("thumb", item.getThumb());
		// A second insert for the same content id breaks the primary key, so insert returns -1 and
		// this method returns false.
		return getWritableDatabase().insert("favorite", null, v) != -1;
	}

	public boolean delete(int contentId) {
		// False when no row had that id.
		return getWritableDatabase().delete("favorite", "contentid = ?", new String[] {"" + contentId}) > 0;
	}
}
