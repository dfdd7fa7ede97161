package com.talnovo.pmdb.util;

import android.support.v4.app.FragmentManager;

import com.talnovo.pmdb.fragment.GotoLoginDialog;

public class LoginGuard {

    String dialogTag;

    public LoginGuard(String tagToReturnTo) {
        this.dialogTag = tagToReturnTo;
    }

    /**
     * True means the login dialog was shown and the caller should stop its action. False means the
     * app context is ready and nothing was shown.
     */
    public boolean showLoginIfNeeded(FragmentManager fragmentManager) {
        if (!AppUtils.isAppContextReady()) {
            GotoLoginDialog.newInstance(dialogTag).show(fragmentManager, "DIALOG_FRAGMENT_GOTO_LOGIN");
            return true;
        } else {
            return false;
        }
    }
}
