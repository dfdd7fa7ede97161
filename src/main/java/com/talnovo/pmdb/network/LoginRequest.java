/*
 * Posts a username and password to the login endpoint, together with the device id and app
 * version. MovieActions.login builds this request and reads the status, codes and counts from the
 * reply.
 */
package com.talnovo.pmdb.network;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.talnovo.pmdb.ApplicationContext;
import com.talnovo.pmdb.util.SessionCache;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginRequest extends BaseJsonRequest {

	private Map<String, String> params = new HashMap<String, String>();

	public LoginRequest(String username, String password, Listener<JSONObject> listener,
			ErrorListener errorListener) {
		super("https://api.moviedb.example/pmdb/services/api/appUser/login", listener, errorListener);
		params.put("username", username);
		params.put("password", password);
		params.put("deviceId", SessionCache.deviceId);
		params.put("appVersion",ApplicationContext.appVersion);
	}

	/**
	 * Returns the map filled in the constructor, which Volley encodes as the body.
	 */
	@Override
	public Map<String, String> getParams() {
		return params;
	}

}
