/*
 * Builds a Volley JSON request that fetches a user's ratings with an optional rating value, plus
 * device id and app version. The constructor fills the map, and getParams returns it.
 */
package com.talnovo.pmdb.h.ratings;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.talnovo.pmdb.ApplicationContext;
import com.talnovo.pmdb.network.BaseJsonRequest;
import com.talnovo.pmdb.util.AppUtils;
import com.talnovo.pmdb.util.SessionCache;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RatingsRequest extends BaseJsonRequest {

    public RatingsRequest(String username, Integer rating,
            Listener<JSONObject> listener, ErrorListener errorListener) {
        super("https://api.example/pmdb/services/api/appUser/ratings", listener, errorListener);
        params.put("username", username == null ? "" : username);
        // A null rating becomes an empty string here, not "null" as in AddRatingRequest; 7 is sent
        // as "7".
        params.put("rating", rating != null ? String.valueOf(rating) : "");
        params.put("deviceId", AppUtils.nonBlankOrEmpty(SessionCache.deviceId));
        params.put("appVersion", ApplicationContext.appVersion);
    }

    private Map<String, String> params = new HashMap<>();

    @Override
    public Map<String, String> getParams() {
        return params;
    }

}
