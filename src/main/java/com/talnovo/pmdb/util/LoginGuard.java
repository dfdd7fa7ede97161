package com.talnovo.pmdb.util;

import android.support.v4.app.p;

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
    public boolean showLoginIfNeeded(p fragmentManager) {
        if (!AppUtils.isAppContextReady()) {
            GotoLoginDialog.newInstance(dialogTag).a(fragmentManager, "DIALOG_FRAGMENT_GOTO_LOGIN");
            return true;
        } else {
            return false;
        }
    }
}
