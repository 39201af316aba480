/*
 * Turns each incoming push message into either an in-app refresh broadcast or one status-bar
 * notification, choosing by the sender string. Unseen pushes are counted in the "prefs" file under
 * NOTIF_COUNT: sendNotification raises that count and attaches a delete intent for
 * NotificationReceiver, which sets it back to zero when the user dismisses the notification.
 * Tapping opens MainActivityMenu with an "action" extra naming the screen plus the news or match
 * id.
 */
package net.renberia.appsport.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v7.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import net.renberia.appsport.R;
import net.renberia.appsport.activities.MainActivityMenu;
import net.renberia.appsport.receiver.NotificationReceiver;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    /**
     * Handle the data of push notification
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.d(TAG, "From: " + remoteMessage.getFrom());

        if (remoteMessage.getData().size() > 0)
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());

        if (remoteMessage.getNotification() != null)
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());

        // Check message type
        if (remoteMessage.getFrom().contains("refresh")) { // Refresh message
            // The tests run in order, so a sender containing both "refresh" and "info" counts as a
            // refresh, and a sender matching neither is handled as a match push.
            updateMyActivity(getBaseContext(), remoteMessage.getFrom());
        } else if (remoteMessage.getFrom().contains("info")) { // Informative message
            // Info pushes must carry a notification payload, because getBody() is read without a
            // null check.
            sendNotification(remoteMessage.getNotification().getBody(), "goToFragmentNews", remoteMessage.getData().get("id_notification"));
        } else { // Default
            // A match push is not shown while the menu activity is already showing that match
            // live, e.g. isLive 12 with id_match "12". id_match must be a numeric string,
            // otherwise parseInt throws NumberFormatException.
            if (MainActivityMenu.isLive != Integer.parseInt(remoteMessage.getData().get("id_match")))
                sendNotification(remoteMessage.getNotification().getBody(), "goToFragmentLive",
                        remoteMessage.getData().get("id_match"));
        }
    }

    /**
     * Broadcast a refresh message to the activity
     *
     * @param context Android app context
     * @param from
     */
    static void updateMyActivity(Context context, String from) {
        // Any receiver registered for the "unique_name" action gets the sender string under
        // "message"; nothing is shown to the user.
        Intent intent = new Intent("unique_name");
        intent.putExtra("message", from);
        context.sendBroadcast(intent);
    }

    /**
     * Create and show a simple notification
     *
     * @param messageBody Message to show into the push notification
     * @param action
     */
    private void sendNotification(String messageBody, String action, String targetId) {

        Intent openIntent = new Intent(this, MainActivityMenu.class);
        Intent deleteIntent = new Intent(this, NotificationReceiver.class);
        openIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        openIntent.putExtra("action", action);
        // News pushes carry their news id, match pushes their match id.
        openIntent.putExtra(action.equals("goToFragmentNews") ? "id_notification" : "id_match", targetId);

        // Request code 0 and fixed id 1 mean each new push replaces the previous notification and
        // its intent (FLAG_UPDATE_CURRENT); FLAG_ONE_SHOT lets the tap intent be used once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, openIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent deletePendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, deleteIntent, 0);

        // Update notification count locally
        SharedPreferences pref = getApplication().getSharedPreferences("prefs", MODE_PRIVATE);
        // A missing key reads as 0, so the first push after a reset stores 1 and shows its own
        // body.
        int count = pref.getInt("NOTIF_COUNT", 0);
        count = count + 1;

        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("NOTIF_COUNT", count);
        // Saved with commit, which writes before returning, unlike the apply used by
        // NotificationReceiver.
        editor.commit();

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
        // Once the count is above one, the summary replaces the body, so a second undismissed push
        // reads "Vous avez 2 notifications" without its own text.
        notificationBuilder.setContentTitle(getString(R.string.app_name))
                .setContentText((count > 1) ? "Vous avez " + count + " notifications" : messageBody)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setDeleteIntent(deletePendingIntent);

        // API compatibility
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setSmallIcon(R.drawable.ic_launcher_white);
            // The getColor overload that takes a theme exists only from API 23 (M), so earlier
            // Lollipop releases use the one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                notificationBuilder.setColor(getResources().getColor(R.color.colorClub, getTheme()));
            else
                notificationBuilder.setColor(getResources().getColor(R.color.colorClub));
        } else {
            notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(1, notificationBuilder.build());
    }

}
