/*
 * Stand-in for com.google.android.gms.gcm.GcmReceiver (Google Play services GCM), the receiver the
 * manifest names. Play services are not served by any registry here, so this receiver takes its
 * place. No push arrives here, so it has nothing to pass on.
 */
package com.google.android.gms.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GcmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
