/*
 * Declares the Retrofit endpoints the app calls, all relative to the base URL that MyAPI.init
 * builds from the configured path and sport id. Retrofit turns each method into a Call that the
 * caller runs. Typed results arrive wrapped in MyResponse, whose data field DeserializerJson fills
 * using the class passed to init, so that class must match the generic type the caller expects.
 * Calls typed with ResponseBody hand back the raw reply.
 */
package net.renberia.appsport;

import java.util.HashMap;
import java.util.List;

import net.renberia.appsport.models.ApplicationInfo;
import net.renberia.appsport.models.Club;
import net.renberia.appsport.models.Match;
import net.renberia.appsport.models.News;
import net.renberia.appsport.models.Sponsor;
import net.renberia.appsport.models.Team;
import net.renberia.appsport.models.Versionning;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Instances are built by Retrofit.create in MyAPI.init, so each one carries the auth mode and data
 * class chosen for that init call.
 */
public interface APIServices {

    /**
     * The id and counter go into the path and teams into the query string; Retrofit drops the
     * query parameter when teams is null.
     */
    @GET("notifications/{id}/light/{counter}")
    Call<MyResponse<List<News>>> getListNotifications(@Path("id") final int id, @Path("counter") int counter,
                                                      @Query("teams") String teams);

    /**
     * bool_increase is an int path segment, so Retrofit writes the number as is rather than true
     * or false.
     */
    @GET("notifications/details/{id}/increase/{bool_increase}")
    Call<MyResponse<News>> getNotification(@Path("id") final int id, @Path("bool_increase") int increase);

    /**
     * These PATCH calls send no body: the id in the path alone selects the news item, and the
     * reply is only available as a raw body.
     */
    @PATCH("notifications/{id}/like")
    Call<ResponseBody> likeNews(@Path("id") final int id);

    @PATCH("notifications/{id}/not_like")
    Call<ResponseBody> notlikeNews(@Path("id") final int id);

    @PATCH("notifications/{id}/share")
    Call<ResponseBody> shareNews(@Path("id") final int id);

    //----------------------------------------------------------------------------------------------
    //SPONSORS
    //----------------------------------------------------------------------------------------------


    @GET("sponsors/{id}/active")
    Call<MyResponse<Sponsor>> getSponsor(@Path("id") final int id);

    /**
     * The two sponsor counters use distinct paths, and each is a body-less PATCH carrying only the
     * sponsor id.
     */
    @PATCH("sponsors/{id}/increase")
    Call<ResponseBody> increaseSponsors(@Path("id") int id);

    @PATCH("sponsors/{id}/increase_click")
    Call<ResponseBody> increaseClickSponsors(@Path("id") int id);

    ///----------------------------------------------------------------------------------------------
    //MATCHS
    //----------------------------------------------------------------------------------------------

    @GET("matchs/{id}")
    Call<MyResponse<Match>> getMatch(@Path("id") final int id);

    /**
     * The three match lists take the same teams query filter and differ only in their path.
     */
    @GET("matchs/lives")
    Call<MyResponse<List<Match>>> getMatchsLives(@Query("teams") String teams);

    @GET("matchs/home")
    Call<MyResponse<List<Match>>> getMatchsHome(@Query("teams") String teams);

    @GET("matchs/history")
    Call<MyResponse<List<Match>>> getMatchsHistory(@Query("teams") String teams);

    /**
     * The trailing 1 is fixed in the path, so this call always sends that value.
     */
    @PATCH("matchs/{id}/follower/1")
    Call<ResponseBody> followMatch(@Path("id") final int id);

    ///----------------------------------------------------------------------------------------------
    //EVENTS
    //----------------------------------------------------------------------------------------------


    @PATCH("events/{id}/applause")
    Call<ResponseBody> applauseEvents(@Path("id") final int id, @Body HashMap<String, String> applauseData);

    /**
     * As with applause, the map is serialized by the Gson converter into a JSON object body with
     * one string field per entry.
     */
    @PATCH("events/{id}/sweet_words")
    Call<ResponseBody> insultEvents(@Path("id") final int id, @Body HashMap<String, String> insultData);

    @PATCH(value = "events/{id}/like")
    Call<ResponseBody> likeEvents(@Path("id") final int id);

    @PATCH("events/{id}/not_like")
    Call<ResponseBody> notlikeEvents(@Path("id") final int id);

    @PATCH("events/{id}/share")
    Call<ResponseBody> shareEvents(@Path("id") final int id);

    /**
     * The single part is sent as given, so the caller sets its name, filename and content type;
     * both ids go into the path.
     */
    @Multipart
    @POST("share/{club_id}/event/{event_id}")
    Call<ResponseBody> shareEvent(@Path("club_id") final int clubId, @Path("event_id") final int eventId, @Part MultipartBody.Part descriptionpart);

    ///----------------------------------------------------------------------------------------------
    //API
    //----------------------------------------------------------------------------------------------


    @GET("clubs/{id}/apps")
    Call<MyResponse<List<ApplicationInfo>>> getApplicationsInfos(@Path("id") int id);

    @GET("clubs/{id}/teams")
    Call<MyResponse<List<Team>>> getListTeamsClub(@Path("id") int id);

    @GET("clubs/{id}")
    Call<MyResponse<Club>> getClub(@Path("id") int id);

    /**
     * The version map is sent as a JSON body, and the reply's data decodes as Versionning only if
     * init was given that class.
     */
    @POST("login/version")
    Call<MyResponse<Versionning>> getVersion(@Body HashMap<String, String> mapVersion);

    /**
     * The raw body is returned, so the caller has to read and interpret the maintenance answer
     * itself.
     */
    @GET("general/maintenance/{club_id}")
    Call<ResponseBody> isMaintenanceMode(@Path("club_id") int clubId);

}
