/*
 * Requests the video list for a movie or a person identified by code. It also posts the usual
 * username, device id and app version fields.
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

public class ProfileVideosRequest extends BaseJsonRequest {

	private Map<String, String> params = new HashMap<String, String>();

	public ProfileVideosRequest(String code, boolean isMovie, Listener<JSONObject> listener,
			ErrorListener errorListener) {
		super("https://api.moviedb.example/pmdb/services/api/pmdb/profileVideos", listener, errorListener);
		params.put("code", code);
		// The flag travels as a single letter: true sends m and false sends p, and no other value
		// can be sent.
		params.put("isMovie", isMovie ? "m" : "p");
		params.put("username", AppUtils.nonBlankOrEmpty(ApplicationContext.username));
		params.put("deviceId", AppUtils.nonBlankOrEmpty(SessionCache.deviceId));
		params.put("appVersion",ApplicationContext.appVersion);
	}

	/**
	 * Returns the constructor's map unchanged for Volley to form-encode.
	 */
	@Override
	public Map<String, String> getParams() {
		return params;
	}

}
