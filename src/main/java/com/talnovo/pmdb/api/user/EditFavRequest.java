/*
 * Builds the request that edits the user's favourites: codesWithSort is passed on unchanged next
 * to the stored user name, and getParams returns the map filled once in the constructor. No device
 * id or app version is added, unlike the add and remove toggle requests.
 */
package com.talnovo.pmdb.api.user;

import com.android.volley.Response;
import com.talnovo.pmdb.ApplicationContext;
import com.talnovo.pmdb.network.BaseJsonRequest;
import com.talnovo.pmdb.util.AppUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class EditFavRequest extends BaseJsonRequest {

    private Map<String, String> params;

    public EditFavRequest(String codesWithSort,
                               Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super("https://app.host.example/pmdb/services/api/appUser/editFav", listener, errorListener);

        params = new HashMap<>();
        params.put("username", AppUtils.nonBlankOrEmpty(ApplicationContext.username));
        // The username comes from the stored user name, not from a caller argument.
        params.put("codesWithSort", codesWithSort);
    }

    @Override
    public Map<String, String> getParams() {
        return params;
    }
}
