/*
 * Stand-in for com.google.android.gms.gcm.GcmPubSub (Google Play services GCM). Play services are
 * not served by any registry here, so this small class takes its place. There is no Google server to
 * tell: the topics each token is subscribed to are kept in memory.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class GcmPubSub {

    private static GcmPubSub instance;

    private final Map<String, Set<String>> subscriptions = new HashMap<>();

    private GcmPubSub() {
    }

    public static synchronized GcmPubSub getInstance(Context context) {
        if (instance == null) {
            instance = new GcmPubSub();
        }
        return instance;
    }

    public synchronized void subscribe(String registrationToken, String topic, Bundle extras) throws IOException {
        Set<String> topics = subscriptions.get(registrationToken);
        if (topics == null) {
            topics = new HashSet<>();
            subscriptions.put(registrationToken, topics);
        }
        // Any token and topic are stored as given, while Google's GcmPubSub throws
        // IllegalArgumentException for an empty token or a topic not shaped /topics/name.
        topics.add(topic);
    }

    public synchronized void unsubscribe(String registrationToken, String topic) throws IOException {
        Set<String> topics = subscriptions.get(registrationToken);
        if (topics != null) {
            topics.remove(topic);
        }
    }
}
