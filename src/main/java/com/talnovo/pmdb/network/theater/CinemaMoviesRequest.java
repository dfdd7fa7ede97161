/*
 * Asks the cinemasMovies endpoint for the movies tied to one code, filtered by a numeric type. The
 * constructor converts the type to text, adds the session identity, and keeps everything in the
 * map that getParams returns.
 */
package com.talnovo.pmdb.network.theater;

import com.android.volley.Response;
import com.talnovo.pmdb.ApplicationContext;
import com.talnovo.pmdb.network.BaseJsonRequest;
import com.talnovo.pmdb.util.AppUtils;
import com.talnovo.pmdb.util.SessionCache;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CinemaMoviesRequest extends BaseJsonRequest {
    private Map<String, String> params;

    public CinemaMoviesRequest(String code, int type, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super("https://api.backend.example/pmdb/services/api/pmdb/cinemasMovies", listener, errorListener);

        params = new HashMap<String, String>();

        params.put("code", code);
        // The type is sent in decimal, so 2 becomes "2"; any int, including negative ones, passes
        // through unchecked.
        params.put("type", Integer.toString(type));

        params.put("username", AppUtils.nonBlankOrEmpty(ApplicationContext.username));
        params.put("deviceId", AppUtils.nonBlankOrEmpty(SessionCache.deviceId));
        params.put("appVersion", ApplicationContext.appVersion);
    }

    @Override
    public Map<String, String> getParams() {
        return this.params;
    }
}
