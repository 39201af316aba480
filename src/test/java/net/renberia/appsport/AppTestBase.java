package net.renberia.appsport;

import android.app.AlertDialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import net.renberia.appsport.activities.MainActivityMenu;
import net.renberia.appsport.stubs.ApiStandIn;
import net.renberia.appsport.stubs.NtpStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against fresh API and time stand-ins, and restores what the app changes for the
 * whole JVM (its uncaught exception handler, MainActivityMenu's static dialog and live match, the
 * push topics of the Firebase stand-in).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Upper bound of waitFor, in real milliseconds.
     */
    private static final long BOUND_MS = 20000;

    protected ApiStandIn api;
    protected NtpStandIn ntp;
    private Thread.UncaughtExceptionHandler jvmHandler;

    @Before
    public void startStandIns() throws Exception {
        // Saved because the app installs its own handler, which would otherwise carry into later
        // tests.
        jvmHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Static state of MainActivityMenu survives between tests in one JVM, so it is reset
        // first.
        MainActivityMenu.dialog = null;
        MainActivityMenu.isLive = 0;
        // Left both before and after each test, so subscriptions never carry over.
        leaveTopics();
        // Every test starts from the sample data; restartApi and serveSample replace it.
        api = new ApiStandIn(new File("stubs/data/sample.json"));
        api.start();
        // Offset 0: the time server agrees with this machine's clock.
        ntp = new NtpStandIn(0);
        ntp.start();
    }

    @After
    public void stopStandIns() {
        Thread.setDefaultUncaughtExceptionHandler(jvmHandler);
        leaveTopics();
        api.stop();
        ntp.stop();
    }

    private static void leaveTopics() {
        for (String topic : FirebaseMessaging.getInstance().getTopics()) FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
    }

    /** A copy of the API stand-in's sample data. */
    protected static JsonObject sampleData() throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/data/sample.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** The API stand-in answers from that data from now on. */
    protected void restartApi(JsonObject data) throws Exception {
        File file = File.createTempFile("data", ".json");
        // Only needed for this run; each restart writes a new file.
        file.deleteOnExit();
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        api.stop();
        api = new ApiStandIn(file);
        api.start();
    }

    /** The API stand-in answers from a copy of the sample data changed by edit from now on. */
    protected void serveSample(Consumer<JsonObject> edit) throws Exception {
        JsonObject data = sampleData();
        edit.accept(data);
        restartApi(data);
    }

    /** The record of that id in an array of the data. */
    protected static JsonObject record(JsonObject data, String array, int id) {
        for (JsonElement e : data.getAsJsonArray(array)) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        }
        throw new AssertionError("no " + array + " " + id);
    }

    /** The record as the running API stand-in holds it now (e.g. its counters). */
    protected JsonObject standInRecord(String array, int id) {
        try {
            // The data of the running ApiStandIn is private, so it is read by reflection.
            Field data = ApiStandIn.class.getDeclaredField("data");
            data.setAccessible(true);
            // Synchronized on api, since its data changes as requests are answered.
            synchronized (api) {
                return record((JsonObject) data.get(api), array, id);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The time server's clock, moved by offsetMillis from this machine's. */
    protected void restartNtp(long offsetMillis) throws Exception {
        ntp.stop();
        ntp = new NtpStandIn(offsetMillis);
        ntp.start();
    }

    /** The teams the user follows, as the settings screen stores them. */
    protected static void follow(String... teams) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putStringSet("teamsSelected", new HashSet<>(Arrays.asList(teams))).commit();
    }

    /** Runs the main looper while the stand-ins answer, until done holds; fails after a bound. */
    protected static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + BOUND_MS;
        // A condition that already holds returns without running the looper.
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            step();
        }
    }

    /** Lets the app run for about ms of real time. */
    protected static void settle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) step();
    }

    private static void step() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        Thread.sleep(10);
    }

    /** The last alert dialog shown, if it is still showing. */
    protected static AlertDialog shownDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A dismissed dialog stays the latest one, so isShowing is checked too.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    protected static String messageOf(AlertDialog dialog) {
        // String.valueOf turns a missing message into "null" instead of throwing.
        return String.valueOf(shadowOf(dialog).getMessage());
    }
}
