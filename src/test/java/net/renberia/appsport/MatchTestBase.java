package net.renberia.appsport;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonObject;

import net.renberia.appsport.activities.MainActivityMenu;
import net.renberia.appsport.fragments.LiveFragment;
import net.renberia.appsport.models.Match;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * A match screen opened as the app opens it, from the main screen of a follower of team 1. The
 * screen is tall enough to show a match's events at once, so that no row is recycled while used.
 */
@Config(qualifiers = "h1500dp")
public abstract class MatchTestBase extends AppTestBase {

    protected ActivityController<MainActivityMenu> controller;
    protected MainActivityMenu main;

    @Before
    public void startMain() throws Exception {
        // The follow is set before the activity starts, so the main screen is built for a follower
        // of team 1.
        follow("1");
        controller = Robolectric.buildActivity(MainActivityMenu.class).setup();
        main = controller.get();
        // The home loader being hidden means the main screen's first data has arrived.
        waitFor("home", () -> main.getSupportFragmentManager().findFragmentByTag("home").getView() != null
                && main.getSupportFragmentManager().findFragmentByTag("home").getView().findViewById(R.id.loader).getVisibility() == View.GONE);
    }

    protected LiveFragment open(String id, int status) throws InterruptedException {
        LiveFragment live = LiveFragment.newInstance(id, status);
        main.loadFragment(live, "live");
        waitFor("match " + id, () -> live.getView() != null && text(live.getView(), R.id.text_name_team_1).length() > 0);
        // The events list is built from each of the screen's two first requests: let both answer.
        settle(1000);
        return live;
    }

    /** The event row at that position of the match's events list, scrolled into view. */
    protected static View row(LiveFragment live, int position) throws InterruptedException {
        RecyclerView list = (RecyclerView) live.getLiveEventsFragment().getView().findViewById(R.id.matchs_events);
        waitFor("events", () -> list.getAdapter() != null);
        // A holder exists only for a laid-out row. A height above zero means the row is bound and
        // measured, not merely created.
        list.scrollToPosition(position);
        waitFor("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null
                && list.findViewHolderForAdapterPosition(position).itemView.getHeight() > 0);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The match as the API stand-in has it now. */
    protected Match fetch(int id) {
        try {
            // Goes through the app's own API client and waits for the answer. An answer without a
            // body fails here.
            return MyAPI.init(main, Match.class, "basic").getMatch(id).execute().body().getData();
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** The stand-in's data changes and the app is told to refresh, as by a refresh push. */
    protected void serve(JsonObject data) throws Exception {
        // The data is replaced before the broadcast, so the refresh it starts reads the new data.
        restartApi(data);
        main.sendBroadcast(new Intent("unique_name"));
    }
}
