/*
 * Static helpers shared across the app. Settings come from the "settings" preferences file and
 * fall back to resource values, while user info, session, long values and notification data each
 * use their own preferences file. readFile, readAll and saveContent share the private copy loop,
 * and saveContent also unpacks an offline zip and indexes its contents in OfflineDBHelper. The
 * rest wraps Android dialogs, toasts and the share chooser, plus the Universal Image Loader
 * singleton, which getImageLoader sets up on first use with the CmsTop instance.
 */
package com.nortera.www.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.nortera.www.R;
import com.nortera.www.activity.CmsTop;
import com.nortera.www.db.OfflineDBHelper;
import com.nortera.www.entity.Comment;
import com.nortera.www.entity.ContentItem;
import com.nortera.www.entity.NotificationData;
import com.nortera.www.entity.Settings;
import com.nortera.www.entity.UserInfo;
import com.nortera.www.entity.UserSession;
import com.nortera.www.exception.OfflineDataException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** Shared helpers: settings, stored values, files, dialogs, images, logging. */
public class AppUtil {
	/**
	 * The one tag for both log and logError.
	 */
	private static final String TAG = "CmsTop";

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isNull(Object o) {
		return o == null;
	}

	public static void sendMessage(Handler handler, int what) {
		handler.sendEmptyMessage(what);
	}

	/**
	 * Puts fetched rows into a list's data on the main thread and tells its adapter in the same
	 * step, so the list never lays out a change it was not told of. replace drops the old rows first.
	 */
	public static void showRows(Activity activity, final BaseAdapter adapter, final List<Comment> data,
			final List<Comment> rows, final boolean replace) {
		// The clear, the add and the notify run in one Runnable. When replace is true, data and
		// rows must be different lists, because clear would also empty rows and nothing would be
		// added.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (replace) {
					data.clear();
				}
				data.addAll(rows);
				adapter.notifyDataSetChanged();
			}
		});
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no network, and that counts as offline.
		return info != null && info.isConnected();
	}

	public static void log(String msg) {
		// String.valueOf logs a null message as the text "null".
		Log.d(TAG, String.valueOf(msg));
	}

	public static void logError(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	private static SharedPreferences settings(Context context) {
		return context.getSharedPreferences("settings", Context.MODE_PRIVATE);
	}

	public static String getApiUrl(Context context) {
		// A saved value wins; the resource string is only the default when the key was never
		// written.
		return settings(context).getString("api_base_url", context.getString(R.string.api_base_url));
	}

	public static Settings getSettings(Context context) {
		// Same rule for comment_need_login: the saved int, or else the resource integer.
		return new Settings(settings(context).getInt("comment_need_login",
				context.getResources().getInteger(R.integer.comment_need_login)));
	}

	public static UserInfo getUserInfo(Context context) {
		SharedPreferences sp = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		// Defaults are allowcomment 1 and commenttype 0, which isCyComment does not treat as the
		// Changyan type.
		return new UserInfo(sp.getInt("allowcomment", 1), sp.getInt("commenttype", 0));
	}

	/** Type 1 is the Changyan comment system. */
	public static boolean isCyComment(int type) {
		return type == 1;
	}

	public static boolean isToolbarStyle() {
		// Reads through the CmsTop instance, so callers need no context.
		return settings(CmsTop.getInstance()).getBoolean("toolbar_style", false);
	}

	public static boolean isPushEnabled(Context context) {
		return settings(context).getBoolean("push_enabled", true);
	}

	public static boolean isMenuEnabled() {
		return CmsTop.getMenuHost() != null;
	}

	public static UserSession getUserSession(Context context) {
		SharedPreferences sp = context.getSharedPreferences("session", Context.MODE_PRIVATE);
		// A missing userid becomes "", wrapped in a one-key JSON object from which UserSession is
		// built.
		return new UserSession(new JSONObject(Collections.singletonMap("userid", sp.getString("userid", ""))));
	}

	public static void saveUserSession(Context context, UserSession session) {
		// commit writes at once and returns whether it succeeded; the result is not used.
		context.getSharedPreferences("session", Context.MODE_PRIVATE).edit()
				.putString("userid", session.getUserId()).commit();
	}

	public static long getLong(Context context, String name, String key) {
		// -1 is returned when the key was never saved.
		return context.getSharedPreferences(name, Context.MODE_PRIVATE).getLong(key, -1);
	}

	public static void saveLong(Context context, String name, String key, long value) {
		context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().putLong(key, value).commit();
	}

	public static void saveNotificationData(Context context, NotificationData data) {
		// All three fields go into one commit, so they are written together.
		context.getSharedPreferences("notification", Context.MODE_PRIVATE).edit()
				.putInt("contentid", data.getContentId()).putInt("modelid", data.getModelId())
				.putBoolean("hasdata", data.hasData()).commit();
	}

	/** True when a task of this app is in the task list. */
	public static boolean isAppRunning(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Looks at up to 100 tasks and matches on the package of each task's base activity; since
		// Android 5.0 the list is limited to the caller's own tasks.
		for (ActivityManager.RunningTaskInfo task : am.getRunningTasks(100)) {
			if (task.baseActivity != null && context.getPackageName().equals(task.baseActivity.getPackageName())) {
				return true;
			}
		}
		return false;
	}

	public static void addActivity(List<Activity> activities, Activity activity) {
		activities.add(activity);
	}

	/** A private app file's text, "" when it is missing. */
	public static String readFile(Context context, String name) {
		try {
			// A missing file makes openFileInput throw FileNotFoundException, an IOException, so
			// the result is "".
			return readAll(context.openFileInput(name));
		} catch (IOException e) {
			return "";
		}
	}

	public static void writeFile(Context context, String name, String text) {
		try {
			// MODE_PRIVATE replaces any earlier content; errors are logged, not thrown.
			FileOutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE);
			out.write(text.getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			logError(e.toString());
		}
	}

	/** An offline content file's text. */
	public static String readFile(String path) throws OfflineDataException {
		try {
			// Any failure, including a missing file, is wrapped in OfflineDataException naming the
			// path.
			return readAll(new FileInputStream(path));
		} catch (Exception e) {
			throw new OfflineDataException("cannot read " + path, e);
		}
	}

	/** The stream's text (UTF-8); closes it. */
	public static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		copy(in, bytes);
		// readAll closes the stream it is given, so callers pass a fresh stream and must not use
		// it afterwards.
		in.close();
		// Decoding happens only after all bytes are read, so a multi-byte character split between
		// two 4096-byte reads stays whole.
		return bytes.toString("UTF-8");
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[4096];
		// read returns -1 at the end; each round writes the n bytes just read.
		for (int n; (n = in.read(buf)) != -1; ) {
			out.write(buf, 0, n);
		}
	}

	/**
	 * Unpacks a downloaded offline package (index.json and one N.json per content) into dir and
	 * records each content in OfflineDBHelper.
	 */
	public static void saveContent(String zipPath, String dir, Context context, ContentItem item)
			throws IOException, JSONException {
		File folder = new File(dir);
		// mkdirs returns false when the folder already exists; the result is not checked.
		folder.mkdirs();
		ZipInputStream zip = new ZipInputStream(new FileInputStream(zipPath));
		for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
			if (!entry.isDirectory()) {
				// Only the last name part is kept, so "a/b/3.json" is written as dir/3.json, and
				// entries with the same name in different folders overwrite each other.
				FileOutputStream out = new FileOutputStream(new File(folder, new File(entry.getName()).getName()));
				// On a ZipInputStream, copy stops at the end of the current entry, because read
				// returns -1 there.
				copy(zip, out);
				out.close();
			}
		}
		zip.close();
		// index.json must be among the entries, or FileNotFoundException is thrown; getInt throws
		// JSONException for an element without contentid.
		JSONArray index = new JSONArray(readAll(new FileInputStream(new File(folder, "index.json"))));
		OfflineDBHelper db = new OfflineDBHelper(context);
		for (int i = 0; i < index.length(); i++) {
			JSONObject c = index.getJSONObject(i);
			int id = c.getInt("contentid");
			// Each row holds the content id, the item's category, the title and thumb ("" when
			// absent) and the path dir/<id>.json, e.g. dir/42.json for id 42; that file's presence
			// is not checked.
			db.insert(id, item.getCatId(), c.optString("title"), c.optString("thumb"),
					new File(folder, id + ".json").getAbsolutePath());
		}
		db.close();
	}

	/** Hands title, text and link to Android's share chooser. */
	public static void showShare(Context context, boolean silent, String platform, String text, String url,
			String imageUrl, String title) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		// Text and url go into one body, joined by a space.
		send.putExtra(Intent.EXTRA_TEXT, text + " " + url);
		context.startActivity(Intent.createChooser(send, title));
	}

	public static void showAlert(Activity activity, String title, String message) {
		new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
				.setPositiveButton(android.R.string.ok, null).show();
	}

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static ImageLoader getImageLoader() {
		ImageLoader loader = ImageLoader.getInstance();
		// Initialised once with the default configuration; later calls return the same loader.
		if (!loader.isInited()) {
			loader.init(ImageLoaderConfiguration.createDefault(CmsTop.getInstance()));
		}
		return loader;
	}

	public static DisplayImageOptions getDisplayOptions(int placeholderRes) {
		// One placeholder serves for loading, for an empty URI and for a failure; images are
		// cached in memory and on disk.
		return new DisplayImageOptions.Builder().showImageOnLoading(placeholderRes)
				.showImageForEmptyUri(placeholderRes).showImageOnFail(placeholderRes)
				.cacheInMemory(true).cacheOnDisk(true).build();
	}

	public static void displayImage(ImageLoader loader, String url, ImageView view, DisplayImageOptions options) {
		loader.displayImage(url, view, options);
	}
}
