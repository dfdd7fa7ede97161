/*
 * Builds a Volley JSON request that creates a list from the title, description, type and
 * visibility held in a SearchState. The constructor maps those fields into form parameters, and
 * getParams returns them.
 */
package com.talnovo.pmdb.h.lists;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.talnovo.pmdb.ApplicationContext;
import com.talnovo.pmdb.model.SearchState;
import com.talnovo.pmdb.network.BaseJsonRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CreateListRequest extends BaseJsonRequest {

    public CreateListRequest(SearchState state, Listener<JSONObject> listener, ErrorListener errorListener) {
        super("https://api.example/pmdb/services/api/appUser/createList", listener, errorListener);
        // When ApplicationContext.username is null, an empty string is sent, so construction still
        // succeeds.
        params.put("username", ApplicationContext.username != null ? ApplicationContext.username : "");
        params.put("title", state.title);
        params.put("desc", state.description);
        params.put("type", String.valueOf(state.type));
        // isPublic true is sent as "1" and false as "0", the same encoding EditListRequest uses.
        params.put("isPublic", state.isPublic ? "1" : "0");
    }

    private Map<String, String> params = new HashMap<>();

    @Override
    public Map<String, String> getParams() {
        return params;
    }

}
