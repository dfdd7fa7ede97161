/*
 * Requests the top entries for one genre. The caller's genre string is posted alongside the
 * username, device id and app version, and the parsed JSON reply reaches the listener through
 * BaseJsonRequest.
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

public class GenresTopsRequest extends BaseJsonRequest {

	private Map<String, String> params = new HashMap<String, String>();

	public GenresTopsRequest(String genre, Listener<JSONObject> listener,
			ErrorListener errorListener) {
		super("https://api.moviedb.example/pmdb/services/api/pmdb/genresTops", listener, errorListener);
		params.put("genre", genre);
		params.put("username", AppUtils.nonBlankOrEmpty(ApplicationContext.username));
		params.put("deviceId", AppUtils.nonBlankOrEmpty(SessionCache.deviceId));
		params.put("appVersion",ApplicationContext.appVersion);
	}

	/**
	 * Volley encodes this map as the form body of the POST; the map is not changed after
	 * construction.
	 */
	@Override
	public Map<String, String> getParams() {
		return params;
	}

}
