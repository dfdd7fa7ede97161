package com.talnovo.pmdb.event;

import android.os.Bundle;

/**
 * Two independent flags plus extras; extras may be null, nothing checks it.
 */
public class LoginStateEvent {

    public final boolean isLoggedIn;
    public final boolean isAuthenticated;
    public final Bundle extras;

    public LoginStateEvent(boolean isLoggedIn, boolean isAuthenticated, Bundle extras) {
        this.isLoggedIn = isLoggedIn;
        this.isAuthenticated = isAuthenticated;
        this.extras = extras;
    }
}
