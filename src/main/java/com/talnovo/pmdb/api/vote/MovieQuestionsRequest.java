package com.talnovo.pmdb.api.vote;

import com.a.a.n;
import com.talnovo.pmdb.network.BaseJsonRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MovieQuestionsRequest extends BaseJsonRequest {

    private Map<String, String> params;

    /**
     * The identifier is sent under the key "code". It is the only parameter; no username or device
     * id is added.
     */
    public MovieQuestionsRequest(String identifier, n.b<JSONObject> listener, n.a_2 errorListener) {
        super("https://app.host.example/pmdb/services/api/vote35/movieQuestions", listener, errorListener);

        params = new HashMap<>();
        params.put("code", identifier);
    }

    @Override
    public Map<String, String> l() {
        return params;
    }
}
