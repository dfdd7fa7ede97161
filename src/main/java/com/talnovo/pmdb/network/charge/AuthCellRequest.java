/*
 * Sends a phone number to the filmBank authCell endpoint together with the session's username,
 * device id and app version. All of these are built once in the constructor and returned by
 * getParams.
 */
package com.talnovo.pmdb.network.charge;

import com.android.volley.Response;
import com.talnovo.pmdb.ApplicationContext;
import com.talnovo.pmdb.network.BaseJsonRequest;
import com.talnovo.pmdb.util.AppUtils;
import com.talnovo.pmdb.util.SessionCache;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AuthCellRequest extends BaseJsonRequest {
    private Map<String, String> params;

    public AuthCellRequest(String cellPhone, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super("http://api.backend.example/pmdb/services/api/filmBank/authCell", listener, errorListener);

        params = new HashMap<String, String>();
        // The key is all lowercase, "cellphone", whatever the argument is called; changing the
        // spelling changes what is sent.
        params.put("cellphone", cellPhone);
        params.put("username", AppUtils.nonBlankOrEmpty(ApplicationContext.username));
        params.put("deviceId", AppUtils.nonBlankOrEmpty(SessionCache.deviceId));
        params.put("appVersion", ApplicationContext.appVersion);
    }

    @Override
    public Map<String, String> getParams() {
        return this.params;
    }
}
