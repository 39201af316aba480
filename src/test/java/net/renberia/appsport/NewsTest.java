/*
 * Tests the news screens reached from the main screen: the community grid, a news's detail screen
 * with its view, like and dislike counters, sharing and image zoom, and the error for an unknown
 * id. openNews hands the detail fragment a News holding only an id, so the screen must load the
 * rest itself before its loader hides. Server counters are read with counter(), and the votes the
 * app remembers with pref().
 */
package net.renberia.appsport;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.HashSet;
import java.util.Set;

import net.renberia.appsport.fragments.CommunityFragment;
import net.renberia.appsport.fragments.CommunityFragmentDetails;
import net.renberia.appsport.models.News;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NewsTest extends MainScreenBase {

    @Before
    public void open() {
        startMain(new Intent());
    }

    /** Opens the news of that id as the grid and the pushes do. */
    private View openNews(int id) throws InterruptedException {
        News n = new News();
        n.setIDNews(id);
        CommunityFragmentDetails details = new CommunityFragmentDetails();
        details.setNews(n);
        main.loadFragment(details, "news");
        View v = screen("news");
        // The detail screen counts as loaded once its loader is hidden.
        waitFor("news " + id, () -> v.findViewById(R.id.loader).getVisibility() == View.GONE);
        return v;
    }

    private Set<String> pref(String name) {
        // An absent preference reads as a new empty set, so contains checks work before any vote.
        return PreferenceManager.getDefaultSharedPreferences(main).getStringSet(name, new HashSet<String>());
    }

    @Test
    public void gridShowsTheFollowedTeamsNewsNewestFirstAndATapOpensOne() throws Exception {
        // Menu item 4 opens the community grid.
        main.findViewById(R.id.item_menu_4).performClick();
        GridView grid = (GridView) screen("community").findViewById(R.id.news_list);
        waitFor("news grid", () -> grid.getAdapter() != null);
        int[] ids = {201, 202, 203, 205}; // club-wide and team 1's; 204 is team 3's, 206 another club's
        // The count is checked before the order, so a missing or extra news fails plainly.
        assertEquals(ids.length, grid.getAdapter().getCount());
        for (int i = 0; i < ids.length; i++) assertEquals(ids[i], ((News) grid.getAdapter().getItem(i)).getIDNews());
        // A cell is built from the adapter without a recycled view, only to read its title and
        // team.
        View cell = grid.getAdapter().getView(1, null, grid);
        assertEquals("Composition des Seniors A pour dimanche", text(cell, R.id.text_title_news));
        assertEquals("Seniors A", text(cell, R.id.text_team_news));

        // Clicking position 1 opens news 202, the second in the grid.
        grid.performItemClick(null, 1, 0);
        View details = screen("news");
        waitFor("news 202", () -> text(details, R.id.textTitle).equals("Composition des Seniors A pour dimanche"));
        assertEquals("Retour de L. Marchal à l'aile, J. Roussel capitaine.", text(details, R.id.textNews));
    }

    @Test
    public void newsIsCountedOnceLikedOnceSharedAndItsImageZooms() throws Exception {
        View v = openNews(201);
        assertEquals("La billetterie du quart de finale est ouverte", text(v, R.id.textTitle));
        assertEquals(View.GONE, v.findViewById(R.id.textTeam).getVisibility()); // club-wide: no team
        // Opening the news counts one view on the server.
        assertEquals(1, counter("news", 201, "view_counter"));
        assertEquals("14", text(v, R.id.text_like_counter));

        // Liking shows 15 at once, locks both vote buttons and records the id in newsLiked; the
        // server count is awaited afterwards.
        v.findViewById(R.id.picto_like).performClick();
        assertEquals("15", text(v, R.id.text_like_counter));
        assertFalse(v.findViewById(R.id.picto_like).isClickable());
        assertFalse(v.findViewById(R.id.picto_not_like).isClickable());
        assertTrue(pref("newsLiked").contains("201"));
        waitFor("like counted", () -> counter("news", 201, "like_counter") == 15);

        v.findViewById(R.id.holder_share).performClick();
        // The chooser is read without waiting, so sharing a news must start it during the click
        // itself.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Partager cette actualité", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://localhost:8089/share/?type=news&sport=1&club=5&id=201", send.getStringExtra(Intent.EXTRA_TEXT));

        ImageView image = (ImageView) v.findViewById(R.id.imageNews);
        // The image is checked once its own loader is hidden.
        waitFor("news image", () -> v.findViewById(R.id.imageLoader).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, v.findViewById(R.id.imageHolder).getVisibility());
        assertNotNull(image.getDrawable());
        image.performClick();
        settle(700);
        CommunityFragmentDetails details = (CommunityFragmentDetails) main.getSupportFragmentManager().findFragmentByTag("news");
        assertTrue(details.isImageExpanded());
        assertEquals(View.VISIBLE, v.findViewById(R.id.image_expanded_holder).getVisibility());
        // The zoom shows the same Drawable object as the news image.
        assertSame(image.getDrawable(), ((ImageView) v.findViewById(R.id.image_expanded)).getDrawable());
        main.onBackPressed(); // closes the zoom, stays on the news
        settle(700);
        assertFalse(details.isImageExpanded());
        assertEquals(View.GONE, v.findViewById(R.id.image_expanded_holder).getVisibility());
        // Back leaves the same details fragment under the news tag.
        assertSame(details, main.getSupportFragmentManager().findFragmentByTag("news"));
    }

    @Test
    public void aNewsSeenOrVotedBeforeIsNeitherCountedNorVotedAgain() throws Exception {
        View v = openNews(202);
        assertEquals(View.GONE, v.findViewById(R.id.imageHolder).getVisibility()); // no image
        assertEquals("Seniors A", text(v, R.id.textTeam));
        v.findViewById(R.id.picto_not_like).performClick();
        assertEquals("3", text(v, R.id.text_not_like_counter));
        waitFor("dislike counted", () -> counter("news", 202, "not_like_counter") == 3);

        main.onBackPressed();
        screen("comunity");
        // A new details fragment for 202 still shows 3, keeps both buttons locked and adds no
        // second view, so both the vote and the visit outlast the fragment instance.
        View again = openNews(202);
        assertEquals("3", text(again, R.id.text_not_like_counter));
        assertFalse(again.findViewById(R.id.picto_like).isClickable());
        assertFalse(again.findViewById(R.id.picto_not_like).isClickable());
        assertEquals(1, counter("news", 202, "view_counter"));
    }

    @Test
    public void anUnknownNewsShowsTheServerErrorWhoseOkLeadsToTheGrid() throws Exception {
        // openNews returns once the loader hides, with the error dialog already shown for the
        // unknown id.
        openNews(999);
        AlertDialog dialog = shownDialog();
        assertNotNull(dialog);
        assertEquals(main.getString(R.string.err_server), messageOf(dialog));
        // Pressing OK replaces the details with the community fragment.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        screen("community");
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("community") instanceof CommunityFragment);
    }
}
