/*
 * Robolectric tests for CmsTopLives, the list of live items held in a PullToRefreshListView. start
 * stores the controller c and activity a, which every helper reads to reach the list, a row's
 * LiveInfo title, a text view or the main looper's clock. The tests follow the first page from the
 * cached file first_page_live_info through a network refresh and paging, then row taps with and
 * without a network, the offline error view and its retry, double Back in tab mode, and the
 * refresh started by a resume after a long pause.
 */
package com.nortera.www.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nortera.www.AppTestBase;
import com.nortera.www.R;
import com.nortera.www.entity.LiveInfo;
import com.nortera.www.util.AppUtil;
import com.nortera.www.view.refresh.PullToRefreshListView;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@Config(instrumentedPackages = "com.nortera.www.activity")
public class CmsTopLivesTest extends AppTestBase {
	/**
	 * Kept so tests can drive lifecycle steps such as pause and resume after setup.
	 */
	private ActivityController<CmsTopLives> c;
	private CmsTopLives a;

	private void start(Intent i) {
		c = Robolectric.buildActivity(CmsTopLives.class, i).setup();
		a = c.get();
	}

	private PullToRefreshListView refresh() {
		return (PullToRefreshListView) a.findViewById(R.id.lv_item_news);
	}

	private ListView list() {
		return refresh().getRefreshableView();
	}

	/**
	 * Casts the adapter item to LiveInfo, so pos must point at a data row.
	 */
	private String title(int pos) {
		return ((LiveInfo) list().getItemAtPosition(pos)).getTitle();
	}

	private String text(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Advances the main looper's clock by ms and runs whatever falls due, which lets tests cross
	 * the Back window and the pause threshold without real waiting.
	 */
	private void idle(long ms) {
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Cached first page at once, network refresh replaces it and rewrites the cache, paging to the end with the list told of each page. */
	@Test
	public void cacheThenRefreshThenPaging() throws Exception {
		// Ten cached rows titled 旧1 to 旧10 with contentids 291 to 300, written under the file name
		// the screen shows at once before any reply arrives.
		JSONArray old = new JSONArray();
		for (int i = 1; i <= 10; i++) {
			old.put(new JSONObject().put("id", "9" + i).put("contentid", 290 + i).put("title", "旧" + i));
		}
		AppUtil.writeFile(app, "first_page_live_info", new JSONObject().put("time", "1").put("data", old).toString());
		start(new Intent());
		assertEquals(a.getString(R.string.newsLives), text(R.id.title_tv));
		assertEquals(10, list().getCount());
		assertEquals("旧1", title(0));
		// The network page replaces the cached rows and is written back to the file, which now
		// holds 直播10 and no longer 旧1.
		waitFor(() -> "直播1".equals(title(0)));
		assertTrue(AppUtil.readFile(app, "first_page_live_info").contains("直播10"));
		assertFalse(AppUtil.readFile(app, "first_page_live_info").contains("旧1"));
		// Selecting the last cached row, index 9, asks for the next page; the count check right
		// after requires the ListView and its adapter to agree.
		runNextTaskAlone(() -> list().setSelection(9));
		assertEquals(list().getCount(), list().getAdapter().getCount());
		// The second page adds 5 rows for 15 in all, fewer than the first page's 10, and the
		// footer then shows pull_no_more.
		waitFor(() -> list().getCount() == 15);
		assertEquals("直播15", title(14));
		assertEquals(a.getString(R.string.pull_no_more), refresh().getFooterLoadingLayout().getmHintView().getText().toString());
		// Forcing hasMoreData back on and selecting the last row asks for a third page, which
		// turns hasMoreData off and adds no rows.
		refresh().setHasMoreData(true);
		list().setSelection(14);
		waitFor(() -> !refresh().hasMoreData());
		assertEquals(15, list().getCount());
	}

	/** Title from titleName; tapping a row opens the detail with its contentid, offline only toasts. */
	@Test
	public void titleAndRowTap() throws Exception {
		start(new Intent().putExtra("titleName", "体育直播"));
		assertEquals("体育直播", text(R.id.title_tv));
		waitFor(() -> list().getCount() == 10 && list().getChildCount() > 2);
		// Position 2 maps to contentid 203 in the fixture, and the detail Intent must carry that
		// id.
		list().performItemClick(list().getChildAt(2), 2, 2);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(CmsTopLivesDetail.class.getName(), next.getComponent().getClassName());
		assertEquals(203, next.getIntExtra("contentid", 0));
		// With no active network a tap only toasts net_isnot_response and starts nothing.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		list().performItemClick(list().getChildAt(1), 1, 1);
		idle(10);
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals(a.getString(R.string.net_isnot_response), ShadowToast.getTextOfLatestToast());
	}

	/** Offline shows the error view; its retry loads again once the network is back. */
	@Test
	public void offlineErrorAndRetry() throws Exception {
		ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
		// Saved so the real network info can be put back before the retry.
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		start(new Intent());
		idle(1000);
		View error = a.findViewById(R.id.re_content_with_imageView);
		assertEquals(View.VISIBLE, error.getVisibility());
		assertEquals(a.getString(R.string.net_isnot_response), ShadowToast.getTextOfLatestToast());
		assertEquals(0, list().getCount());
		shadowOf(cm).setActiveNetworkInfo(online);
		// A click on the error view is the retry: it must load 10 rows and hide the error view.
		error.performClick();
		waitFor(() -> list().getCount() == 10);
		assertEquals(View.GONE, error.getVisibility());
	}

	/** In tab mode Back twice within 2 s closes the screen; the first press toasts AgainToExit; volume is left to the system. */
	@Test
	public void tabBackTwice() throws Exception {
		start(new Intent().putExtra("isTab", true));
		assertEquals(View.GONE, a.findViewById(R.id.cancel_btn).getVisibility());
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// Volume keys return false so the system handles them.
		assertFalse(a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		idle(3000);
		a.dispatchKeyEvent(back);
		assertEquals(a.getString(R.string.AgainToExit), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		// 2.1 s after the first press is outside the 2 s window, so this press toasts again (count
		// 2) instead of exiting, while 1.5 s later is inside it and the third press finishes.
		idle(2100);
		a.dispatchKeyEvent(back);
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(a.isFinishing());
		idle(1500);
		a.dispatchKeyEvent(back);
		assertTrue(a.isFinishing());
	}

	/** A resume more than 300 s after the last pause starts a refresh; a shorter one does not. */
	@Test
	public void resumeAfterPauseRefreshes() throws Exception {
		start(new Intent());
		waitFor(() -> list().getCount() == 10);
		// With the cache file deleted, only a new load can write it back, which makes any refresh
		// visible.
		app.deleteFile("first_page_live_info");
		idle(1000);
		c.pause();
		// 200 s paused is under 300 s, so the resume loads nothing and readFile still returns an
		// empty string.
		idle(200000);
		c.resume();
		idle(2000);
		assertEquals("", AppUtil.readFile(app, "first_page_live_info"));
		c.pause();
		// 301 s is over 300 s, so this resume reloads and rewrites the file.
		idle(301000);
		c.resume();
		waitFor(() -> AppUtil.readFile(app, "first_page_live_info").contains("直播1"));
	}
}
