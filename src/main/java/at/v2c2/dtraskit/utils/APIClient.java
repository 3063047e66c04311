package at.v2c2.dtraskit.utils;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * The kit's client for the D-TRAS service. Its base URL is a setting (the system property
 * "dtraskit.server.url").
 */
public class APIClient {

    public static final String BASE_URL = System.getProperty("dtraskit.server.url", "http://localhost:8086/dtraskit/");

    private static Retrofit retrofit;

    public static synchronized Retrofit getClient() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
