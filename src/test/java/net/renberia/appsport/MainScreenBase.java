package net.renberia.appsport;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;

import net.renberia.appsport.activities.MainActivityMenu;

import org.robolectric.Robolectric;

/** The main screen as the app opens it, with the team 1 followed, and its screens by tag. */
public abstract class MainScreenBase extends AppTestBase {

    protected MainActivityMenu main;

    protected MainActivityMenu startMain(Intent intent) {
        // With a team followed, the screen opens on home and not on the settings.
        follow("1");
        main = Robolectric.buildActivity(MainActivityMenu.class, intent).setup().get();
        return main;
    }

    /** The view of the screen loaded under that tag, once it is built. */
    protected View screen(String tag) throws InterruptedException {
        // A fragment can be added before its view exists, so both are awaited.
        waitFor("screen " + tag, () -> {
            Fragment f = main.getSupportFragmentManager().findFragmentByTag(tag);
            return f != null && f.getView() != null;
        });
        return main.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    /** The view holding a text of that string resource, e.g. a menu item without an id. */
    protected static View withText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        // Depth-first, so the first match in child order is returned.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    protected int counter(String array, int id, String field) {
        JsonObject o = standInRecord(array, id);
        // A counter missing from the record counts as 0.
        return o.has(field) ? o.get(field).getAsInt() : 0;
    }
}
