/*
 * Runs an Android Auto session that picks the first car screen from login, premium and
 * location-permission state, stores the user's latest position in the shared application object,
 * and follows a turn-by-turn service through a bound AIDL interface. The lifecycle observer binds
 * on resume, onServiceConnected registers the callback, and stateChangedTBT then reshapes the
 * screen stack: it pushes map navigation, swaps it for the arrival screen, or pops to root.
 * Turn-by-turn state is shared through MotobitApplication fields such as stateTurnByTurn,
 * isDestinationReachedForAA and isAndroidAutoConnected. The observer is added inside
 * onCreateScreen after app and screenManager are set, so the callbacks it leads to see both.
 */
package com.evmebex.aa;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.car.app.CarContext;
import androidx.car.app.OnScreenResultListener;
import androidx.car.app.Screen;
import androidx.car.app.ScreenManager;
import androidx.car.app.Session;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.evmebex.MotobitApplication;
import com.evmebex.aa.kotlin.KotlinWrapperMapbox;
import com.evmebex.aa.screens.ScreenAlsoStopTracking;
import com.evmebex.aa.screens.ScreenLicenseInfo;
import com.evmebex.aa.screens.ScreenMainNew;
import com.evmebex.aa.screens.ScreenMapNavigation;
import com.evmebex.aa.screens.ScreenOnlyForPremium;
import com.evmebex.aa.screens.ScreenPermissionGPS;
import com.evmebex.aa.screens.ScreenPlannedList;
import com.evmebex.aa.screens.ScreenPleaseLogin;
import com.evmebex.aa.screens.ScreenReachedDestination;
import com.evmebex.aa.screens.ScreenSearchAddress;
import com.evmebex.aa.utils.HelperScreenStack;
import com.evmebex.aidl.ITBTCallback;
import com.evmebex.aidl.ITBTCommand;
import com.evmebex.location.MotobitSimulationProvider;
import com.evmebex.premium.PremiumUtils;
import com.evmebex.services.ServiceTurnByTurn;
import com.evmebex.utils.AnalyticsUtils;
import com.evmebex.utils.HelperGeoIntent;
import com.google.firebase.auth.FirebaseAuth;
import com.mapbox.android.core.location.LocationEngine;
import com.mapbox.android.core.location.LocationEngineCallback;
import com.mapbox.android.core.location.LocationEngineProvider;
import com.mapbox.android.core.location.LocationEngineRequest;
import com.mapbox.android.core.location.LocationEngineResult;

import java.net.URLDecoder;

public class MotobitCarSessionJavaVersion extends Session implements LocationEngineCallback<LocationEngineResult> {

    /**
     * Created in fetchUserPosition even without permission, so onDestroy always has an engine to
     * remove this session from.
     */
    LocationEngine locationEngine;
    LocationEngineRequest locationRequest;
    MotobitApplication app;
    /**
     * Proxy to the turn-by-turn service: null until onServiceConnected and set back to null by
     * onServiceDisconnected.
     */
    public ITBTCommand service;
    /**
     * Set in onCreateScreen; stateChangedTBT does nothing while this is still null.
     */
    ScreenManager screenManager = null;
    /**
     * Handed to map navigation screen creation and told to reload its map style on every car
     * configuration change.
     */
    MapLoadObserver carMapShowcase = new MapLoadObserver();

    /**
     * One connection object is reused for every bind and unbind, so each reconnect reaches the
     * same callback registration below.
     */
    public ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onNullBinding(ComponentName name) {
            ServiceConnection.super.onNullBinding(name);
            Log.e("Motobit", "AA: onNullBinding, MotobitCarSession");
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            Log.e("Motobit", "AA: onServiceConnected, MotobitCarSession, isBinderAlive: " + binder.isBinderAlive());
            // If registration fails, the error is only logged; service stays set but no state
            // changes arrive.
            service = ITBTCommand.Stub.asInterface(binder);
            try {
                service.registerCallback(callback);
            } catch (RemoteException e) {
                Log.e("Motobit", "AA: registerCallback failed", e);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the proxy is cleared here; no unbind or rebind is attempted.
            service = null;
        }
    };


    /**
     * Unbinding when not bound throws, and that is only logged. A rebind is posted 1000 ms later
     * on the main looper with BIND_AUTO_CREATE, unless the session is destroyed by then. It reuses
     * the same connection, so onServiceConnected registers the callback again.
     */
    public void unbindFromServiceAndRegisterForNewConnection() {
        try {
            getCarContext().unbindService(connection);
        } catch (Exception e) {
            Log.e("Motobit", "AA: Service unbind failed, not really bound");
        }
        // Register for service reconnect
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // A session destroyed meanwhile binds nothing more.
                if (getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) return;
                Log.e("Motobit", "AA: Bind CarSession to ServiceTurnByTurn, reconnect if coming up again");
                Intent intent = new Intent(getCarContext(), ServiceTurnByTurn.class);
                getCarContext().bindService(intent, connection, Context.BIND_AUTO_CREATE);
            }
        }, 1000);
    }


    /**
     * Callbacks from the turn-by-turn service; they read the shared app state and change the car
     * screen stack.
     */
    public final ITBTCallback callback = new ITBTCallback.Stub() {
        @Override
        public void stateChangedTBT() {

            if (screenManager == null) return;
            // getTop can throw while the stack is empty, so an exception here is treated the same
            // as having no top screen.
            try {
                if (screenManager.getTop() == null) return;
            } catch (NullPointerException e) {
                return;
            }

            // Turn-by-turn has ended without an arrival. A map navigation screen is dropped back
            // to root, and an arrival screen stays; nothing is pushed.
            if (app.stateTurnByTurn == null && !app.isDestinationReachedForAA) {
                if (screenManager.getTop() instanceof ScreenReachedDestination) {
                    Log.e("Motobit", "AA: SCREEN Reached showing and staying");
                } else if (screenManager.getTop() instanceof ScreenMapNavigation) {
                    Log.e("Motobit", "AA: SCREEN stateTurnByTurn == null, pop to root");
                    screenManager.popToRoot();
                }
                return;
            }

            // Order matters here. License and stop-tracking screens are never replaced. Map
            // navigation either turns into the arrival screen or is redrawn. Any other top screen
            // gets map navigation pushed on it while turn-by-turn runs.
            if (screenManager.getTop() instanceof ScreenLicenseInfo) {
                // do nothing, nothing interrupts the showing of this screen
            } else if (screenManager.getTop() instanceof ScreenMapNavigation) {
                // The flag is cleared first so later state changes redraw instead of pushing
                // another arrival screen; the stack ends as root plus the arrival screen.
                if (app.isDestinationReachedForAA) {
                    Log.e("Motobit", "AA: SCREEN Push ScreenReachedDestination");
                    app.isDestinationReachedForAA = false;
                    unbindFromServiceAndRegisterForNewConnection();
                    HelperScreenStack.printScreenStackWithMessage(screenManager, "before pop");
                    screenManager.popToRoot();
                    HelperScreenStack.printScreenStackWithMessage(screenManager, "after pop");
                    screenManager.push(new ScreenReachedDestination(getCarContext()));
                    HelperScreenStack.printScreenStackWithMessage(screenManager, "after push screen dest");
                } else {
                    ((ScreenMapNavigation) screenManager.getTop()).invalidate();
                }
            } else if (screenManager.getTop() instanceof ScreenAlsoStopTracking) {
                // do nothing, nothing interrupts the showing of this screen
            } else if (screenManager.getTop() instanceof ScreenReachedDestination) {
                Log.e("Motobit", "AA: SCREEN Reached showing and staying");
            } else {
                // Reached when turn-by-turn is active and the top is, for example, the main or
                // search screen.
                Log.e("Motobit", "AA: SCREEN MotobitCarSession: stateChangedTBT, TBT running, but mapNav not on top, lets start it");
                // possibly ScreenMapNavigation not on top, lets start it
                MotobitCarAppService.getSession().pushMapNavigationScreen();
            }
        }

        // Skip results need no screen change here.
        @Override
        public void skipSuccessful() throws RemoteException {

        }

        @Override
        public void skipNotPossible() throws RemoteException {

        }

        // Each call unbinds and schedules a rebind one second later, even when the screens stay as
        // they are.
        @Override
        public void tbtServiceWantsToStop(boolean isFromAndroidAuto) throws RemoteException {
            // Called by the turn-by-turn service when it stops; leave navigation unless the destination was reached
            unbindFromServiceAndRegisterForNewConnection();

            // && binds tighter than ||: a stop from Android Auto, or a state whose destination is
            // reached, returns early; a stop from elsewhere with state null pops to root.
            if (isFromAndroidAuto || app.stateTurnByTurn != null && app.stateTurnByTurn.isDestinationReached)
                return;

            Log.e("Motobit", "AA: tbtServiceWantsToStop");
            screenManager.popToRoot();
        }
    };

    @Override
    public void onNewIntent(@NonNull Intent intent) {
        super.onNewIntent(intent);

        // Check if intent is an Android Auto navigation request
        if (CarContext.ACTION_NAVIGATE.equals(intent.getAction())) {
            // Local lookup shadows the field, so this works even if onCreateScreen has not set it
            // yet.
            ScreenManager screenManager = getCarContext().getCarService(ScreenManager.class);
            // Popping first puts the search screen directly on the root screen, not on an old
            // navigation stack.
            screenManager.popToRoot();
            Uri uri = intent.getData();
            Log.e("Motobit", "AA: " + uri.toString());
            HelperGeoIntent helperGeoIntent = new HelperGeoIntent();
            String uriString = uri.toString();
            // Percent-escaped geo URIs are decoded; if decoding throws, the raw string is parsed
            // instead.
            try {
                uriString = URLDecoder.decode(uri.toString(), "UTF-8");
            } catch (Exception e) {
            }
            HelperGeoIntent.GeoIntentParsed params = helperGeoIntent.parse(uriString);
            // The search screen's result is ignored here.
            screenManager.pushForResult(new ScreenSearchAddress(getCarContext(), params), new OnScreenResultListener() {
                @Override
                public void onScreenResult(@Nullable Object o) {
                }
            });
        }
    }


    @NonNull
    @Override
    public Screen onCreateScreen(@NonNull Intent intent) {
        AnalyticsUtils.logEventParameterless(getCarContext(), "aa_session_oncreatescreen");
        // app and screenManager must be set before the callbacks that the observer's bind leads to
        // can run.
        app = (MotobitApplication) getCarContext().getApplicationContext();
        Log.e("Motobit", "AA: CarSession -> onCreateScreen()");
        screenManager = getCarContext().getCarService(ScreenManager.class);
        fetchUserPosition();
        return getScreenToShowBasedOnConditions();
    }

    private void fetchUserPosition() {
        locationEngine = LocationEngineProvider.getBestLocationEngine(getCarContext());
        // Requests a fix every 200 ms at balanced power accuracy.
        locationRequest =
                new LocationEngineRequest.Builder(200)
                        .setFastestInterval(200)
                        .setPriority(LocationEngineRequest.PRIORITY_BALANCED_POWER_ACCURACY)
                        .build();
        // Without fine location permission no updates are requested; the permission screen chosen
        // below asks for it.
        if (getCarContext().checkSelfPermission("android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
            locationEngine.requestLocationUpdates(locationRequest, this, null);
        }
    }

    @Override
    public void onSuccess(LocationEngineResult result) {
        // Only the first location in each result is kept, replacing the previous value.
        Location location = result.getLocations().get(0);
        app.routeplannerUserLocation = location;
    }

    @Override
    public void onFailure(@NonNull Exception exception) {
    }

    public void pushMapNavigationScreen() {
        // Pushes onto the stack of whatever screen is on top, with this session and the shared map
        // observer.
        screenManager.getTop().getScreenManager().push(
                KotlinWrapperMapbox.Companion.tryInitMapNavigation(this, carMapShowcase));
    }

    private Screen getScreenToShowBasedOnConditions() {
        // The observer is added here, inside onCreateScreen, so binding starts only after the
        // session has its first screen.
        getLifecycle().addObserver(mLifeCycleObserver);
        // Checked in order: signed-in user, then premium, then location permission; only when all
        // pass does the main screen appear.
        if (FirebaseAuth.getInstance().getCurrentUser() == null) return new ScreenPleaseLogin(getCarContext());
        else if (!PremiumUtils.isPremiumFeaturesActive(getCarContext()))
            return new ScreenOnlyForPremium(getCarContext());

            // Without location permission, ask for it and keep the planned list underneath
        else if (getCarContext().checkSelfPermission("android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
            // Pushed before the root screen is returned, so after the permission screen closes the
            // planned list is shown.
            getCarContext().getCarService(ScreenManager.class).push(new ScreenPlannedList(getCarContext()));
            return new ScreenPermissionGPS(getCarContext());
        } else {
            return new ScreenMainNew(getCarContext());
        }
    }

    private final LifecycleObserver mLifeCycleObserver = new DefaultLifecycleObserver() {
        @Override
        public void onCreate(@NonNull LifecycleOwner owner) {
            // Flag read elsewhere in the app to tell whether a car session is running.
            MotobitApplication appContext = (MotobitApplication) getCarContext().getApplicationContext();
            appContext.isAndroidAutoConnected = true;
        }

        @Override
        public void onResume(@NonNull LifecycleOwner owner) {
            MotobitApplication appContext = (MotobitApplication) getCarContext().getApplicationContext();
            Intent intent = new Intent(getCarContext(), ServiceTurnByTurn.class);
            // Binds on every resume, using the connection of the session stored in the application
            // object.
            getCarContext().bindService(intent, appContext.carSessionMotobit.connection, Context.BIND_AUTO_CREATE);
        }

        @Override
        public void onPause(@NonNull LifecycleOwner owner) {
        }

        @Override
        public void onDestroy(@NonNull LifecycleOwner owner) {
            MotobitApplication appContext = (MotobitApplication) getCarContext().getApplicationContext();
            appContext.isAndroidAutoConnected = false;
            // The 1 s rebind it schedules finds this session destroyed and binds nothing.
            unbindFromServiceAndRegisterForNewConnection();
            // Stops location updates so the engine no longer calls this destroyed session.
            locationEngine.removeLocationUpdates(MotobitCarSessionJavaVersion.this);
            // Simulated auto driving is switched off when the car session ends.
            MotobitSimulationProvider.getInstance().setAutoDriveEnabled(false);
        }

        @Override
        public void onStart(@NonNull LifecycleOwner owner) {
        }

        @Override
        public void onStop(@NonNull LifecycleOwner owner) {
        }
    };

    @Override
    public void onCarConfigurationChanged(@NonNull Configuration newConfiguration) {
        super.onCarConfigurationChanged(newConfiguration);
        // The map style is reloaded on every configuration change, before the orientation is
        // checked.
        carMapShowcase.loadMapStyle(getCarContext());
        Log.e("Motobit", "AA: onCarConfigurationChanged()");
        // Orientation is only logged; no layout depends on it here.
        if (newConfiguration.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
            Log.e("Motobit", "AA: onCarConfigurationChanged() Landscape");
        } else if (newConfiguration.orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT) {
            Log.e("Motobit", "AA: onCarConfigurationChanged() Portrait");
        }
    }
}
