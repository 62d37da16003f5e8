// Stand-in for Tencent analytics: it logs the event and sends nothing.
package com.tencent.stat;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

public class StatService {
	public static void trackCustomEvent(Context context, String event, String... args) {
		Log.d("StatService", event + " " + Arrays.toString(args));
	}
}
