/*
 * Drives three pages reached from the main screen's left menu under Robolectric: the about page,
 * the ticketing web page and the stadium plan. A fresh main screen is started with an empty intent
 * before each test. Each test then opens a page, finds it by its fragment tag, and checks its
 * views through Robolectric shadows. For the plan's PDF view, the test instead reads a private
 * field through reflection.
 */
package net.renberia.appsport;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.github.barteksc.pdfviewer.PDFView;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import net.renberia.appsport.fragments.AboutFragment;
import net.renberia.appsport.fragments.HomeFragment;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PagesTest extends MainScreenBase {

    @Before
    public void open() {
        startMain(new Intent());
    }

    /** Taps the left menu's item of that label. */
    private void menu(int label) {
        ((View) withText(main.getWindow().getDecorView(), main.getString(label)).getParent()).performClick();
    }

    @Test
    public void aboutShowsTheAppAndVersionAndReturnsHome() throws Exception {
        // The about page is opened by its menu item id, and its fragment is then found under the
        // tag about.
        main.findViewById(R.id.item_menu_6).performClick();
        View about = screen("about");
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("about") instanceof AboutFragment);
        // The about text is loaded as HTML data, not from a URL, so the WebView shadow's last
        // loaded data holds it; it must contain the app name followed by the version in bold.
        String html = shadowOf((WebView) about.findViewById(R.id.text_about_content)).getLastLoadData().data;
        assertTrue(html, html.contains(main.getString(R.string.app_name) + " -  version <strong>4.7 "));
        about.findViewById(R.id.btnReturn).performClick();
        screen("home");
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("home") instanceof HomeFragment);
    }

    @Test
    public void ticketingLoadsTheTicketPageAndOpensPdfLinksInTheViewer() throws Exception {
        menu(R.string.menu_ticket);
        WebView web = (WebView) screen("ticket").findViewById(R.id.ticket_content);
        // The ticket page is loaded from the local test server on port 8089, and JavaScript must
        // be enabled for it.
        assertEquals("http://localhost:8089/files/ticket.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());

        // The client intercepts a PDF link (returns true) and loads it instead through the Google
        // Docs viewer, with the link as its url parameter and embedded=true.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://localhost:8089/files/cgv.pdf"));
        assertEquals("https://docs.google.com/viewer?url=http://localhost:8089/files/cgv.pdf&embedded=true", shadowOf(web).getLastLoadedUrl());
        // Links that are not PDFs are also intercepted, but they are loaded as they are, so the
        // last loaded URL is the link itself.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://localhost:8089/files/seats.html"));
        assertEquals("http://localhost:8089/files/seats.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void stadiumPlanIsFetchedAndHandedToTheViewer() throws Exception {
        menu(R.string.menu_stadium);
        View v = screen("stadium");
        // PDFView keeps the loaded bytes in a private field named document; reading it through
        // reflection shows when the plan has been handed over.
        Field document = PDFView.class.getDeclaredField("document");
        document.setAccessible(true);
        PDFView pdf = (PDFView) v.findViewById(R.id.pdf_view);
        // The plan arrives asynchronously, so the test polls the field; the checked
        // IllegalAccessException is turned into an AssertionError because the lambda cannot throw
        // it.
        waitFor("the plan", () -> {
            try {
                return document.get(pdf) != null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        // The bytes given to the viewer must equal the served file byte for byte, and the loader
        // must be hidden by then.
        assertTrue(Arrays.equals(Files.readAllBytes(Paths.get("stubs/data/files/stadium.pdf")), (byte[]) document.get(pdf)));
        assertEquals(View.GONE, v.findViewById(R.id.loader).getVisibility());
    }
}
