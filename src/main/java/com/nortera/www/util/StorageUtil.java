package com.nortera.www.util;

import com.nortera.www.activity.CmsTop;

import java.io.File;

public class StorageUtil {
	/** The folder of the downloaded offline packages, created when missing. */
	public static String getOfflineDir() {
		File dir = new File(CmsTop.getInstance().getFilesDir(), "offline");
		dir.mkdirs();
		return dir.getAbsolutePath();
	}
}
