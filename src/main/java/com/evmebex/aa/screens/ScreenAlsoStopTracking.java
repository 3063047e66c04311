/*
 * Shows a two-button choice on top of the navigation screen. Both buttons end turn-by-turn through
 * stopNavigation and then clear the screen stack with popToRoot; the yes button also stops
 * TrackingService in between. stopNavigation is package-visible and static, so ScreenMapNavigation
 * calls it directly when no recording runs.
 */
package com.evmebex.aa.screens;

import android.content.Intent;
import android.os.RemoteException;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.car.app.CarContext;
import androidx.car.app.Screen;
import androidx.car.app.model.Action;
import androidx.car.app.model.MessageTemplate;
import androidx.car.app.model.Template;

import com.evmebex.R;
import com.evmebex.aa.MotobitCarSessionJavaVersion;
import com.evmebex.services.TrackingService;

/**
 * Asked when navigation is stopped while a ride is being recorded: stop only the navigation, or
 * also the recording. Either way the car UI goes back to its root.
 */
public class ScreenAlsoStopTracking extends Screen {

    /**
     * Kept so that the click handlers, built later in onGetTemplate, can reach the service that
     * stops navigation.
     */
    private final MotobitCarSessionJavaVersion session;

    public ScreenAlsoStopTracking(CarContext carContext, MotobitCarSessionJavaVersion session) {
        super(carContext);
        this.session = session;
    }

    /** Ends turn-by-turn through the bound service, telling it the stop came from the car. */
    static void stopNavigation(MotobitCarSessionJavaVersion session) {
        // A RemoteException is only logged and then swallowed. The caller still goes on to pop to
        // the root even when the stop call failed.
        try {
            session.service.stopTBT(true);
        } catch (RemoteException e) {
            Log.e("Motobit", "AA: stop failed");
        }
    }

    @NonNull
    @Override
    public Template onGetTemplate() {
        return new MessageTemplate.Builder(getCarContext().getString(R.string.aa_also_stop_tracking))
                .setTitle(getCarContext().getString(R.string.aa_navigation_stop))
                .setHeaderAction(Action.BACK)
                .addAction(new Action.Builder()
                        .setTitle(getCarContext().getString(R.string.aa_also_stop_tracking_yes))
                        .setOnClickListener(() -> {
                            stopNavigation(session);
                            // Stopping TrackingService by intent ends the ride recording. The no
                            // button skips this step and leaves the recording running.
                            getCarContext().stopService(new Intent(getCarContext(), TrackingService.class));
                            // Removes this screen and the navigation screen beneath it, back to
                            // whatever root the session set.
                            getScreenManager().popToRoot();
                        })
                        .build())
                .addAction(new Action.Builder()
                        .setTitle(getCarContext().getString(R.string.aa_also_stop_tracking_no))
                        .setOnClickListener(() -> {
                            stopNavigation(session);
                            getScreenManager().popToRoot();
                        })
                        .build())
                .build();
    }
}
