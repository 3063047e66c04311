package at.v2c2.dtraskit.models;

import at.v2c2.dtraskit.utils.APIClient;
import at.v2c2.dtraskit.utils.APIInterface;
import at.v2c2.dtraskit.utils.DTLog;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.reactivex.rxjava3.subjects.PublishSubject;
import io.reactivex.rxjava3.subjects.Subject;

import java.util.HashMap;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * This represents an "I am still there" message to the server.
 */
public class Heartbeat {

    /**
     * The ID of the GSK (TripSequence) being sent from the App to the server so that we can
     * associate the heartbeat with a request.
     */
    public UUID gskID;

    /**
     * The current active sequence.
     */
    public int sequenceID;

    /**
     * The stringified Location.
     */
    public String gps;

    // <---------------------------------------------------------------------- Constructor and Getter/Setter
    public Heartbeat() {}

    public Heartbeat(UUID gskID, int sequenceID, String gps) {
        this.gskID = gskID;
        this.sequenceID = sequenceID;
        this.gps = gps;
    }


    /**
     * Sends a heartbeat to the TRASS service.
     */
    public static void _sendHeartbeat(HashMap<String, String> multiMapHeader,
                                      UUID gskID,
                                      int sequenceID,
                                      Location currentGPSLocation,
                                      Subject<String> gskStatus,
                                      PublishSubject<Boolean> heartbeatObservable) {

        // Transform the Location object into a string in order to send that to the TRASS service:
        Gson gson = new GsonBuilder().serializeNulls().create();
        // serializeNulls makes null Location fields appear as explicit nulls in the gps string.
        String stringGpsLocation = gson.toJson(currentGPSLocation).toString();

        Heartbeat hb = new Heartbeat(gskID, sequenceID, stringGpsLocation);

        // A fresh APIInterface proxy is created on every heartbeat call.
        Retrofit retrofit = APIClient.getClient();
        APIInterface apiInterface = retrofit.create(APIInterface.class);
        Call<String> _responseToHeartbeat = apiInterface.sendHeartbeat(multiMapHeader, hb);
        // The call runs asynchronously, and this method returns before any subject is notified.
        // Exactly one of the two callbacks runs per call.
        _responseToHeartbeat.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                // 200-202 counts as success
                if (response.code() >= 200 && response.code() <= 202) {
                    heartbeatObservable.onNext(true);
                } else {
                    // Any other status: report the lost connection.
                    DTLog.log("STATUS: _sendHeartbeat returned wrong error code: " + response.code());
                    // Status codes outside 200–202 publish this message on gskStatus first, then
                    // false on heartbeatObservable.
                    gskStatus.onNext("{\"error\":\"Connection to D-TRAS service has been lost, reconnecting...\"}");
                    heartbeatObservable.onNext(false);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A transport failure, such as no network or a timeout, reports the lost
                // connection as a wrong status code does.
                DTLog.log("_sendHeartbeat - onFailure called: " + t.getMessage());
                gskStatus.onNext("{\"error\":\"Connection to D-TRAS service has been lost, reconnecting...\"}");
                heartbeatObservable.onNext(false);
            }
        });
    }
}
