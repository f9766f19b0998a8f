/*
 * Robolectric tests of MyExposureActivity's paged list of the user's reports against the ApiServer
 * in the inherited server field. The long test reaches the screen from the 我的 page and then goes
 * through refresh and load-more, stopping the server to make requests fail and restartServer to
 * bring it back. The other test empties the server's report list through reflection before
 * launching.
 */
package com.quadavex.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import apiserver.ApiServer;

import com.nortera.www.AppTestBase;
import com.quadavex.media.ui.activity.ExposureDetailActivity;
import com.quadavex.media.ui.activity.MainActivity;
import com.quadavex.media.ui.activity.MyExposureActivity;
import com.quadavex.media.ui.adapter.NewsExAdapter;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

public class MyExposureActivityTest extends AppTestBase {

	/**
	 * The list adapter; its data is the rows loaded so far.
	 */
	private static NewsExAdapter rows(MyExposureActivity a) {
		return (NewsExAdapter) a.recyclerView.getAdapter();
	}

	/**
	 * None means no refresh or load-more is running, so the list has settled.
	 */
	private static boolean ready(MyExposureActivity a) {
		return a.refreshLayout.getState() == RefreshState.None;
	}

	/**
	 * Starts a new server on a free port and points the app's api_base_url at it.
	 */
	private void restartServer() throws Exception {
		server = ApiServer.start(0);
		app.getSharedPreferences("settings", 0).edit().putString("api_base_url", server.url()).commit();
	}

	/** From 我的爆料: page 1 lists, a row opens its detail, a failed load-more keeps the rows and is asked again, more appends,
	 * refresh restarts at page 1, a failed refresh shows empty until a refresh brings rows, close finishes. */
	@Test
	public void listsPagesOfMyExposure() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> main.navBarRoot.getChildCount() == 5);
		main.navBarRoot.getChildAt(4).performClick();
		waitFor(() -> main.findViewById(R.id.myExposure) != null);
		main.findViewById(R.id.myExposure).performClick();
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(MyExposureActivity.class.getName(), open.getComponent().getClassName());
		MyExposureActivity a = Robolectric.buildActivity(MyExposureActivity.class, open).setup().get();
		assertEquals("我的爆料", a.title.getText().toString());
		// With 23 reports, newest first and 10 per page, page 1 holds ids 23 to 14.
		waitFor(() -> rows(a).getData().size() == 10 && a.recyclerView.getChildCount() > 2);
		assertEquals(23, rows(a).getItem(0).getId());
		assertEquals(View.GONE, a.emptyLayout.getVisibility());
		// Row index 2 holds id 21 (23, 22, 21), which the detail gets as contentid.
		a.recyclerView.getChildAt(2).performClick();
		Intent detail = shadowOf(app).getNextStartedActivity();
		assertEquals(ExposureDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(21, detail.getIntExtra("contentid", 0));
		server.stop();
		a.refreshLayout.autoLoadMore();
		// A failed load-more logs "loadMoreData" and keeps the 10 rows, so the empty layout stays
		// hidden.
		waitFor(() -> ShadowLog.getLogsForTag("MyExposureActivity").stream().anyMatch(l -> l.msg.equals("loadMoreData")) && ready(a));
		assertEquals(View.GONE, a.emptyLayout.getVisibility());
		restartServer();
		a.refreshLayout.autoLoadMore();
		// Page 2 appends ids 13 to 4, so index 10 is id 13; page 3 adds the last 3, for 23 rows.
		waitFor(() -> rows(a).getData().size() == 20 && ready(a));
		assertEquals(13, rows(a).getItem(10).getId());
		a.refreshLayout.autoLoadMore();
		waitFor(() -> rows(a).getData().size() == 23 && ready(a));
		a.refreshLayout.autoRefresh();
		// Refresh drops the appended pages and reloads page 1.
		waitFor(() -> rows(a).getData().size() == 10 && ready(a));
		assertEquals(23, rows(a).getItem(0).getId());
		server.stop();
		a.refreshLayout.autoRefresh();
		// A failed refresh shows the empty layout.
		waitFor(() -> a.emptyLayout.getVisibility() == View.VISIBLE);
		restartServer();
		a.refreshLayout.autoRefresh();
		waitFor(() -> a.emptyLayout.getVisibility() == View.GONE);
		a.close.performClick();
		assertTrue(a.isFinishing());
	}

	/** An empty first page shows the empty layout without its image. */
	@Test
	public void emptyFirstPageShowsEmptyLayout() throws Exception {
		// Clearing the server's private reports list makes page 1 come back empty.
		Field reports = ApiServer.class.getDeclaredField("reports");
		reports.setAccessible(true);
		((List<?>) reports.get(server)).clear();
		MyExposureActivity a = Robolectric.buildActivity(MyExposureActivity.class).setup().get();
		waitFor(() -> a.emptyLayout.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, a.emptyImage.getVisibility());
		assertEquals(0, rows(a).getData().size());
	}
}
