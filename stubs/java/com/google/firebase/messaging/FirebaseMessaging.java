// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging), the push server: keeps the
// topics this device follows, which a run can read.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    /** Topic names as the app gave them. */
    private final Set<String> topics = new CopyOnWriteArraySet<>();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void subscribeToTopic(String topic) {
        topics.add(topic);
    }

    public void unsubscribeFromTopic(String topic) {
        topics.remove(topic);
    }

    /**
     * The library offers no such method.
     */
    public Set<String> getTopics() {
        return Collections.unmodifiableSet(topics);
    }
}
