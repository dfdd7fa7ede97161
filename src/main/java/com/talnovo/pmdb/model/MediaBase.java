package com.talnovo.pmdb.model;

import com.talnovo.pmdb.util.AppUtils;
import com.talnovo.pmdb.util.SessionCache;

public class MediaBase extends BaseItem {
    public String title;
    public String posterUrl;
    public String altPosterUrl;
    public String placeholder = "";

    /**
     * With SessionCache.namesInPersian altPosterUrl is preferred, otherwise posterUrl; a blank choice
     * falls back to the other.
     */
    public String chooseImage(Boolean altImageFirst) {
        return SessionCache.namesInPersian ? (AppUtils.isNotBlank(altPosterUrl) ? altPosterUrl : posterUrl) : (AppUtils.isNotBlank(posterUrl) ? posterUrl : altPosterUrl);
    }
}
