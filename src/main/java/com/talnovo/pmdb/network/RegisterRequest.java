/*
 * Posts a new account's username, password and email to the register endpoint. The name and cell
 * fields are always sent as empty strings, and the device id and app version are added as in the
 * other requests.
 */
package com.talnovo.pmdb.network;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.talnovo.pmdb.ApplicationContext;
import com.talnovo.pmdb.util.AppUtils;
import com.talnovo.pmdb.util.SessionCache;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RegisterRequest extends BaseJsonRequest {

	private Map<String, String> params = new HashMap<>();

	/**
	 * The reply reaches the caller's listener as parsed JSON; nothing here reads its status.
	 */
	public RegisterRequest(String username, String password, String email, Listener<JSONObject> listener,
			ErrorListener errorListener) {
		super("https://api.moviedb.example/pmdb/services/api/appUser/register", listener, errorListener);
		params.put("username", username);
		params.put("password", password);
		params.put("name", "");
		params.put("email", email);
		params.put("cell", "");
		params.put("deviceId", AppUtils.nonBlankOrEmpty(SessionCache.deviceId));
		params.put("appVersion",ApplicationContext.appVersion);
	}

	@Override
	public Map<String, String> getParams() {
		return params;
	}

}
