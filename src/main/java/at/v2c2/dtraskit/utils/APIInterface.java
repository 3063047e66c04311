/*
 * Declares the kit's three POST calls; each takes the caller's header map as request headers, and
 * each returns an unsent Call that the caller must enqueue or execute.
 */
package at.v2c2.dtraskit.utils;

import at.v2c2.dtraskit.models.DriversContext;
import at.v2c2.dtraskit.models.GSKResponse;
import at.v2c2.dtraskit.models.Heartbeat;

import java.util.HashMap;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * The D-TRAS (TRASS) service's paths, below APIClient's base URL.
 */
public interface APIInterface {

    /**
     * The answer is turned into a GSKResponse by the client's converters.
     */
    @POST("gsk")
    Call<GSKResponse> requestGSK(@HeaderMap HashMap<String, String> headers, @Body DriversContext driversContext);

    /** The answer is an EventsResponse, as text. */
    @POST("events/{gskID}")
    Call<String> requestEvents(@HeaderMap HashMap<String, String> headers, @Path("gskID") UUID gskID, @Body DriversContext driversContext);

    /**
     * Answered as plain text.
     */
    @POST("heartbeat")
    Call<String> sendHeartbeat(@HeaderMap HashMap<String, String> headers, @Body Heartbeat heartbeat);
}
