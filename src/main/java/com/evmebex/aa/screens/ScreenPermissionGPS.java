/*
 * Builds a message template with one grant action. The request goes through
 * CarContext.requestPermissions, and its callback pops this screen only when fine location is
 * among the granted permissions. A refusal leaves the screen in place, so the user can tap grant
 * again.
 */
package com.evmebex.aa.screens;

import android.Manifest;

import androidx.annotation.NonNull;
import androidx.car.app.CarContext;
import androidx.car.app.Screen;
import androidx.car.app.model.Action;
import androidx.car.app.model.MessageTemplate;
import androidx.car.app.model.ParkedOnlyOnClickListener;
import androidx.car.app.model.Template;

import java.util.Collections;

/**
 * Asks for the fine location permission (the host shows the request on the phone); once granted
 * it goes away and shows the planned list beneath it.
 */
public class ScreenPermissionGPS extends Screen {

    public ScreenPermissionGPS(CarContext carContext) {
        super(carContext);
    }

    @NonNull
    @Override
    public Template onGetTemplate() {
        // ParkedOnlyOnClickListener makes the host run the click only while the car is parked.
        Action grant = new Action.Builder()
                .setTitle(getCarContext().getString(com.evmebex.R.string.aa_permission_gps_grant))
                .setOnClickListener(ParkedOnlyOnClickListener.create(() ->
                        getCarContext().requestPermissions(
                                Collections.singletonList(Manifest.permission.ACCESS_FINE_LOCATION),
                                (granted, rejected) -> {
                                    // The rejected list is not consulted; only the presence of
                                    // fine location in the granted list decides whether to pop.
                                    if (granted.contains(Manifest.permission.ACCESS_FINE_LOCATION)) {
                                        getScreenManager().pop();
                                    }
                                })))
                .build();
        return new MessageTemplate.Builder(getCarContext().getString(com.evmebex.R.string.aa_permission_gps))
                .setTitle(getCarContext().getString(com.evmebex.R.string.app_name))
                .setHeaderAction(Action.APP_ICON)
                .addAction(grant)
                .build();
    }
}
