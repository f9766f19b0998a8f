package com.nortera.www.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.nortera.www.R;

/** A VideoView that takes the size set by setVideoSize instead of the video's aspect. */
public class FullScreenVideoView extends VideoView {
	private int videoWidth, videoHeight;

	public FullScreenVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setVideoSize(int width, int height) {
		videoWidth = width;
		videoHeight = height;
		requestLayout();
	}

	/** Full screen fills the parent, otherwise the video_high strip; a later setVideoSize wins. */
	public void setLand(boolean land) {
		videoWidth = 0;
		videoHeight = 0;
		ViewGroup.LayoutParams lp = getLayoutParams();
		lp.height = land ? ViewGroup.LayoutParams.MATCH_PARENT
				: getResources().getDimensionPixelSize(R.dimen.video_high);
		setLayoutParams(lp);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (videoWidth > 0 && videoHeight > 0) {
			setMeasuredDimension(videoWidth, videoHeight);
		} else {
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
		}
	}
}
