/*
 * Stacks a header, the subclass's view and a footer vertically. Touch interception watches for a
 * downward drag past the slop while the subclass reports it is at the top; the drag shows the
 * header, and releasing it past the threshold calls onPullDownToRefresh. Subclasses call
 * startLoading to mark loading and call onPullUpToRefresh. isBusy keeps refresh and load from
 * running together, and each flag stays set until the caller reports completion with
 * onPullDownRefreshComplete or onPullUpRefreshComplete.
 */
package com.nortera.www.view.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortera.www.R;

/**
 * A vertical LinearLayout of a header, the refreshable view and a footer. Pulling down at the top
 * refreshes; a subclass's scroll-load loads more at the end.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
	public interface OnRefreshListener<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/**
	 * pulling is either NONE or DOWN; there is no upward pull state.
	 */
	private static final int NONE = 0, DOWN = 1;
	private final T refreshableView;
	private final LinearLayout header;
	private final TextView headerHint, headerLabel;
	private final FooterLoadingLayout footer;
	/**
	 * threshold is 60 dp, e.g. 180 px at density 3.
	 */
	private final int touchSlop, threshold;
	private OnRefreshListener<T> listener;
	/**
	 * hasMoreData starts true, so the footer first offers to load more.
	 */
	private boolean pullLoadEnabled, scrollLoadEnabled, hasMoreData = true, refreshing, loading;
	private int pulling = NONE;
	private float downY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		threshold = (int) (60 * getResources().getDisplayMetrics().density);
		header = new LinearLayout(context);
		header.setOrientation(VERTICAL);
		header.setGravity(Gravity.CENTER);
		header.setPadding(0, touchSlop, 0, touchSlop);
		headerHint = new TextView(context);
		headerLabel = new TextView(context);
		header.addView(headerHint);
		header.addView(headerLabel);
		header.setVisibility(View.GONE);
		addView(header, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Called from this constructor, before any subclass field initialisers run, so an
		// implementation must not depend on its own fields.
		refreshableView = createRefreshableView(context, attrs);
		// Height 0 with weight 1 gives the view all the room the header and footer leave.
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		footer = new FooterLoadingLayout(context);
		footer.setVisibility(View.GONE);
		addView(footer, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullDown();

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		this.listener = listener;
	}

	public void setPullLoadEnabled(boolean enabled) {
		pullLoadEnabled = enabled;
		updateFooter();
	}

	public void setScrollLoadEnabled(boolean enabled) {
		scrollLoadEnabled = enabled;
		updateFooter();
	}

	public boolean isScrollLoadEnabled() {
		return scrollLoadEnabled;
	}

	public void setHasMoreData(boolean hasMoreData) {
		this.hasMoreData = hasMoreData;
		updateFooter();
	}

	public boolean hasMoreData() {
		return hasMoreData;
	}

	public boolean isBusy() {
		return refreshing || loading;
	}

	public void setLastUpdatedLabel(CharSequence label) {
		headerLabel.setText(label);
	}

	public FooterLoadingLayout getFooterLoadingLayout() {
		return footer;
	}

	/** Shows the refreshing header and calls onPullDownToRefresh after the delay. */
	public void doPullRefreshing(boolean smooth, long delayMillis) {
		// startRefreshing runs after the delay and ignores the request if a refresh or load is
		// running by then.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				startRefreshing();
			}
		}, delayMillis);
	}

	public void onPullDownRefreshComplete() {
		// Clearing the flag lets isBusy allow the next refresh or load.
		refreshing = false;
		header.setVisibility(View.GONE);
	}

	public void onPullUpRefreshComplete() {
		loading = false;
		// updateFooter also hides the spinner and resets the hint.
		updateFooter();
	}

	private void startRefreshing() {
		if (isBusy()) {
			return;
		}
		refreshing = true;
		header.setVisibility(View.VISIBLE);
		headerHint.setText(R.string.pull_refreshing);
		if (listener != null) {
			listener.onPullDownToRefresh(this);
		}
	}

	protected void startLoading() {
		if (isBusy()) {
			return;
		}
		loading = true;
		footer.setLoading(true, R.string.pull_loading);
		if (listener != null) {
			listener.onPullUpToRefresh(this);
		}
	}

	private void updateFooter() {
		footer.setVisibility(pullLoadEnabled || scrollLoadEnabled ? View.VISIBLE : View.GONE);
		// The footer shows when either load mode is on; the hint says whether more can be loaded.
		footer.setLoading(false, hasMoreData ? R.string.pull_load_more : R.string.pull_no_more);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
			pulling = NONE;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && !isBusy()) {
			float dy = ev.getY() - downY;
			if (dy > touchSlop && isReadyForPullDown()) {
				pulling = DOWN;
			}
		}
		// Once a pull is recognised, later events of the gesture go to this view's onTouchEvent.
		return pulling != NONE;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// dy is measured from the down point recorded during interception.
		float dy = ev.getY() - downY;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			if (pulling == DOWN) {
				header.setVisibility(View.VISIBLE);
				// With a 180 px threshold, a 100 px drag shows pull_down and a 200 px drag shows
				// pull_release.
				headerHint.setText(dy > threshold ? R.string.pull_release : R.string.pull_down);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A release past the threshold refreshes; a shorter one hides the header unless a
			// refresh is already running.
			if (pulling == DOWN && dy > threshold) {
				startRefreshing();
			} else if (!refreshing) {
				header.setVisibility(View.GONE);
			}
			pulling = NONE;
			break;
		}
		return true;
	}
}
