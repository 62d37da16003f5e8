// Stand-in for the 360 game-center SDK (sign-in and billing are not rebuilt). It opens the SDK's
// screen and answers each call by its function_code: a new random token for login and switch
// account, "unpaid" for pay unless a test set another answer, "leave" for quit; real name (260)
// registers the user, and the anti-addiction query (2052) answers 2 for a registered user, else 0.
package com.qihoo.gamecenter.sdk.matrix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class Matrix {
	private static final String TAG = "Matrix";
	private static final Set<String> registered = new HashSet<String>();
	private static int payErrorCode = -2;

	public static void init(Activity activity) {
		Log.d(TAG, "init");
	}

	public static void destroy(Context context) {
		Log.d(TAG, "destroy");
	}

	/** For tests alone: the error_code of the next pay answers (0 paid, 1 in progress, -1 cancelled, -2 failed). */
	public static void setPayErrorCode(int errorCode) {
		payErrorCode = errorCode;
	}

	public static void invokeActivity(Context context, Intent intent, IDispatcherCallback callback) {
		context.startActivity(intent);
		Bundle bundle = intent.getExtras();
		switch (bundle.getInt("function_code")) {
		case 1:
		case 2:
			callback.onFinished("{\"errno\":0,\"data\":{\"access_token\":\"" + UUID.randomUUID() + "\"}}");
			break;
		case 3:
			String msg = payErrorCode == 0 ? "paid" : payErrorCode == 1 ? "in progress" : payErrorCode == -1 ? "cancelled" : "unpaid";
			callback.onFinished("{\"error_code\":" + payErrorCode + ",\"error_msg\":\"" + msg + "\"}");
			break;
		case 4:
			callback.onFinished("{\"which\":2}");
			break;
		case 260:
			registered.add(bundle.getString("qihoo_user_id"));
			callback.onFinished("{\"errno\":0}");
			break;
		}
	}

	public static void execute(Context context, Intent intent, IDispatcherCallback callback) {
		Bundle bundle = intent.getExtras();
		if (bundle.getInt("function_code") != 2052)
			return;
		if (TextUtils.isEmpty(bundle.getString("access_token"))) {
			callback.onFinished("{\"error_code\":4010201,\"error_msg\":\"access_token is empty\"}");
			return;
		}
		int status = registered.contains(bundle.getString("qihoo_user_id")) ? 2 : 0;
		callback.onFinished("{\"error_code\":0,\"content\":{\"ret\":[{\"status\":" + status + "}]}}");
	}
}
