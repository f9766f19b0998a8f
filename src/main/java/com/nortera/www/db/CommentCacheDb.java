/*
 * Keeps three local SQLite tables: the paging of each list, cached news columns and received
 * notifications. Every public method is static and synchronized on the class, opens its own
 * helper, runs one query or write and closes it again. Callers therefore never hold a connection,
 * and calls from different threads run one at a time. Paging rows are keyed by type, item id and
 * cache key, and saving the same key again replaces the old row.
 */
package com.nortera.www.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.nortera.www.entity.Column;
import com.nortera.www.entity.PageInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Cache of list paging, news columns and pushed notifications. */
public class CommentCacheDb extends SQLiteOpenHelper {

	/**
	 * Private, so only the static methods, which open and close it themselves, create it.
	 */
	private CommentCacheDb(Context context) {
		super(context, "comment_cache.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The primary key over type, item id and cache key is what lets savePageInfo replace a row
		// rather than duplicate it.
		db.execSQL("CREATE TABLE page_info (type INTEGER, item_id TEXT, cache_key TEXT, page INTEGER, pagesize INTEGER,"
				+ " total INTEGER, PRIMARY KEY (type, item_id, cache_key))");
		// Cached news columns (id, name, type) of a column list (category); rows come from outside this app.
		db.execSQL("CREATE TABLE news_column (id INTEGER, name TEXT, type INTEGER, category TEXT)");
		// is_read starts at 0 for each saved notification.
		db.execSQL("CREATE TABLE notification (contentid INTEGER, modelid INTEGER, content TEXT, is_read INTEGER DEFAULT 0)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public static PageInfo getPageInfo(Context context, int type, String key) {
		// Lists without an item id are looked up under the empty id.
		return getPageInfo(context, type, "", key);
	}

	/** The stored paging of a list, page 0 of 0 when none is stored. */
	public static synchronized PageInfo getPageInfo(Context context, int type, String id, String key) {
		CommentCacheDb helper = new CommentCacheDb(context);
		Cursor c = helper.getReadableDatabase().rawQuery("SELECT page, pagesize, total FROM page_info"
				+ " WHERE type = ? AND item_id = ? AND cache_key = ?", new String[] {"" + type, id, key});
		// A zeroed PageInfo makes hasMore false, since 0 * 0 < 0 does not hold.
		PageInfo info = c.moveToFirst() ? new PageInfo(c.getInt(0), c.getInt(1), c.getInt(2)) : new PageInfo(0, 0, 0);
		c.close();
		helper.close();
		return info;
	}

	public static synchronized void savePageInfo(Context context, int type, String id, String key, PageInfo info) {
		ContentValues v = new ContentValues();
		v.put("type", type);
		v.put("item_id", id);
		v.put("cache_key", key);
		v.put("page", info.getPage());
		v.put("pagesize", info.getPageSize());
		v.put("total", info.getTotal());
		CommentCacheDb helper = new CommentCacheDb(context);
		// CONFLICT_REPLACE deletes any row with the same type, item id and key, then inserts this
		// one.
		helper.getWritableDatabase().insertWithOnConflict("page_info", null, v, SQLiteDatabase.CONFLICT_REPLACE);
		helper.close();
	}

	public static synchronized List<Column> getColumns(Context context, int type, String category) throws IOException {
		CommentCacheDb helper = new CommentCacheDb(context);
		// Ordering by rowid returns the columns in the order they were inserted.
		Cursor c = helper.getReadableDatabase().rawQuery("SELECT id, name, type FROM news_column"
				+ " WHERE type = ? AND category = ? ORDER BY rowid", new String[] {"" + type, category});
		List<Column> columns = new ArrayList<Column>();
		while (c.moveToNext()) {
			Column column = new Column();
			column.setId(c.getInt(0));
			column.setName(c.getString(1));
			column.setType(c.getInt(2));
			columns.add(column);
		}
		c.close();
		helper.close();
		return columns;
	}

	public static synchronized void saveNotification(Context context, int contentId, int modelId, String content) {
		ContentValues v = new ContentValues();
		v.put("contentid", contentId);
		v.put("modelid", modelId);
		v.put("content", content);
		CommentCacheDb helper = new CommentCacheDb(context);
		helper.getWritableDatabase().insert("notification", null, v);
		helper.close();
	}

	public static synchronized void markNotificationRead(Context context, int read, int contentId) {
		ContentValues v = new ContentValues();
		v.put("is_read", read);
		CommentCacheDb helper = new CommentCacheDb(context);
		// Every stored notification with this content id is updated, not just one.
		helper.getWritableDatabase().update("notification", v, "contentid = ?", new String[] {"" + contentId});
		helper.close();
	}
}
