/*
 * Builds the request that fetches one watchlist for the stored user name. The constructor fills
 * username and type once, and getParams returns that same map.
 */
package com.talnovo.pmdb.api.user;

import com.android.volley.Response;
import com.talnovo.pmdb.ApplicationContext;
import com.talnovo.pmdb.network.BaseJsonRequest;
import com.talnovo.pmdb.util.AppUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WatchlistRequest extends BaseJsonRequest {

    private Map<String, String> params;

    public WatchlistRequest(Integer type, Response.Listener<JSONObject> listener,
                            Response.ErrorListener errorListener) {
        super("https://app.host.example/pmdb/services/api/appUser/watchlist", listener, errorListener);

        params = new HashMap<>();
        params.put("username", AppUtils.nonBlankOrEmpty(ApplicationContext.username));
        // type is an Integer, so a null value is sent as the text "null" rather than left out.
        params.put("type", String.valueOf(type));
    }

    @Override
    public Map<String, String> getParams() {
        return params;
    }
}
