/*
 * Builds the request that adds a code to the favourites or removes it, picking the endpoint from
 * addMode. The same four parameters (username, code, device id, app version) are sent in both
 * modes, and getParams returns the map filled once in the constructor.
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

public class FavoriteToggleRequest extends BaseJsonRequest {

    private Map<String, String> params;

    public FavoriteToggleRequest(String username, String code, boolean addMode,
                                 Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // The mode is fixed at construction: true targets the add endpoint, false the remove
        // endpoint, and the parameter map is identical in both cases.
        super(addMode ? "https://app.host.example/pmdb/services/api/appUser/addToFav"
                : "https://app.host.example/pmdb/services/api/appUser/removeFromFav", listener, errorListener);

        params = new HashMap<>();
        // The username is the caller's argument, not the stored user name used by the edit
        // requests.
        params.put("username", username);
        params.put("code", code);
        params.put("deviceId", AppUtils.nonBlankOrEmpty(SessionCache.deviceId));
        params.put("appVersion", ApplicationContext.appVersion);
    }

    @Override
    public Map<String, String> getParams() {
        return params;
    }
}
