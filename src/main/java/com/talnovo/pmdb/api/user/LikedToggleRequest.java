/*
 * Builds the request that adds a code to the liked items or removes it, with addMode choosing the
 * endpoint. The map holds the caller's username, the type, the code, device id and app version,
 * and getParams returns it unchanged.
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

public class LikedToggleRequest extends BaseJsonRequest {

    private Map<String, String> params;

    public LikedToggleRequest(int type, String username, String code, boolean addMode,
                             Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(addMode ? "https://app.host.example/pmdb/services/api/appUser/addToLiked"
                : "https://app.host.example/pmdb/services/api/appUser/removeFromLiked", listener, errorListener);

        params = new HashMap<>();
        params.put("username", username);
        // type is a primitive int, so it is always sent as digits, for example 2 becomes "2"; it
        // can never be "null" here.
        params.put("type", String.valueOf(type));
        params.put("code", code);
        params.put("deviceId", AppUtils.nonBlankOrEmpty(SessionCache.deviceId));
        params.put("appVersion", ApplicationContext.appVersion);
    }

    @Override
    public Map<String, String> getParams() {
        return params;
    }
}
