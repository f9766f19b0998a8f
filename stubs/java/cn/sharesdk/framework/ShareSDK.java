// Stand-in for the ShareSDK social sharing SDK (cn.sharesdk.framework): only stopSDK, which the screens call.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	/** Nothing is started by this stand-in, so nothing is stopped. */
	public static void stopSDK(Context context) {
	}
}
