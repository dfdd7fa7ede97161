/*
 * Fetches one movie's details by its code. The code is posted with the username, device id and app
 * version, and the parsed JSON reply goes to the caller's listener unchanged.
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

public class MovieRequest extends BaseJsonRequest {

	private Map<String, String> params = new HashMap<String, String>();

	/**
	 * All four fields are fixed when the request is built, so later changes to the static username
	 * or device id do not reach it.
	 */
	public MovieRequest(String code, Listener<JSONObject> listener,
			ErrorListener errorListener) {
		super("https://api.moviedb.example/pmdb/services/api/pmdb/movie", listener, errorListener);
		params.put("username", AppUtils.nonBlankOrEmpty(ApplicationContext.username));
		params.put("deviceId", AppUtils.nonBlankOrEmpty(SessionCache.deviceId));
		params.put("appVersion",ApplicationContext.appVersion);
		params.put("code",code);
	}

	@Override
	public Map<String, String> getParams() {
		return params;
	}

}
