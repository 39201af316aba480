package net.renberia.appsport;

import android.app.AlertDialog;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.function.BooleanSupplier;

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
 * whole JVM (its uncaught exception handler, MainActivityMenu's static dialog and live match).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    private static final long BOUND_MS = 20000;

    protected ApiStandIn api;
    protected NtpStandIn ntp;
    private Thread.UncaughtExceptionHandler jvmHandler;

    @Before
    public void startStandIns() throws Exception {
        jvmHandler = Thread.getDefaultUncaughtExceptionHandler();
        MainActivityMenu.dialog = null;
        MainActivityMenu.isLive = 0;
        api = new ApiStandIn(new File("stubs/data/sample.json"));
        api.start();
        ntp = new NtpStandIn(0);
        ntp.start();
    }

    @After
    public void stopStandIns() {
        Thread.setDefaultUncaughtExceptionHandler(jvmHandler);
        api.stop();
        ntp.stop();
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
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    protected static String messageOf(AlertDialog dialog) {
        return String.valueOf(shadowOf(dialog).getMessage());
    }
}
