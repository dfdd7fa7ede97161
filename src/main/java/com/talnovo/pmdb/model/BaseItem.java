/*
 * Root of the model items: a string key, that key read as a long, and the global theme mode read
 * from ApplicationContext.
 */
package com.talnovo.pmdb.model;

import com.talnovo.pmdb.ApplicationContext;
import com.talnovo.pmdb.util.AppUtils;

public abstract class BaseItem {
    public String key;

    public int getThemeMode() {
        return ApplicationContext.themeMode;
    }

    public long getKeyAsLong() {
        Long l = AppUtils.parseLongDigits(key);
        // Gives 0 when key is null or parseLongDigits returns null.
        if (key != null && l != null)
            return l;
        else
            return 0;
    }
}
