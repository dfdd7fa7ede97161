/*
 * Builds a Volley JSON request that adds one item, by its key, to the list identified by listId.
 * The constructor fills a form-parameter map from the arguments and the shared username, and
 * getParams returns it.
 */
package com.talnovo.pmdb.h.lists;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.talnovo.pmdb.ApplicationContext;
import com.talnovo.pmdb.model.BaseItem;
import com.talnovo.pmdb.network.BaseJsonRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AddToListRequest extends BaseJsonRequest {

    /**
     * item must be non-null, since item.key is read directly.
     */
    public AddToListRequest(BaseItem item, String listId, Integer listType, Listener<JSONObject> listener, ErrorListener errorListener) {
        super("https://api.example/pmdb/services/api/appUser/addToList", listener, errorListener);
        params.put("username", ApplicationContext.username != null ? ApplicationContext.username : "");
        params.put("code", item.key);
        params.put("id", listId);
        // String.valueOf on a null Integer yields the text "null" rather than throwing, so a
        // missing listType is sent as that string.
        params.put("type", String.valueOf(listType));
    }

    private Map<String, String> params = new HashMap<>();

    @Override
    public Map<String, String> getParams() {
        return params;
    }

}
