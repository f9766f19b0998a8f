package com.nortera.www.util;

import android.app.Activity;
import android.widget.TextView;

/** Icon buttons. The icon font is not shipped, so a button shows its icon string, a short word. */
public class IconFontHelper {
	/** Nothing to load without the font. */
	public static void init(Activity activity) {
	}

	public static void setIcon(Activity activity, TextView view, int stringRes) {
		view.setText(stringRes);
	}

	public static void setIcon(Activity activity, TextView view, int stringRes, int colorRes) {
		view.setText(stringRes);
		view.setTextColor(activity.getResources().getColor(colorRes));
	}

	public static void setBackIcon(Activity activity, TextView view, int stringRes) {
		view.setText(stringRes);
	}
}
