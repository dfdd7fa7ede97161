/*
 * Builds a Volley JSON request that posts a rating for an item by code. Unlike the other requests
 * here, it takes the username from the caller instead of ApplicationContext.
 */
package com.talnovo.pmdb.h.ratings;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.talnovo.pmdb.network.BaseJsonRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AddRatingRequest extends BaseJsonRequest {

    public AddRatingRequest(String username, String code, Integer rating,
                            Listener<JSONObject> listener, ErrorListener errorListener) {
        super("https://api.example/pmdb/services/api/appUser/addRating", listener, errorListener);
        // username is stored without a null check, unlike in RatingsRequest.
        params.put("username", username);
        params.put("code", code);
        // String.valueOf turns 8 into "8", and a null rating into the text "null".
        params.put("rating", String.valueOf(rating));
    }

    private Map<String, String> params = new HashMap<>();

    @Override
    public Map<String, String> getParams() {
        return params;
    }

}
