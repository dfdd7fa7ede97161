/*
 * Builds the vote35 registration request: it reads the device id once, joins it with the cell
 * number and fixed separators, passes that through AppUtils.hmacSha512HexSecondary, and sends the
 * result as "h" beside the plain fields. getParams returns the map filled in the constructor.
 */
package com.talnovo.pmdb.api.vote;

import com.android.volley.Response;
import com.talnovo.pmdb.ApplicationContext;
import com.talnovo.pmdb.network.BaseJsonRequest;
import com.talnovo.pmdb.util.AppUtils;
import com.talnovo.pmdb.util.SessionCache;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RegisterUserRequest extends BaseJsonRequest {
    private Map<String, String> params;

    public RegisterUserRequest(String cellNumber, String name,
                                final Response.Listener<JSONObject> listener,
                                Response.ErrorListener errorListener) {
        super("https://app.host.example/pmdb/services/api/vote35/registerUser", listener, errorListener);

        // The device id is read once into a local so that the value inside the hash and the value
        // sent as deviceId are the same string.
        String deviceId = AppUtils.nonBlankOrEmpty(SessionCache.deviceId);
        // Example: device id "abc" and cell "123" give abc?^123$*; a null cell number is joined in
        // as the text "null".
        String toHash = deviceId + "?^" + cellNumber  + "$*";
        String hash = AppUtils.hmacSha512HexSecondary(toHash);


        params = new HashMap<>();
        params.put("username", AppUtils.nonBlankOrEmpty(ApplicationContext.username));
        params.put("deviceId", deviceId);
        params.put("cell", cellNumber);
        params.put("name", name);
        params.put("h", hash);
    }

    @Override
    public Map<String, String> getParams() {
        return params;
    }
}
