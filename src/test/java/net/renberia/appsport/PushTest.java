package net.renberia.appsport;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.firebase.messaging.FirebaseMessaging;

import net.renberia.appsport.activities.MainActivityMenu;
import net.renberia.appsport.adapters.HomeAdapter;
import net.renberia.appsport.fragments.LiveFragment;
import net.renberia.appsport.services.MyFirebaseMessagingService;
import net.renberia.appsport.services.RegistrationIntentService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends MainScreenBase {

    /** Delivers a push as Play services would: the messaging service started with its extras. */
    private static void push(String from, String body, String key, String value) {
        // Only the sender and one key/value pair are set; a null body, as for refresh pushes,
        // leaves the notification body extra out entirely.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MyFirebaseMessagingService.class)
                .putExtra("from", from).putExtra(key, value);
        if (body != null) i.putExtra("gcm.notification.body", body);
        // create() followed by startCommand with start id 1 runs the service for one delivery, as
        // it would run for a single push.
        Robolectric.buildService(MyFirebaseMessagingService.class, i).create().startCommand(0, 1);
    }

    private static NotificationManager manager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf(manager());
    }

    private static String shownText() {
        // Every push here posts under id 1, so each new one replaces the last and its EXTRA_TEXT
        // is what the user sees.
        return notifications().getNotification(1).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    /** The main screen as the notification's tap opens it. */
    private void tap() throws Exception {
        // Sending the content intent records the activity it starts; that recorded intent is then
        // used to start a fresh main screen.
        notifications().getNotification(1).contentIntent.send();
        startMain(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** The stand-in's match 101 gets a new score, then a refresh push comes for it. */
    private void scoreAndRefresh(int score) {
        // The record is changed while holding api's lock, so the change is not made while another
        // thread holding that lock works on the data.
        synchronized (api) {
            standInRecord("matchs", 101).addProperty("score_team_1", score);
        }
        // A refresh push has no body and names the match under id_match.
        push("/topics/match-101-refresh", null, "id_match", "101");
    }

    private static int firstScore(RecyclerView list) {
        // -1 stands for no adapter yet or an empty list, a value no wait here looks for, so
        // polling simply continues.
        return list.getAdapter() == null || list.getAdapter().getItemCount() == 0 ? -1
                : ((HomeAdapter) list.getAdapter()).getmDataset().get(0).getScoreTeam1();
    }

    @Test
    public void refreshPushReloadsTheVisibleHomeLivesOrLiveScreen() throws Exception {
        startMain(new Intent());
        View home = screen("home");
        // The served data gives match 101 a team-1 score of 10 before any edit.
        waitFor("home", () -> firstScore((RecyclerView) home.findViewById(R.id.listLives)) == 10);
        scoreAndRefresh(15);
        waitFor("home reloaded", () -> {
            View v = main.getSupportFragmentManager().findFragmentByTag("home").getView();
            return v != null && firstScore((RecyclerView) v.findViewById(R.id.listLives)) == 15;
        });
        // The home screen is rebuilt rather than updated in place: after the reload its fragment
        // has a different view object.
        assertNotSame(home, main.getSupportFragmentManager().findFragmentByTag("home").getView());

        main.findViewById(R.id.item_menu_2).performClick();
        RecyclerView lives = (RecyclerView) screen("lives").findViewById(R.id.matchs_live);
        // Unlike home, the lives list keeps its RecyclerView across the reload, so the same
        // instance can be polled.
        waitFor("lives", () -> firstScore(lives) == 15);
        scoreAndRefresh(20);
        waitFor("lives reloaded", () -> firstScore(lives) == 20);

        // The live screen is loaded directly for match "101" and tagged live, the tag the reload
        // check relies on.
        main.loadFragment(LiveFragment.newInstance("101", 2), "live");
        View live = screen("live");
        waitFor("live", () -> text(live, R.id.text_score_team_1).equals("20"));
        scoreAndRefresh(25);
        waitFor("live reloaded", () -> text(live, R.id.text_score_team_1).equals("25"));
        // None of the three refresh pushes left a notification.
        assertEquals(0, notifications().size());
    }

    @Test
    public void infoPushShowsANotificationThatOpensItsNews() throws Exception {
        // Two unread pushes: the tap opens the latest one.
        push("/topics/notifications-1-score", "Essai du Stade", "id_match", "101");
        // The latest push names news 202 under id_notification, so the tap must open that news
        // rather than match 101.
        push("/topics/notifications-5-info", "Nouvelle composition", "id_notification", "202");
        // With two unread pushes the text is a count, not either body.
        assertEquals("Vous avez 2 notifications", shownText());
        tap();
        View news = screen("community_details");
        waitFor("news 202", () -> text(news, R.id.textTitle).equals("Composition des Seniors A pour dimanche"));
    }

    @Test
    public void matchPushOpensItsLiveUnlessThatMatchIsOnScreen() throws Exception {
        push("/topics/notifications-1-score", "Essai du Stade", "id_match", "101");
        assertEquals("Essai du Stade", shownText());
        tap();
        View live = screen("live");
        waitFor("live 101", () -> text(live, R.id.text_score_team_1).equals("10"));
        // isLive holds the id of the match whose live screen is open, here 101.
        assertEquals(101, MainActivityMenu.isLive);
        manager().cancel(1); // the tap took it away (auto cancel)

        push("/topics/notifications-1-score", "Pénalité", "id_match", "101");
        // A push for the match already open on screen posts nothing.
        assertEquals(0, notifications().size());
        push("/topics/notifications-1-startend", "Coup d'envoi", "id_match", "103");
        assertEquals("Coup d'envoi", shownText());
        // A push for another match, 103, is shown, and its pending intent carries the action
        // goToFragmentLive with the match id as a string.
        Intent open = shadowOf(notifications().getNotification(1).contentIntent).getSavedIntent();
        assertEquals("goToFragmentLive", open.getStringExtra("action"));
        assertEquals("103", open.getStringExtra("id_match"));
    }

    @Test
    public void unreadPushesAreCountedUntilDismissedOrTheMainScreenOpens() throws Exception {
        push("/topics/notifications-1-score", "Essai", "id_match", "103");
        push("/topics/notifications-1-score", "Pénalité", "id_match", "103");
        assertEquals("Vous avez 2 notifications", shownText());

        // Firing the delete intent, as a swipe-away would, resets the unread count; settle gives
        // that time to be handled before the next push.
        notifications().getNotification(1).deleteIntent.send();
        settle(100);
        push("/topics/notifications-1-score", "Drop", "id_match", "103");
        assertEquals("Drop", shownText());
        push("/topics/notifications-1-score", "Carton", "id_match", "103");
        // The count restarts from the dismissal: Drop was the first unread push, so Carton makes
        // two.
        assertEquals("Vous avez 2 notifications", shownText());

        // Opening the main screen also resets the count, so the next push shows its own body.
        startMain(new Intent());
        push("/topics/notifications-1-score", "Mêlée", "id_match", "103");
        assertEquals("Mêlée", shownText());
    }

    @Test
    public void registrationSubscribesTheGlobalTopicAndUnsubscribeLeavesIt() throws Exception {
        // Starting unsubscribed means the later check proves that registration added the topic.
        FirebaseMessaging.getInstance().unsubscribeFromTopic("/topics/global");
        startMain(new Intent());
        Intent started = shadowOf(main).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), started.getComponent().getClassName());
        // The service started at launch carries no key extra, which means subscribe; a key of
        // unsubscribe makes the same service leave the topic.
        assertFalse(started.hasExtra("key"));
        // handleIntent runs the IntentService's work synchronously on the test thread, so the
        // topics can be checked right after.
        Robolectric.buildIntentService(RegistrationIntentService.class, started).create().handleIntent();
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains("/topics/global"));

        Robolectric.buildIntentService(RegistrationIntentService.class, new Intent().putExtra("key", "unsubscribe")).create().handleIntent();
        assertFalse(FirebaseMessaging.getInstance().getTopics().contains("/topics/global"));
    }
}
