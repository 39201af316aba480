/*
 * Checks the match screen's header, clock, progress bar, tabs, follower count and end dialog
 * against sample data that the tests replace as they run. The phase helpers build match 101's
 * event list from key and relative time pairs; restartApi installs it before the screen opens,
 * while serve installs it and broadcasts a refresh to a screen already open. assertClock waits for
 * the clock text to begin with a prefix and the bar to reach a percentage, which is elapsed
 * minutes over the length of the current period. Follower counts are read from the server with
 * followers().
 */
package net.renberia.appsport;

import android.app.AlertDialog;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Stream;

import net.renberia.appsport.activities.MainActivityMenu;
import net.renberia.appsport.fragments.GenericWebViewFragment;
import net.renberia.appsport.fragments.LiveFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MatchTest extends MatchTestBase {

    @Test
    public void liveMatchHeaderClockTabsAndFollowedOnce() throws Exception {
        LiveFragment live = open("101", 2);
        View v = live.getView();
        assertEquals("10", text(v, R.id.text_score_team_1));
        assertEquals("3", text(v, R.id.text_score_team_2));
        assertEquals("Seniors A", text(v, R.id.text_name_team_1));
        assertEquals("Seniors", text(v, R.id.text_name_team_2));
        assertEquals("Stade Renberia", text(v, R.id.text_club_team_1));
        assertEquals("US Valmont", text(v, R.id.text_club_team_2));
        assertEquals("Championnat - Journée 14", text(v, R.id.text_type_of_match));
        // Second half, restarted 10 minutes ago: 40 + 10 of 80 minutes.
        assertClock(live, "50:", 62);
        // Left and shown again: still told of the match's changes.
        controller.pause().stop().restart().start().resume();
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains("match-101-refresh"));

        TabLayout tabs = (TabLayout) v.findViewById(R.id.lives_tab_layout);
        waitFor("tabs", () -> tabs.getVisibility() == View.VISIBLE);
        // The live match has three tabs, the first holding the events list; each other tab loads
        // its page into a web view, read back by shownPage.
        assertEquals(3, tabs.getTabCount());
        assertEquals("LIVE", tabs.getTabAt(0).getText());
        tabs.getTabAt(1).select();
        waitFor("compo page", () -> "http://localhost:8089/files/compo.html".equals(shownPage(live)));
        tabs.getTabAt(2).select();
        waitFor("stats page", () -> "http://localhost:8089/files/stats.html".equals(shownPage(live)));

        // Opening the live match brings its follower count on the server to 42.
        waitFor("followed", () -> followers(101) == 42);
        LiveFragment again = open("101", 2);
        // Opening it again shows 42, not 43, so the match is followed only once.
        waitFor("header", () -> text(again.getView(), R.id.text_followers).equals("42 e-supporters"));
        // Left before a refresh's answer came: the left screens' clocks stop.
        String stopped = text(v, R.id.text_date_jour_match);
        again.refresh();
        main.findViewById(R.id.item_menu_1).performClick();
        // 1.5 seconds is longer than one second of a running clock, so an unchanged text shows the
        // clock stopped; the refresh answer must not follow the match again either.
        settle(1500);
        assertEquals(stopped, text(v, R.id.text_date_jour_match));
        assertEquals(42, followers(101));
    }

    @Test
    public void clockThroughHalfTimeAndExtraTime() throws Exception {
        // Installed before opening: kick-off 45 minutes ago and half time 5 minutes ago.
        restartApi(phase("DEBUT_DE_MATCH", "now-45m", "MI_TEMPS", "now-5m"));
        LiveFragment live = open("101", 2);
        View v = live.getView();
        // Half time: the clock stops at half the duration, the bar and its cursor at the middle.
        assertClock(live, "40:00", 50);
        // The cursor's left margin is half the screen width minus 4dp, converted to pixels for the
        // screen's density.
        int cursor = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, main.getResources().getDisplayMetrics());
        assertEquals(MainActivityMenu.widthScreen / 2 - cursor,
                ((RelativeLayout.LayoutParams) v.findViewById(R.id.timeCursor).getLayoutParams()).leftMargin);
        // Two seconds later the clock still reads 40:00, so it does not run during half time.
        settle(2000);
        assertEquals("40:00", text(v, R.id.text_date_jour_match));

        // Restarted 3 minutes ago: 40 + 3 = 43 minutes, 43 of 80 is 53.75 percent, shown as 53;
        // the 48 minutes since kick-off play no part.
        serve(phase("DEBUT_DE_MATCH", "now-48m", "MI_TEMPS", "now-8m", "REPRISE", "now-3m"));
        assertClock(live, "43:", 53);
        // Extra time: the bar starts again over 30 minutes.
        String[] regular = {"DEBUT_DE_MATCH", "now-120m", "MI_TEMPS", "now-80m", "REPRISE", "now-70m",
                "FIN_DU_TEMPS_REGLEMENTAIRE", "now-30m", "DEBUT_DES_PROLONGATIONS", "now-6m"};
        serve(phase(regular));
        // 80 + 6 = 86 minutes on the clock, while 6 of the 30 extra minutes fill 20 percent of the
        // bar.
        assertClock(live, "86:", 20);
        assertEquals(View.VISIBLE, v.findViewById(R.id.text_prolongation).getVisibility());
        // Half time of extra time stops the clock at 80 + 15 = 95:00 and the bar at 15 of 30
        // minutes, 50 percent.
        serve(phase(regular, "MI_TEMPS", "now-2m"));
        assertClock(live, "95:00", 50);
        // One minute after the restart: 96 minutes, and 16 of 30 is 53.3 percent, shown as 53.
        serve(phase(regular, "MI_TEMPS", "now-2m", "REPRISE", "now-1m"));
        assertClock(live, "96:", 53);
        // The end of extra time fixes the clock at 80 + 30 = 110:00 with a full bar.
        serve(phase(regular, "MI_TEMPS", "now-2m", "REPRISE", "now-1m", "FIN_DES_PROLONGATIONS", "now"));
        assertClock(live, "110:00", 100);
    }

    @Test
    public void liveMatchEndingShowsEndDialog() throws Exception {
        open("101", 2);
        // While the match is live, 1.5 seconds pass with no dialog.
        settle(1500);
        assertNull(shownDialog());
        JsonObject data = sampleData();
        // The served match takes status 3, the one the played match 107 is opened with, and the
        // broadcast in serve makes the open screen fetch it.
        record(data, "matchs", 101).addProperty("match_status_id", 3);
        serve(data);
        waitFor("end dialog", () -> shownDialog() != null && "Fin de Match".equals(String.valueOf(shadowOf(shownDialog()).getTitle())));
        assertEquals("Merci pour votre participation et à bientôt pour une nouvelle rencontre", messageOf(shownDialog()));
        // Confirming the dialog brings back the home fragment.
        shownDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("home", () -> {
            Fragment home = main.getSupportFragmentManager().findFragmentByTag("home");
            return home != null && home.isVisible();
        });
    }

    @Test
    public void playedMatchWithShootOut() throws Exception {
        // The expected date takes the fetched date's wall-clock time in the default zone, reads it
        // as UTC and formats it in Paris time in French.
        LocalDateTime utc = LocalDateTime.ofInstant(fetch(107).getDate().toInstant(), ZoneId.systemDefault());
        String date = utc.atOffset(ZoneOffset.UTC).atZoneSameInstant(ZoneId.of("Europe/Paris"))
                .format(DateTimeFormatter.ofPattern("'Le' EEEE d MMMM yyyy '-' HH'h'mm", Locale.FRENCH));
        // Loaded directly rather than through open(), whose one-second settle could let the clock
        // replace the date before it is read.
        LiveFragment live = LiveFragment.newInstance("107", 3);
        main.loadFragment(live, "live");
        // The date of the header shows until the clock's first tick.
        waitFor("date", () -> live.getView() != null && text(live.getView(), R.id.text_date_jour_match).startsWith("Le "));
        View v = live.getView();
        assertEquals(date, text(v, R.id.text_date_jour_match));
        // The shoot-out score shows in its own views, apart from the 20-20 score of the match.
        waitFor("shoot-out", () -> v.findViewById(R.id.tabTab).getVisibility() == View.VISIBLE);
        assertEquals("( 4", text(v, R.id.tir_score_1));
        assertEquals("3 )", text(v, R.id.tir_score_2));
        assertEquals("20", text(v, R.id.text_score_team_1));
        assertEquals("20", text(v, R.id.text_score_team_2));
        assertEquals(View.GONE, v.findViewById(R.id.text_prolongation).getVisibility());
        // Played after extra time: the clock ends at 80 + 30 minutes; no tabs, not followed.
        assertClock(live, "110:00", 100);
        assertEquals(View.GONE, v.findViewById(R.id.lives_tab_layout).getVisibility());
        // The played match keeps its 203 followers, and opening it does not add it to the
        // followedMatchs preference.
        assertEquals("203 e-supporters", text(v, R.id.text_followers));
        assertEquals(203, followers(107));
        Set<String> followed = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getStringSet("followedMatchs", null);
        assertTrue(followed == null || !followed.contains("107"));
    }

    /** Waits for the clock text to start so and the bar to show progress (or one more percent, for a slow run). */
    private static void assertClock(LiveFragment live, String clock, int progress) throws InterruptedException {
        View v = live.getView();
        ProgressBar bar = (ProgressBar) v.findViewById(R.id.timeline);
        // A bare prefix such as 50: lets the seconds vary while the clock runs; a stopped clock is
        // given in full, such as 40:00.
        waitFor("clock " + clock + " at " + progress + "%", () -> text(v, R.id.text_date_jour_match).startsWith(clock)
                && (bar.getProgress() == progress || bar.getProgress() == progress + 1));
    }

    /**
     * Reads the follower count from the server's current copy of the match.
     */
    private int followers(int match) {
        return fetch(match).getFollowers();
    }

    /**
     * Returns the last address loaded into the WebView of the tab page the user currently sees, or
     * null while no such page has a view.
     */
    private static String shownPage(LiveFragment live) {
        for (Fragment f : live.getChildFragmentManager().getFragments()) {
            if (f instanceof GenericWebViewFragment && f.getUserVisibleHint() && f.getView() != null) {
                return shadowOf((WebView) f.getView().findViewById(R.id.main_webview)).getLastLoadedUrl();
            }
        }
        return null;
    }

    /** The sample with live match 101 (80 minutes) at a phase: its events as key and time pairs. */
    private static JsonObject phase(String[] before, String... keysAndTimes) throws Exception {
        JsonObject data = sampleData();
        JsonArray events = new JsonArray();
        // The pairs of before come first, so a later phase extends an earlier list, as the
        // extra-time cases do with regular.
        String[] all = Stream.concat(Arrays.stream(before), Arrays.stream(keysAndTimes)).toArray(String[]::new);
        // Steps two at a time: each even slot is a key and the slot after it its time; an odd
        // count fails with an index out of bounds on the last key.
        for (int i = 0; i < all.length; i += 2) {
            JsonObject e = new JsonObject();
            // Ids rise by two, 3000, 3002 and so on, so every built event gets its own id.
            e.addProperty("id", 3000 + i);
            e.addProperty("event_key_name", all[i]);
            e.addProperty("event_name", all[i]);
            e.addProperty("time", all[i + 1]);
            e.addProperty("info_temps", 1);
            events.add(e);
        }
        record(data, "matchs", 101).add("events", events);
        return data;
    }

    /**
     * Builds a phase with no earlier events.
     */
    private static JsonObject phase(String... keysAndTimes) throws Exception {
        return phase(new String[0], keysAndTimes);
    }
}
