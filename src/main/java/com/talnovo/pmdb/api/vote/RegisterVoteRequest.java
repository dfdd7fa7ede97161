/*
 * Builds the request that submits vote35 answers for a movie. Like the registration request it
 * hashes the device id joined with the cell number and sends the result as "h", here together with
 * the answers and the movie code; getParams returns the map filled once in the constructor.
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

public class RegisterVoteRequest extends BaseJsonRequest {

    private Map<String, String> params;

    public RegisterVoteRequest(String cellNumber, String votes, String movieCode,
                               Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super("https://app.host.example/pmdb/services/api/vote35/registerVote", listener, errorListener);

        // Read once so the hashed device id and the sent deviceId cannot differ.
        String deviceId = AppUtils.nonBlankOrEmpty(SessionCache.deviceId);
        // Built the same way as in RegisterUserRequest, so the same device id and cell number give
        // the same string to hash in both requests.
        String toHash = deviceId + "?^" + cellNumber  + "$*";
        String hash = AppUtils.hmacSha512HexSecondary(toHash);

        params = new HashMap<>();
        params.put("username", AppUtils.nonBlankOrEmpty(ApplicationContext.username));
        params.put("deviceId", deviceId);
        params.put("cell", cellNumber);
        // The votes string is sent under the key "answers", unchanged.
        params.put("answers", votes);
        // The movie code goes through nonBlankOrEmpty, unlike cell and votes.
        params.put("code", AppUtils.nonBlankOrEmpty(movieCode));
        params.put("h", hash);
    }

    @Override
    public Map<String, String> getParams() {
        return params;
    }
}
