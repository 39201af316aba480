/*
 * Drives the main activity under Robolectric against the local test server. It covers the start-up
 * checks for connectivity and app version, the sliding menu opening each screen, the club logo
 * download, the back key on every screen, and the numeric version comparison. Each helper acts and
 * then runs the main looper until fragment transactions and replies have landed, so assertions
 * read a settled screen.
 */
package net.renberia.appsport;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.github.barteksc.pdfviewer.PDFView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;

import javax.imageio.ImageIO;

import net.renberia.appsport.activities.MainActivityMenu;
import net.renberia.appsport.fragments.AboutFragment;
import net.renberia.appsport.fragments.CommunityFragment;
import net.renberia.appsport.fragments.CommunityFragmentDetails;
import net.renberia.appsport.fragments.HistoryFragment;
import net.renberia.appsport.fragments.HomeFragment;
import net.renberia.appsport.fragments.LivesFragment;
import net.renberia.appsport.fragments.ParametersFragment;
import net.renberia.appsport.fragments.PdfReaderFragment;
import net.renberia.appsport.fragments.TicketFragment;
import net.renberia.appsport.models.News;
import net.renberia.appsport.services.Tools;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen (MainActivityMenu): its checks at start, its menu, the club logo and going back. */
public class MainScreenTest extends AppTestBase {

    /**
     * These hold the fragment tag expected for each menu item, index for index with SCREENS and
     * with the array items() returns.
     */
    private static final String[] TAGS = {"home", "lives", "history", "community", "parameters", "about", "ticket", "stadium"};
    private static final Class<?>[] SCREENS = {HomeFragment.class, LivesFragment.class, HistoryFragment.class,
            CommunityFragment.class, ParametersFragment.class, AboutFragment.class, TicketFragment.class, PdfReaderFragment.class};

    private static MainActivityMenu start() {
        return Robolectric.buildActivity(MainActivityMenu.class).setup().get();
    }

    /**
     * Idling the main looper first lets pending fragment transactions commit, so the fragment read
     * from the content container is the one just chosen and not the previous screen.
     */
    private static Fragment shown(MainActivityMenu main) {
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /** The screen shown, once its requests are answered (its loader hidden, the stadium plan's PDF received). */
    private static Fragment loaded(MainActivityMenu main) throws Exception {
        Fragment f = shown(main);
        View loader = f.getView().findViewById(R.id.loader);
        Field pdf = PDFView.class.getDeclaredField("document");
        pdf.setAccessible(true);
        View pdfView = f.getView().findViewById(R.id.pdf_view);
        // A screen with neither a loader nor a PDF view counts as loaded as soon as it is shown.
        // The stadium plan counts as loaded only once PDFView's private document field is set.
        waitFor(f.getTag() + " loaded", () -> (loader == null || loader.getVisibility() != View.VISIBLE)
                && (pdfView == null || get(pdf, pdfView) != null));
        return f;
    }

    /**
     * Wraps the checked reflection exception so the read can be used inside the BooleanSupplier
     * lambda.
     */
    private static Object get(Field field, Object o) {
        try {
            return field.get(o);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Idling after the click runs whatever the button posted, such as a finish or an activity
     * start, before the caller asserts.
     */
    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The SlidingMenu is taken as the first child of the window's content frame.
     */
    private static SlidingMenu menu(MainActivityMenu main) {
        return (SlidingMenu) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The menu's items in the order of TAGS; ticket and stadium follow about in the menu. */
    private static View[] items(MainActivityMenu main) {
        // Items 7 and 8 carry no id, so they are taken by position right after about within its
        // parent list. Inserting another view there would shift them.
        View about = main.findViewById(R.id.item_menu_6);
        ViewGroup list = (ViewGroup) about.getParent();
        int i = list.indexOfChild(about);
        return new View[] {main.findViewById(R.id.item_menu_1), main.findViewById(R.id.item_menu_2),
                main.findViewById(R.id.item_menu_3), main.findViewById(R.id.item_menu_4),
                main.findViewById(R.id.item_menu_5), about, list.getChildAt(i + 1), list.getChildAt(i + 2)};
    }

    /** Opens the menu and taps the item; the menu closes on the screen it opened. */
    private static Fragment choose(MainActivityMenu main, View item) throws Exception {
        main.findViewById(R.id.menuHamburgerButton).performClick();
        // This makes sure the item is tapped inside an open menu, so a click that bypassed the
        // menu would not pass.
        assertTrue(menu(main).isMenuShowing());
        item.performClick();
        assertFalse(menu(main).isMenuShowing());
        return loaded(main);
    }

    @Test
    public void offlineShowsClosingDialog() {
        // A disconnected WiFi network is set as the active one before the activity is created, so
        // the connectivity check at start-up finds no connected network.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        MainActivityMenu main = start();
        AlertDialog closing = null;
        // Other dialogs may have been shown during start-up, so the closing dialog is picked out
        // by its title, and the last match wins.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && "Fermeture de l'application".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
                closing = (AlertDialog) d;
            }
        }
        assertTrue(messageOf(closing).startsWith("Une connexion internet est nécessaire"));
        press(closing, DialogInterface.BUTTON_NEUTRAL);
        assertTrue(main.isFinishing());
    }

    @Test
    public void olderVersionAsksForUpdate() throws Exception {
        // Below min_version: the update is forced, its only button opens the update page.
        serveSample(d -> record(d, "versions", 1).addProperty("min_version", "4.7.1"));
        MainActivityMenu main = start();
        waitFor("the forced update", () -> shownDialog() != null);
        AlertDialog forced = shownDialog();
        assertTrue(messageOf(forced).contains("pour pouvoir utiliser"));
        // A forced update has no put-off button: the negative button exists but is hidden.
        assertEquals(View.GONE, forced.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        press(forced, DialogInterface.BUTTON_NEUTRAL);
        // The update page is opened as a started activity whose data is the update address the
        // server supplies.
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals("http://localhost:8089/files/update.html", page.getDataString());
        assertTrue(main.isFinishing());
        // Below current_version only: the update may be put off.
        serveSample(d -> record(d, "versions", 1).addProperty("current_version", "4.10"));
        main = start();
        waitFor("the optional update", () -> shownDialog() != null);
        AlertDialog optional = shownDialog();
        assertTrue(messageOf(optional).contains("Vous pouvez"));
        press(optional, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(optional.isShowing());
        assertFalse(main.isFinishing());
        // The current version: no dialog.
        serveSample(d -> { });
        // currentVersion is static and survives the earlier activities, so it is cleared first.
        // Its becoming non-null again shows the version reply was handled and that no dialog
        // followed.
        MainActivityMenu.currentVersion = null;
        start();
        waitFor("the version record", () -> MainActivityMenu.currentVersion != null);
        assertNull(shownDialog());
    }

    @Test
    public void menuOpensEachScreenOrSettingsWithoutTeam() throws Exception {
        MainActivityMenu main = start();
        // With no team followed yet, start-up lands on the settings screen.
        assertEquals("parameters", shown(main).getTag());
        View[] items = items(main);
        // Each of the first four items (home, lives, history, community) sends the user back to
        // settings. Opening about in between makes each redirect visible as a change of screen.
        for (int i = 0; i < 4; i++) {
            assertEquals("about", choose(main, items[5]).getTag());
            assertEquals("parameters", choose(main, items[i]).getTag());
        }
        main.onBackPressed();
        assertEquals("home", loaded(main).getTag());
        // Once a team is followed, every item opens its own screen, with the tag and class found
        // at the same index in TAGS and SCREENS.
        follow("1");
        for (int i = 0; i < items.length; i++) {
            Fragment screen = choose(main, items[i]);
            assertEquals(TAGS[i], screen.getTag());
            assertEquals(SCREENS[i], screen.getClass());
        }
        // The last item chosen is the stadium plan, whose PDF address reaches the fragment in its
        // arguments under pdfURL.
        assertEquals("http://localhost:8089/files/stadium.pdf", shown(main).getArguments().getString("pdfURL"));
    }

    @Test
    public void clubLogoInMenu() throws Exception {
        follow("1");
        ImageView logo = (ImageView) start().findViewById(R.id.logo_club_left_menu);
        // The logo file is read from disk to get its size. When the shown bitmap has the same
        // width and height, the download is taken to have reached the menu.
        BufferedImage file = ImageIO.read(new File("stubs/data/files/logo_stade.png"));
        waitFor("the club logo", () -> {
            Bitmap shown = ((BitmapDrawable) logo.getDrawable()).getBitmap();
            return shown.getWidth() == file.getWidth() && shown.getHeight() == file.getHeight();
        });
    }

    @Test
    public void backFromEachScreen() throws Exception {
        // First start, no team followed: back from the settings leaves the app.
        MainActivityMenu first = start();
        first.onBackPressed();
        assertTrue(first.isFinishing());
        follow("1");
        MainActivityMenu main = start();
        // An open menu closes first.
        main.findViewById(R.id.menuHamburgerButton).performClick();
        main.onBackPressed();
        assertFalse(menu(main).isMenuShowing());
        assertEquals("home", shown(main).getTag());
        // Every other screen goes back home.
        View[] items = items(main);
        // Starting at 1 skips home, whose back key leaves the app and is tested last.
        for (int i = 1; i < items.length; i++) {
            choose(main, items[i]);
            main.onBackPressed();
            assertEquals("home", shown(main).getTag());
        }
        // A news goes back to the news grid.
        CommunityFragmentDetails details = new CommunityFragmentDetails();
        // Only the news id is set, and the details screen is loaded directly under the tag "news"
        // rather than through the community grid.
        News news = new News();
        news.setIDNews(201);
        details.setNews(news);
        main.loadFragment(details, "news");
        shown(main);
        main.onBackPressed();
        assertEquals(CommunityFragment.class, shown(main).getClass());
        main.onBackPressed();
        assertEquals("home", shown(main).getTag());
        // Home leaves the app.
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void versionsCompareByNumbers() {
        // Each pair is given lower first. 4.7 < 4.10 and 9.1 < 10.0 need numeric parts, while 4.7
        // < 4.7.1 and 3.9.9 < 4 need missing parts counted as zero.
        String[][] ordered = {{"4.0", "4.7"}, {"4.7", "4.10"}, {"4.7", "4.7.1"}, {"3.9.9", "4"}, {"9.1", "10.0"}};
        for (String[] pair : ordered) {
            assertEquals(-1, new Tools.Version(pair[0]).compareTo(new Tools.Version(pair[1])));
            assertEquals(1, new Tools.Version(pair[1]).compareTo(new Tools.Version(pair[0])));
        }
        assertEquals(0, new Tools.Version("4.7").compareTo(new Tools.Version("4.7.0")));
        // Integer.parseInt reads 07 as 7, so a leading zero does not change the order.
        assertEquals(0, new Tools.Version("4.07").compareTo(new Tools.Version("4.7")));
    }
}
