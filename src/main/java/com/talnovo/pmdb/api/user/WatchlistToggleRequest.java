/*
 * Builds the request that adds a code to a watchlist or removes it, with addMode choosing the
 * endpoint. The username comes from the caller, and the map, built once with code, type, device id
 * and app version, is what getParams returns.
 */
package com.talnovo.pmdb.api.user;

import com.android.volley.Response;
import com.talnovo.pmdb.ApplicationContext;
import com.talnovo.pmdb.network.BaseJsonRequest;
import com.talnovo.pmdb.util.AppUtils;
import com.talnovo.pmdb.util.SessionCache;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WatchlistToggleRequest extends BaseJsonRequest {

    private Map<String, String> params;

    public WatchlistToggleRequest(String username, String code, boolean addMode, Integer type,
                                Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // true targets the add endpoint, false the remove endpoint; the parameters do not change
        // with the mode.
        super(addMode ? "https://app.host.example/pmdb/services/api/appUser/addToWatchlist"
                : "https://app.host.example/pmdb/services/api/appUser/removeFromWatchlist", listener, errorListener);

        params = new HashMap<>();
        params.put("username", username);
        params.put("code", code);
        // As with the other Integer types, null is sent as the text "null".
        params.put("type", String.valueOf(type));
        params.put("deviceId", AppUtils.nonBlankOrEmpty(SessionCache.deviceId));
        params.put("appVersion", ApplicationContext.appVersion);
    }

    @Override
    public Map<String, String> getParams() {
        return params;
    }
}
