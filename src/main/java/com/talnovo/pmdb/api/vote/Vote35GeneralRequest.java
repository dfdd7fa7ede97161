/*
 * Builds the request for the general vote35 data. The constructor sets only the endpoint and the
 * two listeners; it builds no parameter map, unlike the other vote35 requests.
 */
package com.talnovo.pmdb.api.vote;

import com.android.volley.Response;
import com.talnovo.pmdb.network.BaseJsonRequest;

import java.util.Map;

import org.json.JSONObject;

public class Vote35GeneralRequest extends BaseJsonRequest {
    private Map<String, String> params;

    /**
     * Nothing from the caller or from stored state is read here.
     */
    public Vote35GeneralRequest(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super("https://app.host.example/pmdb/services/api/vote35/general", listener, errorListener);
    }

    @Override
    public Map<String, String> getParams() {
        return params;
    }
}
