/*
 * Requests the home screen data in one call. Besides the user and device fields, it posts a device
 * profile: the Android API level as a decimal string, the manufacturer and model from Build, and a
 * fixed from value.
 */
package com.talnovo.pmdb.network;

import android.os.Build;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.talnovo.pmdb.ApplicationContext;
import com.talnovo.pmdb.util.AppUtils;
import com.talnovo.pmdb.util.SessionCache;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HomeAllRequest extends BaseJsonRequest {

	private Map<String, String> params = new HashMap<String, String>();

	public HomeAllRequest(Listener<JSONObject> listener,
			ErrorListener errorListener) {
		super("https://api.moviedb.example/pmdb/services/api/pmdb/homeAll", listener, errorListener);
		params.put("username", AppUtils.nonBlankOrEmpty(ApplicationContext.username));
		params.put("deviceId", AppUtils.nonBlankOrEmpty(SessionCache.deviceId));
		params.put("osVersion", String.valueOf(Build.VERSION.SDK_INT));
		params.put("manufacturer", Build.MANUFACTURER);
		params.put("model", Build.MODEL);
		// from is always the string 1; no constructor argument changes it.
		params.put("from","1");
		params.put("appVersion",ApplicationContext.appVersion);
	}

	@Override
	public Map<String, String> getParams() {
		return params;
	}

}
