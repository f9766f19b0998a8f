/*
 * Robolectric tests for the app's background parts: DownloadService, which saves the front page
 * and each cached column as offline zip files, and the receivers for push messages, notification
 * taps and network changes. Local HttpServer instances created by failing, or the cut server, add
 * to the shared hits counter. setUrl points the api_base_url setting at whichever server a test
 * needs, and a handler can switch it back to the main test server mid-run so later requests
 * succeed. The receiver tests send broadcasts, then check posted notifications, started
 * activities, saved preferences and the TPushReceiver and CmsTop log tags.
 */
package com.nortera.www.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import com.nortera.www.AppTestBase;
import com.nortera.www.R;
import com.nortera.www.activity.CmsTopVideosDetail;
import com.nortera.www.db.CommentCacheDb;
import com.nortera.www.util.StorageUtil;
import com.quadavex.media.ui.activity.MainActivity;
import com.quadavex.media.ui.activity.NewsDetailActivity;
import com.quadavex.media.ui.activity.VideoDetailActivity;
import com.sun.net.httpserver.HttpServer;
import com.tencent.android.tpush.XGPushBaseReceiver;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

public class ServicesTest extends AppTestBase {
	/**
	 * JUnit builds a new instance for each test, so every test starts this counter at 0.
	 */
	private final AtomicInteger hits = new AtomicInteger();

	/** DownloadService: front page and cached columns downloaded (first request retried), progress broadcast, stops at 100. */
	@Test
	public void downloadsEveryColumnAndStops() throws Exception {
		// Two added columns plus the front page make three downloads, hence files offline_0 to
		// offline_2 and a first rate of 100 / 3 = 33.
		addColumns();
		DownloadService.downloadComplete = false;
		// The first request fails with 500 and its handler points the URL back at the working
		// server, so the retry succeeds and hits stays 1.
		HttpServer bad = failing(() -> setUrl(server.url()));
		DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
		waitFor(() -> shadowOf(service).isStoppedBySelf());
		bad.stop(0);
		assertEquals(1, hits.get());
		assertTrue(DownloadService.downloadComplete);
		List<Intent> sent = new ArrayList<>();
		// The broadcast list is copied before filtering, and only MY_RECEIVER broadcasts carry
		// progress.
		for (Intent i : new ArrayList<>(shadowOf(app).getBroadcastIntents())) {
			if ("android.intent.action.MY_RECEIVER".equals(i.getAction())) sent.add(i);
		}
		Intent first = sent.get(0), last = sent.get(sent.size() - 1);
		assertEquals(33, first.getIntExtra("rate", 0));
		assertTrue(first.getStringExtra("columnName").startsWith("首页"));
		assertEquals(100, last.getIntExtra("progress", 0));
		assertEquals(100, last.getIntExtra("rate", 0));
		assertEquals("视频下载完毕，处理中...", last.getStringExtra("columnName"));
		for (int c = 0; c < 3; c++) assertTrue(new File(StorageUtil.getOfflineDir(), "offline_" + c + ".zip").exists());
		// With no network, the detail for 103 opened in offline mode must get its title from the
		// downloaded data.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		CmsTopVideosDetail detail = Robolectric.buildActivity(CmsTopVideosDetail.class, new Intent(app,
				CmsTopVideosDetail.class).putExtra("contentid", 103).putExtra("offlilne", true)).setup().get();
		waitFor(() -> "不可评论的节目".equals(((TextView) detail.findViewById(R.id.video_detail_title)).getText().toString()));
	}

	/** DownloadService: a transfer that breaks off is tried again; a column failing every try is given up after three and the run stops. */
	@Test
	public void brokenTransferRetriedAndFailingColumnGivenUp() throws Exception {
		HttpServer cut = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The handler declares 1000 bytes but sends 100 and closes, so the body breaks off; it
		// also repoints the URL so the retry reaches the working server.
		cut.createContext("/", ex -> {
			hits.incrementAndGet();
			setUrl(server.url());
			ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"offline_0.zip\"");
			ex.sendResponseHeaders(200, 1000);
			ex.getResponseBody().write(new byte[100]);
			ex.close();
		});
		cut.start();
		setUrl("http://127.0.0.1:" + cut.getAddress().getPort());
		DownloadService first = Robolectric.buildService(DownloadService.class).create().get();
		waitFor(() -> shadowOf(first).isStoppedBySelf());
		cut.stop(0);
		// One broken transfer and then success; getAndSet clears the counter for the second run.
		assertEquals(1, hits.getAndSet(0));
		// Every request fails and the URL is never switched back, and with no added columns only
		// the front page is tried: three hits, then the service stops itself.
		HttpServer bad = failing(() -> {});
		DownloadService second = Robolectric.buildService(DownloadService.class).create().get();
		waitFor(() -> shadowOf(second).isStoppedBySelf());
		bad.stop(0);
		assertEquals(3, hits.get());
	}

	/** DownloadService: onDestroy stops the retries and the remaining columns. */
	@Test
	public void destroyCancelsTheRest() throws Exception {
		addColumns();
		CountDownLatch destroyed = new CountDownLatch(1);
		// The first request blocks in the handler until the service is destroyed, so no retry can
		// begin before onDestroy.
		HttpServer bad = failing(() -> {
			try {
				destroyed.await();
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		});
		ServiceController<DownloadService> controller = Robolectric.buildService(DownloadService.class).create();
		waitFor(() -> hits.get() == 1);
		controller.destroy();
		destroyed.countDown();
		// The sleep leaves room for a late retry; the counter must still be 1, the service must
		// not have stopped itself, and the next column's file must not exist.
		Thread.sleep(300);
		bad.stop(0);
		assertEquals(1, hits.get());
		assertFalse(shadowOf(controller.get()).isStoppedBySelf());
		assertFalse(new File(StorageUtil.getOfflineDir(), "offline_1.zip").exists());
	}

	/** CustomPushReceiver: pushed text posts a notification (push on only); results and custom key logged. */
	@Test
	public void pushMessagesAndResults() throws Exception {
		// The content JSON supplies the notification title and the ids its tap Intent carries, and
		// the key from custom_content is logged.
		send(new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE).putExtra("content",
				"{\"title\":\"快讯\",\"contentid\":101,\"modelid\":4}").putExtra("custom_content", "{\"key\":\"k1\"}"));
		List<Notification> posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
		assertEquals(1, posted.size());
		// The tap Intent is a broadcast with action com.nortera.www, the same action that tap
		// sends below.
		assertTrue(shadowOf(posted.get(0).contentIntent).isBroadcast());
		Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
		assertEquals("com.nortera.www", tap.getAction());
		assertEquals(101, tap.getIntExtra("contentid", 0));
		assertEquals(4, tap.getIntExtra("modelid", 0));
		assertTrue(logged("get custom value:k1"));
		// With push_enabled false the next message posts nothing, so the count stays at 1.
		app.getSharedPreferences("settings", 0).edit().putBoolean("push_enabled", false).commit();
		send(new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE).putExtra("content", "{\"title\":\"二\",\"contentid\":102,\"modelid\":4}"));
		assertEquals(1, shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().size());
		send(feedback("register", 0).putExtra("token", "t"));
		send(feedback("unregister", 2));
		send(feedback("settag", 0).putExtra("tag_name", "news"));
		send(feedback("showed", 0).putExtra("title", "T").putExtra("content", "C").putExtra("custom_content", "{}"));
		send(feedback("clicked", 0).putExtra("custom_content", "{\"key\":\"k3\"}"));
		// Index 0 of this log is the k1 line from the first push, so the feedback lines start at
		// index 1; code 0 logs success and code 2 logs failure with the code appended.
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("TPushReceiver");
		assertTrue(logs.get(1).msg.endsWith("注册成功"));
		assertEquals("反注册失败2", logs.get(2).msg);
		assertEquals("\"news\"设置成功", logs.get(3).msg);
		assertEquals("通知被展示 ，title:T,content:C,custom_content:{}", logs.get(4).msg);
		assertEquals("get custom value:k3", logs.get(5).msg);
		assertTrue(logs.get(6).msg.startsWith("通知被打开 :"));
	}

	/** NotificationReceiver: launch when not running, open detail in front, bring task forward when behind. */
	@Test
	public void notificationTapRoutes() throws Exception {
		SharedPreferences saved = app.getSharedPreferences("notification", 0);
		// With no running tasks each tap launches MainActivity; the tap for 101 saves hasdata and
		// its contentid, and the tap for 102 with model 0 leaves hasdata false.
		tap(101, 4);
		assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
		assertTrue(saved.getBoolean("hasdata", false));
		assertEquals(101, saved.getInt("contentid", 0));
		tap(102, 0);
		assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
		assertFalse(saved.getBoolean("hasdata", true));
		ShadowActivityManager am = shadowOf(app.getSystemService(ActivityManager.class));
		CommentCacheDb.saveNotification(app, 101, 4, "{}");
		// With the app's MainActivity on top, a tap for model 4 opens VideoDetailActivity directly
		// and marks the saved notification row as read.
		am.setTasks(Arrays.asList(task("com.nortera.www", MainActivity.class.getName())));
		tap(101, 4);
		Intent opened = next();
		assertEquals(VideoDetailActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(101, opened.getIntExtra("contentid", 0));
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("comment_cache.db").getPath(), null, 0);
		Cursor c = db.rawQuery("SELECT is_read FROM notification WHERE contentid = 101", null);
		assertTrue(c.moveToFirst());
		assertEquals(1, c.getInt(0));
		c.close();
		db.close();
		// When another app's task is in front, a tap with id 0 brings the app's task forward
		// through a MAIN Intent flagged REORDER_TO_FRONT.
		am.setTasks(Arrays.asList(task("com.other", "com.other.Main"), task("com.nortera.www", MainActivity.class.getName())));
		tap(0, 0);
		Intent front = next();
		assertEquals(Intent.ACTION_MAIN, front.getAction());
		assertEquals(MainActivity.class.getName(), front.getComponent().getClassName());
		assertTrue((front.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
		// An Intent with another action starts nothing; the tap for model 1 then opens
		// NewsDetailActivity, and no further start is recorded.
		new NotificationReceiver().onReceive(app, new Intent("other").putExtra("contentid", 5));
		tap(5, 1);
		assertEquals(NewsDetailActivity.class.getName(), next().getComponent().getClassName());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/** NetConnectionReceiver: a network type change is logged once, no network logs disconnected. */
	@Test
	public void networkChangesLoggedOncePerType() {
		ShadowConnectivityManager cm = shadowOf(app.getSystemService(ConnectivityManager.class));
		cm.setBackgroundDataSetting(true);
		NetConnectionReceiver receiver = new NetConnectionReceiver();
		Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		cm.setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, true));
		receiver.onReceive(app, change);
		// A second event with the same Wi-Fi state adds no lines, because the type has not
		// changed.
		receiver.onReceive(app, change);
		// With push now disabled, the mobile change logs closing push; the last two events add
		// only the broken and disconnected lines.
		app.getSharedPreferences("settings", 0).edit().putBoolean("push_enabled", false).commit();
		cm.setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, true));
		receiver.onReceive(app, change);
		cm.setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, false));
		receiver.onReceive(app, change);
		cm.setActiveNetworkInfo(null);
		receiver.onReceive(app, change);
		List<String> logs = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CmsTop")) {
			// Action lines are dropped so only the state messages are compared.
			if (!item.msg.startsWith("网络变化的action")) logs.add(item.msg);
		}
		assertEquals(Arrays.asList("the connection Starting....", "网络变化==开启推送", "the connection Starting....",
				"网络变化==关闭推送", "the connection was broken", "网络变化==已经断开"), logs);
	}

	/**
	 * getColumns runs first so the database and its news_column table exist before the two news
	 * columns, ids 1 and 2, are inserted.
	 */
	private void addColumns() throws Exception {
		CommentCacheDb.getColumns(app, 1, "news");
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("comment_cache.db").getPath(), null, 0);
		db.execSQL("INSERT INTO news_column VALUES (1, '要闻', 1, 'news'), (2, '视频', 1, 'news')");
		db.close();
	}

	/**
	 * Every request gets a 500 with no body, and only the first one runs onFirst, which a test
	 * uses to repoint the URL or to block; the API URL is set to this server before it returns.
	 */
	private HttpServer failing(Runnable onFirst) throws Exception {
		HttpServer bad = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		bad.createContext("/", ex -> {
			if (hits.incrementAndGet() == 1) onFirst.run();
			ex.sendResponseHeaders(500, -1);
			ex.close();
		});
		bad.start();
		setUrl("http://127.0.0.1:" + bad.getAddress().getPort());
		return bad;
	}

	private void setUrl(String url) {
		app.getSharedPreferences("settings", 0).edit().putString("api_base_url", url).commit();
	}

	private Intent feedback(String type, int code) {
		return new Intent(XGPushBaseReceiver.ACTION_FEEDBACK).putExtra("feedback_type", type).putExtra("error_code", code);
	}

	private void send(Intent intent) {
		app.sendBroadcast(intent);
		// Idling lets the receivers run before the assertions read their effects.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private boolean logged(String msg) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TPushReceiver")) if (item.msg.equals(msg)) return true;
		return false;
	}

	/**
	 * Sent without idling, so callers use next, which polls for the started activity.
	 */
	private void tap(int contentId, int modelId) {
		app.sendBroadcast(new Intent("com.nortera.www").putExtra("contentid", contentId).putExtra("modelid", modelId));
	}

	/**
	 * The one-element array lets the lambda hand the Intent it found back to the caller.
	 */
	private Intent next() throws Exception {
		Intent[] got = new Intent[1];
		waitFor(() -> (got[0] = shadowOf(app).getNextStartedActivity()) != null);
		return got[0];
	}

	/**
	 * Top and base activity are set to the same component, which marks the task as belonging to
	 * that package in the tests.
	 */
	private static ActivityManager.RunningTaskInfo task(String pkg, String top) {
		ActivityManager.RunningTaskInfo info = new ActivityManager.RunningTaskInfo();
		info.topActivity = info.baseActivity = new ComponentName(pkg, top);
		return info;
	}

	/**
	 * The network is always marked available, its subtype is 0, and its state is CONNECTED or
	 * DISCONNECTED according to the connected flag.
	 */
	private static NetworkInfo network(int type, boolean connected) {
		return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected);
	}
}
