/*
 * Fetches the instance ID token for the configured sender and subscribes it to the app's topics.
 * It records under "sentTokenToServer" in the default shared preferences whether this succeeded,
 * then broadcasts "registrationComplete" locally whatever the outcome. The work runs on the
 * IntentService worker thread, which is why the blocking network calls can stay in-line.
 */
package com.talnovo.pmdb.service;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.talnovo.pmdb.R;
import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

public class RegistrationIntentService extends IntentService {

    /**
     * Topic names are stored without a prefix; subscribeToTopics adds "/topics/".
     */
    private static final String[] topics = {"main"};

    public RegistrationIntentService() {
        super("RegIntentService");
    }

    private void onTokenReceived(String token) {
    }

    /**
     * Subscribes to each topic in order, then unsubscribes from "/topics/global". An IOException
     * from any call skips the remaining calls and propagates to onHandleIntent.
     */
    private void subscribeToTopics(String token) throws IOException {
        GcmPubSub pubSub = GcmPubSub.getInstance(this);
        for (String topic : topics) {
            pubSub.subscribe(token, "/topics/" + topic, null);
        }
        pubSub.unsubscribe(token, "/topics/global");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(this);
        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            String token = instanceID.getToken(getString(R.string.gcm_defaultSenderId),
                    GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);

            onTokenReceived(token);

            subscribeToTopics(token);

            // The flag becomes true only when the token fetch and every subscription call returned
            // without throwing.
            sharedPreferences.edit().putBoolean("sentTokenToServer", true).apply();
        } catch (Exception e) {
            Log.d("RegIntentService", "Failed to complete token refresh", e);
            // Any exception lands here, not only an IOException, and the flag is set to false.
            sharedPreferences.edit().putBoolean("sentTokenToServer", false).apply();
        }
        // The broadcast is sent after both branches, so listeners always hear back.
        Intent registrationComplete = new Intent("registrationComplete");
        LocalBroadcastManager.getInstance(this)
                .sendBroadcast(registrationComplete);
    }
}
