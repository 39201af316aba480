/*
 * Exercises the API client against the local test server. A wrong password in the cached settings
 * and a stopped server each make the main screen show its own error dialog, and the deserializer
 * is checked on one object, on a list, and on replies without data.
 */
package net.renberia.appsport;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Properties;

import net.renberia.appsport.activities.MainActivityMenu;
import net.renberia.appsport.models.Club;
import net.renberia.appsport.models.Team;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The API client (MyAPI, APICallback, DeserializerJson) against the API stand-in. */
public class ApiClientTest extends AppTestBase {

    /**
     * Opens the main screen, waits for an alert to be showing and requires its message to be the
     * given string resource.
     */
    private void failsWith(int message) throws InterruptedException {
        MainActivityMenu main = Robolectric.buildActivity(MainActivityMenu.class).setup().get();
        waitFor("an error dialog", () -> shownDialog() != null);
        assertEquals(main.getString(message), messageOf(shownDialog()));
        settle(500); // the screen's other requests fail too
    }

    @Test
    public void wrongSecretGetsServerErrorDialog() throws Exception {
        MyAPI.init(RuntimeEnvironment.getApplication(), Void.class, "basic"); // the settings are read once
        // The settings sit in a static field, hence get(null). A copy that differs only in the
        // password replaces them, and the finally block restores the original so later tests in
        // this JVM use the right secret.
        Field cached = MyAPI.class.getDeclaredField("properties");
        cached.setAccessible(true);
        Properties right = (Properties) cached.get(null);
        Properties wrong = new Properties();
        wrong.putAll(right);
        wrong.setProperty("WEBSERVICES_PWD", "not-the-secret");
        cached.set(null, wrong);
        try {
            failsWith(R.string.err_server);
        } finally {
            cached.set(null, right);
        }
    }

    @Test
    public void networkFailureGetsNetworkDialog() throws Exception {
        // With the server down the connection itself fails, and this must end in the network
        // dialog, not the server one.
        api.stop();
        failsWith(R.string.err_network);
    }

    @Test
    public void deserializerReadsObjectListOrNoData() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        MyResponse<Club> club = MyAPI.init(app, Club.class, "basic").getClub(5).execute().body();
        assertEquals("http://localhost:8089/files/logo_stade.png", club.getData().getPathImage());
        List<Team> teams = MyAPI.init(app, Team.class, "basic").getListTeamsClub(5).execute().body().getData();
        assertEquals(4, teams.size());
        assertEquals("Féminines", teams.get(3).getName());
        // The deserializer must give null data both when the key is absent, as in an error reply,
        // and when it is JSON null.
        Gson gson = new GsonBuilder().registerTypeAdapter(MyResponse.class, new DeserializerJson(Club.class)).create();
        assertNull(gson.fromJson("{\"status\":404,\"message\":\"Not found\"}", MyResponse.class).getData());
        assertNull(gson.fromJson("{\"data\":null}", MyResponse.class).getData());
    }
}
