/*
 * Covers the launch path from SplashActivity through SplashSponsorActivity to the main screen,
 * against the served data and an NTP server. SplashActivity empties the cached pictures folder,
 * then either opens the sponsor splash or stays on a maintenance dialog when the API reports
 * maintenance or does not answer. SplashSponsorActivity stops with a dialog when the phone's clock
 * is off. Otherwise it shows and counts sponsor 301 and opens its link on tap, or plays the
 * bundled video when no sponsor image applies, before starting the main screen. The last test
 * fails a background thread and follows the error into ErrorActivity.
 */
package net.renberia.appsport;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import net.renberia.appsport.activities.ErrorActivity;
import net.renberia.appsport.activities.MainActivityMenu;
import net.renberia.appsport.activities.SplashActivity;
import net.renberia.appsport.activities.SplashSponsorActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start (SplashActivity), the sponsor splash (SplashSponsorActivity) and the crash screen. */
public class StartTest extends AppTestBase {

    /**
     * The class name nextScreen returns when the main screen has been started.
     */
    private static final String MAIN = MainActivityMenu.class.getName();

    /** A counter of sponsor 301 as the stand-in holds it now. */
    private int sponsorCounter(String field) {
        // Read from the served data, so the counter shows what the app reported.
        return standInRecord("sponsors", 301).get(field).getAsInt();
    }

    private static String nextScreen(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Returns null when nothing was started since the last call, since the shadow hands out
        // each started intent only once.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void startClearsCacheThenOpensSponsorSplash() throws Exception {
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pictures/logo.png");
        cached.getParentFile().mkdirs();
        // A file cached under pictures, so the start must remove the whole folder.
        Files.write(cached.toPath(), new byte[] {1});
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertFalse(cached.getParentFile().exists());
        String[] next = new String[1];
        // A one-element array carries the result out of the lambda, which cannot assign a local
        // variable.
        waitFor("the sponsor splash", () -> (next[0] = nextScreen(splash)) != null);
        assertEquals(SplashSponsorActivity.class.getName(), next[0]);
        assertTrue(splash.isFinishing());
        assertNull(shownDialog());
    }

    @Test
    public void maintenanceOrNoAnswerShowsMessageAndStops() throws Exception {
        // Setting the maintenance flag on the first maintenance record makes the API report
        // maintenance.
        serveSample(d -> d.getAsJsonArray("maintenance").get(0).getAsJsonObject().addProperty("maintenance_compagnon", true));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor("the maintenance message", () -> shownDialog() != null);
        assertEquals("Le service est en maintenance, merci de réessayer dans quelques minutes.", messageOf(shownDialog()));
        // No answer at all: the same dialog with the app's own message.
        shownDialog().dismiss();
        // With the API stopped, the splash falls back to its own message with 5 min as the wait.
        api.stop();
        SplashActivity unanswered = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor("the maintenance message", () -> shownDialog() != null);
        assertEquals(unanswered.getString(R.string.content_maintenance, "5 min"), messageOf(shownDialog()));
        settle(300);
        // Neither splash moved on after 300 ms: the dialog halts the start.
        assertNull(nextScreen(splash));
        assertNull(nextScreen(unanswered));
    }

    @Test
    public void clockOffShowsClosingDialog() throws Exception {
        // Fifteen minutes, given in milliseconds, is enough for the clock check to fail.
        restartNtp(15 * 60 * 1000);
        SplashSponsorActivity splash = Robolectric.buildActivity(SplashSponsorActivity.class).setup().get();
        waitFor("the closing dialog", () -> shownDialog() != null);
        assertTrue(messageOf(shownDialog()).startsWith("L'heure du téléphone est incorrecte"));
        settle(500);
        // The sponsor's counter stays at 120: no view is counted while the clock is wrong.
        assertEquals(120, sponsorCounter("counter"));
        assertNull(nextScreen(splash));
    }

    @Test
    public void activeSponsorShownCountedAndOpened() throws Exception {
        ActivityController<SplashSponsorActivity> controller = Robolectric.buildActivity(SplashSponsorActivity.class).setup();
        SplashSponsorActivity splash = controller.get();
        // The view raises the counter from 120 to 121.
        waitFor("the sponsor's view counted", () -> sponsorCounter("counter") == 121);
        ImageView image = (ImageView) splash.findViewById(R.id.splashscreen_img);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertNotNull(image.getDrawable());
        // The tap opens the sponsor's link with ACTION_VIEW and raises click_counter to 8.
        image.performClick();
        Intent link = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://localhost:8089/files/sponsor.html", link.getDataString());
        waitFor("the click counted", () -> sponsorCounter("click_counter") == 8);
        // The splash's wait ends while the link is open: the main screen waits for the return.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(nextScreen(splash));
        // Coming back through pause, stop, restart, start and resume lets the pending move to the
        // main screen happen.
        controller.pause().stop().restart().start().resume();
        assertEquals(MAIN, nextScreen(splash));
    }

    @Test
    public void adComesFirstThenSponsorThenMainScreen() throws Exception {
        serveSample(d -> record(d, "sponsors", 301).addProperty("show_ad", true));
        SplashSponsorActivity splash = Robolectric.buildActivity(SplashSponsorActivity.class).setup().get();
        waitFor("the sponsor's view counted", () -> sponsorCounter("counter") == 121);
        // With show_ad set, the main screen is not started when the view is counted but only after
        // four more seconds of looper time.
        assertNull(nextScreen(splash));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(MAIN, nextScreen(splash));
    }

    @Test
    public void noSponsorImagePlaysBundledSplash() throws Exception {
        // Three data edits that each lead to the bundled video: sponsor 301 removed with sponsor
        // 303 given an image, 301 with an empty path_image, and an empty sponsors list.
        List<Consumer<JsonObject>> cases = Arrays.asList(
                d -> { // only the default sponsor, with an image
                    d.getAsJsonArray("sponsors").remove(0);
                    record(d, "sponsors", 303).addProperty("path_image", "http://localhost:8089/files/sponsor.png");
                },
                d -> record(d, "sponsors", 301).addProperty("path_image", ""),
                d -> d.add("sponsors", new JsonArray())); // the request fails
        for (Consumer<JsonObject> edit : cases) {
            serveSample(edit);
            SplashSponsorActivity splash = Robolectric.buildActivity(SplashSponsorActivity.class).setup().get();
            VideoView video = (VideoView) splash.findViewById(R.id.splashscreen);
            waitFor("the bundled splash", () -> video.getVisibility() == View.VISIBLE);
            // The video is the app package's raw splashscreen resource.
            assertEquals("android.resource://net.renberia.appsport/" + R.raw.splashscreen, shadowOf(video).getVideoURIString());
            assertNull(nextScreen(splash));
            // No real playback runs, so the shadow's listeners are called by hand; completion
            // starts the main screen.
            shadowOf(video).getOnPreparedListener().onPrepared(null);
            shadowOf(video).getOnCompletionListener().onCompletion(null);
            assertEquals(MAIN, nextScreen(splash));
        }
    }

    @Test
    public void uncaughtErrorOpensErrorActivity() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The handler ends the process after starting ErrorActivity: this JVM refuses that exit.
        AtomicInteger exit = new AtomicInteger(-1);
        // Every other permission check is allowed, while System.exit is turned into a
        // SecurityException after recording its status.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exit.set(status);
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // The thread's uncaught exception goes to the default uncaught-exception handler.
            Thread failing = new Thread(() -> {
                throw new IllegalStateException("score illisible");
            });
            failing.start();
            failing.join();
        } finally {
            // Removed in finally, so later code runs without the exit check even if the join
            // fails.
            System.setSecurityManager(null);
        }
        // The handler asked to exit with status 2.
        assertEquals(2, exit.get());
        Intent error = shadowOf(splash).getNextStartedActivity();
        assertEquals(ErrorActivity.class.getName(), error.getComponent().getClassName());
        ErrorActivity shown = Robolectric.buildActivity(ErrorActivity.class, error).setup().get();
        // ErrorActivity's content is a single TextView whose text ends with the error's message.
        TextView text = (TextView) ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(text.getText().toString().endsWith("score illisible"));
        // An error without a message: the heading alone.
        shown = Robolectric.buildActivity(ErrorActivity.class, new Intent().putExtra("error", new IllegalStateException())).setup().get();
        text = (TextView) ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0);
        // With no message, only the heading and its two line breaks remain.
        assertEquals("L'application a rencontré une erreur.\n\n", text.getText().toString());
    }
}
