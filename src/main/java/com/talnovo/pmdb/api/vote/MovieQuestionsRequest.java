/*
 * Builds the request that asks for a movie's questions, sending only the given identifier;
 * getParams returns the map built once in the constructor.
 */
package com.talnovo.pmdb.api.vote;

import com.android.volley.Response;
import com.talnovo.pmdb.network.BaseJsonRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MovieQuestionsRequest extends BaseJsonRequest {

    private Map<String, String> params;

    public MovieQuestionsRequest(String identifier, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super("https://app.host.example/pmdb/services/api/vote35/movieQuestions", listener, errorListener);

        params = new HashMap<>();
        // The caller's identifier travels under the key "code", as it is, null included.
        params.put("code", identifier);
    }

    @Override
    public Map<String, String> getParams() {
        return params;
    }
}
