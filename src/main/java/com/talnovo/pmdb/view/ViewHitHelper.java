package com.talnovo.pmdb.view;

import android.support.v4.view.ViewCompat;
import android.view.View;

public class ViewHitHelper {

    // Hit test against the view's bounds shifted by its current translation.
    public static boolean isPointInsideView(View view, int x, int y) {

        // Adding 0.5f before the int cast rounds to nearest for non-negative values, e.g. 2.6
        // becomes 3.
        int transX = (int) (ViewCompat.getTranslationX(view) + 0.5f);
        int transY = (int) (ViewCompat.getTranslationY(view) + 0.5f);

        // getLeft/getTop are parent-relative, so x and y must use that same coordinate
        // space.
        int leftX = view.getLeft() + transX;
        int rightX = view.getRight() + transX;
        int topY = view.getTop() + transY;
        int bottomY = view.getBottom() + transY;

        // Bounds are inclusive on every edge, so a point exactly on the right or bottom edge
        // counts as inside.
        if (x >= leftX && x <= rightX && y >= topY && y <= bottomY) {
            return true;
        }
        return false;
    }
}
