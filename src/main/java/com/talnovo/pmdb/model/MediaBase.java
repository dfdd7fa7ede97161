package com.talnovo.pmdb.model;

import com.talnovo.pmdb.util.AppUtils;
import com.talnovo.pmdb.util.SessionCache;

public class MediaBase extends BaseItem {
    public String title;
    public String nameEn;
    public String nameFa;
    public String imageCode = "";

    /**
     * With SessionCache.namesInPersian nameFa is preferred, otherwise nameEn; a blank choice
     * falls back to the other.
     */
    public String chooseName(Boolean unused) {
        return SessionCache.namesInPersian ? (AppUtils.isNotBlank(nameFa) ? nameFa : nameEn) : (AppUtils.isNotBlank(nameEn) ? nameEn : nameFa);
    }
}
