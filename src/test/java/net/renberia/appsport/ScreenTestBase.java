package net.renberia.appsport;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import net.renberia.appsport.activities.MainActivityMenu;
import net.renberia.appsport.adapters.HomeAdapter;
import net.renberia.appsport.models.Match;

import org.junit.Before;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertTrue;

/** Helpers of the screen tests: the main screen as the app starts it, its screens, their rows, other data. */
public abstract class ScreenTestBase extends AppTestBase {

    /** When the API stand-in last resolved its "now" times, or earlier. */
    protected long dataTime;

    @Before
    public void takeDataTime() {
        dataTime = System.currentTimeMillis();
    }

    protected static MainActivityMenu startMain() {
        return Robolectric.buildActivity(MainActivityMenu.class).setup().get();
    }

    /** The screen shown in the main screen's content, once it is of that class and loaded. */
    protected static View shown(MainActivityMenu main, Class<? extends Fragment> screen) throws InterruptedException {
        // Waits on the class first: until the swap, findFragmentById still returns the previous
        // screen.
        waitFor(screen.getSimpleName() + " shown", () -> screen.isInstance(main.getSupportFragmentManager().findFragmentById(R.id.content)));
        return loaded(main.getSupportFragmentManager().findFragmentById(R.id.content));
    }

    /** The screen's view once its loader is gone. */
    protected static View loaded(Fragment screen) throws InterruptedException {
        waitFor(screen.getClass().getSimpleName() + " loaded",
                () -> screen.getView() != null && screen.getView().findViewById(R.id.loader).getVisibility() == View.GONE);
        return screen.getView();
    }

    protected static List<Integer> ids(RecyclerView list) {
        List<Integer> ids = new ArrayList<>();
        for (Match m : ((HomeAdapter) list.getAdapter()).getmDataset()) ids.add(m.getIDMatch());
        return ids;
    }

    /** The clock "m:ss" shows the minutes the data gave, and at most the seconds since then. */
    protected void assertClock(String clock, int minutes) {
        // A clock without ":" throws here instead of failing the assertion.
        String[] p = clock.split(":");
        long shown = Long.parseLong(p[0]) * 60 + Long.parseLong(p[1]);
        // The upper bound adds the whole seconds since dataTime plus 2 of slack. For 50 minutes
        // and 3.4 s elapsed, 3000 to 3005 seconds pass.
        long upTo = minutes * 60 + (System.currentTimeMillis() - dataTime) / 1000 + 2;
        assertTrue(clock + " is not " + minutes + " minutes on", shown >= minutes * 60 && shown <= upTo);
    }

    /** The row at position of the list, once laid out. */
    protected static View row(RecyclerView list, int position) throws InterruptedException {
        // The holder is null until the list has laid out that position.
        waitFor("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A finger's tap on the row at position. */
    protected static void tap(RecyclerView list, int position) throws InterruptedException {
        View row = row(list, position);
        // The centre of the row, in the list's own coordinates.
        float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A down and then an up 50 ms later at the same point, so the list's touch handling reads
        // it as a tap, not a drag.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Restarts the API stand-in on the sample data with these matchs (JSON objects, comma separated) and no news. */
    protected void useMatchs(String matchs) throws Exception {
        JsonObject data = sampleData();
        // An empty string gives "[]", that is, no matchs.
        data.add("matchs", JsonParser.parseString("[" + matchs + "]"));
        data.add("news", JsonParser.parseString("[]"));
        // Taken again before the restart, because the new data resolves its "now" times after
        // this.
        dataTime = System.currentTimeMillis();
        restartApi(data);
    }

    /** A match of team 1 against team 21: status 1 coming, 2 live, 3 played; events as KEY@time, oldest first. */
    protected static String match(int id, int status, String date, String... events) {
        StringBuilder list = new StringBuilder();
        for (int i = 0; i < events.length; i++) {
            String[] e = events[i].split("@");
            // Event ids are id*100+index, so match 101's first two events are 10100 and 10101.
            // Each event must hold an "@", and no part may hold a quote, as the parts go into the
            // JSON unescaped.
            list.append(i == 0 ? "" : ",").append(String.format("{\"id\":%d,\"team_id\":0,\"match_id\":%d,\"event_name\":\"%s\","
                    + "\"time\":\"%s\",\"player\":\"\",\"comment\":\"\",\"path_image\":\"\",\"has_image\":false,\"event_key_name\":\"%s\","
                    + "\"info_temps\":1,\"chrono\":\"0'\"}", id * 100 + i, id, e[0], e[1], e[0]));
        }
        // %1$d repeats the id in the round name ("Tour 101") without using up an argument, so the
        // status and the events still take the third and fourth arguments.
        return String.format("{\"id\":%d,\"date\":\"%s\",\"type_of_match\":\"Coupe|Tour %1$d\",\"team_id_1\":1,\"team_1\":\"Seniors A\","
                + "\"club_name_team_1\":\"Stade Renberia\",\"team_id_2\":21,\"team_2\":\"Seniors\",\"club_name_team_2\":\"US Valmont\","
                + "\"match_status_id\":%d,\"duration\":80,\"prolongation\":0,\"events\":[%s]}", id, date, status, list);
    }
}
