/*
 * Shows a video detail screen: it loads the detail for a content id taken from the intent and then
 * fills in the source, title and description and plays the stream in a FullScreenVideoView. The
 * detail comes from a background API thread when the network is up, or from an offline file
 * otherwise. One main-thread Handler is the hub: message 0 shows the failure image, 1 renders the
 * detail and starts playback, 2 reports missing data, 3 is the once-per-second progress tick
 * posted from a Timer, and 4 toggles the controls. The seek bar, horizontal swipes, the play
 * buttons and the full-screen toggle all share the player position and a pending-seek state that
 * defers jumps past the buffered range. onCreate must run initData, initTopViews and
 * updateFavoriteState in that order, because each step uses the activity, metrics or views set up
 * by the one before.
 */
package com.nortera.www.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.nortera.www.exception.ApiException;
import com.nortera.www.exception.OfflineDataException;
import com.nortera.www.activity.cy.CmsTopCyComment;
import com.nortera.www.entity.NewsDealItem;
import com.nortera.www.entity.ContentItem;
import com.nortera.www.entity.UserInfo;
import com.nortera.www.entity.VideoDetail;
import com.nortera.www.entity.CmsTopItemBase;
import com.nortera.www.entity.FavoriteItem;
import com.nortera.www.db.FavDBHelper;
import com.nortera.www.db.NewsDealDBHelper;
import com.nortera.www.db.OfflineDBHelper;
import com.nortera.www.util.ActivityTracker;
import com.nortera.www.util.ActionLogger;
import com.nortera.www.util.IconFontHelper;
import com.nortera.www.util.ScreenUtil;
import com.nortera.www.util.TimeFormatter;
import com.nortera.www.util.AppUtil;
import com.nortera.www.view.FullScreenVideoView;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频播放页面
 */
@SuppressLint("ShowToast")
public class CmsTopVideosDetail extends CmsTopAbscractActivity implements View.OnClickListener {
    /**
     * Set to this in initData and used as the Context for helpers, toasts and intents, so it stays
     * null until initData has run.
     */
    private Activity activity;

    /**
     * Minimum finger travel in pixels, 18 dp converted in initPlayerSettings; a move must exceed
     * it on an axis to count as a swipe, and on release it decides whether the gesture was a tap.
     */
    private int touchSlop;
    /**
     * Millisecond position that startPlayback seeks to right after starting; it is ignored while
     * it is zero, which is its initial value.
     */
    private int savedSeekPosition;
    /**
     * Copied from the intent flag; when it is true and the network is down, loadVideoData reads
     * the detail from the offline database and file instead of reporting failure.
     */
    private boolean isOffline = false;
    /**
     * Reset to true after every release and cleared only when the finger ended more than touchSlop
     * away from where it went down, so a near-stationary touch toggles the controls.
     */
    private boolean isTapCandidate = true;
    /**
     * Cleared by showLoadFailure and set again after a prepare that reports a nonzero duration; a
     * tap on the video toggles the controls only while it is true.
     */
    private boolean isPlayable = true;
    /**
     * Flipped by enterFullScreen, exitFullScreen and orientation changes; it decides what the zoom
     * button and the back key do.
     */
    private boolean isFullScreen;
    FullScreenVideoView videoView;
    private SeekBar seekBar;
    private TextView playTimeView;
    private TextView totalTimeView;
    private ImageView playButton;
    private DisplayMetrics displayMetrics;
    View upperLayout;//上控制栏
    View bottomLayout;//下控制栏
    private ImageView zoomButton;//全屏按钮
    private ImageView loadFailView; //加载失败背景
    private ImageView loadingImage; //加载的加载图片
    private LinearLayout loadingLayout; //加载的View
    private Animation loadingAnimation;
    private TextView videoTitleView;
    private ImageView playVideoButton; //播放按钮
    /**
     * Starts empty; showVideoDetail stores the detail's URL here before playing, and
     * resumePlayback prepares the stream again from it when the buffer is incomplete.
     */
    private String videoUrl = "";

    private View bottomToolLayout1;
    private LayoutInflater layoutInflater;
    private View sharePopupView;
    private PopupWindow sharePopup;

    private LinearLayout bottomToolLayout;//工具栏布局
    private LinearLayout titleLayout; //标题栏

    private ScrollView descriptionScrollView;
    /**
     * Created empty in initData so that onClick and showVideoDetail always have an object to read;
     * it is replaced by the loading thread or by the offline parse before message 1 is sent.
     */
    private VideoDetail videoDetail;
    /**
     * Read from the "contentid" extra; 0 means none was given, which makes updateFavoriteState
     * send message 2 instead of loading, and makes the favorite and comment actions show a toast.
     */
    private int contentId = 0;
    /**
     * screenWidth is the swipe scale: a drag across this many pixels moves the playback by the
     * whole duration. onConfigurationChanged refreshes both values for the new orientation.
     */
    private float screenWidth, screenHeight;//屏幕宽高
    /**
     * A single Toast created in initData; callers change its text and show it again, so a new
     * message replaces the previous one instead of queuing behind it.
     */
    Toast toast;
    private TextView videoFromView, detailTitleView;//视频来源，标题
    private TextView descriptionView; //内容Tv控件
    /**
     * Replaced in initData by the serialized "mCmsTopItemBase" extra; the favorite action builds
     * its FavoriteItem from it.
     */
    CmsTopItemBase topItemBase = new CmsTopItemBase();

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0://失败
                    showLoadFailure();
                    break;
                case 1://更新视频数据
                    hideLoading();
                    showVideoDetail();
                    break;
                case 2: //数据为空
                    // Sent by updateFavoriteState when no content id was passed, so nothing is
                    // loaded and only this notice appears.
                    toast.setText(com.nortera.www.R.string.wrong_data_null);
                    toast.show();
                    break;
                case 3://更新播放进度
                    // A pending seek takes priority over normal progress updates. It is set when
                    // the user drags past the buffered part. Playback stays paused until the
                    // buffer percentage reaches the requested percentage. It then starts, jumps to
                    // the stored millisecond position and clears the pending state, so the next
                    // tick updates normally.
                    if (hasPendingSeek) {
                        if (pendingSeekProgress <= videoView.getBufferPercentage()) {
                            hideLoading();
                            videoView.start();
                            videoView.seekTo(pendingSeekPosition);
                            hasPendingSeek = false;
                            pendingSeekProgress = 0;
                            pendingSeekPosition = 0;
                        }
                    } else {
                        updateProgress();
                    }
                    break;
                case 4://触摸屏幕
                    toggleControls();
                    break;
                default:
                    break;
            }
        }

    };
    /**
     * Set by the seek bar listener when the user drags past the buffered percentage; each message
     * 3 tick checks it and performs the jump once enough is buffered.
     */
    boolean hasPendingSeek = false;
    /**
     * Target of the pending seek as a seek-bar percentage from 0 to 100, compared against
     * getBufferPercentage on each tick.
     */
    int pendingSeekProgress;
    /**
     * Same target in milliseconds, computed as duration * progress / 100 at the time of the drag.
     */
    int pendingSeekPosition;
    /**
     * Whole minutes and the remaining seconds, each padded to two digits; minutes are not wrapped
     * at an hour, so 3725000 ms gives 62 minutes and 5 seconds, "62:05".
     */
    private String formatTime(long timems) {
        return String.format("%02d:%02d", timems / 60000, timems / 1000 % 60);
    }

    //定时更新播放进度
    private Timer progressTimer;
    /**
     * Position of the last processed move; each move measures from here and then replaces it, so
     * seeking happens in small increments during one drag.
     */
    private float touchDownX, touchDownY;
    /**
     * Where the finger went down; on release the net distance from this point decides whether the
     * gesture was a tap.
     */
    private int touchStartX, touchStartY;

    /**
     * Jumps back by a drag distance scaled to the duration, no further than the start, updating bar
     * and time to match.
     */
    private void seekBackward(float deltaX) {
        int current = videoView.getCurrentPosition();
        // A drag across the full screenWidth moves by the whole duration. Example: width 1080,
        // drag 108 px and duration 600000 ms give an offset of 60000 ms.
        int offset = Math.min((int) (deltaX / screenWidth * videoView.getDuration()), current);
        videoView.seekTo(current - offset);
        // The bar shows the new position as a whole percentage: 300000 ms of 600000 ms sets
        // progress 50.
        seekBar.setProgress((current - offset) * 100 / videoView.getDuration());
        playTimeView.setText(formatTime(current - offset));
    }

    /**
     * Mirror of seekBackward for rightward drags: the offset is deltaX / screenWidth of the
     * duration and is added to the current position, then the bar percentage and the time label
     * follow the new position.
     */
    private void seekForward(float deltaX) {
        int current = videoView.getCurrentPosition();
        int offset = (int) (deltaX / screenWidth * videoView.getDuration());
        videoView.seekTo(current + offset);
        // Example: current 120000 ms plus an offset of 60000 ms in a 600000 ms video sets progress
        // 30 and the label "03:00".
        seekBar.setProgress((current + offset) * 100 / videoView.getDuration());
        playTimeView.setText(formatTime(current + offset));
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        // Reads the position that onPause or onDestroy stored under "item"; -1 means nothing was
        // stored, and any other value is sought to when the activity comes back.
        SharedPreferences dataPrefs = getSharedPreferences("data", MODE_PRIVATE);
        int item = dataPrefs.getInt("item", -1);
        if (item != -1) {
            if (videoView != null)
                showLoading();
            videoView.seekTo(item);
        }
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Volume and menu keys return false without reaching super.dispatchKeyEvent, so neither
        // onKeyDown nor the views receive them, and the event is reported as unhandled; every
        // other key passes through.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_MENU:
                return false;

            default:
                return super.dispatchKeyEvent(event);
        }
    }

    /**
     * Listens to the seek bar to jump to other positions
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            //如果拖动seekbar进行快进或者快退时立即停止隐藏控制界面操作
            handler.removeCallbacks(hideControlsRunnable);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            //当进度条停止修改的时候触发
            handler.postDelayed(hideControlsRunnable, 5000);
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                //seekbar的百分比换算成当前播放视频的进度
                int newPosition = videoView.getDuration() * progress / 100;
                //拖动进度超过缓冲进度时暂停，等缓冲到后再跳转
                if (progress > videoView.getBufferPercentage()) {
                    //如果滑动进度大于缓冲的当前加载进度，需要加载loading
                    showLoading();
                    videoView.pause();
                    seekBar.setProgress(progress);
                    playTimeView.setText(formatTime(newPosition));
                    pendingSeekProgress = progress;
                    // Same value as newPosition above; the position stays paused here until the
                    // tick performs the jump.
                    pendingSeekPosition = videoView.getDuration() * progress / 100;
                    hasPendingSeek = true;
                } else {
                    videoView.seekTo(newPosition);
                }
            }
        }
    };
    //切换控制栏的显示
    private Runnable hideControlsRunnable = new Runnable() {

        @Override
        public void run() {
            toggleControls();
        }
    };

    /**
     * Play video at specified url
     *
     * @param videoUrl
     */
    @SuppressLint("ShowToast")
    private void playVideo(String videoUrl, final boolean autoStart) {
        //显示加载loading界面
        showLoading();
        //根据url设置视频路径
        videoView.setVideoPath(videoUrl);
        videoView.requestFocus();
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // what + extra is integer addition done before the string concatenation, so what 1
                // and extra -1004 log "-1003".
                AppUtil.logError(what + extra+ "");
                // Message 0 makes the handler show the failure image and block tap toggling.
                AppUtil.sendMessage(handler, 0);
                return false;
            }
        });
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                hideLoading();
                // A prepared stream that reports a duration of 0 is treated as unplayable and
                // shows the failure image instead of starting.
                if (videoView.getDuration() != 0) {
                    if (autoStart) {
                        // The play button and failure image are hidden before playback so they do
                        // not cover the running video.
                        hideControlsButtons();
                        startPlayback();
                    } else {
                        //当背景为加载图时给videoview设置一个新的图片来表示播放
                        showPlayButton();
                    }
                    isPlayable = true;
                } else {
                    showLoadFailure();
                }
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Resets the label and bar to the start and shows the large play button, so the
                // user can restart through resumePlayback; the small button ends with the
                // video_btn_on image.
                playButton.setImageResource(com.nortera.www.R.drawable.video_btn_down);
                playTimeView.setText("00:00");
                seekBar.setProgress(0);
                showPlayButton();
                playButton.setImageResource(com.nortera.www.R.drawable.video_btn_on);
                hideLoading();
            }
        });
        videoView.setOnTouchListener(touchListener);
    }

    /**
     * 根据手势状态控制进度条快进或者快退
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchDownX = x;
                    touchDownY = y;
                    touchStartX = (int) x;
                    touchStartY = (int) y;
                    break;

                case MotionEvent.ACTION_MOVE:
                    float deltaX = x - touchDownX;
                    float deltaY = y - touchDownY;
                    float absDeltaX = Math.abs(deltaX);
                    float absDeltaY = Math.abs(deltaY);
                    boolean isVertical = false;
                    if (absDeltaX > touchSlop && absDeltaY > touchSlop) {
                        if (absDeltaX < absDeltaY) {
                            isVertical = true;
                        }
                    } else if (absDeltaX < touchSlop && absDeltaY > touchSlop) {
                        isVertical = true;
                    } else if (absDeltaX > touchSlop && absDeltaY < touchSlop) {
                        isVertical = false;
                    } else {
                        // Skipping here leaves touchDownX and touchDownY unchanged, so the next
                        // move is measured from the older point and small steps add up until they
                        // pass the slop.
                        break;
                    }

                    if (!isVertical) {
                        if(deltaX > 0) {
                            seekForward(absDeltaX);
                        }else if(deltaX < 0){
                            seekBackward(absDeltaX);
                        }
                    }

                    // Moving the reference point means the next event seeks only by the newly
                    // travelled distance; without it each event would apply the whole drag again.
                    touchDownX = x;
                    touchDownY = y;
                    break;

                case MotionEvent.ACTION_UP:
                    // Only the net distance from the down point counts here, so a drag that ends
                    // near where it began is still treated as a tap.
                    absDeltaX = Math.abs(x - touchStartX);
                    absDeltaY = Math.abs(y - touchStartY);
                    if (absDeltaX > touchSlop || absDeltaY > touchSlop) {
                        isTapCandidate = false;
                    }
                    touchDownX = 0;
                    touchDownY = 0;
                    touchStartX = 0;
                    // Failed videos ignore taps because showLoadFailure cleared isPlayable.
                    if (isTapCandidate && isPlayable) {
                        toggleControls();
                    }
                    isTapCandidate = true;
                    break;

                default:
                    break;
            }

            // Consuming every event keeps the view receiving the rest of the gesture after
            // ACTION_DOWN.
            return true;
        }
    };

    /**
     * Sets both favorite controls from the favorites database and then continues start-up: it
     * loads the detail, or sends message 2 when contentId is 0, and finally calls
     * initPlayerSettings. Playback from message 1 relies on the listeners and progressTimer that
     * initPlayerSettings creates.
     */
    private void updateFavoriteState() {
        FavDBHelper dbHelper = new FavDBHelper(activity);
        if (dbHelper.isFavorite(contentId)) {
            IconFontHelper.setIcon(activity, favoriteButton,
                    com.nortera.www.R.string.txicon_favorited,
                    com.nortera.www.R.color.black);
            collectButton.setBackgroundResource(com.nortera.www.R.drawable.second_fav);
        } else {
            IconFontHelper.setIcon(activity, favoriteButton,
                    com.nortera.www.R.string.txicon_to_favorite,
                    com.nortera.www.R.color.black);
            collectButton.setBackgroundResource(com.nortera.www.R.drawable.second_un_fav);
        }
        dbHelper.close();

        //读取视频数据
        if (contentId != 0) {
            loadVideoData();
        } else {
            AppUtil.sendMessage(handler, 2);
        }
        //获取屏幕尺寸并设置播放控件
        initPlayerSettings();

    }

    /**
     * Stores the screen size used as the swipe scale, converts 18 dp to the touch slop, wires the
     * play, zoom and seek controls and creates the Timer that startPlayback schedules on.
     */
    private void initPlayerSettings() {
        screenWidth = ScreenUtil.getScreenWidth(this);//宽度
        screenHeight = ScreenUtil.getScreenHeight(this);//高度
        //设置默认最小移动距离
        touchSlop = ScreenUtil.dip2px(this, 18);
        //为播放按钮添加监听器
        playButton.setOnClickListener(this);
        //添加监听器
        seekBar.setOnSeekBarChangeListener(seekBarListener);
        zoomButton.setOnClickListener(this);
        playVideoButton.setOnClickListener(this);
        progressTimer = new Timer();
    }


    /**
     * Runs on each message 3 tick. It shows the position, sets the bar to position * 100 /
     * duration and the secondary bar to the buffered percentage. Example: 45000 ms of 180000 ms
     * gives progress 25, and the loading view hides if the buffer is at least 25 or the video is
     * playing. Within the last 100 ms, or at position 0, the label and bar are reset to the start.
     */
    final void updateProgress() {
        if (videoView.getCurrentPosition() > 0) {
            playTimeView.setText(formatTime(videoView.getCurrentPosition()));
            //更新进度条the video current position as a percentage
            int progress = (videoView.getCurrentPosition() * 100) / videoView.getDuration();
            seekBar.setProgress(progress);
            seekBar.setSecondaryProgress(videoView.getBufferPercentage());
            //当前进度未超过缓冲进度或者正在播放时隐藏loading
            if (progress <= videoView.getBufferPercentage() || videoView.isPlaying()) {
                hideLoading();
            }

            if (videoView.getCurrentPosition() > videoView.getDuration() - 100) {
                playTimeView.setText("00:00");
                seekBar.setProgress(0);
            }
        } else {
            playTimeView.setText("00:00");
            seekBar.setProgress(0);
        }
    }

    /**
     * Looks up every player view; the play button and failure image start hidden and are shown
     * again only by showPlayButton or showLoadFailure.
     */
    private void findVideoViews() {
        videoView = (FullScreenVideoView) findViewById(com.nortera.www.R.id.videoview);
        playTimeView = (TextView) findViewById(com.nortera.www.R.id.play_time);
        totalTimeView = (TextView) findViewById(com.nortera.www.R.id.total_time);
        playButton = (ImageView) findViewById(com.nortera.www.R.id.play_btn);
        seekBar = (SeekBar) findViewById(com.nortera.www.R.id.seekbar);
        upperLayout = findViewById(com.nortera.www.R.id.upper_layout);
        bottomLayout = findViewById(com.nortera.www.R.id.bottom_layout);
        zoomButton = (ImageView) findViewById(com.nortera.www.R.id.viewzoom);
        loadFailView = (ImageView) findViewById(com.nortera.www.R.id.videoback);
        playVideoButton = (ImageView) findViewById(com.nortera.www.R.id.playvideo);
        videoTitleView = (TextView) findViewById(com.nortera.www.R.id.videotitle);
        findLoadingViews();
        hideControlsButtons();

    }


    /**
     * The loading layout starts INVISIBLE and the animation is loaded once for showLoading and
     * hideLoading to reuse; it uses activity, so initData must have run.
     */
    private void findLoadingViews() {
        loadingLayout = (LinearLayout) findViewById(com.nortera.www.R.id.linelayout);
        loadingLayout.setVisibility(View.INVISIBLE);
        loadingImage = (ImageView) findViewById(com.nortera.www.R.id.imgdialog);
        loadingAnimation = AnimationUtils.loadAnimation(activity, com.nortera.www.R.anim.loading_animation);
        hideControlsButtons();
    }

    //加载视频详情
    private void loadVideoData() {
        NewsDealItem dealItem = new NewsDealItem();
        dealItem.setContentId(contentId);
        dealItem.setCollectState(0);
        dealItem.setReadState(1);
        NewsDealDBHelper dbHelper = new NewsDealDBHelper(this);
        // The content is recorded in NewsDealDBHelper once per content id, with collect state 0 and read state 1.
        if (!dbHelper.exists(contentId)) {
            dbHelper.insert(dealItem);
        }
        dbHelper.close();
        if (AppUtil.isNetworkAvailable(activity)) {
            showLoading();
            //加载打开视频详情线程
            new LoadVideoThread(contentId).start();
        } else {//判断是否为离线阅读
            if (isOffline) {
                try {
                    showLoading();
                    OfflineDBHelper offlineDbHelper = new OfflineDBHelper(this);
                    // The offline database maps the content id to a saved file path and a
                    // thumbnail; the file holds the same JSON envelope with "state" and "data".
                    ContentItem contentItem = offlineDbHelper.getContent(contentId);
                    offlineDbHelper.close();
                    String jsonVideos = AppUtil.readFile(contentItem.getFilePath());
                    JSONObject jsonObject = new JSONObject(jsonVideos);
                    // When "state" is false the empty detail from initData stays in place, and
                    // message 1 is still sent, so that empty detail is rendered.
                    if (jsonObject.getBoolean("state")) {
                        videoDetail = new VideoDetail(jsonObject.getJSONObject("data"), contentItem.getThumb());
                    }
                    // Without network, showVideoDetail still fills the text fields but shows the
                    // failure image in place of playback.
                    AppUtil.sendMessage(handler, 1);
                } catch (JSONException e) {
                    e.printStackTrace();
                    AppUtil.sendMessage(handler, 0);
                } catch (OfflineDataException e) {
                    e.printStackTrace();
                    AppUtil.sendMessage(handler, 0);
                }
            } else {
                AppUtil.sendMessage(handler, 0);
            }
        }
    }

    /**
     * favoriteButton and collectButton belong to the two toolbar styles; both are updated together
     * so whichever one is visible shows the current favorite state.
     */
    private TextView favoriteButton, commentCountView;
    private ImageView collectButton;

    /**
     * Looks up header, description and toolbar views and sets their icon-font glyphs.
     * AppUtil.isToolbarStyle chooses between the single bottom toolbar and the second toolbar plus
     * a top bar. It then registers the activity in CmsTop.activities, builds the share popup and
     * finds the player views, so it needs activity and displayMetrics from initData.
     */
    private void initTopViews() {
        TextView backImgBtn = (TextView) findViewById(com.nortera.www.R.id.newsdetail_top_back);
        backImgBtn.setOnClickListener(this);
        IconFontHelper.setIcon(activity, backImgBtn,
                com.nortera.www.R.string.txicon_app_return,
                com.nortera.www.R.color.color_999999);
        titleLayout = (LinearLayout) findViewById(com.nortera.www.R.id.title_layout); //标题栏
        descriptionScrollView = (ScrollView) findViewById(com.nortera.www.R.id.dec_layout);
        bottomToolLayout = (LinearLayout) findViewById(com.nortera.www.R.id.bottom_tool_layout);//工具栏布局
        bottomToolLayout1 = findViewById(com.nortera.www.R.id.bottom_tool_layout1);//工具栏布局1
        videoFromView = (TextView) findViewById(com.nortera.www.R.id.video_from_title);
        detailTitleView = (TextView) findViewById(com.nortera.www.R.id.video_detail_title);
        descriptionView = (TextView) findViewById(com.nortera.www.R.id.description_tv);
        TextView commentImgBtn = (TextView) findViewById(com.nortera.www.R.id.tool_comment_imgBtn);
        commentImgBtn.setOnClickListener(this);
        TextView toolBackImgBtn = (TextView) findViewById(com.nortera.www.R.id.tool_back_imgBtn);
        toolBackImgBtn.setOnClickListener(this);
        favoriteButton = (TextView) findViewById(com.nortera.www.R.id.tool_favorite_imgBtn);
        favoriteButton.setOnClickListener(this);
        TextView freeImgBtn = (TextView) findViewById(com.nortera.www.R.id.tool_free_imgBtn);
        freeImgBtn.setOnClickListener(this);

        IconFontHelper.setIcon(activity, toolBackImgBtn,
                com.nortera.www.R.string.txicon_goback_btn,
                com.nortera.www.R.color.black);
        IconFontHelper.setIcon(activity, commentImgBtn,
                com.nortera.www.R.string.txicon_comment_btn,
                com.nortera.www.R.color.black);
        // Starts with the favorited glyph; updateFavoriteState replaces it from the database right
        // after onCreate calls this.
        IconFontHelper.setIcon(activity, favoriteButton,
                com.nortera.www.R.string.txicon_favorited,
                com.nortera.www.R.color.black);
        IconFontHelper.setIcon(activity, freeImgBtn,
                com.nortera.www.R.string.txicon_share_btn,
                com.nortera.www.R.color.black);
        collectButton = (ImageView) findViewById(com.nortera.www.R.id.newsdetail_bottom_operation_collect);
        collectButton.setOnClickListener(this);
        if (AppUtil.isToolbarStyle()) {
            bottomToolLayout1.setVisibility(View.VISIBLE);
            findViewById(com.nortera.www.R.id.bottom_tool_layout2).setVisibility(View.GONE);
            findViewById(com.nortera.www.R.id.top_bar_layout).setVisibility(View.GONE);
        } else {
            findViewById(com.nortera.www.R.id.bottom_tool_layout2).setVisibility(View.VISIBLE);
            findViewById(com.nortera.www.R.id.top_bar_layout).setVisibility(View.VISIBLE);
            bottomToolLayout1.setVisibility(View.GONE);
            TextView commentIconTv = (TextView) findViewById(com.nortera.www.R.id.newsdetail_bottom_operation_write);
            IconFontHelper.setIcon(activity, commentIconTv,
                    com.nortera.www.R.string.txicon_reply_btn,
                    com.nortera.www.R.color.color_999999);
            findViewById(com.nortera.www.R.id.newsdetail_bottom_operation_share).setOnClickListener(this);
            findViewById(com.nortera.www.R.id.newsdetail_bottom_operation_write_layout).setOnClickListener(this);
        }
        commentCountView = (TextView) findViewById(com.nortera.www.R.id.newsdetail_top_commentnum);
        commentCountView.setOnClickListener(this);
        AppUtil.addActivity(CmsTop.activities, activity);
        initSharePopup();
        findVideoViews();
    }

    /**
     * The popup is as wide as the screen in pixels from displayMetrics and 350 px tall; its four
     * share buttons route to onClick.
     */
    private void initSharePopup() {
        layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        sharePopupView = layoutInflater.inflate(com.nortera.www.R.layout.share_pop_layout, null);
        sharePopup = new PopupWindow(sharePopupView,
                displayMetrics.widthPixels, 350);
        //分享到sina
        sharePopupView.findViewById(com.nortera.www.R.id.share_sina_btn).setOnClickListener(this);
        //分享到QQ
        sharePopupView.findViewById(com.nortera.www.R.id.share_qq_btn).setOnClickListener(this);
        //分享到短信
        sharePopupView.findViewById(com.nortera.www.R.id.share_sms_btn).setOnClickListener(this);
        //分享到Email
        sharePopupView.findViewById(com.nortera.www.R.id.share_email_btn).setOnClickListener(this);
    }

    /**
     * Runs first in onCreate and sets the fields the other setup steps read. contentId stays 0
     * when the extra is missing or 0. getSerializableExtra returns null when the extra is absent,
     * which makes topItemBase null; a failed cast is caught and keeps the default instance.
     */
    private void initData() {
        ActivityTracker.add(this);
        activity = this;
        toast = Toast.makeText(activity, "", Toast.LENGTH_SHORT);
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        if(getIntent().getIntExtra("contentid", 0)!=0){
            contentId = getIntent().getIntExtra("contentid", 0);
        }
        try {
            topItemBase = (CmsTopItemBase) getIntent().getSerializableExtra("mCmsTopItemBase");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (getIntent().getBooleanExtra("offlilne", false)) {
            // isOffline becomes true only when the extra holds true, and the default false applies
            // otherwise.
            isOffline = getIntent().getBooleanExtra("offlilne", false);
        }
        videoDetail = new VideoDetail();
    }

    /**
     * Hides the title, description and toolbar, sets the window full-screen flag and forces
     * landscape; resizing the video itself is left to onConfigurationChanged.
     */
    private void enterFullScreen() {
        isFullScreen = true;
        videoView.setLand(isFullScreen);
        descriptionScrollView.setVisibility(View.GONE);
        titleLayout.setVisibility(View.GONE);
        bottomToolLayout.setVisibility(View.GONE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

    }

    private void exitFullScreen() {
        isFullScreen = false;
        videoView.setLand(isFullScreen);
        descriptionScrollView.setVisibility(View.VISIBLE);
        titleLayout.setVisibility(View.VISIBLE);
        bottomToolLayout.setVisibility(View.VISIBLE);
        // Window.setFlags changes only the bits in the mask, here FLAG_FULLSCREEN; the value lacks
        // that bit, so full screen is cleared, and FLAG_LAYOUT_NO_LIMITS lies outside the mask and
        // is not set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    //视频详情内容呈现
    final void showVideoDetail() {
        // The concatenation is empty only when both parts are, which hides the source line in one
        // check.
        if (AppUtil.isEmpty(videoDetail.getPublished() + videoDetail.getSource())) {
            videoFromView.setVisibility(View.GONE);
        } else {
            videoFromView.setVisibility(View.VISIBLE);
            try {
                if (AppUtil.isEmpty(videoDetail.getPublished())) {
                    if (!AppUtil.isEmpty(videoDetail.getSource())) {
                        videoFromView.setText(videoDetail.getSource());
                    } else {
                        videoFromView.setVisibility(View.GONE);
                    }
                } else {
                    // Published is a Unix time in seconds, so it is multiplied by 1000 for Date; a
                    // value that cannot be parsed is caught and leaves the view visible with its
                    // previous text.
                    videoFromView.setText(TimeFormatter.formatDate(new Date(Long.parseLong(videoDetail.getPublished()) * 1000))
                            + "   " + videoDetail.getSource()
                    );
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (AppUtil.isEmpty(videoDetail.getTitle())) {
            detailTitleView.setVisibility(View.GONE);
        } else {
            detailTitleView.setVisibility(View.VISIBLE);
            detailTitleView.setText(videoDetail.getTitle());
            // The title also goes to the overlay title on the player, which is not updated when
            // the title is empty.
            videoTitleView.setText(videoDetail.getTitle());
        }
        if (AppUtil.isEmpty( videoDetail.getDescription())) {
            descriptionView.setVisibility(View.GONE);
        } else {
            descriptionView.setVisibility(View.VISIBLE);
            descriptionView.setText( videoDetail.getDescription());
        }
        if (!AppUtil.isEmpty(videoDetail.getVideoUrl())) {
            if (AppUtil.isNetworkAvailable(activity)) {
                videoUrl = videoDetail.getVideoUrl();
                playVideo(videoUrl, true);
            } else {
                showLoadFailure();
            }
        } else {
            showLoadFailure();
        }
    }
    /**
     * 视频加载失败的时候呈现加载失败的图片并且不可播放
     */
    final void showLoadFailure() {
        hideLoading();
        hideControlsButtons();
        loadFailView.setVisibility(View.VISIBLE);
        loadFailView.setBackgroundResource(com.nortera.www.R.drawable.videoloadfail);
        isPlayable = false;
    }
    /**
     * 开始播放
     * 如果存在缓存则从上次停止的位置从新播放
     */
    private void startPlayback() {
        videoView.start();
        if (savedSeekPosition != 0) {
            videoView.seekTo(savedSeekPosition);
        }

        handler.removeCallbacks(hideControlsRunnable);
        handler.postDelayed(hideControlsRunnable, 5000);
        //设置播放旁边的全部时间时间
        totalTimeView.setText(formatTime(videoView.getDuration()));
        scheduleProgressUpdates();
    }

    /**
     * Delay 0 and period 1000 ms; the task runs on the Timer's thread, so it only sends message 3
     * and leaves view updates to the handler.
     */
    private void scheduleProgressUpdates() {
        //每秒发送一次更新进度的消息
        progressTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(3);
            }
        }, 0, 1000);
    }

    /**
     * With the buffer at 100 the player simply resumes; at any other value, for example 60, the
     * stream is prepared again from videoUrl with autoStart, and onPrepared then starts it.
     */
    private void resumePlayback() {
        //如果没有缓存则先去缓存数据
        if (videoView.getBufferPercentage() != 100) {
            showLoading();
            playVideo(videoUrl, true);
        } else {
            videoView.start();
        }
        hideControlsButtons();
    }

    /**
     * Display loading icon
     */
    private void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        loadingImage.startAnimation(loadingAnimation);
    }

    /**
     * Hide loading icon
     */
    final void hideLoading() {
        // INVISIBLE rather than GONE keeps the layout's space, so the player area does not shift
        // when loading ends.
        loadingLayout.setVisibility(View.INVISIBLE);
        loadingImage.clearAnimation();
    }

    /**
     * Play control button(Play/Pause button and failure image) should be visible
     */
    private void showPlayButton() {
        loadFailView.setVisibility(View.VISIBLE);
        playVideoButton.setVisibility(View.VISIBLE);
    }

    /**
     * Hide play button and failure image
     * <p/>
     * 播放或者暂停的时候还有就是视频加载失败的时候将暂停,播放图标，或者播放失败图片全部消失
     */
    private void hideControlsButtons() {
        loadFailView.setVisibility(View.INVISIBLE);
        playVideoButton.setVisibility(View.INVISIBLE);
    }

    /**
     * clearAnimation cancels any slide-out still running before the slide-in starts. The pending
     * toggle is removed before posting a new one, so only one auto-toggle is queued for 5 seconds
     * later.
     */
    private void showControls() {
        upperLayout.setVisibility(View.VISIBLE);
        upperLayout.clearAnimation();
        Animation entryFromTop = AnimationUtils.loadAnimation(this, com.nortera.www.R.anim.option_entry_from_top);
        upperLayout.startAnimation(entryFromTop);

        bottomLayout.setVisibility(View.VISIBLE);
        bottomLayout.clearAnimation();
        Animation entryFromBottom = AnimationUtils.loadAnimation(this, com.nortera.www.R.anim.option_entry_from_bottom);
        bottomLayout.startAnimation(entryFromBottom);
        handler.removeCallbacks(hideControlsRunnable);
        handler.postDelayed(hideControlsRunnable, 5000);
    }

    /**
     * Each bar becomes GONE only when its slide-out animation ends, so until then toggleControls
     * still sees VISIBLE.
     */
    private void hideControls() {
        upperLayout.clearAnimation();
        Animation leaveFromTop = AnimationUtils.loadAnimation(this, com.nortera.www.R.anim.option_leave_from_top);
        leaveFromTop.setAnimationListener(new AnimationListenerAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                upperLayout.setVisibility(View.GONE);
            }
        });
        upperLayout.startAnimation(leaveFromTop);

        bottomLayout.clearAnimation();
        Animation leaveFromBottom = AnimationUtils.loadAnimation(this, com.nortera.www.R.anim.option_leave_from_bottom);
        leaveFromBottom.setAnimationListener(new AnimationListenerAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                bottomLayout.setVisibility(View.GONE);
            }
        });
        bottomLayout.startAnimation(leaveFromBottom);
    }

    /**
     * Decides by the upper bar alone; the bottom bar is always shown and hidden together with it.
     */
    final void toggleControls() {
        if (upperLayout.getVisibility() == View.VISIBLE) {
            hideControls();
        } else {
            showControls();
        }
    }

    /**
     * Gives empty bodies for all three callbacks so the listeners in hideControls override only
     * onAnimationEnd.
     */
    class AnimationListenerAdapter implements Animation.AnimationListener {

        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

    }

    /**
     * Runs the API call off the main thread. The outer videoDetail is assigned before message 1 is
     * sent, so the handler renders the new detail; an ApiException sends message 0 instead.
     */
    public class LoadVideoThread extends Thread {
        int contentId;

        public LoadVideoThread(int contentId) {
            this.contentId = contentId;
        }

        @Override
        public void run() {
            try {
                // Fetches by the activity's contentId field, not the copy stored in the thread.
                videoDetail = CmsTop.getApi().getVideoDetail(CmsTopVideosDetail.this.contentId);
                AppUtil.sendMessage(handler, 1);
            } catch (ApiException e) {
                e.printStackTrace();
                AppUtil.sendMessage(handler, 0);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        // Layout resource supplied to the base activity, which inflates it before the views are
        // looked up in initTopViews.
        return com.nortera.www.R.layout.activity_home_videos_detail;
    }

    @Override
    public void onClick(View v) {
        Intent intent = getIntent();
        String defaultContent = " ";
        try {
            defaultContent = videoDetail.getDescription();
        } catch (Exception e) {
            //NOTHING
        }
        switch (v.getId()) {
            case com.nortera.www.R.id.tool_back_imgBtn:
            case com.nortera.www.R.id.newsdetail_top_back://返回上个界面
                if (sharePopup.isShowing()) {
                    sharePopup.dismiss();
                }
                finish();
                ActionLogger.perform(activity, 1);
                break;
            case com.nortera.www.R.id.tool_favorite_imgBtn://收藏
            case com.nortera.www.R.id.newsdetail_bottom_operation_collect:
                if (sharePopup.isShowing()) {
                    sharePopup.dismiss();
                }
                // Favorites need both a content id and a loaded detail; otherwise only the toast
                // appears.
                if (contentId == 0 || AppUtil.isNull(videoDetail)) {
                    toast.setText(com.nortera.www.R.string.FuntionCantBeUsed);
                    toast.show();
                } else {
                    FavoriteItem item = new FavoriteItem(topItemBase);
                    item.setContentId(contentId);
                    item.setType(4);
                    try {
                        // The current time in whole seconds is formatted for the favorite; a
                        // formatting failure leaves the time unset and the item is still saved.
                        item.setTime(TimeFormatter.formatTimestamp(String
                                .valueOf(System.currentTimeMillis() / 1000)));
                    } catch (Exception e) {
                        //null
                    }
                    FavDBHelper dbHelper = new FavDBHelper(activity);
                    // An existing favorite is deleted and a new one inserted, so each press flips
                    // the state; the icons change only when the database call returns true.
                    if (dbHelper.isFavorite(contentId)) {
                        if (dbHelper.delete(contentId)) {//收藏、取消收藏
                            toast.setText(com.nortera.www.R.string.UnFav);
                            IconFontHelper.setIcon(activity, favoriteButton,
                                    com.nortera.www.R.string.txicon_to_favorite,
                                    com.nortera.www.R.color.black);
                            collectButton.setBackgroundResource(com.nortera.www.R.drawable.second_un_fav);
                        }
                    } else {
                        if (dbHelper.insert(item)) {
                            toast.setText(com.nortera.www.R.string.ToFav);
                            IconFontHelper.setIcon(activity, favoriteButton,
                                    com.nortera.www.R.string.txicon_favorited,
                                    com.nortera.www.R.color.black);
                            collectButton.setBackgroundResource(com.nortera.www.R.drawable.second_fav);
                        }
                    }
                    dbHelper.close();
                    toast.show();
                }
                break;
            case com.nortera.www.R.id.tool_free_imgBtn://分享
            case com.nortera.www.R.id.newsdetail_bottom_operation_share:
                    AppUtil.showShare(activity, false, null,
                            defaultContent, videoDetail.getUrl(), videoDetail.getThumb(),videoDetail.getTitle());
                break;
            case com.nortera.www.R.id.tool_comment_imgBtn://评论
            case com.nortera.www.R.id.newsdetail_bottom_operation_write_layout:
            case com.nortera.www.R.id.newsdetail_top_commentnum:
                if (sharePopup.isShowing()) {
                    sharePopup.dismiss();
                }
                if (contentId == 0 || AppUtil.isNull(videoDetail)) {
                    toast.setText(com.nortera.www.R.string.FuntionCantBeUsed);
                    toast.show();
                } else {
                    UserInfo userInfo = AppUtil.getUserInfo(activity);

                    // Commenting is refused when the detail, the user or the topic id reports 0,
                    // and an alert explains why.
                    if (videoDetail.getAllowComment() == 0 || userInfo.getAllowComment() == 0 || videoDetail.getTopicId() == 0) {
                        AppUtil.showAlert(activity,
                                activity.getString(com.nortera.www.R.string.WenXinTip),
                                activity.getString(com.nortera.www.R.string.CantComment)
                        );
                    } else {
                        // The user's comment type chooses the comment screen. The activity's own
                        // intent is reused, so its extras, including contentid, travel along with
                        // the title and topicid added below.
                        if(AppUtil.isCyComment(userInfo.getCommentType())) {
                            intent.setClass(activity, CmsTopCyComment.class);
                        } else {
                            intent.setClass(activity, CmsTopComment.class);
                        }
                        intent.putExtra("title", videoDetail.getTitle());
                        intent.putExtra("topicid",videoDetail.getTopicId());
                        activity.startActivity(intent);
                        ActionLogger.perform(activity, 0);
                    }
                }
                break;
            case com.nortera.www.R.id.play_btn://播放按钮
                // Toggles playback, and the image shows the new state: video_btn_down after
                // pausing and video_btn_on after starting.
                if (videoView.isPlaying()) {
                    videoView.pause();
                    playButton.setImageResource(com.nortera.www.R.drawable.video_btn_down);
                } else {
                    videoView.start();
                    playButton.setImageResource(com.nortera.www.R.drawable.video_btn_on);
                }
                break;
            case com.nortera.www.R.id.viewzoom:
                if (isFullScreen) {
                    exitFullScreen();
                } else {
                    enterFullScreen();
                }
                break;
            case com.nortera.www.R.id.playvideo://未播放前
                if (videoUrl == null) {//判断是否为null
                    toast.setText(getString(com.nortera.www.R.string.videoisnull));
                    toast.show();
                } else {
                    // Shows the bars and resumes; resumePlayback prepares the stream again when
                    // the buffer is not complete.
                    toggleControls();
                    resumePlayback();
                }
                break;
            case com.nortera.www.R.id.share_sina_btn://新浪微博
                // Reuses the activity's own intent for the share screen, so its extras travel with
                // the share type and the description text.
                intent.setClass(activity, CmsTopShare.class);
                intent.putExtra("transmitOrComent", 0);
                intent.putExtra("shareType", "sina");
                intent.putExtra("defaultContent",defaultContent);
                activity.startActivity(intent);
                sharePopup.dismiss();
                break;
            case com.nortera.www.R.id.share_qq_btn://QQ
                intent.setClass(activity, CmsTopShare.class);
                intent.putExtra("transmitOrComent", 0);
                intent.putExtra("shareType", "qq");
                intent.putExtra("defaultContent",defaultContent);
                activity.startActivity(intent);
                sharePopup.dismiss();
                break;
            case com.nortera.www.R.id.share_sms_btn://短信
                sharePopup.dismiss();
                try {
                    // "smsto:" without a number leaves the recipient to the user; if no app
                    // accepts the intent, the exception shows the unavailable toast.
                    Uri uri = Uri.parse("smsto:");
                    Intent it = new Intent(Intent.ACTION_SENDTO, uri);
                    it.putExtra("sms_body", defaultContent);
                    activity.startActivity(it);
                } catch (Exception e) {
                    toast.setText(com.nortera.www.R.string.FuntionCantBeUsed);
                    toast.show();
                }
                break;
            case com.nortera.www.R.id.share_email_btn://Email
                Intent email = new Intent(Intent.ACTION_SEND);
                // 设置邮件默认地址
                String emailReceiver[] = {"share@mail.example"};
                String emailCcs[] = {"share@mail.example"};
                email.putExtra(Intent.EXTRA_EMAIL, emailReceiver);
                email.putExtra(Intent.EXTRA_CC, emailCcs);
                email.putExtra(Intent.EXTRA_TEXT, defaultContent);
                email.putExtra(Intent.EXTRA_SUBJECT, activity.getString(com.nortera.www.R.string.ShareArticalLink));
                // The message/rfc822 type limits the chooser to apps that handle mail.
                email.setType("message/rfc822");
                startActivity(Intent.createChooser(email, activity.getString(com.nortera.www.R.string.Send)));
                sharePopup.dismiss();
                break;
        }
    }
    /**
     * 当屏幕发生转变时，调整视频大小。
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // Landscape fills the screen and uses the highlighted zoom icon; portrait restores the
        // normal icon and a fixed height from the video_high dimension. Both branches refresh
        // screenWidth, so swipe seeking scales to the width in the current orientation.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isFullScreen = true;
            // In landscape the ScreenUtil values are assigned crosswise, so the seek scale
            // screenWidth takes getScreenHeight.
            screenHeight = ScreenUtil.getScreenWidth(this);
            screenWidth = ScreenUtil.getScreenHeight(this);
            zoomButton.setImageResource(com.nortera.www.R.drawable.mp_zoomout_highlight);
            videoView.setVideoSize((int) screenWidth, (int) screenHeight);

        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            isFullScreen = false;
            screenWidth = ScreenUtil.getScreenWidth(this);
            screenHeight = ScreenUtil.getScreenHeight(this);
            zoomButton.setImageResource(com.nortera.www.R.drawable.mp_zoomout);
            int normalHeight = getResources().getDimensionPixelSize(com.nortera.www.R.dimen.video_high);
            // Portrait keeps the full width but uses the fixed dimension for height rather than
            // the screen height.
            videoView.setVideoSize((int) screenWidth, normalHeight);

        }

        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: initData sets activity and metrics, initTopViews finds views, and
        // updateFavoriteState starts loading and creates the Timer.
        super.onCreate(savedInstanceState);
        initData();
        initTopViews();
        updateFavoriteState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // removeCallbacksAndMessages(null) drops every queued message and the pending control
        // toggle, and cancelling the Timer stops further message 3 ticks.
        handler.removeMessages(0);
        handler.removeCallbacksAndMessages(null);
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        videoView.stopPlayback();
        videoView.clearFocus();
        videoView.destroyDrawingCache();
        // 停止播放时，把播放进度保存起来
        SharedPreferences dataPrefs = getSharedPreferences("data", MODE_PRIVATE);
        // Overwrites the stored position only when one already exists.
        if (dataPrefs.getInt("item", -1) != -1) {
            SharedPreferences.Editor editor = getSharedPreferences("data", MODE_PRIVATE).edit();
            editor.putInt("item", videoView.getCurrentPosition());
            editor.commit();
        }
        ActivityTracker.remove(this);
        ShareSDK.stopSDK(activity);
        System.gc();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isFullScreen) {
                exitFullScreen();
            } else {
                finish();
                ActionLogger.perform(activity, 1);
            }
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves the position only while the video is playing, so onRestart can seek back to it.
        if (videoView.isPlaying()) {
            SharedPreferences dataPrefs = getSharedPreferences("data", MODE_PRIVATE);
            SharedPreferences.Editor editor = dataPrefs.edit();
            editor.putInt("item", videoView.getCurrentPosition());
            editor.commit();
        }
    }
}
