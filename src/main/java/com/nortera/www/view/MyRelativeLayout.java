/*
 * Watches touches at the screen root. onInterceptTouchEvent records the down point and takes the
 * gesture once a move goes right by more than the touch slop and further right than up or down.
 * onTouchEvent then finishes the activity set by setActivity on release if the swipe passed the
 * distance limits, hiding the soft keyboard of the set EditText first.
 */
package com.nortera.www.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

/**
 * Screen root that closes its activity on a rightward swipe (over 200 px across, under 100 px
 * down). Only a horizontal drag is intercepted, so children still get their taps.
 */
public class MyRelativeLayout extends RelativeLayout {
	private Activity activity;
	private EditText editText;
	private float downX, downY;
	private final int touchSlop;

	public MyRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public void setEditText(EditText editText) {
		this.editText = editText;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			// With a slop of 16 px, a move of 30 right and 10 down is taken over; leftward moves
			// never are.
			return dx > touchSlop && dx > Math.abs(ev.getY() - downY);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// With no activity set, a swipe does nothing.
		if (ev.getAction() == MotionEvent.ACTION_UP && activity != null
				&& ev.getX() - downX > 200 && Math.abs(ev.getY() - downY) < 100) {
			if (editText != null) {
				InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			}
			activity.finish();
		}
		// Returning true consumes every event this view receives, so the gesture keeps reaching it
		// until the release.
		return true;
	}
}
