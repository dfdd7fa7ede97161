/*
 * Fetches the gallery endpoint for one code. The request's parameters are the code plus the
 * session identity, all collected once in the constructor and returned by getParams on every call.
 */
package com.talnovo.pmdb.network.gallery;

import com.android.volley.Response;
import com.talnovo.pmdb.ApplicationContext;
import com.talnovo.pmdb.network.BaseJsonRequest;
import com.talnovo.pmdb.util.AppUtils;
import com.talnovo.pmdb.util.SessionCache;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GalleryRequest extends BaseJsonRequest {
    private Map<String, String> params;

    public GalleryRequest(String code, Response.Listener<JSONObject> listener,
                          Response.ErrorListener errorListener) {
        super("https://api.backend.example/pmdb/services/api/pmdb/gallery", listener, errorListener);

        params = new HashMap<String, String>();

        params.put("code", code);
        params.put("username", AppUtils.nonBlankOrEmpty(ApplicationContext.username));
        params.put("deviceId", AppUtils.nonBlankOrEmpty(SessionCache.deviceId));
        params.put("appVersion", ApplicationContext.appVersion);
    }

    @Override
    public Map<String, String> getParams() {
        // Returns the constructor's map itself, so later edits would change what the request
        // carries.
        return params;
    }
}
