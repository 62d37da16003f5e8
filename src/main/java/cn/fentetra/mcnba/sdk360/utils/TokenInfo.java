package cn.fentetra.mcnba.sdk360.utils;

import org.json.JSONException;
import org.json.JSONObject;

/** The token of a 360 login, read from the login answer. */
public class TokenInfo {
	private final String accessToken;

	private TokenInfo(String accessToken) {
		this.accessToken = accessToken;
	}

	/** The token in an answer {"errno":0,"data":{"access_token":...}}; null when the login failed. */
	public static TokenInfo parseJson(String data) {
		try {
			JSONObject json = new JSONObject(data);
			if (json.getInt("errno") != 0)
				return null;
			return new TokenInfo(json.getJSONObject("data").getString("access_token"));
		} catch (JSONException e) {
			return null;
		}
	}

	public String getAccessToken() {
		return accessToken;
	}
}
