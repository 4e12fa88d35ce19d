/*
 * Builds one Retrofit client when the class is loaded, using a default OkHttp client and Gson for
 * JSON, and exposes the SportAPIs proxy it creates. The proxy is available through the static
 * field or through getClient on any instance.
 */
package net.solratra.pose.util;

import net.solratra.pose.model.restapi.SportAPIs;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RestUtils {

    /**
     * Retrofit requires the base URL to end with "/". The system property pose.server gives another.
     */
    public static final String BASE_URL = System.getProperty("pose.server", "http://203.0.113.10:8000/");

    /**
     * Static fields initialise in textual order, so both builders exist before the static block
     * below uses them.
     */
    private static OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
    private static Retrofit.Builder builder =
            new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create());

    private static Retrofit retrofit;
    public static SportAPIs sportAPIs;

    static {
        // Because this runs once when the class loads, a later change to pose.server has no effect
        // on the client.
        retrofit = builder.client(httpClient.build()).build();
        sportAPIs = retrofit.create(SportAPIs.class);
    }

    public RestUtils() {

    }

    /**
     * Every instance returns the same shared proxy.
     */
    public SportAPIs getClient() {
        return sportAPIs;
    }
}
