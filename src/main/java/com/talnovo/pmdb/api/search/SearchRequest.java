/*
 * Builds the request for the search call: the constructor puts the username, query, category,
 * extended flag, device id and app version into one map, and getParams returns that same map
 * object on every call. Any change made to the returned map therefore changes what is sent.
 */
package com.talnovo.pmdb.api.search;

import com.android.volley.Response;
import com.talnovo.pmdb.ApplicationContext;
import com.talnovo.pmdb.network.BaseJsonRequest;
import com.talnovo.pmdb.util.AppUtils;
import com.talnovo.pmdb.util.SessionCache;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SearchRequest extends BaseJsonRequest {
    private Map<String, String> params;

    public SearchRequest(String username, String query, String category, boolean extended,
                         Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super("https://app.host.example/pmdb/services/api/pmdb/search", listener, errorListener);

        params = new HashMap<>();
        // A null username is turned into the empty string here, while query and category go into
        // the map exactly as given, null included.
        params.put("username", username != null ? username : "");
        params.put("query", query);
        params.put("type", category);
        // Example: extended true is sent as "1" and false as "0".
        params.put("extended", extended ? "1" : "0");
        params.put("deviceId", AppUtils.nonBlankOrEmpty(SessionCache.deviceId));
        params.put("appVersion", ApplicationContext.appVersion);
    }

    @Override
    public Map<String, String> getParams() {
        return params;
    }
}
