/*
 * Walks a view tree and recolors views by their tag string and ApplicationContext.themeMode: 0
 * selects the dark resources, and any other value the light ones. The root's own tag only selects
 * a background ("bg1" or "bg2"). Each child is matched against the text, hint, divider,
 * rounded-background and drag-handle tags. Child ViewGroups are handled recursively before their
 * own tag is checked, so every nested view is reached.
 */
package com.talnovo.pmdb.util;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnovo.pmdb.ApplicationContext;
import com.talnovo.pmdb.R;

public class ThemeColorizer {

    public static void applyThemeColors(Context context, ViewGroup root) {
        Object rootTag = root.getTag();
        // Tags are compared with equals, so only a String tag equal to these values matches; any
        // other root keeps its background.
        if (rootTag != null && rootTag.equals("bg1")) {
            if (ApplicationContext.themeMode == 0) {
                root.setBackgroundColor(ContextCompat.getColor(context, R.color.bg_holder_dark));
            } else {
                root.setBackgroundColor(ContextCompat.getColor(context, R.color.bg_holder_light));
            }
        } else if (rootTag != null && rootTag.equals("bg2")) {
            if (ApplicationContext.themeMode == 0) {
                root.setBackgroundColor(ContextCompat.getColor(context, R.color.bg_title_dark));
            } else {
                root.setBackgroundColor(ContextCompat.getColor(context, R.color.bg_title_light));
            }
        }
        Integer count = root.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = root.getChildAt(i);
            // In the recursive call the child acts as root, so a nested group tagged "bg1" or
            // "bg2" also gets its background.
            if (view instanceof ViewGroup) applyThemeColors(context, (ViewGroup) view);
            Object tag = view.getTag();
            // "tc1" casts to TextView without a type check, so that tag on any other kind of view
            // throws ClassCastException.
            if (tag != null && tag.equals("tc1")) {
                if (ApplicationContext.themeMode == 0) {
                    ((TextView) view).setTextColor(ContextCompat.getColor(context, R.color.white));
                } else {
                    ((TextView) view).setTextColor(ContextCompat.getColor(context, R.color.dark1));
                }
            } else if (tag != null && tag.equals("tc2") && view instanceof EditText) {
                // The EditText test has to come before the TextView test, because EditText is a
                // TextView. Only here is the hint color changed too.
                if (ApplicationContext.themeMode == 0) {
                    ((EditText) view).setTextColor(ContextCompat.getColor(context, R.color.white));
                    ((EditText) view).setHintTextColor(ContextCompat.getColor(context, R.color.white_transparent));
                } else {
                    ((EditText) view).setTextColor(ContextCompat.getColor(context, R.color.dark1));
                    ((EditText) view).setHintTextColor(ContextCompat.getColor(context, R.color.dark3_transparent));
                }
            } else if (tag != null && tag.equals("tc2") && view instanceof TextView) {
                // A "tc2" tag on a view that is not a TextView matches no branch and is left
                // unchanged.
                if (ApplicationContext.themeMode == 0) {
                    ((TextView) view).setTextColor(ContextCompat.getColor(context, R.color.white_transparent));
                } else {
                    ((TextView) view).setTextColor(ContextCompat.getColor(context, R.color.dark3_transparent));
                }
            } else if (tag != null && tag.equals("divider_h")) {
                if (ApplicationContext.themeMode == 0) {
                    view.setBackgroundColor(ContextCompat.getColor(context, R.color.divider_dark));
                } else {
                    view.setBackgroundColor(ContextCompat.getColor(context, R.color.divider_light));
                }
            } else if (tag != null && tag.equals("bg_rounded")) {
                if (ApplicationContext.themeMode == 0) {
                    // For a TextView the text color changes as well; for an ImageView the edit
                    // icon switches to its white (dark theme) or black (light theme) version.
                    view.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.bg_rounded_dark));
                    if (view instanceof TextView) {
                        ((TextView) view).setTextColor(ContextCompat.getColor(context, R.color.white_transparent));
                    } else if (view instanceof ImageView) {
                        ((ImageView) view).setImageResource(R.drawable.edit_white);
                    }
                } else {
                    view.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.bg_rounded_light));
                    if (view instanceof TextView) {
                        ((TextView) view).setTextColor(ContextCompat.getColor(context, R.color.dark3_transparent));
                    } else if (view instanceof ImageView) {
                        ((ImageView) view).setImageResource(R.drawable.edit_black);
                    }
                }
            } else if (tag != null && tag.equals("drag_handle")) {
                // A drag handle gets a plain background color, not a drawable.
                if (ApplicationContext.themeMode == 0) {
                    view.setBackgroundColor(ContextCompat.getColor(context, R.color.white2));
                } else {
                    view.setBackgroundColor(ContextCompat.getColor(context, R.color.dark2));
                }
            }
        }
    }
}
