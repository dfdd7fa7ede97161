/*
 * Builds a Volley JSON request that fetches comments for an item, choosing the kind through the
 * type flag. Unlike CommentsNvRequest, it takes Boolean flags and encodes isMovie as a letter;
 * getParams returns the filled map.
 */
package com.talnovo.pmdb.h.comments;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.talnovo.pmdb.ApplicationContext;
import com.talnovo.pmdb.network.BaseJsonRequest;
import com.talnovo.pmdb.util.AppUtils;
import com.talnovo.pmdb.util.SessionCache;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CommentsRequest extends BaseJsonRequest {

    public CommentsRequest(String username, String code, Boolean isUserReviews, Boolean isMovie,
            Listener<JSONObject> listener, ErrorListener errorListener) {
        super("https://api.example/pmdb/services/api/appUser/comments", listener, errorListener);
        params.put("username", username == null ? "" : username);
        params.put("code", code);
        // Both Boolean flags must be non-null, because the ternaries unbox them. isUserReviews
        // true gives type "1" and false gives "0".
        params.put("type", isUserReviews ? "1" : "0");
        // isMovie is sent as a letter rather than a digit: true becomes "m" and false becomes "p".
        params.put("isMovie", isMovie ? "m" : "p");
        params.put("deviceId", AppUtils.nonBlankOrEmpty(SessionCache.deviceId));
        params.put("appVersion", ApplicationContext.appVersion);
    }

    private Map<String, String> params = new HashMap<>();

    @Override
    public Map<String, String> getParams() {
        return params;
    }

}
