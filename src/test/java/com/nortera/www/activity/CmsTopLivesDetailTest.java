/*
 * Robolectric tests for CmsTopLivesDetail, run against the shared test server. Each test builds
 * the screen through open, which passes a contentid extra and returns only once the title view is
 * non-empty. The static helpers then read text views, click views and capture the started Intent,
 * read the latest alert, or send a synthetic swipe. The tests cover how one live item is shown and
 * recorded as read, how the play controls route its stream URL or raise alerts, how a missing id
 * or a stopped server ends in a toast, and which horizontal swipes close the screen.
 */
package com.nortera.www.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortera.www.AppTestBase;
import com.nortera.www.R;
import com.nortera.www.db.NewsDealDBHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class CmsTopLivesDetailTest extends AppTestBase {
	/**
	 * Assertions made after open depend on this wait, because the detail fields are only filled
	 * once the title has text.
	 */
	private CmsTopLivesDetail open(int id) throws Exception {
		CmsTopLivesDetail a = Robolectric.buildActivity(CmsTopLivesDetail.class, new Intent().putExtra("contentid", id)).setup().get();
		waitFor(() -> text(a, R.id.video_detail_title).length() > 0);
		return a;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Returns null when the click started no activity, which lets a test tell an alert path from a
	 * launch; getNextStartedActivity also consumes the Intent it returns.
	 */
	private static Intent click(Activity a, int id) {
		a.findViewById(id).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	/**
	 * Reads whichever dialog was shown last, so an older dialog can still match if no new one
	 * appeared.
	 */
	private static String alert() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/**
	 * Down, move and up events go out 50 ms apart, and move and up sit at the same end point, so
	 * the gesture measures the straight offset from (x0, y0) to (x1, y1).
	 */
	private static void swipe(View v, float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x1, y1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	/** Loads the live named by contentid, shows title, source, description and cover, records it once as read. */
	@Test
	public void showsLiveAndRecordsRead() throws Exception {
		CmsTopLivesDetail a = open(201);
		assertEquals("直播1", text(a, R.id.video_detail_title));
		assertEquals("新闻直播间", text(a, R.id.video_from_title));
		assertEquals("第1场直播", text(a, R.id.description_tv));
		ImageView cover = (ImageView) a.findViewById(R.id.surfaceView);
		// The first pixel of the loading drawable is the reference, and the cover counts as loaded
		// once its bitmap's first pixel differs from it.
		int placeholder = BitmapFactory.decodeResource(a.getResources(), R.drawable.vedio_loading).getPixel(0, 0);
		waitFor(() -> ((BitmapDrawable) cover.getDrawable()).getBitmap().getPixel(0, 0) != placeholder);
		// Opening the same id a second time must not add a row: the query expects exactly one
		// news_deal row for 201, with read_state 1.
		open(201);
		NewsDealDBHelper db = new NewsDealDBHelper(app);
		Cursor c = db.getReadableDatabase().rawQuery("SELECT read_state FROM news_deal WHERE contentid = 201", null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals(1, c.getInt(0));
		c.close();
		db.close();
	}

	/** Play and send hand the URL to a video player; not playable or no URL alerts; the cover skips the playable check. */
	@Test
	public void playHandsUrlToPlayer() throws Exception {
		CmsTopLivesDetail a = open(201);
		for (int id : new int[] {R.id.vedio_play_btn, R.id.send_btn}) {
			Intent play = click(a, id);
			assertEquals(Intent.ACTION_VIEW, play.getAction());
			assertEquals("video/*", play.getType());
			assertEquals(server.url() + "/media/live1.m3u8", play.getDataString());
		}
		// In the 202 fixture, the play button alerts can_not_play and starts nothing, yet a tap on
		// the cover still launches live2.m3u8.
		a = open(202);
		assertNull(click(a, R.id.vedio_play_btn));
		assertEquals(a.getString(R.string.can_not_play), alert());
		assertEquals(server.url() + "/media/live2.m3u8", click(a, R.id.surfaceView).getDataString());
		a = open(203);
		assertNull(click(a, R.id.send_btn));
		assertEquals(a.getString(R.string.wrong_data_null), alert());
		// Keeping the first dialog and checking that the latest differs proves the cover click
		// raised its own wrong_data_null alert rather than re-reading the send button's.
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		assertNull(click(a, R.id.surfaceView));
		assertNotSame(first, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(a.getString(R.string.wrong_data_null), alert());
	}

	/** Without contentid, or when the detail can't be fetched, the wrong_data_null toast shows. */
	@Test
	public void noContentIdToasts() throws Exception {
		Activity a = Robolectric.buildActivity(CmsTopLivesDetail.class).setup().get();
		// Idling the main looper is enough for the missing-id toast, while the later failed fetch
		// needs waitFor.
		shadowOf(getMainLooper()).idle();
		assertEquals(a.getString(R.string.wrong_data_null), ShadowToast.getTextOfLatestToast());
		// Reset so the later wait can only be met by a toast from the failed fetch for 201.
		ShadowToast.reset();
		server.stop();
		Robolectric.buildActivity(CmsTopLivesDetail.class, new Intent().putExtra("contentid", 201)).setup();
		waitFor(() -> a.getString(R.string.wrong_data_null).equals(ShadowToast.getTextOfLatestToast()));
	}

	/** A rightward swipe over 200 px across and under 100 px down closes the screen. */
	@Test
	public void rightSwipeCloses() throws Exception {
		CmsTopLivesDetail a = open(201);
		View v = a.findViewById(R.id.dec_layout);
		// 250 px across but 100 px down is not under 100 down, so this does not close; the
		// leftward swipe and the swipe of exactly 200 px across both fail too.
		swipe(v, 50, 10, 300, 110);
		swipe(v, 300, 10, 50, 10);
		swipe(v, 50, 10, 250, 10);
		assertFalse(a.isFinishing());
		// 250 px across and 40 px down meets both limits, so the screen finishes.
		swipe(v, 50, 10, 300, 50);
		assertTrue(a.isFinishing());
	}
}
