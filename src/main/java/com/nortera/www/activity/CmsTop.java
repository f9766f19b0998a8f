package com.nortera.www.activity;

import android.app.Activity;
import android.app.Application;

import com.nortera.www.api.ApiClient;

import java.util.ArrayList;
import java.util.List;

/** The application: API client, last server error message, open activities. */
public class CmsTop extends Application {
	/** The side menus of a tab host; this app registers none. */
	public interface MenuHost {
		void showLeftMenu();
		void showRightMenu();
	}

	public static List<Activity> activities = new ArrayList<Activity>();
	private static CmsTop instance;
	private static ApiClient api;
	private static MenuHost menuHost;
	private static String errorMessage = "";

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static CmsTop getInstance() { return instance; }

	public static synchronized ApiClient getApi() {
		if (api == null) {
			api = new ApiClient();
		}
		return api;
	}

	public static MenuHost getMenuHost() { return menuHost; }

	public static String getErrorMessage() { return errorMessage; }

	public static void setErrorMessage(String message) { errorMessage = message; }
}
