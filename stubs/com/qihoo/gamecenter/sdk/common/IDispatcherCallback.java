// Stand-in for the 360 game-center SDK (sign-in and billing are not rebuilt): the SDK's answer to a call.
package com.qihoo.gamecenter.sdk.common;

public interface IDispatcherCallback {
	void onFinished(String data);
}
