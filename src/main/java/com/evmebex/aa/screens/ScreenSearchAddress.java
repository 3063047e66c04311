/*
 * Search state lives in searchText, results and isLoading, and only main-thread code changes it.
 * search() marks the screen as loading and asks the Geocoder, and its answer is posted back
 * through the main-thread handler to showResults. showResults keeps the answer only if its text
 * still matches searchText, then invalidates the screen. onGetTemplate rebuilds the template from
 * this state on each invalidation: a loading template, or one row per address whose tap calls
 * navigateTo. navigateTo checks sign-in, premium and a known rider position before it hands a
 * start point and a destination to ServiceTurnByTurn.
 */
package com.evmebex.aa.screens;

import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.car.app.CarContext;
import androidx.car.app.Screen;
import androidx.car.app.model.Action;
import androidx.car.app.model.ItemList;
import androidx.car.app.model.Row;
import androidx.car.app.model.SearchTemplate;
import androidx.car.app.model.Template;

import com.evmebex.MotobitApplication;
import com.evmebex.R;
import com.evmebex.models.routeplanner.RouteplannerPoint;
import com.evmebex.premium.PremiumUtils;
import com.evmebex.services.ServiceTurnByTurn;
import com.evmebex.utils.HelperGeoIntent;
import com.google.firebase.auth.FirebaseAuth;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Address search: the text is geocoded with Android's Geocoder (off the main thread) and the
 * matches are the rows; choosing one starts turn-by-turn from the rider's position to it. Opened
 * with a navigation intent's destination, it searches for that at once (or lists its coordinates).
 */
public class ScreenSearchAddress extends Screen {

    /**
     * Upper bound passed to the Geocoder on both platform paths; fewer matches may come back.
     */
    private static final int MAX_RESULTS = 6;

    /**
     * A single worker runs the blocking geocoder call on older platforms, so those searches run
     * one at a time in the order they were submitted.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Results are posted through this handler so that showResults and invalidate run on the main
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Text of the latest search; while it is null the keyboard opens by default and no initial
     * search text is set.
     */
    private String searchText;
    private List<Address> results = new ArrayList<>();
    private boolean isLoading = false;

    public ScreenSearchAddress(CarContext carContext) {
        super(carContext);
    }

    public ScreenSearchAddress(CarContext carContext, HelperGeoIntent.GeoIntentParsed params) {
        super(carContext);
        // With coordinates, one ready-made address becomes the only result and nothing is
        // geocoded; for example, latitude 47.1 and longitude 15.4 with no query give the line
        // "47.1, 15.4".
        if (params.hasCoordinates) {
            Address address = new Address(Locale.getDefault());
            address.setLatitude(params.latitude);
            address.setLongitude(params.longitude);
            address.setAddressLine(0, params.query != null ? params.query
                    : params.latitude + ", " + params.longitude);
            results.add(address);
            // Stays null when the intent had no query, so the keyboard still opens by default.
            searchText = params.query;
        } else if (params.query != null) {
            // Called from the constructor, so the first template is the loading one.
            search(params.query);
        }
    }

    private void search(String text) {
        searchText = text;
        isLoading = true;
        Geocoder geocoder = new Geocoder(getCarContext());
        // From API 33 the asynchronous listener is used, and each of its callbacks reposts to the
        // main thread.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            geocoder.getFromLocationName(text, MAX_RESULTS, new Geocoder.GeocodeListener() {
                @Override
                public void onGeocode(@NonNull List<Address> addresses) {
                    handler.post(() -> showResults(text, addresses));
                }

                @Override
                public void onError(String errorMessage) {
                    Log.e("Motobit", "AA: geocoding failed: " + errorMessage);
                    // A failure ends loading with an empty list, so the no-items message is shown.
                    handler.post(() -> showResults(text, new ArrayList<>()));
                }
            });
            // Returning here keeps the executor path from geocoding the same text a second time.
            return;
        }
        executor.execute(() -> {
            List<Address> found;
            try {
                found = geocoder.getFromLocationName(text, MAX_RESULTS);
            } catch (IOException e) {
                Log.e("Motobit", "AA: geocoding failed: " + e.getMessage());
                // An IOException and a null answer both end up as an empty list.
                found = null;
            }
            List<Address> addresses = found != null ? found : new ArrayList<>();
            handler.post(() -> showResults(text, addresses));
        });
    }

    /** The answer to the latest search only; an older one coming late is dropped. */
    private void showResults(String text, List<Address> addresses) {
        // For example, search "A" and then "B": searchText is "B", so the late answer for "A" is
        // dropped and isLoading stays true until the answer for "B" arrives.
        if (!text.equals(searchText)) return;
        results = addresses;
        isLoading = false;
        invalidate();
    }

    @NonNull
    @Override
    public Template onGetTemplate() {
        SearchTemplate.Builder builder = new SearchTemplate.Builder(new SearchTemplate.SearchCallback() {
            @Override
            public void onSearchSubmitted(@NonNull String text) {
                search(text);
                // search has already set isLoading, so this redraw shows the loading template at
                // once.
                invalidate();
            }
        })
                .setHeaderAction(Action.BACK)
                .setSearchHint(getCarContext().getString(R.string.aa_search_address))
                .setShowKeyboardByDefault(searchText == null);
        if (searchText != null) builder.setInitialSearchText(searchText);
        // While loading, no item list is built and the template shows progress instead.
        if (isLoading) return builder.setLoading(true).build();

        ItemList.Builder itemList = new ItemList.Builder()
                .setNoItemsMessage(getCarContext().getString(R.string.aa_search_none));
        for (Address address : results) {
            itemList.addItem(new Row.Builder()
                    .setTitle(address.getAddressLine(0) != null ? address.getAddressLine(0) : address.getFeatureName())
                    .setOnClickListener(() -> navigateTo(address))
                    .build());
        }
        return builder.setItemList(itemList.build()).build();
    }

    /** Turn-by-turn from the rider's last position (fed by the car session) to the address. */
    private void navigateTo(Address address) {
        // A navigate request from the car reaches this screen past the session's first checks.
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            getScreenManager().push(new ScreenPleaseLogin(getCarContext()));
            return;
        }
        if (!PremiumUtils.isPremiumFeaturesActive(getCarContext())) {
            getScreenManager().push(new ScreenOnlyForPremium(getCarContext()));
            return;
        }
        MotobitApplication app = (MotobitApplication) getCarContext().getApplicationContext();
        // Without a position fed by the car session there is no start point, so the tap only logs.
        if (app.routeplannerUserLocation == null) {
            Log.e("Motobit", "AA: no user position yet, cannot navigate");
            return;
        }
        // The start is flagged as the GPS position and the destination as a geocoded point; both
        // use the current routing mode.
        RouteplannerPoint start = new RouteplannerPoint();
        start.latitude = app.routeplannerUserLocation.getLatitude();
        start.longitude = app.routeplannerUserLocation.getLongitude();
        start.isGPS = true;
        start.isInitialized = true;
        start.routingType = app.typeRoutingMode;
        RouteplannerPoint destination = new RouteplannerPoint();
        destination.latitude = address.getLatitude();
        destination.longitude = address.getLongitude();
        destination.titleGeocoding = address.getAddressLine(0);
        destination.isGeocoding = true;
        destination.isInitialized = true;
        destination.routingType = app.typeRoutingMode;
        ServiceTurnByTurn.startNavigation(getCarContext(), Arrays.asList(start, destination));
    }
}
