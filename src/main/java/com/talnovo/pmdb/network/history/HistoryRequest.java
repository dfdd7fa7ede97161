/*
 * Asks the appUser history endpoint for the current user's history. It sends only the username,
 * with no device id or app version, in a map that getParams returns.
 */
package com.talnovo.pmdb.network.history;

import com.android.volley.Response;
import com.talnovo.pmdb.ApplicationContext;
import com.talnovo.pmdb.network.BaseJsonRequest;
import com.talnovo.pmdb.util.AppUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HistoryRequest extends BaseJsonRequest {
    private Map<String, String> params;

    public HistoryRequest(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super("https://api.backend.example/pmdb/services/api/appUser/history", listener, errorListener);

        params = new HashMap<String, String>();

        params.put("username", AppUtils.nonBlankOrEmpty(ApplicationContext.username));
    }

    @Override
    public Map<String, String> getParams() {
        // The map holds exactly one entry, "username".
        return this.params;
    }
}
