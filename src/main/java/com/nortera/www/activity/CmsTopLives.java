/*
 * Shows a pull-to-refresh list of live items. On creation it fills the list from a cached
 * first-page JSON file and then starts a pull-down refresh if the network is available. Pull-down
 * and pull-up both run LiveListLoadTask, and the shared refreshFromTop flag tells the task whether
 * to refresh or to append. The task merges rows into the shared items list and records hasMoreData
 * from the stored page info. Handler messages then update the loading and error overlay and finish
 * the refresh animations. onPause and onResume keep a timestamp so that coming back after more
 * than 300 seconds starts a new refresh.
 */
package com.nortera.www.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.nortera.www.R;
import com.nortera.www.exception.ApiException;
import com.nortera.www.adapter.LiveItemAdapter;
import com.nortera.www.entity.Comment;
import com.nortera.www.entity.LiveInfo;
import com.nortera.www.entity.PageInfo;
import com.nortera.www.db.CommentCacheDb;
import com.nortera.www.util.ActionLogger;
import com.nortera.www.util.ActivityTracker;
import com.nortera.www.util.AppUtil;
import com.nortera.www.util.IconFontHelper;
import com.nortera.www.util.ListStateHelper;
import com.nortera.www.util.TimeFormatter;
import com.nortera.www.util.ToastUtil;
import com.nortera.www.view.MyRelativeLayout;
import com.nortera.www.view.refresh.PullToRefreshBase;
import com.nortera.www.view.refresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CmsTopLives extends CmsTopAbscractActivity implements View.OnClickListener {
	private Activity activity;
	private ListStateHelper loadingController;
	private ListView listView;
	private PullToRefreshListView refreshListView;
	private boolean refreshFromTop = true;
	private boolean hasMoreData = true;
	LiveItemAdapter adapter;
	List<Comment> items;
	boolean isTab = false;

	/**
	 * Message codes: 0 and 4 show the no-network toast with updateViewState(true); 2 does the
	 * same, ends both refresh indicators and stamps the time label; 3 and 6 call
	 * updateViewState(false); 5 redraws the adapter first; 11 starts a pull refresh after 50 ms.
	 * Background code posts here so that views are only touched on the thread that created this
	 * Handler.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: {
				AppUtil.showToast(activity, activity.getString(R.string.net_isnot_response));
				updateViewState(true);
			}
				break;
			case 2: {
				AppUtil.showToast(activity, activity.getString(R.string.net_isnot_response));
				updateViewState(true);
				refreshListView.onPullDownRefreshComplete();
				refreshListView.onPullUpRefreshComplete();
				updateLastUpdatedLabel();
			}
				break;
			
			case 3:
				updateViewState(false);
				break;
			case 4:
				AppUtil.showToast(activity, activity.getString(R.string.net_isnot_response));
				updateViewState(true);
				break;
			case 5:
				adapter.notifyDataSetChanged();
				updateViewState(false);
				break;
			case 6:
				updateViewState(false);
				break;
			case 11:
				refreshListView.doPullRefreshing(true, 50L);
				break;
			}

		}
	};
	
	private void updateLastUpdatedLabel() {
		String lastupdateString = TimeFormatter.formatTime(System
				.currentTimeMillis());
		refreshListView.setLastUpdatedLabel(lastupdateString);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_home_zhibos;
	}

	/**
	 * The error overlay appears only when the load came from the top and there are no rows; the
	 * flag is passed straight to showError. A pull-up on an empty list, or any load with rows
	 * present, just dismisses the overlay.
	 */
	public void updateViewState(boolean isFirstLoad) {
		if (refreshFromTop && (AppUtil.isNull(this.items) || this.items.size() == 0)) {
			if (isFirstLoad) {
				loadingController.showError(true);
			} else {
				loadingController.showError(false);
			}
		} else {
			loadingController.dismiss();
		}
	}
	
	/**
	 * The work branch is chosen by refreshFromTop, which each refresh callback sets just before
	 * execute. doInBackground always returns null, so onLoadFinished never receives real data.
	 */
	private class LiveListLoadTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String[] doInBackground(Void... params) {
			if (!refreshFromTop) {
				try {
					// A non-empty page is appended (showRows with false), and hasMoreData comes
					// from the page info stored under -7 and "app:live". An empty page ends
					// paging. On ApiException, hasMoreData keeps its previous value.
					List<Comment> loadmoreItems = adapter.loadMore(null);
					if (!AppUtil.isNull(loadmoreItems) && loadmoreItems.size() > 0) {
						AppUtil.showRows(activity, adapter, items, loadmoreItems, false);
						PageInfo pageinfo=CommentCacheDb.getPageInfo(activity, -7, "app:live");
						hasMoreData = pageinfo.hasMore();
					}else{
						hasMoreData = false;
					}
				} catch (ApiException e) {
					e.printStackTrace();
				}
			} else {
					List<Comment> cachedlists = null;
				try {
					// The cache is read before adapter.refresh, so the first-id check below
					// compares the fetched page with the cache as it stood before this refresh.
					cachedlists=getCachedLives();
				    List<Comment> lists  = adapter.refresh(null);
					PageInfo pageinfo=CommentCacheDb.getPageInfo(activity, -7, "app:live");
					int size = lists.size();
					if (!AppUtil.isNull(lists) && size > 0) {
						// When the fetched list and the cache start with the same id, the list is
						// left untouched and hasMoreData keeps its value.
						if (cachedlists.size()>0) {
							// Both lists are cast to LiveInfo here. When the first ids differ, the
							// rows are replaced (showRows with true), hasMoreData is refreshed,
							// and the adapter is switched to load type 2.
							LiveInfo firstFetched=(LiveInfo) lists.get(0);
							LiveInfo firstCached=(LiveInfo) cachedlists.get(0);
							if (!firstFetched.getId().equals(firstCached.getId())) {
								AppUtil.showRows(activity, adapter, items, lists, true);
								hasMoreData = pageinfo.hasMore();
								adapter.setLoadType(2);
							}
						}else{
							AppUtil.showRows(activity, adapter, items, lists, true);
							hasMoreData = pageinfo.hasMore();
							adapter.setLoadType(2);
						}
					} else {
						// An empty or failed fetch only posts 3, so the overlay state is updated
						// while the existing rows stay.
						AppUtil.sendMessage(handler, 3);
					}
				} catch (ApiException e) {
					AppUtil.sendMessage(handler, 3);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			onLoadFinished(result);
			super.onPostExecute(result);
		}

		/**
		 * Runs on the main thread after every task, whether it succeeded or not.
		 * setHasMoreData(false) tells the list there is nothing further to load.
		 */
		protected void onLoadFinished(String[] result) {
			adapter.notifyDataSetChanged();
			AppUtil.sendMessage(handler, 3);
			refreshListView.onPullDownRefreshComplete();
			refreshListView.onPullUpRefreshComplete();
			refreshListView.setHasMoreData(hasMoreData);
			updateLastUpdatedLabel();
		}
	}

	/**
	 * Expects a JSON object holding a "time" string and a "data" array, and builds one LiveInfo
	 * per element, each sharing that time. It never returns null: an empty file gives an empty
	 * list. If parsing fails at element i, the elements before i are kept, and message 3 is
	 * posted.
	 */
	public List<Comment> getCachedLives() {
		List<Comment> lists = new ArrayList<Comment>();
		try {
			String json = AppUtil.readFile(activity, "first_page_live_info");
			if (!AppUtil.isEmpty(json)) {
				JSONObject obj = new JSONObject(json);
				String time=obj.getString("time");
				JSONArray dataArray = obj.getJSONArray("data");
				int length=dataArray.length();
				for (int i = 0; i < length; i++) {
					Comment comment=new LiveInfo(dataArray.getJSONObject(i), time);
					lists.add(comment);
				}
			}
		} catch (Exception e) {
			AppUtil.sendMessage(handler, 3);
		}
		return lists;
	}
	
	private long lastPauseTime = 0;
	private long lastBackPressTime = 0;

	
	/**
	 * Exiting takes two presses within 2000 ms. Example: a press at t=10000 shows the toast and
	 * records the time; a press at t=11500 gives an interval of 1500 and finishes the activity.
	 * Because lastBackPressTime starts at 0, the first press always shows the toast.
	 */
	public void handleBackPress() {
		long interval = System.currentTimeMillis() - lastBackPressTime;
		if (interval > 2000) {
			ToastUtil.show(activity, R.string.AgainToExit);
			lastBackPressTime = System.currentTimeMillis();
		} else {
			this.finish();
		}
	}

	@Override
	public void onClick(View v) {
		// In tab mode with the menu enabled, cancel_btn opens the left menu; otherwise it finishes
		// the activity and logs action 1. send_btn acts only in that tab mode.
		// re_content_with_imageView shows the loading state and pulls a refresh, or posts 4 when
		// offline.
		switch (v.getId()) {
		case R.id.cancel_btn: {
			if (isTab && AppUtil.isMenuEnabled()) {
				CmsTop.getMenuHost().showLeftMenu();
			} else {
				this.finish();
				ActionLogger.perform(activity, 1);
			}
		}
			break;
		case R.id.send_btn: {
			if (isTab && AppUtil.isMenuEnabled()) {
				CmsTop.getMenuHost().showRightMenu();
			} 
		}
			break;
		case R.id.re_content_with_imageView:{
			if (AppUtil.isNetworkAvailable(activity)) {
				loadingController.showLoading();
				refreshListView.doPullRefreshing(true, 50L);
			} else {
				AppUtil.sendMessage(handler, 4);
			}
		}
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The findViewById calls below rely on the layout being set once super.onCreate returns,
		// so the no-title request has to come before it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		ActivityTracker.add(this);
		activity = this;
		// 初始化iconfont
		IconFontHelper.init(activity);
		TextView titleTextView = (TextView) findViewById(R.id.title_tv);
		String titleName = activity.getIntent().getStringExtra("titleName");
		if (AppUtil.isEmpty(titleName)) {
			titleTextView.setText(getString(R.string.newsLives));
		} else {
			titleTextView.setText(titleName);
		}

		// 初始化左右菜单按钮
		TextView sendButton = (TextView) findViewById(R.id.send_btn);
		TextView cancelButton = (TextView) findViewById(R.id.cancel_btn);
		cancelButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);

		// There are three header modes: tab with menu (both buttons show menu icons), tab without
		// menu (both buttons hidden), and standalone (back icon, send hidden, and the root layout
		// is given this activity).
		isTab = getIntent().getBooleanExtra("isTab", false);
		if (isTab && AppUtil.isMenuEnabled()) {
			sendButton.setVisibility(View.VISIBLE);
			IconFontHelper.setIcon(activity, cancelButton, R.string.txicon_leftmenu_btn);
			IconFontHelper.setIcon(activity, sendButton, R.string.txicon_rightmenu_btn);
		} else if (isTab && !AppUtil.isMenuEnabled()) {
			cancelButton.setVisibility(View.GONE);
			sendButton.setVisibility(View.GONE);
		} else {
			MyRelativeLayout alllayout = (MyRelativeLayout) findViewById(R.id.all_layout);
			alllayout.setActivity(activity);

			sendButton.setVisibility(View.GONE);
			IconFontHelper.setIcon(activity, cancelButton, R.string.txicon_goback_btn);
		}
		loadingController = new ListStateHelper(activity, this);
		loadingController.showLoading();

		refreshListView = (PullToRefreshListView) this.findViewById(R.id.lv_item_news);
		// Pulling up is off and scroll loading is on, so onPullUpToRefresh below is the path for
		// loading more pages.
		refreshListView.setPullLoadEnabled(false);
		refreshListView.setScrollLoadEnabled(true);
		listView = refreshListView.getRefreshableView();
		listView.setDivider(getResources().getDrawable(R.drawable.news_list_line));
		listView.setSelector(R.color.transparent);
		// 去掉listView拉动时的阴影
		listView.setCacheColorHint(Color.TRANSPARENT);

		// Each callback sets refreshFromTop before starting a new task, because the task reads
		// that shared flag rather than taking a parameter. Offline, message 2 ends the refresh
		// animation and shows the toast.
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (AppUtil.isNetworkAvailable(activity)) {
					refreshFromTop = true;
					new LiveListLoadTask().execute();
				} else {
					AppUtil.sendMessage(handler, 2);
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (AppUtil.isNetworkAvailable(activity)) {
					refreshFromTop = false;
					new LiveListLoadTask().execute();
				} else {
					AppUtil.sendMessage(handler, 2);
				}
			}
		});
		updateLastUpdatedLabel();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (AppUtil.isNetworkAvailable(activity)) {
					// The intent used is the activity's own, so the extras it was started with,
					// such as titleName and isTab, travel with contentid. The tapped title is
					// recoloured to the secondary text colour before the detail screen opens.
					Intent intent = activity.getIntent();
					intent.putExtra("contentid",((LiveInfo) items.get(position)).getContentId());
					intent.setClass(activity, CmsTopLivesDetail.class);
					ColorStateList csl = activity.getBaseContext().getResources().getColorStateList(R.color.text_secondtext_color);
					TextView newsTitle = (TextView) view.findViewById(R.id.news_list_item_title);
					newsTitle.setTextColor(csl);
					activity.startActivity(intent);
					ActionLogger.perform(activity, 0);
				} else {
					AppUtil.sendMessage(handler, 0);
				}
			}
		});

		// The adapter holds this same list, so later updates change it in place (clear/addAll,
		// showRows) instead of replacing it.
		items = new ArrayList<Comment>();
		adapter = new LiveItemAdapter(activity, items);
		listView.setAdapter(adapter);
		
		// Cached rows are shown at once through message 5, then a pull refresh is scheduled after
		// 500 ms. Offline, message 4 shows the toast and the error state if nothing was cached.
		try {
			List<Comment> lists = getCachedLives();
			if (lists.size() > 0) {
				items.clear();
				items.addAll(lists);
				AppUtil.sendMessage(handler, 5);
			}
		} catch (Exception e) {}
        if (AppUtil.isNetworkAvailable(activity)) {
        	refreshListView.doPullRefreshing(true, 500);
		} else {
			AppUtil.sendMessage(handler, 4);
		}
		
	}

	@Override
	protected void onDestroy() {
		ActivityTracker.remove(this);
		System.gc();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isTab) {
				handleBackPress();
			} else {
				activity.finish();
				ActionLogger.perform(activity, 1);
			}
		}
		// Back is always consumed: in tab mode it goes through the double-press exit, and
		// otherwise it finishes and logs action 1.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();
		// The pause time is stored in seconds, so that the value onResume reads is available even
		// in a new instance.
		lastPauseTime = System.currentTimeMillis() / 1000;
		AppUtil.saveLong(activity, "refresh_lives", "time", lastPauseTime);
	}

	@Override
	protected void onResume() {
		// A stored -1 is ignored. Example: paused at 1000 s and resumed at 1400 s gives 400 > 300,
		// so message 11 refreshes. The time is then reset to 0 in memory and in storage, so the
		// next resume does not refresh without another pause.
		long storedPauseTime=AppUtil.getLong(activity, "refresh_lives", "time");
		if (storedPauseTime!=-1) {
			lastPauseTime=storedPauseTime;
		}
		if (lastPauseTime!=0) {
			if (System.currentTimeMillis()/ 1000-lastPauseTime > 300) {
				AppUtil.sendMessage(handler,11);
			}
			lastPauseTime=0;
			AppUtil.saveLong(activity, "refresh_lives", "time", lastPauseTime);
		}
		super.onResume();
	}

}
