/*
 * Robolectric tests for CmsTopVideosDetail, the video detail screen, run against the test server.
 * open stores the controller and activity in ctl and a, and every helper reads those fields, so
 * each helper acts on the screen opened most recently. The player is driven through
 * ShadowVideoView: prepare sets a duration and fires the prepared listener, touch sends events to
 * the VideoView at a fixed height, and reflection sets a MediaPlayer and a buffer percentage on
 * the view for the seek tests. The tests cover loading and playback, failure paths, player
 * controls and zoom, favorites, comments, sharing, offline reading and keeping the position across
 * a pause.
 */
package com.nortera.www.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nortera.www.AppTestBase;
import com.nortera.www.R;
import com.nortera.www.db.FavDBHelper;
import com.nortera.www.db.OfflineDBHelper;
import com.nortera.www.util.TimeFormatter;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

public class CmsTopVideosDetailTest extends AppTestBase {
	private ActivityController<CmsTopVideosDetail> ctl;
	private CmsTopVideosDetail a;

	/**
	 * An id of 0 leaves out the contentid extra so the missing-id paths can be tested; callers
	 * pass load false when the title is not expected to fill.
	 */
	private CmsTopVideosDetail open(int id, boolean load) throws Exception {
		Intent i = new Intent(app, CmsTopVideosDetail.class);
		if (id != 0) i.putExtra("contentid", id);
		ctl = Robolectric.buildActivity(CmsTopVideosDetail.class, i).setup();
		a = ctl.get();
		if (load) waitFor(() -> text(R.id.video_detail_title).length() > 0);
		return a;
	}

	private String text(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private int vis(int id) {
		return a.findViewById(id).getVisibility();
	}

	/**
	 * Advances the looper clock in whole seconds.
	 */
	private void idle(int s) {
		shadowOf(a.getMainLooper()).idleFor(Duration.ofSeconds(s));
	}

	private ShadowVideoView video() {
		return shadowOf(a.videoView);
	}

	private void prepare(int duration) {
		video().setDuration(duration);
		video().getOnPreparedListener().onPrepared(null);
	}

	private void noNetwork() {
		shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
	}

	private void click(int id) {
		a.findViewById(id).performClick();
	}

	/**
	 * Every event has time 0 and y 100, and only x varies, so gestures differ only in horizontal
	 * movement.
	 */
	private void touch(int action, float x) {
		a.videoView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 100, 0));
	}

	private Intent next() {
		return shadowOf(a).getNextStartedActivity();
	}

	/**
	 * Opens and closes its own FavDBHelper, so the answer comes from the stored row for 101.
	 */
	private boolean fav() {
		FavDBHelper d = new FavDBHelper(app);
		boolean f = d.isFavorite(101);
		d.close();
		return f;
	}

	/**
	 * Returns null instead of failing when no dialog has been shown.
	 */
	private String alert() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null ? null : shadowOf(d).getMessage().toString();
	}

	/** Opened with contentid: title, dated source line, description, then playback of the video URL on prepare. */
	@Test
	public void loadsDetailAndPlays() throws Exception {
		open(101, true);
		// The expected date comes from the same API detail; published is in seconds, hence the
		// factor of 1000, and three spaces separate the date from the source.
		String published = CmsTop.getApi().getVideoDetail(101).getPublished();
		assertEquals("有视频的节目", text(R.id.video_detail_title));
		assertEquals("有视频的节目", text(R.id.videotitle));
		assertEquals(TimeFormatter.formatDate(new Date(Long.parseLong(published) * 1000)) + "   新闻视频",
				text(R.id.video_from_title));
		assertEquals("有视频的节目的简介", text(R.id.description_tv));
		// The loading layout linelayout stays visible until the prepared callback fires.
		assertEquals(server.url() + "/media/1.mp4", video().getVideoPath());
		assertEquals(View.VISIBLE, vis(R.id.linelayout));
		prepare(100000);
		assertEquals(ShadowVideoView.START, video().getCurrentVideoState());
		assertEquals(View.INVISIBLE, vis(R.id.linelayout));
		assertEquals(View.INVISIBLE, vis(R.id.videoback));
		assertEquals(View.VISIBLE, vis(R.id.upper_layout));
		// Within six idle seconds the control bars hide themselves.
		idle(6);
		assertEquals(View.GONE, vis(R.id.upper_layout));
		assertEquals(View.GONE, vis(R.id.bottom_layout));
		// Completion shows the replay button, and clicking it hides the button and reloads, so a
		// second prepare starts playback again.
		video().getOnCompletionListener().onCompletion(null);
		assertEquals(View.VISIBLE, vis(R.id.playvideo));
		click(R.id.playvideo);
		assertEquals(View.INVISIBLE, vis(R.id.playvideo));
		prepare(100000);
		assertEquals(ShadowVideoView.START, video().getCurrentVideoState());
		// The failure image videoback is checked only after the looper has idled past the error
		// callback.
		video().getOnErrorListener().onError(null, 1, 0);
		shadowOf(a.getMainLooper()).idle();
		assertEquals(View.VISIBLE, vis(R.id.videoback));
		ctl.pause().stop().destroy();
	}

	/** No video URL, no network, a zero duration, an unreachable server: failure image; no contentid: wrong_data_null toast. */
	@Test
	public void failures() throws Exception {
		// Fixture 102 has no video URL: no path is set and the failure image shows, yet a tap
		// still shows the upper bar.
		open(102, true);
		assertEquals(View.VISIBLE, vis(R.id.videoback));
		assertNull(video().getVideoPath());
		touch(MotionEvent.ACTION_DOWN, 100);
		touch(MotionEvent.ACTION_UP, 100);
		idle(1);
		assertEquals(View.VISIBLE, vis(R.id.upper_layout));
		open(101, true);
		// A zero duration is handled as a failure even though prepare fired.
		prepare(0);
		assertEquals(View.VISIBLE, vis(R.id.videoback));
		// With the server stopped no title arrives, so the test waits for the loading layout to go
		// invisible instead.
		server.stop();
		open(101, false);
		waitFor(() -> vis(R.id.linelayout) == View.INVISIBLE);
		assertEquals(View.VISIBLE, vis(R.id.videoback));
		// With no network the title stays empty and the failure image shows.
		noNetwork();
		open(101, false);
		shadowOf(a.getMainLooper()).idle();
		assertEquals(View.VISIBLE, vis(R.id.videoback));
		assertEquals("", text(R.id.video_detail_title));
		open(0, false);
		shadowOf(a.getMainLooper()).idle();
		assertEquals(a.getString(R.string.wrong_data_null), ShadowToast.getTextOfLatestToast());
	}

	/** Play/pause, tap toggles the bars, seek bar within and past the buffer (up to the very end), horizontal drag, zoom and Back. */
	@Test
	public void playerControls() throws Exception {
		open(101, true);
		prepare(100000);
		ImageView play = a.findViewById(R.id.play_btn);
		// Each click switches between pause and start and swaps the drawable: video_btn_down while
		// paused, video_btn_on while playing.
		click(R.id.play_btn);
		assertEquals(ShadowVideoView.PAUSE, video().getCurrentVideoState());
		assertEquals(R.drawable.video_btn_down, shadowOf(play.getDrawable()).getCreatedFromResId());
		click(R.id.play_btn);
		assertEquals(ShadowVideoView.START, video().getCurrentVideoState());
		assertEquals(R.drawable.video_btn_on, shadowOf(play.getDrawable()).getCreatedFromResId());
		// A 2 px move still counts as a tap: from visible bars it hides both after a one-second
		// idle, and a second still tap shows them again at once.
		touch(MotionEvent.ACTION_DOWN, 100);
		touch(MotionEvent.ACTION_UP, 102);
		idle(1);
		assertEquals(View.GONE, vis(R.id.upper_layout));
		assertEquals(View.GONE, vis(R.id.bottom_layout));
		touch(MotionEvent.ACTION_DOWN, 100);
		touch(MotionEvent.ACTION_UP, 100);
		assertEquals(View.VISIBLE, vis(R.id.upper_layout));
		assertEquals(View.VISIBLE, vis(R.id.bottom_layout));

		SeekBar bar = a.findViewById(R.id.seekbar);
		SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
		// A MediaPlayer and a 50% buffer are set by reflection, because the seek handling reads
		// both from the view.
		ReflectionHelpers.setField(a.videoView, "mMediaPlayer", new android.media.MediaPlayer());
		ReflectionHelpers.setField(a.videoView, "mCurrentBufferPercentage", 50);
		// With a 100000 ms duration and half of it buffered, progress 30 lies inside the buffer
		// and seeks at once to 30000 ms.
		l.onProgressChanged(bar, 30, true);
		assertEquals(30000, a.videoView.getCurrentPosition());
		// Dragging right by a tenth of the screen width adds 10 s: 30000 + 10000 = 40000 ms, and
		// the bar follows to 40 while the bars stay shown.
		int w = a.getResources().getDisplayMetrics().widthPixels;
		touch(MotionEvent.ACTION_DOWN, 0);
		touch(MotionEvent.ACTION_MOVE, w / 10f);
		touch(MotionEvent.ACTION_UP, w / 10f);
		assertEquals(40000, a.videoView.getCurrentPosition());
		assertEquals(40, bar.getProgress());
		assertEquals(View.VISIBLE, vis(R.id.upper_layout));

		ImageView zoom = a.findViewById(R.id.viewzoom);
		// Zoom hides the description and title layouts and requests landscape; the zoom icon
		// changes only once the configuration change is delivered.
		click(R.id.viewzoom);
		assertEquals(View.GONE, vis(R.id.dec_layout));
		assertEquals(View.GONE, vis(R.id.title_layout));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
		RuntimeEnvironment.setQualifiers("+land");
		ctl.configurationChange();
		assertEquals(R.drawable.mp_zoomout_highlight, shadowOf(zoom.getDrawable()).getCreatedFromResId());
		shadowOf(a.getMainLooper()).idle();
		// In landscape the video view is measured to the full display size.
		assertEquals(a.getResources().getDisplayMetrics().widthPixels, a.videoView.getMeasuredWidth());
		assertEquals(a.getResources().getDisplayMetrics().heightPixels, a.videoView.getMeasuredHeight());
		click(R.id.viewzoom);
		assertEquals(View.VISIBLE, vis(R.id.dec_layout));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
		RuntimeEnvironment.setQualifiers("+port");
		ctl.configurationChange();
		assertEquals(R.drawable.mp_zoomout, shadowOf(zoom.getDrawable()).getCreatedFromResId());
		// Zooming in again and then pressing Back leaves full screen and restores the title layout
		// instead of finishing.
		click(R.id.viewzoom);
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.VISIBLE, vis(R.id.title_layout));
		assertFalse(a.isFinishing());

		// Progress 80 is past the 50% buffer, so the player pauses and shows the loading layout
		// instead of seeking, and after 2 s the position is still 40000.
		l.onProgressChanged(bar, 80, true);
		assertEquals(ShadowVideoView.PAUSE, video().getCurrentVideoState());
		assertEquals(View.VISIBLE, vis(R.id.linelayout));
		idle(2);
		assertEquals(40000, a.videoView.getCurrentPosition());
		// Raising the buffer to 90% lets the pending seek land at 80000 ms, restart playback and
		// hide the loading layout.
		ReflectionHelpers.setField(a.videoView, "mCurrentBufferPercentage", 90);
		waitFor(() -> a.videoView.getCurrentPosition() == 80000);
		assertEquals(ShadowVideoView.START, video().getCurrentVideoState());
		assertEquals(View.INVISIBLE, vis(R.id.linelayout));
		// Progress 100 is the very end, and the seek completes at the full 100000 ms once the
		// buffer reaches 100%.
		l.onProgressChanged(bar, 100, true);
		ReflectionHelpers.setField(a.videoView, "mCurrentBufferPercentage", 100);
		waitFor(() -> a.videoView.getCurrentPosition() == 100000);
		// Outside full screen, Back finishes the activity.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
		ctl.pause().stop().destroy();
	}

	/** Favorite toggles the FavDBHelper row with toasts and icons, and a reopened favorite shows the star; no content id: FuntionCantBeUsed. */
	@Test
	public void favorite() throws Exception {
		// The first click stores the favorite row for 101 and switches both the text icon and the
		// collect background.
		open(101, true);
		ImageView collect = a.findViewById(R.id.newsdetail_bottom_operation_collect);
		click(R.id.newsdetail_bottom_operation_collect);
		assertTrue(fav());
		assertEquals(a.getString(R.string.ToFav), ShadowToast.getTextOfLatestToast());
		assertEquals(a.getString(R.string.txicon_favorited), text(R.id.tool_favorite_imgBtn));
		assertEquals(R.drawable.second_fav, shadowOf(collect.getBackground()).getCreatedFromResId());
		ctl.pause().stop().destroy();
		// Reopening shows the star from the stored row without a click, and the text icon button
		// then removes the favorite.
		open(101, true);
		collect = a.findViewById(R.id.newsdetail_bottom_operation_collect);
		assertEquals(R.drawable.second_fav, shadowOf(collect.getBackground()).getCreatedFromResId());
		click(R.id.tool_favorite_imgBtn);
		assertFalse(fav());
		assertEquals(a.getString(R.string.UnFav), ShadowToast.getTextOfLatestToast());
		assertEquals(a.getString(R.string.txicon_to_favorite), text(R.id.tool_favorite_imgBtn));
		assertEquals(R.drawable.second_un_fav, shadowOf(collect.getBackground()).getCreatedFromResId());
		open(0, false);
		click(R.id.newsdetail_bottom_operation_collect);
		assertEquals(a.getString(R.string.FuntionCantBeUsed), ShadowToast.getTextOfLatestToast());
	}

	/** Comment opens CmsTopComment with title and topicid; no comments allowed or topic 0: CantComment. */
	@Test
	public void comment() throws Exception {
		open(101, true);
		// The title and topicid 1 come from the detail of 101.
		click(R.id.newsdetail_bottom_operation_write_layout);
		Intent i = next();
		assertEquals(CmsTopComment.class.getName(), i.getComponent().getClassName());
		assertEquals("有视频的节目", i.getStringExtra("title"));
		assertEquals(1, i.getIntExtra("topicid", 0));
		for (int id : new int[] {103, 104}) {
			open(id, true);
			click(R.id.newsdetail_top_commentnum);
			assertEquals(a.getString(R.string.CantComment), alert());
			assertNull(next());
			// Reset so each iteration reads its own CantComment dialog.
			ShadowAlertDialog.reset();
		}
		// allowcomment 0 in the userinfo preferences blocks commenting even for 101, which allowed
		// it before.
		app.getSharedPreferences("userinfo", 0).edit().putInt("allowcomment", 0).commit();
		open(101, true);
		click(R.id.newsdetail_bottom_operation_write_layout);
		assertEquals(a.getString(R.string.CantComment), alert());
		assertNull(next());
	}

	/** Share hands the video to the chooser; the popup's sina/qq open CmsTopShare, sms SENDTO, email a chooser. */
	@Test
	public void share() throws Exception {
		open(101, true);
		click(R.id.newsdetail_bottom_operation_share);
		Intent i = next();
		assertEquals(Intent.ACTION_CHOOSER, i.getAction());
		// The chooser wraps the real send Intent, whose text is the description, a space and the
		// page link for id 101.
		Intent send = i.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("有视频的节目的简介 " + server.url() + "/page/news?id=101", send.getStringExtra(Intent.EXTRA_TEXT));
		View pop = ReflectionHelpers.getField(a, "sharePopupView");
		for (String type : new String[] {"sina", "qq"}) {
			pop.findViewById(type.equals("sina") ? R.id.share_sina_btn : R.id.share_qq_btn).performClick();
			i = next();
			assertEquals(CmsTopShare.class.getName(), i.getComponent().getClassName());
			assertEquals(type, i.getStringExtra("shareType"));
			assertEquals("有视频的节目的简介", i.getStringExtra("defaultContent"));
		}
		// SMS uses SENDTO with an empty smsto: address, while email wraps a message/rfc822 send in
		// a chooser.
		pop.findViewById(R.id.share_sms_btn).performClick();
		i = next();
		assertEquals(Intent.ACTION_SENDTO, i.getAction());
		assertEquals("smsto:", i.getDataString());
		assertEquals("有视频的节目的简介", i.getStringExtra("sms_body"));
		pop.findViewById(R.id.share_email_btn).performClick();
		i = next();
		assertEquals(Intent.ACTION_CHOOSER, i.getAction());
		send = i.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("message/rfc822", send.getType());
		assertEquals("有视频的节目的简介", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	/** Offline reading without network: the detail comes from OfflineDBHelper's record and its file. */
	@Test
	public void offlineReading() throws Exception {
		// The file follows the detail reply's shape but has an empty published value, so the
		// source line shows only the source, with no date.
		File f = new File(app.getFilesDir(), "101.json");
		FileWriter w = new FileWriter(f);
		w.write("{\"state\":true,\"data\":{\"title\":\"离线视频\",\"description\":\"离线简介\",\"source\":\"新闻视频\","
				+ "\"published\":\"\",\"video\":\"" + server.url() + "/media/1.mp4\"}}");
		w.close();
		OfflineDBHelper db = new OfflineDBHelper(app);
		db.insert(101, 1, "离线视频", "", f.getPath());
		db.close();
		noNetwork();
		// Offline mode is selected by the offlilne extra, and with the network off the shown
		// fields can only come from the file named in the offline record.
		Intent i = new Intent(app, CmsTopVideosDetail.class).putExtra("contentid", 101).putExtra("offlilne", true);
		a = Robolectric.buildActivity(CmsTopVideosDetail.class, i).setup().get();
		shadowOf(a.getMainLooper()).idle();
		assertEquals("离线视频", text(R.id.video_detail_title));
		assertEquals("新闻视频", text(R.id.video_from_title));
		assertEquals("离线简介", text(R.id.description_tv));
		assertEquals(View.VISIBLE, vis(R.id.videoback));
	}

	/** The position is saved on pause while playing and sought to on restart. */
	@Test
	public void savesPositionOnPause() throws Exception {
		open(101, true);
		prepare(100000);
		// Pausing and stopping during playback stores 42000 under item in the data preferences.
		a.videoView.seekTo(42000);
		ctl.pause().stop();
		assertEquals(42000, a.getSharedPreferences("data", 0).getInt("item", -1));
		// The position is reset to 0 before the restart, so a 42000 reading proves the restored
		// value came from the saved preference.
		a.videoView.seekTo(0);
		ctl.restart().start().resume();
		assertEquals(42000, a.videoView.getCurrentPosition());
		assertEquals(View.VISIBLE, vis(R.id.linelayout));
		// After the preferences are cleared and playback is paused with the play button, a
		// lifecycle pause stores nothing and the default -1 remains.
		a.getSharedPreferences("data", 0).edit().clear().commit();
		click(R.id.play_btn);
		ctl.pause();
		assertEquals(-1, a.getSharedPreferences("data", 0).getInt("item", -1));
		ctl.stop().destroy();
	}
}
