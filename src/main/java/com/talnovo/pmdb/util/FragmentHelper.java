package com.talnovo.pmdb.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.l;
import android.support.v4.app.s;

import com.talnovo.pmdb.ApplicationContext;
import com.talnovo.pmdb.R;
import com.talnovo.pmdb.fragment.SearchFragment;
import com.talnovo.pmdb.fragment.HomeFragment;

public class FragmentHelper {

    public static Fragment findContainerFragment(l activity) {
        return findFragmentById(activity, R.id.container);
    }

    public static Fragment findFragmentById(l activity, int id) {
        return activity.f().a(id);
    }

    public static Fragment findFragmentByTag(l activity, String tag) {
        return activity.f().a(tag);
    }

    /**
     * Always goes onto the back stack, with the tag also used as the back-stack entry name.
     */
    public static void replaceFragment(l activity, Fragment fragment, int containerId, String tag) {
        replaceFragmentWithStack(activity, fragment, containerId, tag, true);
    }

    /**
     * The same tag is used for the fragment and, when addToBackStack is true, for the extra step
     * before the final call.
     */
    public static void replaceFragmentWithStack(l activity, Fragment fragment, int containerId, String tag, boolean addToBackStack) {
        s transaction = activity.f().a().a(containerId, fragment, tag);
        if (addToBackStack) transaction.a(tag);
        transaction.b();
    }

    public static int handleBackPress(l activity) {
        // returns -1 when the keyboard was hidden, 0 on the home page, 1 after popping the back stack
        Fragment current = findContainerFragment(activity);
        // A logged-in SearchFragment uses the back press only to hide the keyboard and never pops.
        // A logged-out one falls through to the pop.
        if (current instanceof SearchFragment && ApplicationContext.loggedIn) {
            AppUtils.hideKeyboard(current.q(), activity);
            return -1;
        }
        // A HomeFragment counts as home only while isHomePage is set. Otherwise it is popped like
        // any other page.
        if (current instanceof HomeFragment && ((HomeFragment) current).isHomePage) {
            return 0;
        }
        activity.f().c();
        return 1;
    }
}
