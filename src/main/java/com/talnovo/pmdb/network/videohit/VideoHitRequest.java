/*
 * Reports a video hit for one code to the appUser videoHit endpoint, along with the username,
 * device id and app version. These are gathered in the constructor and returned by getParams.
 */
package com.talnovo.pmdb.network.videohit;

import com.android.volley.Response;
import com.talnovo.pmdb.ApplicationContext;
import com.talnovo.pmdb.network.BaseJsonRequest;
import com.talnovo.pmdb.util.AppUtils;
import com.talnovo.pmdb.util.SessionCache;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VideoHitRequest extends BaseJsonRequest {
    private Map<String, String> params;

    public VideoHitRequest(String code, Response.Listener<JSONObject> listener,
                           Response.ErrorListener errorListener) {
        super("https://api.backend.example/pmdb/services/api/appUser/videoHit", listener, errorListener);

        params = new HashMap<String, String>();
        params.put("code", code);
        params.put("username", AppUtils.nonBlankOrEmpty(ApplicationContext.username));
        // The value is read once, at construction; a device id set later is not picked up by this
        // request.
        params.put("deviceId", SessionCache.deviceId);
        params.put("appVersion", ApplicationContext.appVersion);
    }

    @Override
    public Map<String, String> getParams() {
        return this.params;
    }
}
