/*
 * Builds a Volley JSON request that posts a user's rating of a comment. The constructor fixes the
 * endpoint and fills a form-parameter map, and getParams hands that map back. The username comes
 * from shared ApplicationContext state, not from the caller.
 */
package com.talnovo.pmdb.h.comments;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.talnovo.pmdb.ApplicationContext;
import com.talnovo.pmdb.network.BaseJsonRequest;
import com.talnovo.pmdb.util.AppUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AddCommentRatingRequest extends BaseJsonRequest {

    /**
     * isUseful and select must be non-null, because the ternaries unbox them; true becomes "1" and
     * false becomes "0".
     */
    public AddCommentRatingRequest(String code, Boolean isUseful, Boolean select, Listener<JSONObject> listener, ErrorListener errorListener) {
        super("https://api.example/pmdb/services/api/appUser/addCommentRating", listener, errorListener);
        params.put("username", AppUtils.nonBlankOrEmpty(ApplicationContext.username));
        params.put("code", code);
        params.put("isUseful", isUseful ? "1" : "0");
        params.put("select", select ? "1" : "0");
    }

    /**
     * This initializer runs after super(...) returns but before the constructor's puts, so the map
     * already exists when it is filled.
     */
    private Map<String, String> params = new HashMap<>();

    @Override
    public Map<String, String> getParams() {
        return params;
    }

}
