package at.v2c2.dtraskit.utils;

import at.v2c2.dtraskit.models.Heartbeat;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

/**
 * The D-TRAS (TRASS) service's paths, below APIClient's base URL.
 */
public interface APIInterface {

    @POST("heartbeat")
    Call<String> sendHeartbeat(@HeaderMap HashMap<String, String> headers, @Body Heartbeat heartbeat);
}
