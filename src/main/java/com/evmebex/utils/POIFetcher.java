/*
 * fetchPOIs turns the visible map into a bounding box, waits for a Retrofit instance from
 * RetrofitFactory, then asks PoiService for the POIs inside that box. fetchCount is shared by
 * fetchPOIs, cancelCurrentCall and the callbacks: each fetch captures its own number, and a
 * callback whose number is no longer current stays silent. This drops results both while the
 * Retrofit instance is pending and after the request is sent.
 */
package com.evmebex.utils;

import androidx.annotation.NonNull;

import com.evmebex.models.Poi;
import com.evmebex.retrofit.RetrofitFactory;
import com.evmebex.services.PoiService;
import com.mapbox.geojson.Point;
import com.mapbox.maps.MapView;
import com.mapbox.maps.MapboxMap;
import com.mapbox.maps.ScreenCoordinate;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Fetches the POIs of the area the map shows. Only the latest fetch reports back: a new fetch or
 * cancelCurrentCall cancels the one in flight.
 */
public class POIFetcher {

    public interface POIFetcherListener {
        void onPOIFetched(ArrayList<Poi> pois);

        void onPOIFetchFailed();
    }

    private final POIFetcherListener listener;
    private Call<List<Poi>> currentCall;
    /**
     * Bumped by every fetch and every cancel; only equality with a captured number matters, not
     * its size.
     */
    private int fetchCount = 0;

    public POIFetcher(POIFetcherListener listener) {
        this.listener = listener;
    }

    public void fetchPOIs(MapView mapView, MapboxMap map) {
        cancelCurrentCall();
        // cancelCurrentCall has already bumped the count, so each fetch raises it by two: from 0
        // the cancel makes 1 and this fetch takes 2.
        final int fetch = ++fetchCount;
        // The box around the four corners of the view, so that a rotated map is covered too.
        double latMin = 90, latMax = -90, lngMin = 180, lngMax = -180;
        double[][] corners = {{0, 0}, {mapView.getWidth(), 0}, {0, mapView.getHeight()}, {mapView.getWidth(), mapView.getHeight()}};
        for (double[] corner : corners) {
            Point point = map.coordinateForPixel(new ScreenCoordinate(corner[0], corner[1]));
            // The starting values are the opposite extremes, so the first corner sets all four
            // bounds.
            latMin = Math.min(latMin, point.latitude());
            latMax = Math.max(latMax, point.latitude());
            lngMin = Math.min(lngMin, point.longitude());
            lngMax = Math.max(lngMax, point.longitude());
        }
        final double south = latMin, north = latMax, west = lngMin, east = lngMax;
        RetrofitFactory.getInstance().getRetrofitFirebaseAsync(new RetrofitFactory.RetrofitFactoryListener() {
            @Override
            public void onSuccess(@NonNull Retrofit retrofit) {
                // A fetch or cancel since this one started means no request is sent at all; only a
                // sent request could be cancelled.
                if (fetch != fetchCount) {
                    return;
                }
                // Kept so a later fetch or cancel can stop this request.
                currentCall = retrofit.create(PoiService.class).listPoisInBoundingBox(south, west, north, east);
                currentCall.enqueue(new Callback<List<Poi>>() {
                    @Override
                    public void onResponse(Call<List<Poi>> call, Response<List<Poi>> response) {
                        // A cancelled call still reaches these callbacks, so both check it before
                        // telling the listener.
                        if (call.isCanceled()) {
                            return;
                        }
                        if (response.isSuccessful()) {
                            listener.onPOIFetched(new ArrayList<>(response.body()));
                        } else {
                            listener.onPOIFetchFailed();
                        }
                    }

                    @Override
                    public void onFailure(Call<List<Poi>> call, Throwable t) {
                        if (!call.isCanceled()) {
                            listener.onPOIFetchFailed();
                        }
                    }
                });
            }

            @Override
            public void onFirebaseTokenFailure() {
                if (fetch == fetchCount) {
                    listener.onPOIFetchFailed();
                }
            }
        });
    }

    public void cancelCurrentCall() {
        // Bumped even with no call in flight, which silences a fetch still waiting for its
        // Retrofit instance.
        fetchCount++;
        if (currentCall != null) {
            currentCall.cancel();
            currentCall = null;
        }
    }
}
