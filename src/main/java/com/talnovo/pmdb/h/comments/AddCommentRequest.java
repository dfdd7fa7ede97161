/*
 * Builds a Volley JSON request that posts a new comment, or a reply, for an item identified by
 * code. The constructor copies the title and text from the MediaItem into a form-parameter map,
 * and getParams returns that map.
 */
package com.talnovo.pmdb.h.comments;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.talnovo.pmdb.ApplicationContext;
import com.talnovo.pmdb.model.MediaItem;
import com.talnovo.pmdb.network.BaseJsonRequest;
import com.talnovo.pmdb.util.AppUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AddCommentRequest extends BaseJsonRequest {

    /**
     * mediaItem must be non-null, since its fields are read directly. isMovie is sent in decimal
     * form, so 1 becomes "1".
     */
    public AddCommentRequest(String code, MediaItem mediaItem, int isMovie, String parentId,
                             Listener<JSONObject> listener, ErrorListener errorListener) {
        super("https://api.example/pmdb/services/api/appUser/addCommentNV", listener, errorListener);
        params.put("username", AppUtils.nonBlankOrEmpty(ApplicationContext.username));
        params.put("code", code);
        params.put("isMovie", String.valueOf(isMovie));
        // A null title is sent as an empty string, while a null comment text is put into the map
        // as null.
        params.put("title", mediaItem.title != null ? mediaItem.title : "");
        params.put("comment", mediaItem.text);
        // The parent key is present only when parentId is non-null. Without it the map holds five
        // entries; with it, six.
        if (parentId != null) params.put("parent", parentId);
    }

    private Map<String, String> params = new HashMap<>();

    @Override
    public Map<String, String> getParams() {
        return params;
    }

}
