package net.renberia.appsport.services;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.IOException;

/**
 * RegistrationIntentService is the class that
 * managing device registration and topic subscription
 */
public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";
    /**
     * Each entry is subscribed as "/topics/<name>" for both subscribe and unsubscribe.
     */
    public static final String[] TOPICS = {"global"}; // Define topics to subscribe

    public RegistrationIntentService() {
        super(TAG);
    }

    /**
     * On Handle Intent
     *
     * @param intent
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        try {

            // Get token
            String token = FirebaseInstanceId.getInstance().getToken();
            // "subscribe" and "unsubscribe" keys change topics only; an unknown key does nothing,
            // and no key runs full registration.
            String key = intent.getStringExtra("key");


            // Customised switch/case via key
            if (key != null) {
                switch (key) {
                    case "subscribe":
                        subscribeTopics(token);
                        break;
                    case "unsubscribe":
                        unsubscribeTopics(token);
                        break;
                }
            } else { // Default
                registerFCM(token);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Register Firebase Cloud Messaging
     * Send-back token to server and subscribe to topic
     *
     * @param token
     */
    private void registerFCM(String token) {
        try {
            Log.i(TAG, "FCM Registration Token received");
            // Currently a no-op, so registration only subscribes to topics.
            sendRegistrationToServer(token);

            // Subscribe to topic channels
            subscribeTopics(token);
        } catch (Exception e) {
            // Any failure is only logged; there is no retry.
            Log.d(TAG, "Failed to complete token refresh", e);
        }
    }

    /**
     * Send the Registration Token to your server
     * Implement this method if you want to store the token on your server
     *
     * @param token
     */
    private void sendRegistrationToServer(String token) {}

    /**
     * Subscribe to topic channels
     *
     * @param token The new token
     * @throws IOException
     */
    private void subscribeTopics(String token) throws IOException {
        for (String topic : TOPICS) {
            FirebaseMessaging.getInstance().subscribeToTopic("/topics/" + topic);
        }
    }

    /**
     * unSubscribe to topic channels
     *
     * @param token The new token
     * @throws IOException
     */
    private void unsubscribeTopics(String token) throws IOException {
        for (String topic : TOPICS) {
            FirebaseMessaging  pubsub = FirebaseMessaging.getInstance();
            try {
                // Errors are caught per topic so one failure does not stop the remaining
                // unsubscribes.
                pubsub.unsubscribeFromTopic("/topics/" + topic);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }
}
