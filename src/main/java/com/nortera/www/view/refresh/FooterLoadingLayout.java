/*
 * A centred horizontal row built in code: a small spinner, hidden until loading, then a hint text.
 * PullToRefreshBase drives both through setLoading, which sets the spinner and the hint in one
 * call.
 */
package com.nortera.www.view.refresh;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** The footer under a refreshable view: a small spinner while loading and a hint text. */
public class FooterLoadingLayout extends LinearLayout {
	private final ProgressBar progressBar;
	private final TextView hintView;

	public FooterLoadingLayout(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		// 8 dp in pixels, e.g. 16 px at density 2.
		int pad = (int) (8 * getResources().getDisplayMetrics().density);
		setPadding(pad, pad, pad, pad);
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		progressBar.setVisibility(View.GONE);
		addView(progressBar);
		hintView = new TextView(context);
		hintView.setPadding(pad, 0, 0, 0);
		addView(hintView);
	}

	/**
	 * Package-private, so only the refresh classes switch the footer's state.
	 */
	void setLoading(boolean loading, int hintRes) {
		progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
		hintView.setText(hintRes);
	}

	public TextView getmHintView() {
		return hintView;
	}
}
