/*
 * Uploads one ride's stored sensor points to the server as a single JSON POST and streams the body
 * instead of building it in memory. run stores the ride ids in fields. OkHttp then calls the
 * RequestBody's writeTo, which pages points from SensorPointDao and serialises each one with the
 * shared ObjectMapper. The server's reply is parsed into CreateSensorAnswer to decide the boolean
 * result.
 */
package com.evmebex.rides;

import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.evmebex.Consts;
import com.evmebex.dao.SensorPointDao;
import com.evmebex.models.CreateSensorAnswer;
import com.evmebex.models.tracking.SensorPoint;
import com.evmebex.models.tracking.SensorPointNetwork;
import com.evmebex.retrofit.RetrofitFactory;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.io.IOException;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSink;

public class SensorPointSyncer {
    private static final String URL_CREATE_SENSORDATA = "rides/createsensordata";
    public static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");
    ObjectMapper mapper;

    private long rideid;
    private long rideidlocal;
    private SensorPointDao sensorPointDao;

    public SensorPointSyncer(SensorPointDao sensorPointDao) {
        this.sensorPointDao = sensorPointDao;
        mapper = new ObjectMapper();
    }

    /**
     * rideid is the server id written into the JSON, and rideidlocal selects rows in the DAO.
     * Returns false when the reply status is 0 and true for any other status, and throws
     * IOException on a non-2xx HTTP reply.
     */
    public boolean run(long rideid, long rideidlocal) throws Exception {
        this.rideid = rideid;
        this.rideidlocal = rideidlocal;
        OkHttpClient client = RetrofitFactory.getInstance().getOkHttpClient();
        RequestBody requestBody = new RequestBody() {
            @Override public MediaType contentType() {
                return MEDIA_TYPE_JSON;
            }

            @Override public void writeTo(BufferedSink sink) throws IOException {
                writeOut(sink);
            }
        };

        Request request = new Request.Builder()
                .url(Consts.SERVER_URL + URL_CREATE_SENSORDATA)
                .post(requestBody)
                .build();

        CreateSensorAnswer rca;
        // The call is synchronous, so writeOut and its DAO queries run on this thread during
        // execute; try-with-resources closes the response after the body is read.
        try (Response response = FirebasePerfOkHttpClient.execute(client.newCall(request))) {
            if (!response.isSuccessful()) throw new IOException("Unexpected code " + response);
            rca = mapper.readValue(response.body().string(), CreateSensorAnswer.class);
        }

        if (rca.status == 0) return false;

        return true;
    }

    private void writeOut(BufferedSink sink) throws IOException {
        final int MAX_POINTS_PER_REQUEST = 100000;

        int countSensorPoints = sensorPointDao.getCountForRideID(rideidlocal);
        // Pages hold 100000 rows. For example, 250000 points give ceil(2.5) = 3 pages at offsets
        // 0, 100000 and 200000. With 0 points there are no pages, so the body has an empty events
        // array.
        int pageCount = (int) Math.ceil((double)countSensorPoints / MAX_POINTS_PER_REQUEST);
        Log.e("Motobit", "Count of Sensordata in SQLIte: " + countSensorPoints+ ", pagecount: " + pageCount);

        sink.writeUtf8("{ \"rideid\": " + rideid + ", \"events\": [");
        for (int page = 0; page < pageCount; page++) {
            boolean lastPage = page == pageCount -1;

            List<SensorPoint> pageSensorPoints = sensorPointDao.getPageForRideID(rideidlocal, MAX_POINTS_PER_REQUEST, MAX_POINTS_PER_REQUEST * page);
            writeOutOnePage(sink, pageSensorPoints, lastPage);
        }
        sink.writeUtf8("]}");
    }

    private void writeOutOnePage(BufferedSink sink, List<SensorPoint> pageSensorPoints, boolean isLastPage) throws IOException {
        for (int i = 0; i < pageSensorPoints.size(); i++) {
            SensorPoint sensorPoint = pageSensorPoints.get(i);
            SensorPointNetwork spn = new SensorPointNetwork();
            spn.timestamp = sensorPoint.timestampMS;
            spn.type = sensorPoint.type;
            spn.val1 = sensorPoint.val1;
            spn.val2 = sensorPoint.val2;
            spn.val3 = sensorPoint.val3;
            sink.writeUtf8(mapper.writeValueAsString(spn));
            // A comma follows every point except the very last one of the last page, which keeps
            // the array valid across page boundaries.
            if ((!isLastPage) || i != pageSensorPoints.size() - 1)
                sink.writeUtf8(",");
        }
    }
}
