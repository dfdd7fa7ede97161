/*
 * Stand-in for com.google.android.gms.gcm.GcmListenerService (Google Play services GCM). Play
 * services are not served by any registry here, so this small service takes its place. No push
 * arrives here; a message is delivered by calling onMessageReceived(from, data).
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
