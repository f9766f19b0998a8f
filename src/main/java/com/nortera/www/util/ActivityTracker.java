/*
 * Holds the open activities in one static list; each added screen stays referenced until remove is
 * called with it.
 */
package com.nortera.www.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/** The nortera screens that are open. */
public class ActivityTracker {
	private static final List<Activity> activities = new ArrayList<Activity>();

	public static void add(Activity activity) {
		activities.add(activity);
	}

	public static void remove(Activity activity) {
		activities.remove(activity);
	}
}
