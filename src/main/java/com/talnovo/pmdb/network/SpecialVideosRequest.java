/*
 * Requests the specialVideos endpoint for one type, starting at a numeric position. The
 * constructor stores the type, the position and the session identity as strings, and getParams
 * returns them.
 */
package com.talnovo.pmdb.network;

import com.android.volley.Response;
import com.talnovo.pmdb.ApplicationContext;
import com.talnovo.pmdb.network.BaseJsonRequest;
import com.talnovo.pmdb.util.AppUtils;
import com.talnovo.pmdb.util.SessionCache;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SpecialVideosRequest extends BaseJsonRequest {
    private Map<String, String> params;

    public SpecialVideosRequest(String type, int first, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super("https://api.backend.example/pmdb/services/api/pmdb/specialVideos", listener, errorListener);

        params = new HashMap<String, String>();

        params.put("type", type);
        // The position is sent in decimal, so 20 becomes "20"; no range check is made, so -5 is
        // sent as "-5".
        params.put("first", String.valueOf(first));

        params.put("username", AppUtils.nonBlankOrEmpty(ApplicationContext.username));
        params.put("deviceId", AppUtils.nonBlankOrEmpty(SessionCache.deviceId));
        params.put("appVersion", ApplicationContext.appVersion);
    }

    @Override
    public Map<String, String> getParams() {
        return this.params;
    }
}
