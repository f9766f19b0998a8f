/*
 * Shows one live item. The content id comes from the intent; the item is marked as read in
 * NewsDealDBHelper if it has no row yet, and, when online, LiveDetailLoadThread fetches the
 * detail. The thread replaces the shared newsDetail field and posts message 1, after which the
 * handler fills the source, title and description and loads the thumbnail. Clicks on the cover
 * image, the play button or the send button open the live URL in an external video player. A
 * rightward horizontal swipe over the layouts closes the screen.
 */
package com.nortera.www.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.umeng.analytics.MobclickAgent;
import com.nortera.www.R;
import com.nortera.www.exception.ApiException;
import com.nortera.www.entity.CachedImage;
import com.nortera.www.entity.NewsDealItem;
import com.nortera.www.entity.NewsDetail;
import com.nortera.www.db.NewsDealDBHelper;
import com.nortera.www.util.ActionLogger;
import com.nortera.www.util.ActivityTracker;
import com.nortera.www.util.AppUtil;
import com.nortera.www.util.IconFontHelper;

public class CmsTopLivesDetail extends CmsTopAbscractActivity implements View.OnClickListener, View.OnTouchListener {
	private Activity activity;
	private TextView titleView,descriptionView,sourceTitleView;
	private ImageView coverImage;
	private Button sendButton;
	private int contentId=0;
	private boolean isMoved = false;
	NewsDetail newsDetail = new NewsDetail();
	Toast toast;
	float touchDownX;
	long touchStartTime;
	private float startX;
	private float startY;
	/**
	 * Message 1 fills the views from newsDetail after the loader thread has replaced it. Message 2
	 * toasts that the data is empty, for a missing id or a failed fetch.
	 */
	private Handler handler = new Handler() {
		private CachedImage cachedImage;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: {
				try {
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inSampleSize = 1;
					Bitmap bitmapCache = BitmapFactory.decodeFile(cachedImage.getFilePath(), opts);
					coverImage.setImageBitmap(bitmapCache);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
				break;
			case 2: {
				toast.setText(R.string.wrong_data_null);
				toast.show();
			}
				break;
			case 1: {
				
			       // Each text field is hidden when its value is empty, and the thumbnail is
			       // loaded with vedio_loading as the placeholder.
			       if (!AppUtil.isEmpty(newsDetail.getSource())) {
			    	   sourceTitleView.setText(newsDetail.getSource());
			       } else {
			    	   sourceTitleView.setVisibility(View.GONE);
			       }
			       
			       if (!AppUtil.isEmpty(newsDetail.getTitle())) {
			    	   titleView.setVisibility(View.VISIBLE);
			    	   titleView.setText(newsDetail.getTitle());
			       } else {
			    	   titleView.setVisibility(View.GONE);
			       }
			       
				if (!AppUtil.isEmpty(newsDetail.getDescription())) {
					descriptionView.setVisibility(View.VISIBLE);
					descriptionView.setText(newsDetail.getDescription());
				} else {
					descriptionView.setVisibility(View.GONE);
				}
				AppUtil.displayImage(AppUtil.getImageLoader(), newsDetail.getThumbUrl(), coverImage, AppUtil.getDisplayOptions(R.drawable.vedio_loading));
			}
				break;
			}

		}
	};

	/**
	 * Only horizontal travel counts, with a 10 px threshold. Example: startX 100 and x 112 give 12
	 * > 10. Once set, isMoved stays true until the next ACTION_DOWN clears it.
	 */
	private boolean hasMovedBeyondTouchSlop(MotionEvent ev) {
		return isMoved || Math.abs(ev.getX() - startX) > 10;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_home_live_detail;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_btn: {
			finish();
			ActionLogger.perform(activity, 1);
		}
			break;
		// Unlike playVideo, this path checks only that the live URL is non-empty, not isPlayable.
		case R.id.surfaceView: {  //播放界面按钮点击
			AppUtil.log(newsDetail.getLiveUrl());
			if (!AppUtil.isNetworkAvailable(activity)) {
				toast.setText(R.string.net_isnot_response);
				toast.show();
			} else {
				if (AppUtil.isEmpty(newsDetail.getLiveUrl())) {
					AppUtil.showAlert(activity, getString(R.string.WenXinTip), activity.getString(R.string.wrong_data_null));
					return;
				}
				Uri uri = Uri.parse(newsDetail.getLiveUrl());
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
				it.setType("video/*");
				it.setDataAndType(uri, "video/*"); 
				startActivity(it);
				ActionLogger.perform(activity, 0);
			}

		}
			break;
		//首屏界面播放按钮
		case R.id.vedio_play_btn: {
			playVideo();

		}
			break;
	  case R.id.send_btn:{
		  playVideo();
	     }
		break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityTracker.add(this);
		activity = this;
		// 初始化iconfont
		IconFontHelper.init(activity);
		sendButton = (Button) findViewById(R.id.send_btn);
		sendButton.setOnClickListener(this);
		sendButton.setText(getString(R.string.newsLivesOpen));
		
		TextView cancelButton = (TextView) findViewById(R.id.cancel_btn);
		cancelButton.setOnClickListener(this);
		RelativeLayout layAll = (RelativeLayout) findViewById(R.id.all_layout);
		IconFontHelper.setIcon(activity, cancelButton, R.string.txicon_goback_btn);
		TextView titleTextView=(TextView) findViewById(R.id.title_tv);
		titleTextView.setText(getString(R.string.liveDetail));
		
		// Both layouts send their touches to onTouch, which closes the screen on a right swipe.
		layAll.setOnTouchListener(this);
		findViewById(R.id.dec_layout).setOnTouchListener(this);
		toast = Toast.makeText(activity, "", Toast.LENGTH_SHORT);

		ImageButton playBtn = (ImageButton) findViewById(R.id.vedio_play_btn);
		playBtn.setOnClickListener(this);

		coverImage = (ImageView) findViewById(R.id.surfaceView);
		coverImage.setOnClickListener(this);
		sourceTitleView = (TextView) findViewById(R.id.video_from_title);
		titleView = (TextView) findViewById(R.id.video_detail_title);
		descriptionView = (TextView) findViewById(R.id.description_tv);
		
		Intent intent = getIntent();
		// contentId stays 0 when the extra is missing or 0, and the else branch then posts message
		// 2.
		if (intent.getIntExtra("contentid",0)!=0) {
			contentId=intent.getIntExtra("contentid",0);
		}
		if (contentId!=0) {
			// A row is inserted only when none exists for this id, so a stored entry is never
			// overwritten. The helper is closed right away. Offline, no fetch starts and the views
			// keep their layout defaults.
			NewsDealItem dealItem=new NewsDealItem();
			dealItem.setContentId(contentId);
			dealItem.setCollectState(0);
			dealItem.setReadState(1);      //标记已查看
			NewsDealDBHelper dealDBHelper=new NewsDealDBHelper(this);
			if (!dealDBHelper.exists(contentId)) {
				dealDBHelper.insert(dealItem);
			}
			dealDBHelper.close();
			if (AppUtil.isNetworkAvailable(activity)) {
				new LiveDetailLoadThread(contentId).start();
			}
		} else {
			AppUtil.sendMessage(handler, 2);
		}
		
	}

	// 播放直播视频
	private void playVideo() {
		if (!AppUtil.isNetworkAvailable(activity)) {
			toast.setText(R.string.net_isnot_response);
			toast.show();
		} else {
			// The checks run in order: network, then isPlayable, then a non-empty live URL. Only
			// when all pass is the player opened and action 0 logged.
			if (!newsDetail.isPlayable()) {
				AppUtil.showAlert(activity, getString(R.string.WenXinTip), activity.getString(R.string.can_not_play));
			} else if (AppUtil.isEmpty(newsDetail.getLiveUrl())) {
				AppUtil.showAlert(activity, getString(R.string.WenXinTip), activity.getString(R.string.wrong_data_null));
			} else {
					Uri uri = Uri.parse(newsDetail.getLiveUrl());
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					it.setType("video/*");
					it.setDataAndType(uri, "video/*");
					startActivity(it);
				ActionLogger.perform(activity, 0);
			}
		}
	}

	@Override
	protected void onDestroy() {
		ActivityTracker.remove(this);
		ShareSDK.stopSDK(activity);
		System.gc();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed; other keys, such as volume, go on to the system.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			ActionLogger.perform(activity, 1);
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();
		// The analytics pause and resume calls are paired across onPause and onResume for this
		// screen.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The result of super.onTouchEvent is the default return value. On ACTION_UP, a rightward
		// move of more than 200 px with less than 100 px of vertical drift closes the screen.
		// Example: down at x=50 and up at x=300 with 40 px drift gives distanceX 250, so it
		// finishes. A left swipe never closes, because touchDownX must be less than touchUpx.
		boolean isFinish = super.onTouchEvent(event);
		int action = event.getAction();
		switch (action) {
	case MotionEvent.ACTION_DOWN:
		AppUtil.log("lastTouchX" + startX);
		startX = event.getX();
		startY = event.getY();
		touchDownX = event.getX();
		touchStartTime = event.getEventTime();
		isMoved = false;
		break;
	case MotionEvent.ACTION_MOVE:
		isMoved = hasMovedBeyondTouchSlop(event);
		break;
	case MotionEvent.ACTION_UP:
		float touchUpx = event.getX();
		long touchEndTime = event.getEventTime();
		float distanceX = Math.abs(touchDownX - touchUpx);
		float distanceY = Math.abs(startY - event.getY());

		AppUtil.log("Touch Event========" + "Distance: " + distanceX
				+ "px" + " Time: " + (touchEndTime - touchStartTime)
				+ "ms");

		// 向右滑动时关闭页面
		if (touchDownX < touchUpx && distanceX > 200 && distanceY < 100) {
			finish();
			ActionLogger.perform(activity, 1);
			isFinish = true;
		}
		break;

	default:
		break;
	}
		
		return isFinish;
	}
	
	/**
	 * Fetches the detail off the main thread, then posts message 1 to fill the views. On
	 * ApiException message 2 tells the user.
	 */
	public class LiveDetailLoadThread extends Thread {
		int contentId;

		public LiveDetailLoadThread(int id) {
			this.contentId=id;
		}

		@Override
		public void run() {
			try {
				// 获取详细信息
				newsDetail = CmsTop.getApi().getLiveDetail(CmsTopLivesDetail.this.contentId);
				AppUtil.sendMessage(handler, 1);
			} catch (ApiException e) {
				e.printStackTrace();
				AppUtil.sendMessage(handler, 2);
			}
		}
	}

}
