/*
 * Builds the request that lists vote35 movies: the category, device id and app version are put
 * into one map in the constructor, and getParams returns that same map.
 */
package com.talnovo.pmdb.api.vote;

import com.android.volley.Response;
import com.talnovo.pmdb.ApplicationContext;
import com.talnovo.pmdb.network.BaseJsonRequest;
import com.talnovo.pmdb.util.AppUtils;
import com.talnovo.pmdb.util.SessionCache;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Lists vote35 movies for a category. The username comes from the stored user name, not from a
 * caller argument.
 */
public class Vote35MoviesRequest extends BaseJsonRequest {

    private Map<String, String> params;

    public Vote35MoviesRequest(String category, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super("https://app.host.example/pmdb/services/api/vote35/movies", listener, errorListener);

        params = new HashMap<>();
        // The category is sent under the key "type", as given.
        params.put("type", category);
        params.put("username", AppUtils.nonBlankOrEmpty(ApplicationContext.username));
        params.put("deviceId", AppUtils.nonBlankOrEmpty(SessionCache.deviceId));
        params.put("appVersion", ApplicationContext.appVersion);
    }

    @Override
    public Map<String, String> getParams() {
        return params;
    }
}
