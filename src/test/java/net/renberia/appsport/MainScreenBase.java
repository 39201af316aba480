package net.renberia.appsport;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

import net.renberia.appsport.activities.MainActivityMenu;
import net.renberia.appsport.stubs.ApiStandIn;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

/** The main screen as the app opens it, with the team 1 followed, and its screens by tag. */
public abstract class MainScreenBase extends AppTestBase {

    protected MainActivityMenu main;
    private Set<String> topics;

    /** The screens subscribe push topics in the Firebase stand-in, which outlives the test. */
    @Before
    public void keepTopics() {
        topics = new HashSet<>(FirebaseMessaging.getInstance().getTopics());
    }

    @After
    public void restoreTopics() {
        for (String t : FirebaseMessaging.getInstance().getTopics()) {
            if (!topics.contains(t)) FirebaseMessaging.getInstance().unsubscribeFromTopic(t);
        }
    }

    protected MainActivityMenu startMain(Intent intent) {
        follow("1");
        main = Robolectric.buildActivity(MainActivityMenu.class, intent).setup().get();
        return main;
    }

    /** The view of the screen loaded under that tag, once it is built. */
    protected View screen(String tag) throws InterruptedException {
        waitFor("screen " + tag, () -> {
            Fragment f = main.getSupportFragmentManager().findFragmentByTag(tag);
            return f != null && f.getView() != null;
        });
        return main.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The view holding a text of that string resource, e.g. a menu item without an id. */
    protected static View withText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** A record of the API stand-in's data as it is now (e.g. its counters). */
    protected JsonObject record(String array, int id) {
        try {
            Field data = ApiStandIn.class.getDeclaredField("data");
            data.setAccessible(true);
            synchronized (api) {
                for (JsonElement e : ((JsonObject) data.get(api)).getAsJsonArray(array)) {
                    if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return null;
    }

    protected int counter(String array, int id, String field) {
        JsonObject o = record(array, id);
        return o.has(field) ? o.get(field).getAsInt() : 0;
    }
}
