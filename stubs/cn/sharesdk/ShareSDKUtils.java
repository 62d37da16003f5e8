// Stand-in for ShareSDK: there is nothing to prepare here.
package cn.sharesdk;

import android.util.Log;

public class ShareSDKUtils {
	public static void prepare() {
		Log.d("ShareSDKUtils", "prepare");
	}
}
