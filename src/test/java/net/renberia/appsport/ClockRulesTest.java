package net.renberia.appsport;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import net.renberia.appsport.activities.MainActivityMenu;
import net.renberia.appsport.fragments.HomeFragment;
import net.renberia.appsport.fragments.LiveFragment;
import net.renberia.appsport.services.Tools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The live clock through a match's phases, the countdown to a coming match and the dates, on a
 * device in Paris while the API gives UTC times.
 */
public class ClockRulesTest extends ScreenTestBase {

    /**
     * Phase events of a match, each followed by how long ago it happened.
     */
    private static final String D = "DEBUT_DE_MATCH@now-", H = "MI_TEMPS@now-", P = "REPRISE@now-", F = "FIN_DU_TEMPS_REGLEMENTAIRE@now-",
            X = "DEBUT_DES_PROLONGATIONS@now-", XF = "FIN_DES_PROLONGATIONS@now-", END = "FIN_DE_MATCH@now-";

    /** Live matchs 1 to 9 (80 minutes) in each phase, and their clocks: "=m:ss" stopped, else running from m minutes. */
    private static final String[] LIVE = {
            match(1, 2, "now-30m", D + "30m"),
            match(2, 2, "now-50m", D + "50m", H + "5m"),
            match(3, 2, "now-70m", D + "70m", H + "30m", P + "20m"),
            match(4, 2, "now-100m", D + "100m", H + "60m", P + "50m", F + "5m"),
            match(5, 2, "now-110m", D + "110m", H + "70m", P + "60m", F + "15m", X + "5m"),
            match(6, 2, "now-120m", D + "120m", H + "80m", P + "70m", F + "25m", X + "15m", H + "3m"),
            match(7, 2, "now-130m", D + "130m", H + "90m", P + "80m", F + "35m", X + "25m", H + "12m", P + "7m"),
            match(8, 2, "now-150m", D + "150m", H + "110m", P + "100m", F + "55m", X + "45m", H + "30m", P + "25m", XF + "5m"),
            match(9, 2, "now-100m", D + "100m", H + "60m", P + "50m", END + "2m")};
    /**
     * E.g. match 7 restarted extra time 7 minutes ago, and the extra half stops at 95, so it runs
     * from 102.
     */
    private static final String[] CLOCKS = {"30", "=40:00", "60", "=80:00", "85", "=95:00", "102", "=110:00", "=80:00"};
    /** LiveFragment's bar in percent: of the match, of the extra time once it began (running ones go on). */
    private static final int[] BARS = {37, 50, 75, 100, 16, 50, 73, 100, 100};

    /**
     * Restored after each test, as the default zone is JVM-wide.
     */
    private TimeZone zone;
    private MainActivityMenu main;

    @Before
    public void startInParis() throws Exception {
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"));
        // Matchs 23 and 30 are at fixed UTC times that fall on the next day in Paris, in winter
        // and in summer.
        useMatchs(String.join(",", LIVE) + "," + match(20, 1, "now+1d+5m") + "," + match(21, 1, "now+23h+50m") + ","
                + match(22, 1, "now-1m") + "," + match(24, 1, "now+5s") + "," + match(23, 1, "2030-01-15 23:30:00") + "," + match(30, 3, "2029-06-30 22:15:00"));
        // Team 1 followed, so the main screen opens on home and not on the settings.
        follow("1");
        main = startMain();
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void homeClocksFollowThePhases() throws Exception {
        RecyclerView lives = shown(main, HomeFragment.class).findViewById(R.id.listLives);
        // Rows by date, the oldest match first.
        for (int i = 0; i < LIVE.length; i++) assertClock(text(row(lives, ids(lives).indexOf(i + 1)), R.id.text_timer_match), CLOCKS[i]);
    }

    @Test
    public void liveFragmentClocksAndBarsFollowThePhases() throws Exception {
        shown(main, HomeFragment.class);
        for (int i = 0; i < LIVE.length; i++) {
            LiveFragment live = LiveFragment.newInstance("" + (i + 1), 2);
            main.loadFragment(live, "live");
            View view = loaded(live);
            // The first tick already shows the phase's clock and bar.
            waitFor("tick", () -> !text(view, R.id.text_date_jour_match).startsWith("Le "));
            assertClock(text(view, R.id.text_date_jour_match), CLOCKS[i]);
            int bar = ((ProgressBar) view.findViewById(R.id.timeline)).getProgress();
            // Up to 3 points of slack, since running bars move on before they are read.
            assertTrue("bar of match " + (i + 1) + ": " + bar, bar >= BARS[i] && bar <= BARS[i] + 3);
        }
    }

    @Test
    public void countdownShowsDaysThenRunningTime() throws Exception {
        View home = shown(main, HomeFragment.class);
        RecyclerView coming = home.findViewById(R.id.listComing);
        home.findViewById(R.id.liveComing).performClick();
        // By date: started a minute ago, in 5 seconds, in 23h50m, in a day and 5 minutes.
        assertEquals("-00:00:00", text(row(coming, 0), R.id.text_decompte_match));
        String left = text(row(coming, 2), R.id.text_decompte_match);
        // The seconds are left open, as the countdown ticks while the test runs.
        assertTrue(left, left.matches("-23:49:\\d\\d"));
        assertEquals("J - 1", text(row(coming, 3), R.id.text_decompte_match));
        // The countdown stops at the start.
        View soon = row(coming, 1);
        // Match 24 starts 5 seconds after setup, so this waits in real time.
        waitFor("the start", () -> text(soon, R.id.text_decompte_match).equals("-00:00:00"));
        // A second and a half more, and the countdown must not go below zero.
        settle(1500);
        assertEquals("-00:00:00", text(soon, R.id.text_decompte_match));
    }

    @Test
    public void datesShowInTheDeviceZoneAcrossMidnight() throws Exception {
        // Parsing in UTC keeps the expected instants independent of the Paris default.
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The wall clock of one zone read in another: summer and winter time.
        assertEquals(utc.parse("2029-07-01 00:15"), Tools.convertDate(utc.parse("2029-06-30 22:15"), "UTC", "Europe/Paris"));
        // Winter: Paris is UTC+1, so 23:30 read as Paris wall time is 22:30 UTC.
        assertEquals(utc.parse("2030-01-15 22:30"), Tools.convertDate(utc.parse("2030-01-15 23:30"), "Europe/Paris", "UTC"));

        View home = shown(main, HomeFragment.class);
        home.findViewById(R.id.liveComing).performClick();
        // Match 23, at 23:30 UTC, shows on 16 January in Paris.
        assertEquals("Le mercredi 16 janvier 2030 - 00h30", text(row((RecyclerView) home.findViewById(R.id.listComing), 4), R.id.text_date_jour_match));
        home.findViewById(R.id.liveHistory).performClick();
        assertEquals("Le dimanche 1 juillet 2029 - 00h15", text(row((RecyclerView) home.findViewById(R.id.listHistory), 0), R.id.text_date_jour_match));
    }

    /** "=m:ss" exactly, else running from m minutes. */
    private void assertClock(String clock, String expected) {
        if (expected.startsWith("=")) assertEquals(expected.substring(1), clock);
        else assertClock(clock, Integer.parseInt(expected));
    }
}
