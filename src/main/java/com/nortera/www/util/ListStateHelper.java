package com.nortera.www.util;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.nortera.www.R;

/**
 * Switches a list screen between its loading view, its error view (re_content_with_imageView,
 * a tap retries through the listener) and the content under them.
 */
public class ListStateHelper {
	private final View loadingView;
	private final View errorView;
	private final TextView errorText;

	public ListStateHelper(Activity activity, View.OnClickListener listener) {
		loadingView = activity.findViewById(R.id.loading_layout);
		errorView = activity.findViewById(R.id.re_content_with_imageView);
		errorText = (TextView) activity.findViewById(R.id.re_content_text);
		errorView.setOnClickListener(listener);
	}

	public void showLoading() {
		loadingView.setVisibility(View.VISIBLE);
		errorView.setVisibility(View.GONE);
	}

	/** netError picks the text: no connection, or nothing to show. */
	public void showError(boolean netError) {
		errorText.setText(netError ? R.string.state_net_error : R.string.state_no_data);
		loadingView.setVisibility(View.GONE);
		errorView.setVisibility(View.VISIBLE);
	}

	public void showContent() {
		loadingView.setVisibility(View.GONE);
		errorView.setVisibility(View.GONE);
	}

	public void dismiss() {
		showContent();
	}
}
