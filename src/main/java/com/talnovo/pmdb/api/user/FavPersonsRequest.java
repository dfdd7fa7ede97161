/*
 * Builds the request for the user's favourite persons. The constructor fills the map once and
 * getParams returns that same map, with no device id or app version in it.
 */
package com.talnovo.pmdb.api.user;

import com.android.volley.Response;
import com.talnovo.pmdb.ApplicationContext;
import com.talnovo.pmdb.network.BaseJsonRequest;
import com.talnovo.pmdb.util.AppUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FavPersonsRequest extends BaseJsonRequest {

    private Map<String, String> params;

    /**
     * Only the username, taken from the stored user name, is sent.
     */
    public FavPersonsRequest(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super("https://app.host.example/pmdb/services/api/appUser/favPersons", listener, errorListener);

        // The stored name goes through AppUtils.nonBlankOrEmpty first, as in the other requests
        // that read ApplicationContext.username.
        params = new HashMap<>();
        params.put("username", AppUtils.nonBlankOrEmpty(ApplicationContext.username));
    }

    @Override
    public Map<String, String> getParams() {
        return params;
    }
}
