/*
 * Supplies a ListView as the refreshable view and listens to its scrolling. Pulling down is
 * allowed when the list is empty or its first row sits at the top edge, and scrolling starts a
 * load when the last row comes into view.
 */
package com.nortera.www.view.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/** Pull-to-refresh around a ListView; with scroll-load, reaching the last row loads more. */
public class PullToRefreshListView extends PullToRefreshBase<ListView> implements AbsListView.OnScrollListener {
	private boolean wasAtEnd;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getRefreshableView().setOnScrollListener(this);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		return new ListView(context);
	}

	@Override
	protected boolean isReadyForPullDown() {
		ListView list = getRefreshableView();
		View first = list.getChildAt(0);
		// first can be null before layout even when the count is above 0, so that case is not
		// ready.
		return list.getCount() == 0 || list.getFirstVisiblePosition() == 0 && first != null && first.getTop() >= 0;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/** Loads once each time the last row comes into view. */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// E.g. first 15, visible 5, total 20 gives atEnd; wasAtEnd prevents another load until the
		// list scrolls away from the end and back.
		boolean atEnd = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
		if (atEnd && !wasAtEnd && isScrollLoadEnabled() && hasMoreData() && !isBusy()) {
			startLoading();
		}
		wasAtEnd = atEnd;
	}
}
