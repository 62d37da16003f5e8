/*
 * A one-method callback interface that is handed a QihooUserInfo.
 */
package cn.fentetra.mcnba.sdk360.utils;

public interface QihooUserInfoListener {
	void onGotUserInfo(QihooUserInfo userInfo);
}
