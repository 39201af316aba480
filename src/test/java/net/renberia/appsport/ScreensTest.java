/*
 * Runs the main screen on the served sample data and checks what is shown and what is stored. The
 * settings test starts with no team followed and lands on the settings screen. There, every team
 * or notification switch must update both a stored preference set and the Firebase topic
 * subscriptions. The other tests follow team 1 first and land on the home screen, then read match
 * ids and row texts once the lists are loaded. Tapping headers, menu items and rows, they check
 * the lists, dialogs and running clocks of home, lives and history. One test serves no matches to
 * reach the empty-list dialogs.
 */
package net.renberia.appsport;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.Switch;

import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import net.renberia.appsport.activities.MainActivityMenu;
import net.renberia.appsport.fragments.HistoryFragment;
import net.renberia.appsport.fragments.HomeFragment;
import net.renberia.appsport.fragments.LiveFragment;
import net.renberia.appsport.fragments.LivesFragment;
import net.renberia.appsport.fragments.ParametersFragment;

import org.junit.Test;
import org.robolectric.annotation.Config;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings, the home screen, the live and the played matches, on the sample data. */
public class ScreensTest extends ScreenTestBase {

    /**
     * The h800dp qualifier gives a taller screen, so the accordion lays out enough rows for toggle
     * to find each switch among the list's visible children.
     */
    @Test
    @Config(qualifiers = "h800dp")
    public void settingsFollowTeamsAndChooseNotifications() throws Exception {
        MainActivityMenu main = startMain();
        View settings = shown(main, ParametersFragment.class);
        ExpandableListView list = settings.findViewById(R.id.AccordeonParams);
        Button next = settings.findViewById(R.id.btnNext);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
        // The club's teams; three kinds of notification on by default, with the club's topic.
        for (String team : asList("Seniors A", "Seniors B", "Cadets", "Féminines")) toggle(list, team);
        // The first group holds exactly the club's four teams, each found as a switch above.
        assertEquals(4, list.getExpandableListAdapter().getChildrenCount(0));
        assertEquals(set("notify_startend", "notify_score", "notify_info"), prefs.getStringSet("notificationsSelected", null));
        // With no team followed, only the club-wide info topic is subscribed.
        assertEquals(set("notifications-5-info"), topics());
        assertFalse(next.isEnabled());

        // Following team 1 subscribes its topic for each default kind, with info mapping to
        // notifications-1-team, and enables Next; unfollowing removes all three and disables it
        // again.
        toggle(list, "Seniors A").performClick();
        assertEquals(set("1"), prefs.getStringSet("teamsSelected", null));
        assertEquals(set("notifications-5-info", "notifications-1-startend", "notifications-1-score", "notifications-1-team"), topics());
        assertTrue(next.isEnabled());
        toggle(list, "Seniors A").performClick();
        assertEquals(set(), prefs.getStringSet("teamsSelected", null));
        assertEquals(set("notifications-5-info"), topics());
        assertFalse(next.isEnabled());
        // Team 1 is followed once more so the kind switches below act on its topics.
        toggle(list, "Seniors A").performClick();

        // Each kind switched, for the followed team: name, preference, topic.
        list.expandGroup(1);
        String[][] kinds = {{"Début / Fin de match", "notify_startend", "notifications-1-startend"},
                {"Evolution du score", "notify_score", "notifications-1-score"},
                {"Autres évènements de match", "notify_other", "notifications-1-other"},
                {"Informations communauté", "notify_info", "notifications-1-team"}};
        // Each switch flips its kind: the three kinds on by default end off and notify_other ends
        // on, as the two checks after the loop confirm.
        for (String[] kind : kinds) {
            boolean was = prefs.getStringSet("notificationsSelected", null).contains(kind[1]);
            toggle(list, kind[0]).performClick();
            assertEquals(kind[0], !was, prefs.getStringSet("notificationsSelected", null).contains(kind[1]));
            assertEquals(kind[0], !was, topics().contains(kind[2]));
        }
        assertEquals(set("notify_other"), prefs.getStringSet("notificationsSelected", null));
        assertEquals(set("notifications-1-other"), topics());

        // With a team followed, Next asks for confirmation in a dialog titled Paramétrages, and
        // its positive button leads home.
        next.performClick();
        assertEquals("Paramétrages", String.valueOf(shadowOf(shownDialog()).getTitle()));
        shownDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shown(main, HomeFragment.class);
    }

    @Test
    public void homeShowsNewsAndMatchsOfTheFollowedTeam() throws Exception {
        follow("1");
        View home = shown(startMain(), HomeFragment.class);
        // The two latest news of the club or of team 1.
        assertEquals("La billetterie du quart de finale est ouverte", text(home, R.id.text_title_news));
        assertEquals("Composition des Seniors A pour dimanche", text(home, R.id.text_title_news2));
        assertEquals("Seniors A", text(home, R.id.text_team_news2));
        RecyclerView lives = home.findViewById(R.id.listLives);
        RecyclerView coming = home.findViewById(R.id.listComing);
        RecyclerView played = home.findViewById(R.id.listHistory);
        // Home lists live 101, coming 103 then 104, and played 107 then 106, so played matches
        // come newest first here, unlike the history screen below.
        assertEquals(asList(101), ids(lives));
        assertEquals(asList(103, 104), ids(coming));
        assertEquals(asList(107, 106), ids(played));
        // Live opens first, its clock in the second half; the others open from their headers.
        assertClock(text(row(lives, 0), R.id.text_timer_match), 50);
        home.findViewById(R.id.liveComing).performClick();
        // The countdown reads J - n with n in days: 103 is one day away and 104 nine.
        assertEquals("J - 1", text(row(coming, 0), R.id.text_decompte_match));
        assertEquals("J - 9", text(row(coming, 1), R.id.text_decompte_match));
        home.findViewById(R.id.liveHistory).performClick();
        assertEquals("17", text(row(played, 1), R.id.text_score_team_1));
        // No empty-list dialog appears, since every list has rows.
        assertNull(shownDialog());
    }

    @Test
    public void emptyListsShowTheirDialogs() throws Exception {
        // An empty matchs array, with news emptied too; useMatchs also resets dataTime for clock
        // checks.
        useMatchs("");
        follow("1");
        MainActivityMenu main = startMain();
        View home = shown(main, HomeFragment.class);
        // With no news the whole news block is hidden.
        assertEquals(View.GONE, home.findViewById(R.id.newsParent).getVisibility());
        int[] headers = {R.id.liveLayout, R.id.liveComing, R.id.liveHistory};
        String[] messages = {"Actuellement, il n'y a aucun match en cours.", "Actuellement, il n'y a aucun match de programmé.",
                "Actuellement, il n'y a aucun match dans historique."};
        // Each header shows its own empty message; dismissing the dialog lets shownDialog find the
        // next one.
        for (int i = 0; i < headers.length; i++) {
            home.findViewById(headers[i]).performClick();
            assertEquals(messages[i], messageOf(shownDialog()));
            shownDialog().dismiss();
        }
        // No live match: the live screen's dialog leads home.
        main.findViewById(R.id.item_menu_2).performClick();
        // The lives screen shows its dialog only after its request answers, hence the wait.
        waitFor("the live dialog", () -> shownDialog() != null);
        assertEquals(messages[0], messageOf(shownDialog()));
        shownDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shown(main, HomeFragment.class);
        // Left before their answers came.
        main.findViewById(R.id.item_menu_2).performClick();
        main.findViewById(R.id.item_menu_3).performClick();
        main.findViewById(R.id.item_menu_1).performClick();
        // The three screens were switched before their requests answered; after a second, no late
        // answer may raise a dialog for a screen already left.
        settle(1000);
        assertNull(shownDialog());
    }

    @Test
    public void liveMatchsShowTheirRunningClocks() throws Exception {
        follow("1");
        MainActivityMenu main = startMain();
        shown(main, HomeFragment.class);
        main.findViewById(R.id.item_menu_2).performClick();
        RecyclerView lives = shown(main, LivesFragment.class).findViewById(R.id.matchs_live);
        assertEquals(asList(101), ids(lives));
        String clock = text(row(lives, 0), R.id.text_timer_match);
        // assertClock accepts from the 50 data minutes up to that plus the seconds since dataTime,
        // with two seconds of slack.
        assertClock(clock, 50);
        // After 2.5 s the running clock must show a different text.
        settle(2500);
        View row = row(lives, 0);
        assertNotEquals(clock, text(row, R.id.text_timer_match));
        assertNull(shownDialog());
        // Left: the screen no longer rebinds its rows, nor do they run their clocks.
        main.findViewById(R.id.item_menu_1).performClick();
        settle(1100);
        boolean[] changed = {false};
        // Any notifyDataSetChanged on the adapter after leaving would set the flag.
        lives.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                changed[0] = true;
            }
        });
        clock = text(row, R.id.text_timer_match);
        settle(1500);
        // The row kept from before shows the same clock 1.5 s later, so its timer no longer runs.
        assertEquals(clock, text(row, R.id.text_timer_match));
        assertFalse(changed[0]);
        // Shown again, then the match ends: the list empties and the removed row's clock goes on without error.
        main.findViewById(R.id.item_menu_2).performClick();
        RecyclerView again = shown(main, LivesFragment.class).findViewById(R.id.matchs_live);
        // Match 101 becomes status 3, played, in the served data, and the unique_name broadcast
        // makes the shown lives screen fetch again.
        serveSample(d -> record(d, "matchs", 101).addProperty("match_status_id", 3));
        main.sendBroadcast(new Intent("unique_name"));
        waitFor("no live match", () -> again.getAdapter().getItemCount() == 0);
        // Waiting past the emptied list lets the removed row's clock tick; an error from it would
        // fail the test.
        settle(1500);
    }

    @Test
    public void playedMatchOpensOnTap() throws Exception {
        follow("1");
        MainActivityMenu main = startMain();
        shown(main, HomeFragment.class);
        main.findViewById(R.id.item_menu_3).performClick();
        RecyclerView played = shown(main, HistoryFragment.class).findViewById(R.id.matchs_history);
        // The history screen lists 106 before 107, so position 1 is match 107.
        assertEquals(asList(106, 107), ids(played));
        // A real touch down and up at the row's centre goes through the list's touch handling, not
        // performClick.
        tap(played, 1);
        View match = shown(main, LiveFragment.class);
        // A played match still opens in the fragment tagged live, with isLive set to its id.
        assertEquals("live", main.getSupportFragmentManager().findFragmentById(R.id.content).getTag());
        assertEquals(107, MainActivityMenu.isLive);
        assertEquals("RC Pontlieu", text(match, R.id.text_club_team_2));
    }

    /**
     * Polls the laid-out children for a switch with that exact label; if several match, the last
     * one wins.
     */
    private static Switch toggle(ExpandableListView list, String name) throws InterruptedException {
        Switch[] found = new Switch[1];
        waitFor("the switch " + name, () -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                Switch s = list.getChildAt(i).findViewById(R.id.lblListItem);
                if (s != null && s.getText().toString().equals(name)) found[0] = s;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static Set<String> topics() {
        // Copied into a HashSet so it compares equal to set(...) whatever collection type
        // getTopics returns.
        return new HashSet<>(FirebaseMessaging.getInstance().getTopics());
    }

    private static Set<String> set(String... items) {
        return new HashSet<>(Arrays.asList(items));
    }
}
