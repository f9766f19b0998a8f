/*
 * Shows the comment list for one topic, whose id comes from the launching intent's "topicid"
 * extra, and lets the user post, reply to, support and report comments. Loading, posting,
 * supporting and reporting run off the main thread, in CommentLoadTask or plain threads. They
 * report back by posting numbered messages to handler, which updates the toast, the input bars,
 * the progress bar and the list state on the main thread. The comments list is shared by the
 * adapter, the load task and the post threads, and replyId and replyType carry the reply target
 * from the popup menu to the send button. onCreate builds the views, the list and the adapter
 * before it calls refreshComments, which starts the first load.
 */
package com.nortera.www.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.nortera.www.R;
import com.nortera.www.adapter.CommentAdapter;
import com.nortera.www.entity.PageInfo;
import com.nortera.www.entity.UserSession;
import com.nortera.www.entity.Comment;
import com.nortera.www.entity.CommentDetail;
import com.nortera.www.entity.ApiResult;
import com.nortera.www.util.ActivityTracker;
import com.nortera.www.util.ToastUtil;
import com.nortera.www.util.AppUtil;
import com.nortera.www.util.TimeFormatter;
import com.nortera.www.util.ListStateHelper;
import com.nortera.www.util.ActionLogger;
import com.nortera.www.util.IconFontHelper;
import com.nortera.www.exception.ApiException;
import com.nortera.www.db.CommentCacheDb;
import com.nortera.www.view.MyRelativeLayout;
import com.nortera.www.view.ActionPopupMenu;
import com.nortera.www.view.refresh.FooterLoadingLayout;
import com.nortera.www.view.refresh.PullToRefreshBase;
import com.nortera.www.view.refresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class CmsTopComment extends CmsTopAbscractActivity implements
		View.OnClickListener {

	private Activity activity;
	private ListView listView;
	private PullToRefreshListView refreshListView;
	private ProgressBar progressBar;
	/**
	 * Backs commentAdapter and is rebuilt through AppUtil.showRows by the load task and the post
	 * threads; every redraw branch of handler reads its size to choose what the empty list looks
	 * like.
	 */
	List<Comment> comments;
	private CommentAdapter commentAdapter;
	private ListStateHelper listState;
	/**
	 * A single Toast reused by every handler branch through setText, so a new message replaces the
	 * one on screen.
	 */
	Toast toast;
	/**
	 * inputLayout is the collapsed prompt bar and bottomLayout the full edit bar; every place that
	 * toggles them makes one visible and the other gone.
	 */
	private View inputLayout;
	private View bottomLayout;
	private EditText commentContent;
	private EditText commentEdit;
	/**
	 * Shown only when a redraw finds the list empty; tapping it opens the edit bar for a new
	 * comment.
	 */
	private ImageButton blankImageButton;
	/**
	 * Is 0 when the intent has no "topicid" extra, in which case onCreate shows an alert instead
	 * of loading.
	 */
	private int topicId;
	/**
	 * 0 posts a top-level comment; any other value is the id of the comment being replied to. It
	 * is set by the popup's reply item, and reset to 0 after a successful post or when the edit
	 * bar is opened for a new comment.
	 */
	private int replyId = 0;
	/**
	 * Sent with each post; it is set from the replied comment's type, and forced to 0 at send time
	 * when the settings do not require login.
	 */
	int replyType = 0;
	/** 是否刷新，true为刷新，false为加载 */
	private boolean isRefresh = true;
	/**
	 * Holds the comment that was last tapped, which the support and report messages act on.
	 */
	ActionPopupMenu popupMenu;
	/**
	 * Written by CommentLoadTask on its worker thread and read in onPostExecute to tell the footer
	 * whether scroll loading may continue.
	 */
	private boolean hasMoreData=true;

	/**
	 * Created with the activity on the main thread, so every branch runs there while worker
	 * threads only post codes through AppUtil.sendMessage. Codes: 0 redraws, 2 and 22 report no
	 * network, 5 and 6 are the post result, 7, 8 and 11 the support result, 10, 9 and 12 the
	 * report result, 13 a missing topic id, and 17 and 18 start a support or a report.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Both values are read for every message before the switch, but only 17 and 18 use
			// them, capturing the popup's current comment and user for their worker threads.
			final CommentDetail comment = popupMenu.getComment();
			final UserSession session = AppUtil.getUserSession(activity);
			switch (msg.what) {
			case 0:
				commentAdapter.notifyDataSetChanged();
				updateEmptyState();
				break;
			case 1:
				updateEmptyState();
				break;
			case 2:
				// Stops both refresh indicators so that a load that failed for lack of network
				// does not stay spinning.
				refreshListView.onPullDownRefreshComplete();
				refreshListView.onPullUpRefreshComplete();
				updateLastUpdateLabel();
				toast.setText(R.string.net_isnot_response);
				toast.show();
				break;
			case 3:
				toast.setText(R.string.CommentContentNotNull);
				toast.show();
				break;
			case 4:
				toast.setText(R.string.CommentContentNotNull);
				toast.show();
				break;
			case 5:
				progressBar.setVisibility(View.GONE);
				// The list was already reloaded on the posting thread, so this branch only hides
				// the keyboard, clears the text, collapses the bar and redraws.
				InputMethodManager ims = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				ims.hideSoftInputFromWindow(
						commentContent.getWindowToken(), 0);
				commentContent.setText("");
				inputLayout.setVisibility(View.VISIBLE);
				bottomLayout.setVisibility(View.GONE);
				commentAdapter.notifyDataSetChanged();
				updateEmptyState();
				toast.setText(R.string.CommentSuccess);
				toast.show();
				break;
			case 6:
				progressBar.setVisibility(View.GONE);
				 // The server's error text, when set, wins over the generic failure string; it is
				 // cleared after showing so that a later failure does not repeat it. Messages 8
				 // and 9 follow the same rule.
				 String text = CmsTop.getErrorMessage();
				if (AppUtil.isEmpty(text)) {
					toast.setText(R.string.CommentFaliure);
				} else {
					toast.setText(text);
					CmsTop.setErrorMessage("");
				}
				toast.show();
				progressBar.setVisibility(View.GONE);
				break;
			case 7:
				toast.setText(R.string.SurportSuccess);
				toast.show();
				// A successful support reloads the first page so the new count shows; comments is
				// rebuilt on the main thread and message 0 redraws it.
				new Thread(new Runnable() {
					public void run() {
						try {
							if (AppUtil.isNetworkAvailable(activity)) {
								AppUtil.showRows(activity, commentAdapter, comments, commentAdapter.refresh(null), true);
								AppUtil.sendMessage(handler, 0);
							} else {
								AppUtil.sendMessage(handler, 2);
							}
						} catch (ApiException e) {
							e.printStackTrace();
						}

					};
				}).start();
				break;
			case 8:
				String supportError = CmsTop.getErrorMessage();
				if (AppUtil.isEmpty(supportError)) {
					toast.setText(R.string.SurportFailure);
				} else {
					toast.setText(supportError);
					CmsTop.setErrorMessage("");
				}
				toast.show();
				commentAdapter.notifyDataSetChanged();
				updateEmptyState();
				break;
			case 9:
				String reportError = CmsTop.getErrorMessage();
				if (AppUtil.isEmpty(reportError)) {
					toast.setText(R.string.ReportJUFailure);
				} else {
					toast.setText(reportError);
					CmsTop.setErrorMessage("");
				}
				toast.show();
				break;
			case 10:
				toast.setText(R.string.ReportJUSuccess);
				toast.show();
				commentAdapter.notifyDataSetChanged();
				updateEmptyState();
				break;
			case 11:
				toast.setText(R.string.HadSurportFailure);
				toast.show();
				commentAdapter.notifyDataSetChanged();
				updateEmptyState();
				break;
			case 12:
				toast.setText(R.string.HadReportJUFailure);
				toast.show();
				break;
			case 13:
				// With no topic id nothing is loaded: the list shows its error state, the blank
				// button stays hidden, and an alert explains why.
				listState.showError(false);
				blankImageButton.setVisibility(View.GONE);
				AppUtil.showAlert(activity,getString(R.string.WenXinTip),
						activity.getString(R.string.wrong_data_null));
				break;
			case 14:
				toast.setText(R.string.net_isnot_response);
				toast.show();
				break;
			case 15:
				toast.setText("请填写内容之后发表");
				toast.show();
				break;
			case 16:
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
						commentContent.getWindowToken(), 0);
				break;
			case 17:
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
						commentContent.getWindowToken(), 0);
				new Thread(new Runnable() {
					public void run() {
						try {
							// A null result or an ApiException posts 8 (failure text), success
							// posts 7 (reload), and a result that is not a success posts 11
							// (already supported).
							ApiResult apiResult = CmsTop.getApi().supportComment(activity,
									comment.getId(), session.getUserId());
							if (AppUtil.isNull(apiResult)) {
								AppUtil.sendMessage(handler, 8);
							} else {
								if (apiResult.isSuccess()) {
									AppUtil.sendMessage(handler, 7);
								} else {
									AppUtil.sendMessage(handler, 11);
								}
							}
						} catch (ApiException e) {
							e.printStackTrace();
							AppUtil.sendMessage(handler, 8);
						}

					};
				}).start();
				break;
			case 18:
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
						commentContent.getWindowToken(), 0);
				// 举报
				new Thread(new Runnable() {
					public void run() {
						try {
							// Same shape as support: a null result or an ApiException posts 9,
							// success posts 10 and any other result posts 12; unlike support, a
							// successful report does not reload the list.
							ApiResult apiResult = CmsTop.getApi().reportComment(activity,
									comment.getId(), session.getUserId());
							if (AppUtil.isNull(apiResult)) {
								AppUtil.sendMessage(handler, 9);
							} else {
								if (apiResult.isSuccess()) {
									AppUtil.sendMessage(handler, 10);
								} else {
									AppUtil.sendMessage(handler, 12);
								}
							}
						} catch (ApiException e) {
							AppUtil.sendMessage(handler, 9);
						}

					};
				}).start();
				break;

			case 19:
				toast.setText("没有更多数据");
				toast.show();
				break;
			case 22:
				AppUtil.showToast(activity,
						activity.getString(R.string.net_isnot_response));
				// Posted when no network is found before a load; unlike code 2 it also resets the
				// list state, which shows the error view when no comments are loaded yet.
				refreshListView.onPullDownRefreshComplete();
				refreshListView.onPullUpRefreshComplete();
				updateLastUpdateLabel();
				updateListState();
				break;
			case 23:
				commentAdapter.notifyDataSetChanged();
				updateListState();
				break;
			default:
				break;
			}

		};
	};

	/**
	 * 刷新数据
	 */
	private void refreshComments() {
		// No load task is started here; the request goes to the pull-to-refresh view, and in this
		// file CommentLoadTask is started only by that view's refresh listener.
		if (AppUtil.isNetworkAvailable(activity)) {
			listState.showLoading();
			refreshListView.doPullRefreshing(true, 50);
		} else {
			AppUtil.sendMessage(handler, 22);
		}
	}

	/**
	 * 更新刷新时间
	 */
	private void updateLastUpdateLabel() {
		String formatTime = TimeFormatter.formatTime(System.currentTimeMillis());
		refreshListView.setLastUpdatedLabel(formatTime);
	}

	/**
	 * 更新刷新框状态
	 */
	private void updateListState() {
		// Chooses between the list content and the error view by comment count, and hides the
		// blank button in both cases, unlike updateEmptyState.
		blankImageButton.setVisibility(View.GONE);
		if (comments.size() > 0) {
			listState.showContent();
		} else {
			listState.showError(true);
		}
	}

	/**
	 * 更新空列表状态
	 */
	private void updateEmptyState() {
			// Always shows the content view; an empty list is shown with the blank button instead,
			// and the footer hint is set to a single space so no loading hint appears under it.
			listState.showContent();
		if (comments.size() > 0) {
			blankImageButton.setVisibility(View.GONE);
		} else {
			blankImageButton.setVisibility(View.VISIBLE);
			FooterLoadingLayout layout = (FooterLoadingLayout) refreshListView
					.getFooterLoadingLayout();
			layout.getmHintView().setText(" ");
		}

	}

	/**
	 * list点击事件
	 */
	AdapterView.OnItemClickListener popupItemListener = new AdapterView.OnItemClickListener() {
		// Positions follow the items set in onCreate: 0 is support (message 17), 1 is reply and 2
		// is report (message 18). The popup is dismissed for every position.
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			switch (position) {
			case 0:
				// 顶
				AppUtil.sendMessage(handler, 17);
				break;
			case 1:
				// 回复
				inputLayout.setVisibility(View.GONE);
				bottomLayout.setVisibility(View.VISIBLE);
				getCommentEdit().requestFocus();
				InputMethodManager ime = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				ime.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
				// The reply target is kept for the send button; replyType only survives when login
				// is required, because send resets it to 0 otherwise.
				replyId = popupMenu.getComment().getId();
				replyType = popupMenu.getComment().getType();
				break;
			case 2:
				AppUtil.sendMessage(handler, 18);
				break;
			default:
				break;
			}
			popupMenu.dismiss();
		};
	};

	@Override
	protected int getLayoutId() {
		return R.layout.activity_home_comments;
	}

	/**
	 * 设置commentedit
	 * 
	 * @param commentEdit
	 */
	public void setCommentEdit(EditText commentEdit) {
		this.commentEdit = commentEdit;
	}

	/**
	 * 获取评论edittext
	 */
	public EditText getCommentEdit() {
		// Returns the same EditText as commentContent, because onCreate passes that field to
		// setCommentEdit.
		return commentEdit;
	}

	@Override
	public void onClick(View v) {
		final InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		switch (v.getId()) {
		case R.id.input_comment_edit:
			inputLayout.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.VISIBLE);
			commentContent.requestFocus();
			// Opening the bar from the prompt starts a new top-level comment, so any earlier reply
			// target is dropped.
			replyId = 0;
			manager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
			break;
		case R.id.comment_bottom_cancel_btn:
			// replyId is left unchanged here, because every way of opening the bar sets it first.
			inputLayout.setVisibility(View.VISIBLE);
			bottomLayout.setVisibility(View.GONE);
			commentContent.setText("");
			break;
		case R.id.cancel_btn:
			manager.hideSoftInputFromWindow(commentContent.getWindowToken(), 0);
			// Leaving through this button logs action 1, the same as the back key in onKeyDown.
			activity.finish();
			ActionLogger.perform(activity, 1);
			break;
		case R.id.comment_bottom_send_btn:
			// When the settings require login and no user id is stored, the send opens the login
			// screen instead. It reuses this activity's intent, so extras such as topicid go with
			// it, and the typed text stays in the field.
			if (AppUtil.getSettings(activity).getCommentNeedLogin() == 1) {
				if (AppUtil.isEmpty(AppUtil.getUserSession(activity).getUserId())) {
					Intent intent = getIntent();
					intent.setClass(activity, CmsTopLoginActivity.class);
					intent.putExtra("isRegistActivity", 0);
					activity.startActivity(intent);
					ActionLogger.perform(activity, 0);
					break;
				}
			} else {
				// Without required login every post goes out with replyType 0, whatever reply was
				// chosen.
				replyType = 0;
			}
			final String commentText = commentContent.getText().toString();
			if (AppUtil.isEmpty(commentText)) {
				ToastUtil.show(activity, R.string.CommentContentNotNull);
				commentContent.requestFocus();
				break;
			} else {
				// 显示正在评论进度...
				progressBar.setVisibility(View.VISIBLE);
				// On success the thread clears replyId and reloads the first page into comments
				// before posting 5. A false result or an ApiException posts 6, which hides the
				// progress bar and keeps the typed text so the user can resend it.
				new Thread(new Runnable() {
					public void run() {
						try {
							if (CmsTop.getApi().postComment(activity, topicId,
									AppUtil.getUserSession(activity).getUserId(), replyId,
									commentText, replyType)) {
								replyId = 0;
								AppUtil.showRows(activity, commentAdapter, comments, commentAdapter.refresh(null), true);
								AppUtil.sendMessage(handler, 5);
							} else {
								AppUtil.sendMessage(handler, 6);
							}
						} catch (ApiException e) {
							e.printStackTrace();
							AppUtil.sendMessage(handler, 6);
						}
					};
				}).start();
			}
			break;
		case R.id.comment_blank_imageBtn:
			// Without a network the user only gets the no-network toast; otherwise the edit bar
			// opens for a new top-level comment.
			if (!AppUtil.isNetworkAvailable(activity)) {
				// 无网络！
				AppUtil.sendMessage(handler, 2);
			} else {
				inputLayout.setVisibility(View.GONE);
				bottomLayout.setVisibility(View.VISIBLE);
				replyId = 0;
				commentContent.requestFocus();
				manager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
			}
			break;
		case R.id.re_content_with_imageView:
			// 重载加载数据
			refreshComments();
			break;
		default:
			break;
		}
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature and the soft-input mode are set before super.onCreate, because
		// Android accepts requestWindowFeature only before a content view is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 隐藏软键盘
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		super.onCreate(savedInstanceState);
		activity = this;
		IconFontHelper.init(activity);


		final DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		ActivityTracker.add(this);
		toast = Toast.makeText(activity, "", Toast.LENGTH_SHORT);

		// The popup is three quarters of the screen width, for example 810 px on a 1080 px screen;
		// the order of its items fixes the positions handled by popupItemListener.
		popupMenu = new ActionPopupMenu(activity, metrics.widthPixels * 3 / 4);
		popupMenu.setItems(new String[]{"顶", "回复","举报"});
		popupMenu.setOnItemClickListener(popupItemListener);

		findViewById(R.id.input_comment_edit).setOnClickListener(this);
		bottomLayout = findViewById(R.id.bottom_comment_layout);
		inputLayout = findViewById(R.id.input_comment_edit_layout);
		TextView cancelTextView = (TextView) findViewById(R.id.comment_bottom_cancel_btn);
		IconFontHelper.setIcon(activity, cancelTextView, R.string.txicon_comment_cancel);
		cancelTextView.setOnClickListener(this);
		TextView sendTextView = (TextView) findViewById(R.id.comment_bottom_send_btn);
		IconFontHelper.setIcon(activity, sendTextView, R.string.txicon_comment_sure);
		sendTextView.setOnClickListener(this);
		commentContent = (EditText) findViewById(R.id.comment_bottom_Content);
		// commentContent also serves as the reply field through getCommentEdit.
		setCommentEdit(commentContent);
		MyRelativeLayout relativeLayout = (MyRelativeLayout) findViewById(R.id.all_layout);
		relativeLayout.setActivity(activity);
		relativeLayout.setEditText(commentContent);
		blankImageButton = (ImageButton) findViewById(R.id.comment_blank_imageBtn);
		blankImageButton.setVisibility(View.GONE);
		blankImageButton.setOnClickListener(this);

		TextView titleView = ((TextView) findViewById(R.id.title_tv));
		titleView.setText(getString(R.string.CommentsList));
		TextView sendBtn = (TextView) findViewById(R.id.send_btn);
		TextView cancelBtn = (TextView) findViewById(R.id.cancel_btn);
		sendBtn.setVisibility(View.GONE);
		IconFontHelper.setBackIcon(activity, cancelBtn, R.string.txicon_goback_btn);
		cancelBtn.setOnClickListener(this);

		listState = new ListStateHelper(activity,this);
		listState.showLoading();

		progressBar = (ProgressBar) findViewById(R.id.progressBar_up);
		refreshListView = (PullToRefreshListView) findViewById(R.id.lv_item_news);
		// Pull-up loading is off and scroll loading is on; the refresh listener below sets
		// isRefresh before each task so that doInBackground picks the right branch.
		refreshListView.setPullLoadEnabled(false);
		refreshListView.setScrollLoadEnabled(true);
		listView = refreshListView.getRefreshableView();
		listView.setDivider(getResources().getDrawable(
				R.drawable.news_list_line));

		refreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 下拉刷新(进行网络判断)
						if (AppUtil.isNetworkAvailable(activity)) {
							isRefresh=true;
							new CommentLoadTask().execute();
						} else {
							AppUtil.sendMessage(handler, 22);
						}
					}

					@Override
					public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
						// 上拉加载更多（进行网络判断）
						if (AppUtil.isNetworkAvailable(activity)) {
							isRefresh=false;
							new CommentLoadTask().execute();
						} else {
							AppUtil.sendMessage(handler, 22);
						}
					}
				});

		updateLastUpdateLabel();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The cast requires each row to be a CommentDetail. The tapped comment is stored
				// on the popup so that later handler messages act on it, and the first visible row
				// passes 0 to show while any other row passes its own position.
				final CommentDetail comment = (CommentDetail) comments.get(position);
				popupMenu.setComment(comment);
                if (listView.getFirstVisiblePosition() == position) {
                    popupMenu.show(view, 0);
                } else {
                    popupMenu.show(view, position);
                }
			}
		});
		
		// topicId is read before the adapter is built, and comments and the adapter must exist
		// before refreshComments, because the load task and handler use both.
		topicId = getIntent().getIntExtra("topicid", 0);
		comments = new ArrayList<Comment>();
		commentAdapter = new CommentAdapter(activity, activity, comments, topicId);
		listView.setAdapter(commentAdapter);
		
		if (topicId != 0) {
			refreshComments();
		} else {
			AppUtil.sendMessage(handler, 13);
		}
	}

	@Override
	protected void onDestroy() {
		ActivityTracker.remove(this);
		// Removes this screen from ActivityTracker; System.gc is only a request to the runtime.
		System.gc();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			ActionLogger.perform(activity, 1);
		}
		// Back is reported as handled; it finishes the screen and logs action 1, like the cancel
		// button. Other keys, such as volume, go on to the system.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	public void onPause() {
		super.onPause();
		// The Umeng analytics calls are paired, pause here and resume in onResume, for each time
		// this screen is shown.
		MobclickAgent.onPause(this);
	}

	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	private class CommentLoadTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String[] results) {
			// AsyncTask skips this method when the task was cancelled, so a failed refresh never
			// reaches it. Message 0 redraws the list, and the refresh indicators are stopped here
			// before the footer learns whether more pages remain.
			AppUtil.sendMessage(handler, 0);
        refreshListView.onPullDownRefreshComplete();
        refreshListView.onPullUpRefreshComplete();
		  refreshListView.setHasMoreData(hasMoreData);
        updateLastUpdateLabel();
			super.onPostExecute(results);
		}

		/**
		 * Runs off the main thread; the fetched rows reach comments on the main thread through
		 * AppUtil.showRows. isRefresh picks the branch: false appends the next page, true replaces
		 * the list with the first page. A failed refresh cancels the task, so onPostExecute does not
		 * show the list as loaded, and message 22 shows the network error instead.
		 */
		protected String[] doInBackground(Void... params) {
			if (!isRefresh) {
				try {
					// A load-more failure only prints the exception; hasMoreData keeps its old
					// value and onPostExecute still runs.
					List<Comment> temps = commentAdapter.loadMore(null);
						if (!AppUtil.isNull(temps)
								&& temps.size() > 0) {
							AppUtil.showRows(activity, commentAdapter, comments, temps, false);
						// The paging state stored in CommentCacheDb for this topic decides through
						// hasMore whether scrolling may load again; an empty or null page ends
						// scroll loading instead.
						PageInfo info=CommentCacheDb.getPageInfo(activity, -6, topicId+"", "app:comment");
								hasMoreData=info.hasMore();
			      } else {
			        hasMoreData=false;
			      }
			  } catch (ApiException e) {
					e.printStackTrace();
				}
			} else {
				List<Comment> temps=null;
				try {
					temps = commentAdapter.refresh(null);
				if (!AppUtil.isNull(temps) && temps.size() > 0) {
						AppUtil.showRows(activity, commentAdapter, comments, temps, true);
						PageInfo info=CommentCacheDb.getPageInfo(activity, -6, topicId+"", "app:comment");
						// After a new first page the adapter's page is set to 2, the page that
						// follows the one just loaded.
						commentAdapter.setPage(2);
						hasMoreData=info.hasMore();
					} else {
						hasMoreData=false;
					}
				} catch (ApiException e) {
					cancel(false);
					AppUtil.sendMessage(handler, 22);
				}
			}
			return null;
		}
	}

}
