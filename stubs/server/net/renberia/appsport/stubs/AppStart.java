// The app's start in Robolectric, its host: runs the API and time stand-ins and follows the app as
// a phone would, from the manifest's launcher activity to the home screen.
// mvn -B test -Dtest=AppStart [-Dapi.data=<data file>]
package net.renberia.appsport.stubs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.Properties;

import net.renberia.appsport.R;
import net.renberia.appsport.activities.MainActivityMenu;
import net.renberia.appsport.activities.SplashActivity;
import net.renberia.appsport.adapters.HomeAdapter;
import net.renberia.appsport.models.Match;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /** Real time allowed for each step (a request, the splash and its wait). */
    private static final long BOUND_MS = 60000;

    @Test
    public void start() throws Exception {
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        File dataFile = new File(System.getProperty("api.data", "stubs/data/sample.json"));
        ApiStandIn api = new ApiStandIn(dataFile);
        NtpStandIn ntp = new NtpStandIn(0);
        api.start();
        ntp.start();
        try {
            int team = followFirstTeam(dataFile);
            Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // Maintenance check, then the sponsor splash and its wait, each starting the next screen.
            for (int hop = 0; !(activity instanceof MainActivityMenu); hop++) {
                assertTrue("too many screens before the main one", hop < 3);
                Intent next = nextStartedActivity(activity);
                System.out.println("AppStart: " + activity.getClass().getSimpleName() + " -> " + next.getComponent().getShortClassName());
                activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            }
            checkHome((MainActivityMenu) activity, team);
        } finally {
            ntp.stop();
            api.stop();
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }

    /** As a user on the settings screen of a first start: follows the club's first team of the data. */
    private static int followFirstTeam(File dataFile) throws Exception {
        Properties custom = new Properties();
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("custom.properties")) {
            custom.load(in);
        }
        int club = Integer.parseInt(custom.getProperty("IDClub"));
        try (Reader r = new InputStreamReader(Files.newInputStream(dataFile.toPath()), StandardCharsets.UTF_8)) {
            for (JsonElement e : JsonParser.parseReader(r).getAsJsonObject().getAsJsonArray("teams")) {
                if (e.getAsJsonObject().get("club_id").getAsInt() != club) continue;
                int team = e.getAsJsonObject().get("id").getAsInt();
                // The team a user would pick on the settings screen is written straight to the
                // preferences instead.
                PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                        .putStringSet("teamsSelected", Collections.singleton(String.valueOf(team))).commit();
                return team;
            }
        }
        throw new AssertionError("the data has no team of club " + club);
    }

    /** Lets the app run (main looper, its requests and tasks) until it starts another screen. */
    private static Intent nextStartedActivity(Activity activity) throws InterruptedException {
        long end = System.currentTimeMillis() + BOUND_MS;
        while (System.currentTimeMillis() < end) {
            step(activity);
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) return next;
            VideoView video = (VideoView) activity.findViewById(R.id.splashscreen);
            if (video != null && video.getVisibility() == View.VISIBLE && shadowOf(video).getOnCompletionListener() != null) {
                // The bundled splash video plays to its end.
                shadowOf(video).getOnPreparedListener().onPrepared(null);
                shadowOf(video).getOnCompletionListener().onCompletion(null);
            }
        }
        fail(activity.getClass().getSimpleName() + " started no other screen within " + BOUND_MS + " ms");
        return null;
    }

    /** The home screen's three lists and its news, from the stand-in's data for the followed team. */
    private static void checkHome(MainActivityMenu main, int team) throws InterruptedException {
        long end = System.currentTimeMillis() + BOUND_MS;
        View home = null;
        while (System.currentTimeMillis() < end) {
            step(main);
            Fragment f = main.getSupportFragmentManager().findFragmentByTag("home");
            home = f == null ? null : f.getView();
            if (home != null && home.findViewById(R.id.loader).getVisibility() == View.GONE) break;
        }
        assertTrue("the main screen shows no loaded home screen", home != null && home.findViewById(R.id.loader).getVisibility() == View.GONE);
        StringBuilder shown = new StringBuilder("AppStart: home screen of team " + team + ":");
        int total = 0;
        String[] names = {"live", "coming", "played"};
        int[] lists = {R.id.listLives, R.id.listComing, R.id.listHistory};
        for (int i = 0; i < lists.length; i++) {
            RecyclerView list = (RecyclerView) home.findViewById(lists[i]);
            assertTrue("home list " + names[i] + " has no adapter", list.getAdapter() instanceof HomeAdapter);
            for (Match m : ((HomeAdapter) list.getAdapter()).getmDataset()) {
                assertTrue("match " + m.getIDMatch() + " is not of team " + team, m.getIDTeam1() == team || m.getIDTeam2() == team);
            }
            total += list.getAdapter().getItemCount();
            shown.append(' ').append(list.getAdapter().getItemCount()).append(' ').append(names[i]).append(',');
        }
        assertTrue("the home lists are empty", total > 0);
        if (home.findViewById(R.id.newsParent).getVisibility() == View.VISIBLE) {
            CharSequence title = ((TextView) home.findViewById(R.id.text_title_news)).getText();
            assertTrue("the first news card has no title", title.length() > 0);
            shown.append(" news \"").append(title).append('"');
        }
        System.out.println(shown);
    }

    /** One step of the app: 100 ms of its main looper's time, then a little real time for the rest. */
    private static void step(Activity activity) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Any dialog but a progress one fails the start here, where a phone leaves it open for the
        // user.
        if (dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog)) {
            fail(activity.getClass().getSimpleName() + " shows the dialog \"" + shadowOf(dialog).getTitle() + "\": " + shadowOf(dialog).getMessage());
        }
        Thread.sleep(20);
    }
}
