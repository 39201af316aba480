package net.renberia.appsport.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * NotificationReceiver is a broadcast receiver
 * for push deletion
 */
public class NotificationReceiver extends BroadcastReceiver {

    /**
     * On Receive (when push is deleted)
     * Reset notification count
     *
     * @param context Android app context
     * @param intent
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        // Get shared preferences
        SharedPreferences pref = context.getSharedPreferences("prefs", context.MODE_PRIVATE);
        // Same "prefs" file and "NOTIF_COUNT" key that sendNotification increments, so dismissing
        // the push restarts the grouped count at zero.
        SharedPreferences.Editor editor = pref.edit();

        // Reset local notififcation count
        editor.putInt("NOTIF_COUNT", 0);
        // apply() writes asynchronously; a notification arriving right after a dismissal may still
        // read the old count.
        editor.apply();
    }
}
