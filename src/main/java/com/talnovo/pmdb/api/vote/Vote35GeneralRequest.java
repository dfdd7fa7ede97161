package com.talnovo.pmdb.api.vote;

import com.a.a.n;
import com.talnovo.pmdb.network.BaseJsonRequest;

import java.util.Map;

import org.json.JSONObject;

/**
 * Vote35 general endpoint; the constructor passes only the URL and listeners to the base request.
 */
public class Vote35GeneralRequest extends BaseJsonRequest {
    private Map<String, String> params;

    public Vote35GeneralRequest(n.b<JSONObject> listener, n.a_2 errorListener) {
        super("https://app.host.example/pmdb/services/api/vote35/general", listener, errorListener);
    }

    @Override
    public Map<String, String> l() {
        return params;
    }
}
