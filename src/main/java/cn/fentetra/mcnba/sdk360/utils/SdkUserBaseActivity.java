/*
 * Every SDK call puts a function code and the orientation flag into a Bundle and passes an Intent
 * for ContainerActivity to Matrix.invokeActivity. Login and switch account share mLoginCallback,
 * which turns the answer into a TokenInfo for onGotTokenInfo. Quit uses mQuitCallback, which may
 * finish the activity. Pay builds its Bundle from the subclass's getQihooPayInfo and reports only
 * to the callback the caller passes in.
 */
package cn.fentetra.mcnba.sdk360.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import org.json.JSONException;
import org.json.JSONObject;

/** Opens the 360 SDK's screens: login, switch account, quit and pay. */
public abstract class SdkUserBaseActivity extends Activity {
	private static final String TAG = "SdkUserBaseActivity";

	/**
	 * Called once on each doSdkPay, before anything is sent, with isFixed passed through
	 * unchanged. It must not return null, because every getter is then called on the result.
	 */
	protected abstract QihooPayInfo getQihooPayInfo(boolean isFixed);

	/**
	 * The default only logs the token; subclasses override it to use the token. From
	 * mLoginCallback it runs only when parseJson gave a result.
	 */
	public void onGotTokenInfo(TokenInfo tokenInfo) {
		Log.d(TAG, "access_token = " + tokenInfo.getAccessToken());
	}

	protected void doSdkLogin(boolean isLandscape) {
		// Login and switch account differ only in their function code, and both answers go through
		// mLoginCallback.
		invoke(isLandscape, 1, new Bundle(), mLoginCallback);
	}

	protected void doSdkSwitchAccount(boolean isLandscape) {
		invoke(isLandscape, 2, new Bundle(), mLoginCallback);
	}

	protected void doSdkQuit(boolean isLandscape) {
		invoke(isLandscape, 4, new Bundle(), mQuitCallback);
	}

	protected void doSdkPay(boolean isLandscape, boolean isFixed, IDispatcherCallback callback) {
		QihooPayInfo pay = getQihooPayInfo(isFixed);
		Bundle bundle = new Bundle();
		bundle.putString("access_token", pay.getAccessToken());
		bundle.putString("qihoo_user_id", pay.getQihooUserId());
		bundle.putString("amount", pay.getMoneyAmount());
		bundle.putString("rate", pay.getExchangeRate());
		bundle.putString("product_name", pay.getProductName());
		bundle.putString("product_id", pay.getProductId());
		bundle.putString("notify_uri", pay.getNotifyUri());
		bundle.putString("app_name", pay.getAppName());
		bundle.putString("app_user_name", pay.getAppUserName());
		bundle.putString("app_user_id", pay.getAppUserId());
		bundle.putString("app_ext_1", pay.getAppExt1());
		bundle.putString("app_ext_2", pay.getAppExt2());
		bundle.putString("app_order_id", pay.getAppOrderId());
		invoke(isLandscape, 3, bundle, callback);
	}

	/**
	 * The caller's Bundle is changed in place. The orientation and function code are added after
	 * the caller's keys, so they overwrite any entries with the same names.
	 */
	private void invoke(boolean isLandscape, int functionCode, Bundle bundle, IDispatcherCallback callback) {
		bundle.putBoolean("screen_orientation", isLandscape);
		bundle.putInt("function_code", functionCode);
		Intent intent = new Intent(this, ContainerActivity.class);
		intent.putExtras(bundle);
		Matrix.invokeActivity(this, intent, callback);
	}

	private IDispatcherCallback mLoginCallback = new IDispatcherCallback() {
		@Override
		public void onFinished(String data) {
			Log.d(TAG, "login result = " + data);
			// parseJson gives null for a nonzero errno or for unreadable data, and that case is
			// dropped silently.
			TokenInfo tokenInfo = TokenInfo.parseJson(data);
			if (tokenInfo != null)
				onGotTokenInfo(tokenInfo);
		}
	};

	private IDispatcherCallback mQuitCallback = new IDispatcherCallback() {
		@Override
		public void onFinished(String data) {
			Log.d(TAG, "quit result = " + data);
			try {
				// optInt gives 0 when which is missing, so such an answer leaves the activity
				// open. Data that is not JSON is only printed.
				if (new JSONObject(data).optInt("which") == 2)
					finish();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
}
