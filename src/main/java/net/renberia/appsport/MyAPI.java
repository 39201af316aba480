/*
 * Builds a fresh Retrofit client for APIServices on each init call. It loads config.properties
 * from assets once into a static cache, derives the base URL from the URLPath and IDSport entries,
 * and uses the auth argument to pick how every request is signed. Requests pass through an
 * application interceptor that adds headers, then a pass-through network interceptor, with
 * one-minute read and connect timeouts. Basic signing reads the static URLPath and properties, so
 * init must have run before any call it creates executes.
 */
package net.renberia.appsport;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import net.renberia.appsport.services.Tools;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MyAPI {


    /**
     * Rewritten on every init; BasicAuthentification uses its length to cut the request URL, so
     * the value from the latest init is the one in force.
     */
    private static String URLPath;
    /**
     * Loaded once and kept for the life of the process; later init calls reuse it.
     */
    private static Properties properties;


    public static APIServices init(final Context context, final Class dataClass, final String auth) {

        // When offline this only shows a dialog; the client is still built and returned.
        if (!Tools.AppStatus.getInstance(context).isOnline())
            Tools.showDialog(context);

        Properties customProperties = new Properties();
        // Assets are read only on the first call, while properties is still null.
        if (properties == null) {
            AssetsPropertyReader assetsReader = new AssetsPropertyReader(context);
            properties = assetsReader.getProperties("config.properties");
            customProperties = assetsReader.getProperties("custom.properties");
        }
        final String id = properties.getProperty("IDSport");
        // The id sits between the configured path and a trailing slash, and Retrofit requires a
        // base URL that ends in a slash.
        URLPath = properties.getProperty("URLPath") + id + "/";

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {

                Request.Builder builder = new Request.Builder();

                // The interceptor captures auth and checks it for each request, so every call made
                // through this client uses the same scheme.
                switch (auth) {
                    case "no":
                        builder = noAuthentification(chain);
                        break;
                    case "basic":
                        builder = BasicAuthentification(chain);
                        break;
                    case "bearer":
                        builder = BearerAuthentification(chain, context);

                }

                // The rebuilt request replaces the original one in the chain.
                return chain.proceed(builder.build());
            }
        });

        OkHttpClient client = httpClient.addNetworkInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // Passes each network-level request on unchanged.
                return chain.proceed(chain.request());
            }
        })
                .readTimeout(1, TimeUnit.MINUTES)
                .connectTimeout(1, TimeUnit.MINUTES)
                .build();


        // The Z pattern expects a numeric zone offset such as +0200, and the adapter makes every
        // MyResponse decode its data as dataClass.
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
                .registerTypeAdapter(MyResponse.class, new DeserializerJson(dataClass))
                .create();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(URLPath)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(client)
                .build();

        return retrofit.create(APIServices.class);
    }


    private static Request.Builder noAuthentification(Interceptor.Chain chain) {

        return chain.request().newBuilder();

    }


    private static Request.Builder BasicAuthentification(Interceptor.Chain chain) {

        Request.Builder builderreturn = chain.request().newBuilder();

        // Whole seconds since the epoch; the same value goes into both the header and the signed
        // string, so they stay consistent.
        Long timestamp = System.currentTimeMillis() / 1000; //en seconde
        builderreturn.addHeader("X-Timestamp", timestamp.toString());

        final String newvalue = chain.request().url().toString();
        // Example: if URLPath ends in /12/ and the request goes to .../12/clubs/12/apps, the
        // substring starts two characters before the end of URLPath. That gives 2/clubs/12/apps,
        // so the signed string is GET 2/clubs/12/apps followed by a space and the timestamp, with
        // any query string kept.
        String signingString = chain.request().method().toString() + " " + newvalue.substring(URLPath.length() - 2) + " " + timestamp;

        Mac sha256_HMAC = null;
        try {
            sha256_HMAC = Mac.getInstance("HmacSHA256");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // The secret and the user id come from config.properties under these keys.
        String app_secret = properties.getProperty("WEBSERVICES_PWD");
        String app_id = properties.getProperty("WEBSERVICES_USER");
        String finalsignature = "";

        try {
            sha256_HMAC.init(new SecretKeySpec(app_secret.getBytes("UTF-8"), "HmacSHA256"));
            byte[] bytes = sha256_HMAC.doFinal(signingString.getBytes("UTF-8"));

            StringBuffer hash = new StringBuffer();
            // Each byte becomes two lowercase hex digits: 0x0A gives a, which is padded to 0a, and
            // the byte -1 is masked to 255 and gives ff.
            for (int i = 0; i < bytes.length; i++) {
                String hex = Integer.toHexString(0xFF & bytes[i]);
                if (hex.length() == 1) {
                    hash.append('0');
                }
                hash.append(hex);
            }

            String app_credentials = app_id + ":" + hash.toString();
            // NO_WRAP keeps the Base64 text on a single line, which a header value needs.
            finalsignature = Base64.encodeToString(app_credentials.getBytes(), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If signing throws, the header is still sent, with an empty credential after Basic.
        builderreturn.addHeader("Authorization", "Basic " + finalsignature);

        return builderreturn;

    }


    private static Request.Builder BearerAuthentification(Interceptor.Chain chain, Context context) {

        Request.Builder builderreturn = chain.request().newBuilder();

        Long timestamp = System.currentTimeMillis() / 1000; //en seconde
        builderreturn.addHeader("X-Timestamp", timestamp.toString());

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // With no stored token the default is empty, and the header is just Bearer followed by a
        // space.
        String tokentemp = preferences.getString("token", "");  // Stored Token
        builderreturn.addHeader("Authorization", "Bearer " + tokentemp);

        return builderreturn;
    }
}
