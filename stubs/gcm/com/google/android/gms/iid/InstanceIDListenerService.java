/*
 * Stand-in for com.google.android.gms.iid.InstanceIDListenerService (Google Play services
 * GCM/InstanceID). Play services are not served by any registry here, so this small service takes
 * its place. Nothing refreshes tokens here; a refresh is delivered by calling onTokenRefresh.
 */
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class InstanceIDListenerService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
