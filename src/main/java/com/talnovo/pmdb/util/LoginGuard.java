package com.talnovo.pmdb.util;

import android.support.v4.app.FragmentManager;

import com.talnovo.pmdb.fragment.GotoLoginDialog;

public class LoginGuard {

    String message;

    public LoginGuard(String message) {
        this.message = message;
    }

    /**
     * True means the login dialog was shown and the caller should stop its action. False means the
     * user is logged in and nothing was shown.
     */
    public boolean showLoginIfNeeded(FragmentManager fragmentManager) {
        if (!AppUtils.isLoggedIn()) {
            GotoLoginDialog.newInstance(message).show(fragmentManager, "DIALOG_FRAGMENT_GOTO_LOGIN");
            return true;
        } else {
            return false;
        }
    }
}
