/*
 * Resets a drawable to a shared empty state array; null drawables are ignored.
 */
package com.talnovo.pmdb.view;

import android.graphics.drawable.Drawable;

public class DrawableStateHelper {

    private static final int[] EMPTY_STATE = new int[0];

    public static void setEmptyState(Drawable drawable) {
        if (drawable != null) {
            drawable.setState(EMPTY_STATE);
        }
    }
}
