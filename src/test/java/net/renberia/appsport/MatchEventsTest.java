/*
 * Drives the reaction controls on the rows of match 101's live events list and checks what each
 * row shows and what the server's copy of the match then records, read back through event(). Each
 * test opens a match with open(), takes rows by list position with row() and clicks through tap().
 * Positions follow the event order in the class comment, so position 0 is event 1007, position 3
 * is event 1004 and position 4 is event 1003. Server counts are awaited with waitFor. A fixed
 * settle before a final equality check gives a request that must not be sent time to arrive.
 */
package net.renberia.appsport;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import net.renberia.appsport.fragments.LiveFragment;
import net.renberia.appsport.fragments.MatchLiveEventsFragment;
import net.renberia.appsport.models.Event;

import org.junit.Test;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Match 101's events, newest first: 1007 (team 1), 1006, 1005, 1004 (image), 1003 (visitors 21), 1002, 1001. */
public class MatchEventsTest extends MatchTestBase {

    @Test
    public void rowsByTeamAndLikeOrDislikeOnce() throws Exception {
        LiveFragment live = open("101", 2);
        View visitors = row(live, 4);
        // A visitors' row is told apart from a home row by the first child of its row layout:
        // background_comment here, background_picto for team 1's event 1007.
        assertEquals(R.id.background_comment, firstOfRow(visitors));
        // Another row's tap closes an open panel, and its hidden image comes back.
        View image = row(live, 3);
        // Opening the like panel on the image event hides that row's image holder.
        tap(image, R.id.group_like);
        assertEquals(View.GONE, image.findViewById(R.id.imageHolder).getVisibility());
        // The first tap on the visitors' row is expected to close the image row's panel; the
        // visitors' own panel is only checked after the second tap.
        tap(visitors, R.id.group_like);
        assertEquals(View.VISIBLE, image.findViewById(R.id.imageHolder).getVisibility());
        tap(visitors, R.id.group_like);
        assertEquals(View.VISIBLE, visitors.findViewById(R.id.like_dislike).getVisibility());
        // Disliking event 1003 shows a dislike count of 10; its like count is later checked to
        // stay at 2.
        tap(visitors, R.id.dislike_part);
        assertEquals("10", text(visitors, R.id.text_not_like_counter));

        View home = row(live, 0);
        assertEquals(R.id.background_picto, firstOfRow(home));
        tap(home, R.id.group_like);
        // Liking raises the shown count to 7 and also closes the panel.
        tap(home, R.id.like_part);
        assertEquals("7", text(home, R.id.text_like_counter));
        assertEquals(View.GONE, home.findViewById(R.id.like_dislike).getVisibility());
        // Both votes must reach the server, not only the rows' text.
        waitFor("counted", () -> event(1007).getLikeCounter() == 7 && event(1003).getNotLikeCounter() == 10);

        // Liked once: the panel no longer opens, even on the match opened again.
        tap(home, R.id.group_like);
        assertEquals(View.GONE, home.findViewById(R.id.like_dislike).getVisibility());
        // A new LiveFragment for the same match still refuses the panel, so the vote is remembered
        // beyond one fragment instance.
        View again = row(open("101", 2), 0);
        tap(again, R.id.group_like);
        assertEquals(View.GONE, again.findViewById(R.id.like_dislike).getVisibility());
        // Half a second gives a repeated vote time to arrive; the counts below show none was sent
        // and that the dislike left 1003's likes alone.
        settle(500);
        assertEquals(7, event(1007).getLikeCounter());
        assertEquals(2, event(1003).getLikeCounter());
        assertEquals(10, event(1003).getNotLikeCounter());
    }

    /**
     * The 480dp height overrides the base class's tall screen, so scrolling to position 6 pushes
     * row 0 off screen; its panel must still be closed when row 0 is scrolled back.
     */
    @Test
    @Config(qualifiers = "h480dp")
    public void anotherRowsTapClosesAPanelScrolledAway() throws Exception {
        LiveFragment live = open("101", 2);
        tap(row(live, 0), R.id.group_like);
        tap(row(live, 6), R.id.group_like);
        assertEquals(View.GONE, row(live, 0).findViewById(R.id.like_dislike).getVisibility());
    }

    @Test
    public void applauseAndSweetWordsSentWithCounts() throws Exception {
        LiveFragment live = open("101", 2);
        View applauded = row(live, 0);
        View other = row(live, 1);
        tap(applauded, R.id.group_applause);
        assertEquals(View.VISIBLE, applauded.findViewById(R.id.applause).getVisibility());
        // Three claps show 3 in the session counter; the row's total counter is only checked once
        // the session has ended.
        for (int i = 0; i < 3; i++) tap(applauded, R.id.picto_clap);
        assertEquals("3", text(applauded, R.id.text_counter_clap));
        // A session without a tap sends nothing and leaves the event open to another one.
        tap(other, R.id.group_sweet_words);
        assertEquals(View.VISIBLE, other.findViewById(R.id.sweet_words).getVisibility());
        // 7.5 seconds are enough for both open sessions to end: the applause panel closes and the
        // total shows 14 with the 3 claps added.
        settle(7500);
        assertEquals(View.GONE, applauded.findViewById(R.id.applause).getVisibility());
        assertEquals("14", text(applauded, R.id.text_applause_counter));
        waitFor("applause sent", () -> event(1007).getApplause() == 14);
        // The sweet-words session on event 1006 ended without a tap, so the server count stays 0.
        assertEquals(0, event(1006).getSweetWords());

        // One reaction of the two per event, once.
        tap(applauded, R.id.group_sweet_words);
        assertEquals(View.GONE, applauded.findViewById(R.id.sweet_words).getVisibility());
        tap(applauded, R.id.group_applause);
        assertEquals(View.GONE, applauded.findViewById(R.id.applause).getVisibility());

        // Event 1006 can still react, because its earlier empty session sent nothing.
        tap(other, R.id.group_sweet_words);
        for (int i = 0; i < 2; i++) tap(other, R.id.picto_sweets_words);
        settle(7500);
        assertEquals("2", text(other, R.id.text_sweet_words));
        waitFor("sweet words sent", () -> event(1006).getSweetWords() == 2);
        // The second session leaves event 1007's counts untouched.
        assertEquals(14, event(1007).getApplause());
        assertEquals(0, event(1007).getSweetWords());
    }

    @Test
    public void sharingUploadsAndOpensChooserUpToThreeEvents() throws Exception {
        LiveFragment live = open("101", 2);
        int[] ids = {1007, 1006, 1005};
        for (int i = 0; i < ids.length; i++) {
            int id = ids[i];
            // Each share is awaited in two steps: first an image stored for that event through
            // api.sharedImage, then the chooser.
            tap(row(live, i), R.id.group_share);
            waitFor("share of " + id, () -> api.sharedImage(id) != null);
            assertChooser(id);
        }
        byte[] jpeg = api.sharedImage(1007);
        // The stored bytes must be longer than two and start with the JPEG start-of-image marker.
        assertTrue(jpeg.length > 2 && jpeg[0] == (byte) 0xFF && jpeg[1] == (byte) 0xD8);

        // A fourth distinct event of the match hits the limit of three shares.
        tap(row(live, 3), R.id.group_share);
        waitFor("limit", () -> shownDialog() != null);
        assertEquals("Limite atteinte", String.valueOf(shadowOf(shownDialog()).getTitle()));
        assertEquals("Vous ne pouvez partager que 3 évènnements par match.", messageOf(shownDialog()));
        // After the dialog, half a second passes to show that neither an upload nor a chooser
        // follows.
        settle(500);
        assertNull(api.sharedImage(1004));
        assertNull(shadowOf(main).getNextStartedActivity());

        // An event already shared may be shared again.
        shownDialog().dismiss();
        // Sharing event 1007 again is not refused by the limit; the chooser is checked here
        // without waiting for a new upload.
        tap(row(live, 0), R.id.group_share);
        assertChooser(1007);
    }

    @Test
    public void playedMatchRefusesReactions() throws Exception {
        // Status 3 opens match 107 as played; each of the four reactions on its first row, sharing
        // included, answers with the same dialog.
        LiveFragment live = open("107", 3);
        View last = row(live, 0);
        for (int id : new int[] {R.id.group_like, R.id.group_applause, R.id.group_sweet_words, R.id.group_share}) {
            tap(last, id);
            assertEquals("Match terminé", String.valueOf(shadowOf(shownDialog()).getTitle()));
            shownDialog().dismiss();
        }
        assertEquals(View.GONE, last.findViewById(R.id.like_dislike).getVisibility());
        assertEquals(View.GONE, last.findViewById(R.id.applause).getVisibility());
        // Even after a wait, no image has been stored for event 1040.
        settle(500);
        assertNull(api.sharedImage(1040));
    }

    @Test
    public void imageZoomClosedByItsButtonOrBack() throws Exception {
        LiveFragment live = open("101", 2);
        MatchLiveEventsFragment events = live.getLiveEventsFragment();
        View holder = events.getView().findViewById(R.id.image_expanded_holder);
        ImageView image = (ImageView) row(live, 3).findViewById(R.id.image);
        // The image may have no listener when the row first shows, so the test waits for one
        // before clicking.
        waitFor("image", () -> image.hasOnClickListeners());
        image.performClick();
        waitFor("zoom", events::isImageExpanded);
        assertEquals(View.VISIBLE, holder.getVisibility());
        // The zoom shows the very Bitmap of the row's image, not another one.
        assertSame(((BitmapDrawable) image.getDrawable()).getBitmap(),
                ((BitmapDrawable) ((ImageView) holder.findViewById(R.id.image_expanded)).getDrawable()).getBitmap());
        tap(holder, R.id.close_image);
        waitFor("closed", () -> !events.isImageExpanded() && holder.getVisibility() == View.GONE);
        assertTrue(live.isVisible());
        // Back closes the zoom and stays on the match; a second Back leaves it.
        image.performClick();
        waitFor("zoom again", events::isImageExpanded);
        main.onBackPressed();
        waitFor("closed by back", () -> holder.getVisibility() == View.GONE);
        assertTrue(live.isVisible());
        main.onBackPressed();
        waitFor("left", () -> !live.isAdded());
    }

    /**
     * Checks that the next activity started from the main screen is a chooser wrapping a send
     * intent whose text ends with that event's id. The one-element array lets the lambda keep the
     * intent it takes, since getNextStartedActivity removes each intent it returns.
     */
    private void assertChooser(int id) throws InterruptedException {
        Intent[] started = new Intent[1];
        waitFor("chooser", () -> (started[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, started[0].getAction());
        Intent send = started[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://localhost:8089/share/?type=event&club=5&sport=1&id=" + id, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Asserting performClick's result makes a tap on a view without a click listener fail the test
     * instead of doing nothing.
     */
    private static void tap(View parent, int id) {
        assertTrue(parent.findViewById(id).performClick());
    }

    /**
     * Returns the id of the first child of the row layout, the mark that separates home rows from
     * visitors' rows.
     */
    private static int firstOfRow(View item) {
        return ((ViewGroup) item.findViewById(R.id.row)).getChildAt(0).getId();
    }

    /**
     * Fetches match 101 from the server on every call and returns the event with that id, failing
     * the test when there is none.
     */
    private Event event(int id) {
        for (Event e : fetch(101).getEvents()) {
            if (e.getIDEvent() == id) return e;
        }
        throw new AssertionError("no event " + id);
    }
}
