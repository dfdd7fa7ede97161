/*
 * Base for the package's requests: Volley fetches the body, parseNetworkResponse turns it into a
 * JSONObject, and deliverResponse hands that object to the single success listener. Subclasses
 * choose the endpoint and the form fields that getParams returns.
 */
package com.talnovo.pmdb.network;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseJsonRequest extends Request<JSONObject> {

    private static boolean retryEnabled = true;
    private Response.Listener<JSONObject> listener;

    /**
     * On a retry, Volley's backoff adds the timeout times the multiplier, so the one retry waits
     * 45000 + 45000 = 90000 ms.
     */
    public BaseJsonRequest(String url, int method, Response.Listener<JSONObject> listener,
                           Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
        // 45 second timeout, one retry
        this.setRetryPolicy(new DefaultRetryPolicy(45000, 1, 1f));
    }

    public BaseJsonRequest(String url, Response.Listener<JSONObject> listener,
                           Response.ErrorListener errorListener) {
        this(url, Request.Method.POST, listener, errorListener);
    }

    /**
     * Decodes the bytes with the charset named in the Content-Type header. An unknown charset, or
     * a body that is not a JSON object, becomes a ParseError, which goes to the error listener
     * instead of deliverResponse.
     */
    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        Response result = null;
        try {
            String json = new String(
                    response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            result = Response.success(new JSONObject(json),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            result = Response.error(new ParseError(e));
        } catch (JSONException je) {
            je.printStackTrace();
            result = Response.error(new ParseError(je));
        }
        return result;

    }

    @Override
    protected void deliverResponse(JSONObject response) {
        listener.onResponse(response);
    }

}
