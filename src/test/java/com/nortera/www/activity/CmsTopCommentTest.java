/*
 * Robolectric tests drive the comment screen against the test API server. Each test opens
 * CmsTopComment for a topic, runs the main looper until rows or toasts appear, and checks both the
 * screen and, through serverPage, the server's own comment list. AppTestBase starts a new server
 * per test, so topic 1 starts each test with 25 comments, newest first from id 25 down to 1,
 * served ten per page, and topic 2 starts empty. The helpers wrap the steps the tests repeat:
 * opening, reading rows, typing and sending, and picking from a row's popup menu.
 */
package com.nortera.www.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nortera.www.AppTestBase;
import com.nortera.www.R;
import com.nortera.www.entity.CommentDetail;
import com.nortera.www.util.AppUtil;
import com.nortera.www.view.refresh.PullToRefreshListView;

import java.net.URL;
import java.time.Duration;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class CmsTopCommentTest extends AppTestBase {

	/**
	 * A topicId of 0 leaves the topicid extra out entirely; setup takes the activity through
	 * create, start and resume.
	 */
	private CmsTopComment open(int topicId) {
		Intent intent = new Intent(app, CmsTopComment.class);
		if (topicId != 0) {
			intent.putExtra("topicid", topicId);
		}
		return Robolectric.buildActivity(CmsTopComment.class, intent).setup().get();
	}

	private ListView list(CmsTopComment a) {
		return ((PullToRefreshListView) a.findViewById(R.id.lv_item_news)).getRefreshableView();
	}

	private CommentDetail row(CmsTopComment a, int i) {
		return (CommentDetail) list(a).getAdapter().getItem(i);
	}

	/**
	 * This also waits for a laid-out child, because the tests read row views through getChildAt.
	 */
	private void rows(CmsTopComment a, int n) throws Exception {
		waitFor(() -> list(a).getCount() == n && list(a).getChildCount() > 0);
	}

	private String text(CmsTopComment a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Resetting first keeps an older toast with the same text from passing the wait.
	 */
	private void toast(Runnable action, String expected) throws Exception {
		ShadowToast.reset();
		action.run();
		waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Idling after setText lets main-thread work posted by the text change run before the send
	 * click.
	 */
	private void send(CmsTopComment a, String text) {
		((EditText) a.findViewById(R.id.comment_bottom_Content)).setText(text);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		a.findViewById(R.id.comment_bottom_send_btn).performClick();
	}

	/**
	 * i is an adapter position, and subtracting the first visible position gives the child index,
	 * so row 1 is child 1 when the list is at the top; item 0, 1 and 2 pick 顶, 回复 and 举报.
	 */
	private void popup(CmsTopComment a, int i, int item) {
		ListView l = list(a);
		l.performItemClick(l.getChildAt(i - l.getFirstVisiblePosition()), i, i);
		PopupWindow p = shadowOf(app).getLatestPopupWindow();
		assertTrue(p.isShowing());
		ListView menu = (ListView) p.getContentView();
		assertEquals("顶回复举报", "" + menu.getAdapter().getItem(0) + menu.getAdapter().getItem(1) + menu.getAdapter().getItem(2));
		menu.performItemClick(null, item, item);
	}

	/**
	 * Reads topic 1's first page straight from the server, bypassing the app; the \A delimiter
	 * makes next return the whole body.
	 */
	private JSONObject serverPage() throws Exception {
		try (Scanner s = new Scanner(new URL(server.url()
				+ "/mobile/index.php?app=mobile&controller=comment&action=ls&topicid=1").openStream(), "UTF-8")) {
			return new JSONObject(s.useDelimiter("\\A").next()).getJSONObject("data");
		}
	}

	private int serverTotal() throws Exception {
		return serverPage().getInt("total");
	}

	private int serverReplyId() throws Exception {
		return serverPage().getJSONArray("data").getJSONObject(0).getInt("replyid");
	}

	/** Opened with topicid the first page loads (an empty topic offers the blank button); without it the wrong_data_null alert shows. */
	@Test
	public void loadsTopicOrAlertsWithoutIt() throws Exception {
		CmsTopComment a = open(1);
		rows(a, 10);
		// Ids run newest first, so a page of 10 starts at 25 and ends at 16.
		assertEquals(25, row(a, 0).getId());
		assertEquals("网友16", row(a, 9).getNickname());
		assertEquals("第25条评论", ((TextView) list(a).getChildAt(0).findViewById(R.id.comment_content)).getText());
		assertEquals(View.GONE, a.findViewById(R.id.loading_layout).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.re_content_with_imageView).getVisibility());

		CmsTopComment b = open(0);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertEquals(app.getString(R.string.wrong_data_null), shadowOf(alert).getMessage());
		assertEquals(0, list(b).getCount());
		assertEquals(View.GONE, b.findViewById(R.id.loading_layout).getVisibility());

		// Topic 2 has no comments, so the blank button shows; tapping it opens the input, and the
		// first post removes the button.
		CmsTopComment c = open(2);
		waitFor(() -> c.findViewById(R.id.comment_blank_imageBtn).getVisibility() == View.VISIBLE);
		c.findViewById(R.id.comment_blank_imageBtn).performClick();
		assertEquals(View.VISIBLE, c.findViewById(R.id.bottom_comment_layout).getVisibility());
		toast(() -> send(c, "第一条"), app.getString(R.string.CommentSuccess));
		assertEquals(1, list(c).getCount());
		assertEquals(View.GONE, c.findViewById(R.id.comment_blank_imageBtn).getVisibility());
	}

	/** Offline the network error shows; a tap on the error view retries and loads. */
	@Test
	public void offlineShowsErrorAndRetryLoads() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// With no active network, the first load shows the offline toast and the error view
		// instead of rows.
		shadowOf(cm).setActiveNetworkInfo(null);
		CmsTopComment a = open(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.net_isnot_response), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, a.findViewById(R.id.re_content_with_imageView).getVisibility());
		assertEquals(app.getString(R.string.state_net_error), text(a, R.id.re_content_text));
		assertEquals(0, list(a).getCount());

		// The saved network info is restored before the tap, so the retry finds a connection.
		shadowOf(cm).setActiveNetworkInfo(online);
		a.findViewById(R.id.re_content_with_imageView).performClick();
		rows(a, 10);
		assertEquals(View.GONE, a.findViewById(R.id.re_content_with_imageView).getVisibility());
	}

	/** Empty text is stopped, a refused post shows the server's message, a good post reloads and clears the box, an unreachable server fails. */
	@Test
	public void postComment() throws Exception {
		CmsTopComment a = open(1);
		rows(a, 10);
		a.findViewById(R.id.input_comment_edit).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.bottom_comment_layout).getVisibility());
		// Neither blank attempt adds a comment, as serverTotal still reads 25 below.
		toast(() -> send(a, ""), app.getString(R.string.CommentContentNotNull));
		toast(() -> send(a, "   "), "评论内容不能为空");
		assertEquals("", CmsTop.getErrorMessage());
		assertEquals(View.GONE, a.findViewById(R.id.progressBar_up).getVisibility());
		assertEquals(25, serverTotal());

		// A good post adds id 26 at the top with nickname 网友, since no one is signed in, and
		// replyid 0; it then clears the box and collapses the input bar.
		toast(() -> send(a, "很好的新闻"), app.getString(R.string.CommentSuccess));
		assertEquals(26, serverTotal());
		assertEquals(26, row(a, 0).getId());
		assertEquals("很好的新闻", row(a, 0).getContent());
		assertEquals("网友", row(a, 0).getNickname());
		assertEquals(0, serverReplyId());
		assertEquals("", text(a, R.id.comment_bottom_Content));
		assertEquals(View.GONE, a.findViewById(R.id.progressBar_up).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.input_comment_edit_layout).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.bottom_comment_layout).getVisibility());
		// Stopping the server makes the next post fail at the network level, which gives the
		// failure toast and hides the progress bar again.
		server.stop();
		toast(() -> send(a, "发不出去"), app.getString(R.string.CommentFaliure));
		assertEquals(View.GONE, a.findViewById(R.id.progressBar_up).getVisibility());
	}

	/** With login required and nobody signed in, send opens the login screen; after signing in a post carries that user. */
	@Test
	public void loginRequiredThenPostAsUser() throws Exception {
		// Turns on the login requirement through the same settings store that holds the API base.
		app.getSharedPreferences("settings", 0).edit().putInt("comment_need_login", 1).commit();
		CmsTopComment a = open(1);
		rows(a, 10);
		a.findViewById(R.id.input_comment_edit).performClick();
		// While signed out, send starts the login screen with topicid 1 passed along and posts
		// nothing.
		send(a, "登录后的评论");
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(CmsTopLoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("topicid", 0));
		assertEquals(25, serverTotal());

		CmsTopLoginActivity login = Robolectric.buildActivity(CmsTopLoginActivity.class, next).setup().get();
		((EditText) login.findViewById(R.id.login_name)).setText("reader");
		((EditText) login.findViewById(R.id.login_password)).setText("wrong");
		toast(() -> login.findViewById(R.id.login_btn).performClick(), "用户名或密码错误");
		// A refused login leaves the session user id empty, and the correct one stores 1001 and
		// finishes the login screen.
		assertEquals("", AppUtil.getUserSession(app).getUserId());
		((EditText) login.findViewById(R.id.login_password)).setText("secret");
		login.findViewById(R.id.login_btn).performClick();
		waitFor(login::isFinishing);
		assertEquals("1001", AppUtil.getUserSession(app).getUserId());

		// The repeated send now posts directly under the signed-in name, without another login
		// screen.
		toast(() -> send(a, "登录后的评论"), app.getString(R.string.CommentSuccess));
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals("reader", row(a, 0).getNickname());
		assertEquals("登录后的评论", row(a, 0).getContent());
	}

	/** The row popup: 顶 raises the count once per user, 回复 posts a reply to it, 举报 succeeds once. */
	@Test
	public void popupSupportReplyReport() throws Exception {
		CmsTopComment a = open(1);
		rows(a, 10);
		// Row 1 holds id 24; its support label reads 顶 1 after one vote and stays at 1 after the
		// second, refused one.
		toast(() -> popup(a, 1, 0), app.getString(R.string.SurportSuccess));
		waitFor(() -> "顶 1".equals(((TextView) list(a).getChildAt(1).findViewById(R.id.comment_supports)).getText().toString()));
		assertEquals(24, row(a, 1).getId());
		assertEquals(1, row(a, 1).getSupports());
		toast(() -> popup(a, 1, 0), app.getString(R.string.HadSurportFailure));
		assertEquals(1, row(a, 1).getSupports());

		// 回复 sets the reply target: the next post stores replyid 24 and the one after goes back to
		// 0, so the target lasts for one post.
		popup(a, 1, 1);
		assertEquals(View.VISIBLE, a.findViewById(R.id.bottom_comment_layout).getVisibility());
		toast(() -> send(a, "回复第24条"), app.getString(R.string.CommentSuccess));
		assertEquals("回复第24条", row(a, 0).getContent());
		assertEquals(24, serverReplyId());
		rows(a, 10);
		toast(() -> send(a, "再来一条"), app.getString(R.string.CommentSuccess));
		assertEquals(0, serverReplyId());

		// The two new posts, ids 26 and 27, now sit above id 25 and push it to row 2.
		assertEquals(25, row(a, 2).getId());
		toast(() -> popup(a, 2, 2), app.getString(R.string.ReportJUSuccess));
		toast(() -> popup(a, 2, 2), app.getString(R.string.HadReportJUFailure));
	}

	/** Scrolling to the end loads the next page (offline: the network error, no load); the last page ends paging; a pull-down refresh
	 * changes the rows only with the list told. */
	@Test
	public void scrollLoadsPagesUntilLast() throws Exception {
		CmsTopComment a = open(1);
		rows(a, 10);
		// The footer hint follows the paging state: load-more while pages remain, no-more after
		// the last one.
		TextView hint = ((PullToRefreshListView) a.findViewById(R.id.lv_item_news)).getFooterLoadingLayout().getmHintView();
		assertEquals(app.getString(R.string.pull_load_more), hint.getText().toString());
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		// Jumping to row 9, the last row of the first page, starts a load; offline it only shows
		// the toast and leaves the list idle with 10 rows.
		list(a).setSelection(9);
		waitFor(() -> app.getString(R.string.net_isnot_response).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(10, list(a).getCount());
		assertFalse(((PullToRefreshListView) a.findViewById(R.id.lv_item_news)).isBusy());
		shadowOf(cm).setActiveNetworkInfo(online);
		// Going back to the top first makes the next jump to the end a new scroll, which starts
		// the load.
		list(a).setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		list(a).setSelection(9);
		rows(a, 20);
		// Page two continues the falling ids from 15 down to 6, and page three holds 5 down to 1,
		// which completes the 25.
		assertEquals(15, row(a, 10).getId());
		list(a).setSelection(19);
		rows(a, 25);
		assertEquals(1, row(a, 24).getId());
		waitFor(() -> app.getString(R.string.pull_no_more).equals(hint.getText().toString()));
		// Scrolling to the end again after the last page starts no load, so the list keeps 25 rows
		// and is not busy.
		list(a).setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		list(a).setSelection(24);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(((PullToRefreshListView) a.findViewById(R.id.lv_item_news)).isBusy());
		assertEquals(25, list(a).getCount());
		assertEquals(25, serverTotal());
		// The refresh's background work runs to its end on another thread while the main looper
		// does not run, so the count check shows the ListView and the adapter still agree before
		// the main thread applies the result; after that the list is back to the first 10 rows.
		runNextTaskAlone(() -> ((PullToRefreshListView) a.findViewById(R.id.lv_item_news)).doPullRefreshing(true, 0));
		assertEquals(list(a).getCount(), list(a).getAdapter().getCount());
		rows(a, 10);
	}
}
