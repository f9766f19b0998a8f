/*
 * Robolectric tests drive MainActivity against the ApiServer held in the inherited server field,
 * covering the nav bar and pages, a failed load with retry, push intents, the update dialog, back
 * handling, tunnel startup and onNewIntent. Most tests go through start, which builds the activity
 * and blocks in waitFor until the nav bar and pager have children, because both fill only after an
 * asynchronous load. The item and pages helpers reach into a nav item's children and the pager
 * adapter. setBase repoints the app's API base, and resetRx undoes the scheduler swap that
 * backPressTwiceGoesHome makes.
 */
package com.quadavex.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import apiserver.ApiServer;

import com.nortera.www.AppTestBase;
import com.nortera.www.entity.CmsTopItemBase;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quadavex.media.base.adapter.ViewPagerAdapter;
import com.quadavex.media.entity.AboutEntity;
import com.quadavex.media.entity.ThirdPushEntity;
import com.quadavex.media.ui.activity.MainActivity;
import com.quadavex.media.ui.activity.NewsDetailActivity;
import com.quadavex.media.ui.activity.NewsPicActivity;
import com.quadavex.media.ui.activity.SubjectActivity;
import com.quadavex.media.ui.activity.VideoDetailActivity;
import com.quadavex.media.ui.activity.WebActivity;
import com.quadavex.media.ui.fragment.ExposureFragment;
import com.quadavex.media.ui.fragment.HomeFragment;
import com.quadavex.media.ui.fragment.MyFragment;
import com.quadavex.media.ui.fragment.PaperFragment;
import com.quadavex.media.ui.fragment.VideoFragment;
import com.ycbjie.webviewlib.X5WebView;

import core.app.common.storage.KvStore;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.TestScheduler;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTestBase {
	/**
	 * Message of the update dialog; updatePrompt compares each shown dialog's message to it.
	 */
	private static final String UPDATE = "当前有新版本是否更新？";

	@After
	public void resetRx() {
		// Puts back the default schedulers after backPressTwiceGoesHome installs a TestScheduler,
		// so later tests do not run Rx work on a clock nobody advances.
		RxJavaPlugins.reset();
	}

	/**
	 * Tests pass null for a plain launch and a push intent to test push routing.
	 */
	private ActivityController<MainActivity> start(Intent intent) throws Exception {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, intent).setup();
		// Asserting right after setup would see an empty nav bar and pager, since both are filled
		// only when the load returns.
		waitFor(() -> c.get().navBarRoot.getChildCount() > 0 && c.get().viewPager.getChildCount() > 0);
		return c;
	}

	/**
	 * In each nav item, child 0 is the icon ImageView and child 1 the name TextView, as the casts
	 * in the tests rely on.
	 */
	private static View item(MainActivity a, int i, int child) {
		return ((ViewGroup) a.navBarRoot.getChildAt(i)).getChildAt(child);
	}

	private static ViewPagerAdapter pages(MainActivity a) {
		return (ViewPagerAdapter) a.viewPager.getAdapter();
	}

	/**
	 * commit writes before returning, so a launch or retry that follows reads the new base URL.
	 */
	private void setBase(String url) {
		app.getSharedPreferences("settings", 0).edit().putString("api_base_url", url).commit();
	}

	/** Start: one nav item and one page per module in the server's order, the first selected, content shown. */
	@Test
	public void startBuildsNavBarAndPages() throws Exception {
		MainActivity a = start(null).get();
		// Expected names and fragment classes, in the order the server lists the modules.
		String[] names = {"首页", "读报", "爆料", "视频", "我的"};
		Class<?>[] types = {HomeFragment.class, PaperFragment.class, ExposureFragment.class, VideoFragment.class, MyFragment.class};
		assertEquals(5, a.navBarRoot.getChildCount());
		assertEquals(5, pages(a).getCount());
		for (int i = 0; i < 5; i++) {
			assertEquals(names[i], ((TextView) item(a, i, 1)).getText().toString());
			// Only index 0 is selected right after start.
			assertEquals(i == 0, item(a, i, 1).isSelected());
			assertEquals(types[i], pages(a).getItem(i).getClass());
		}
		assertEquals(0, a.viewPager.getCurrentItem());
		assertEquals(View.VISIBLE, a.contentLayout.getVisibility());
		assertEquals(View.GONE, a.retryLayout.getVisibility());
	}

	/** Tapping a nav item shows its page and moves the selected icon and text to it. */
	@Test
	public void tapShowsPageAndMovesSelection() throws Exception {
		MainActivity a = start(null).get();
		// ImageLoader keys each view's load by its URI plus "_" and a size suffix, so the checks
		// match by prefix.
		ImageLoader loader = ImageLoader.getInstance();
		a.navBarRoot.getChildAt(3).performClick();
		// The tapped item's icon switches to the "_on" image, and the previously selected one goes
		// back to its plain image.
		assertTrue(loader.getLoadingUriForView((ImageView) item(a, 3, 0)).startsWith(server.url() + "/img/nav3_on.png_"));
		assertTrue(loader.getLoadingUriForView((ImageView) item(a, 0, 0)).startsWith(server.url() + "/img/nav1.png_"));
		assertTrue(item(a, 3, 1).isSelected());
		assertFalse(item(a, 0, 1).isSelected());
		assertEquals(3, a.viewPager.getCurrentItem());
		// Pager pages resume and pause asynchronously, so this waits until page 3 is resumed and
		// page 0 is not.
		waitFor(() -> pages(a).getItem(3).isResumed() && !pages(a).getItem(0).isResumed());
		// Each page's view is a TextView showing its module name.
		assertEquals("视频", ((TextView) pages(a).getItem(3).getView()).getText().toString());
	}

	/** A failed nav load shows the message and retryLayout; retry loads the nav bar again. */
	@Test
	public void failedNavLoadShowsRetry() throws Exception {
		// A server started on a free port and stopped at once leaves a URL where nothing listens,
		// so the nav request fails.
		ApiServer dead = ApiServer.start(0);
		dead.stop();
		setBase(dead.url());
		// Built without start, whose wait would never end when the nav never loads.
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> a.retryLayout.getVisibility() == View.VISIBLE);
		assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, a.contentLayout.getVisibility());
		// The base is restored before tapping retry, so the second load reaches the live server.
		setBase(server.url());
		a.retryLayout.performClick();
		waitFor(() -> a.navBarRoot.getChildCount() == 5);
		assertEquals(View.VISIBLE, a.contentLayout.getVisibility());
		assertEquals(View.GONE, a.retryLayout.getVisibility());
	}

	/**
	 * Sends an HW push intent; model 0 leaves out the entity. getNextStartedActivity removes what
	 * it returns, so each call sees only the screen its own launch opened, or null when none was
	 * opened.
	 */
	private Intent push(int model) throws Exception {
		Intent intent = new Intent(app, MainActivity.class).putExtra("PUSH_TYPE", "HW");
		if (model > 0) {
			intent.putExtra("entity", new ThirdPushEntity("标题", new ThirdPushEntity.Extras(model, 7, "http%3A%2F%2Fh%2Fc.png", "http://h/a")));
		}
		start(intent);
		return shadowOf(app).getNextStartedActivity();
	}

	/** Push HW: the entity's contentModelId picks the screen; another id or no entity opens nothing. */
	@Test
	public void pushOpensScreenForModel() throws Exception {
		// Models 1, 2, 4 and 8 open the paired screen and each passes the entity's id 7 as
		// contentid.
		int[] models = {1, 2, 4, 8};
		Class<?>[] screens = {NewsDetailActivity.class, NewsPicActivity.class, VideoDetailActivity.class, SubjectActivity.class};
		for (int i = 0; i < models.length; i++) {
			Intent opened = push(models[i]);
			assertEquals(screens[i].getName(), opened.getComponent().getClassName());
			assertEquals(7, opened.getIntExtra("contentid", 0));
		}
		// Model 3 opens WebActivity with the entity's url and the push title.
		Intent web = push(3);
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://h/a", web.getStringExtra("url"));
		assertEquals("标题", web.getStringExtra("title"));
		// Model 4 also carries a CmsTopItemBase whose thumb is the decoded URL.
		assertEquals("http://h/c.png", ((CmsTopItemBase) push(4).getSerializableExtra("mCmsTopItemBase")).getThumb());
		// Model 5 is not mapped and model 0 sends no entity, so neither opens a screen.
		assertNull(push(5));
		assertNull(push(0));
	}

	/**
	 * Null when no dialog is shown; String.valueOf turns the CharSequence message into a String
	 * for assertEquals.
	 */
	private static String message(AlertDialog d) {
		return d == null ? null : String.valueOf(shadowOf(d).getMessage());
	}

	/** Update: a higher version asks; 去更新 opens the APK URL, 取消 stores isUpDate and a later about asks no more. */
	@Test
	public void updatePrompt() throws Exception {
		MainActivity a = start(null).get();
		// The launch itself brings up the prompt, so this waits for a dialog with that message.
		waitFor(() -> UPDATE.equals(message(ShadowAlertDialog.getLatestAlertDialog())));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Running the main looper lets the button's work start the VIEW intent.
		shadowOf(Looper.getMainLooper()).idle();
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(server.url() + "/download/app.apk", view.getDataString());
		// The shown-dialog count tells whether an onAboutSuccess call opened a dialog.
		int shown = ShadowDialog.getShownDialogs().size();
		// Version code 1 brings no dialog while 2 does, so 1 is not above the installed version
		// and 2 is.
		a.onAboutSuccess(new AboutEntity(new JSONObject("{\"appVersionCode\":1}")));
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
		AboutEntity newer = new AboutEntity(new JSONObject("{\"appVersionCode\":2}"));
		a.onAboutSuccess(newer);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(UPDATE, message(ask));
		// 取消 stores isUpDate as true in KvStore, and with it set even the newer version asks no
		// more.
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(KvStore.getBoolean("isUpDate"));
		shown = ShadowDialog.getShownDialogs().size();
		a.onAboutSuccess(newer);
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
	}

	/** Back walks the paper page's history first; then a toast, a second press within 3 s goes home, after 3 s it counts anew. */
	@Test
	public void backPressTwiceGoesHome() throws Exception {
		TestScheduler clock = new TestScheduler();
		// Both schedulers run on the test clock, so the 3 s back-press window passes only when the
		// test advances it.
		RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
		RxJavaPlugins.setIoSchedulerHandler(s -> clock);
		MainActivity a = start(null).get();
		X5WebView web = ((PaperFragment) pages(a).getItem(1)).getWebView();
		// Two history entries give the paper page's WebView one step to go back: the first press
		// returns to /page/paper and shows no toast.
		shadowOf((WebView) web).pushEntryToHistory(server.url() + "/page/paper");
		shadowOf((WebView) web).pushEntryToHistory(server.url() + "/page/subject?id=1");
		a.onBackPressed();
		assertEquals(server.url() + "/page/paper", web.getUrl());
		assertEquals(0, ShadowToast.shownToastCount());
		// With history used up, this press starts the counting and shows the toast.
		a.onBackPressed();
		assertEquals("再按一次返回键退出", ShadowToast.getTextOfLatestToast());
		// 2900 ms is still inside the 3 s window; idle runs what the timer posted to the main
		// looper.
		clock.advanceTimeBy(2900, TimeUnit.MILLISECONDS);
		shadowOf(Looper.getMainLooper()).idle();
		// The second press inside the window sends the app home with a CATEGORY_HOME intent and
		// does not finish the activity.
		a.onBackPressed();
		Intent home = shadowOf(app).getNextStartedActivity();
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		assertFalse(a.isFinishing());
		// 2900 + 100 = 3000 ms after the toast the window has closed, so the next press only shows
		// a second toast and starts nothing.
		clock.advanceTimeBy(100, TimeUnit.MILLISECONDS);
		shadowOf(Looper.getMainLooper()).idle();
		a.onBackPressed();
		assertEquals(2, ShadowToast.shownToastCount());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/**
	 * The test takes a log line under tag MainActivity equal to the gateway address as the sign
	 * that the tunnel was started.
	 */
	private static boolean tunnelStarted() {
		return ShadowLog.getLogsForTag("MainActivity").stream().anyMatch(l -> l.msg.equals("vpn-gateway.example:4993"));
	}

	/** MinTunnel starts through the stand-in only with both storage permissions granted. */
	@Test
	public void tunnelNeedsBothStoragePermissions() throws Exception {
		// Each start builds a new activity: first with no storage permission, then with write
		// only, then with both. Logs collect across the test, so the assertFalse covers the first
		// two launches.
		start(null);
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		start(null);
		assertFalse(tunnelStarted());
		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		start(null);
		// Startup is asynchronous, so the log line is waited for.
		waitFor(MainActivityTest::tunnelStarted);
	}

	/** onNewIntent shows page 0. */
	@Test
	public void newIntentShowsFirstPage() throws Exception {
		ActivityController<MainActivity> c = start(null);
		// Moves to page 4 first so the return to page 0 can be seen.
		c.get().navBarRoot.getChildAt(4).performClick();
		assertEquals(4, c.get().viewPager.getCurrentItem());
		c.newIntent(new Intent(app, MainActivity.class));
		assertEquals(0, c.get().viewPager.getCurrentItem());
	}
}
