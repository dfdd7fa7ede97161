/*
 * Wraps the activity's support fragment manager to find fragments and to swap the page shown in
 * the container view. replaceFragment always records the swap on the back stack, under the same
 * tag it gives the fragment. handleBackPress then decides whether a back press only hides the
 * search keyboard, stays on the home page, or pops that stack.
 */
package com.talnovo.pmdb.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.talnovo.pmdb.ApplicationContext;
import com.talnovo.pmdb.R;
import com.talnovo.pmdb.fragment.SearchFragment;
import com.talnovo.pmdb.fragment.HomeFragment;

public class FragmentHelper {

    public static Fragment findContainerFragment(FragmentActivity activity) {
        return findFragmentById(activity, R.id.container);
    }

    public static Fragment findFragmentById(FragmentActivity activity, int id) {
        return activity.getSupportFragmentManager().findFragmentById(id);
    }

    public static Fragment findFragmentByTag(FragmentActivity activity, String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    public static void replaceFragment(FragmentActivity activity, Fragment fragment, int containerId, String tag) {
        replaceFragmentWithStack(activity, fragment, containerId, tag, true);
    }

    public static void replaceFragmentWithStack(FragmentActivity activity, Fragment fragment, int containerId, String tag, boolean addToBackStack) {
        // The new fragment is registered under tag, so findFragmentByTag can locate it later.
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction().replace(containerId, fragment, tag);
        // Naming the back stack entry with the same tag means a later pop undoes exactly this
        // replace and restores the previous fragment.
        if (addToBackStack) transaction.addToBackStack(tag);
        // Commits even after the activity has saved its state, where a plain commit would throw; a
        // change made at that point can be lost if the activity is later restored.
        transaction.commitAllowingStateLoss();
    }

    public static int handleBackPress(FragmentActivity activity) {
        // returns -1 when the keyboard was hidden, 0 on the home page, 1 after popping the back stack
        Fragment current = findContainerFragment(activity);
        // While its keyboard is open, a SearchFragment uses the back press only to hide it and never
        // pops. Otherwise it falls through to the pop.
        if (current instanceof SearchFragment && ApplicationContext.searchKeyboardOpen) {
            AppUtils.hideKeyboard(current.getView(), activity);
            return -1;
        }
        // A HomeFragment that is not on its home page falls through to the pop below, the same as
        // any other fragment.
        if (current instanceof HomeFragment && ((HomeFragment) current).isHomePage) {
            return 0;
        }
        // popBackStack only queues the pop, and does nothing when the stack is empty; either way 1
        // is returned.
        activity.getSupportFragmentManager().popBackStack();
        return 1;
    }
}
