/*
 * Reads the turn-by-turn state from the application object each time the host asks for a template
 * and turns it into a NavigationTemplate with a MessageInfo. While there is no state or no route
 * yet, it shows a routing message. Otherwise it shows the next waypoint's title and the remaining
 * distance. Skip and stop act on the session's service. Stop branches on whether TrackingService
 * runs: it either pushes ScreenAlsoStopTracking or stops navigation itself and returns to the
 * root.
 */
package com.evmebex.aa.screens;

import android.os.RemoteException;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.car.app.CarContext;
import androidx.car.app.Screen;
import androidx.car.app.model.Action;
import androidx.car.app.model.ActionStrip;
import androidx.car.app.model.Template;
import androidx.car.app.navigation.model.MessageInfo;
import androidx.car.app.navigation.model.NavigationTemplate;

import com.evmebex.MotobitApplication;
import com.evmebex.R;
import com.evmebex.aa.MotobitCarSessionJavaVersion;
import com.evmebex.models.routeplanner.RouteplannerPoint;
import com.evmebex.models.routeplanner.StateTurnByTurn;
import com.evmebex.services.TrackingService;
import com.evmebex.utils.UnitSingleton;
import com.evmebex.utils.Utils;

/**
 * Turn-by-turn on the car's map surface: the next waypoint and the distance left, from
 * MotobitApplication.stateTurnByTurn (the session redraws it on each state change), with actions
 * to skip the next waypoint and to stop (asking first whether to stop a running ride recording).
 */
public class ScreenMapNavigation extends Screen {

    /**
     * Supplies the service used by skip and stop, and is handed on to ScreenAlsoStopTracking.
     */
    private final MotobitCarSessionJavaVersion session;

    public ScreenMapNavigation(CarContext carContext, MotobitCarSessionJavaVersion session) {
        super(carContext);
        this.session = session;
    }

    @NonNull
    @Override
    public Template onGetTemplate() {
        MotobitApplication app = (MotobitApplication) getCarContext().getApplicationContext();
        StateTurnByTurn state = app.stateTurnByTurn;
        String title;
        String text = null;
        // With no state or no route, only the routing title is shown. Text stays null, so no
        // distance line is set further down.
        if (state == null || state.route == null) {
            title = getCarContext().getString(R.string.aa_navigation_routing);
        } else {
            // indexNextWaypoint is used as an index into points to pick the waypoint ahead.
            RouteplannerPoint next = state.points.get(state.indexNextWaypoint);
            // Falls back to a generic waypoint label when the point has no geocoded title.
            title = next.titleGeocoding != null ? next.titleGeocoding : getCarContext().getString(R.string.aa_navigation_waypoint);
            UnitSingleton units = UnitSingleton.getInstance(getCarContext());
            // The metres left are converted to the user's unit by UnitSingleton, rounded to one
            // decimal and followed by that unit's label.
            text = Utils.round(units.getKmOrMilesFromMeters(state.distanceRemainingMeters), 1)
                    + units.getLabelKMOrMilesFrontspace();
        }
        MessageInfo.Builder info = new MessageInfo.Builder(title);
        if (text != null) info.setText(text);

        ActionStrip actions = new ActionStrip.Builder()
                .addAction(new Action.Builder()
                        .setTitle(getCarContext().getString(R.string.aa_navigation_skip))
                        .setOnClickListener(() -> {
                            // A failed skip is only logged; this handler itself changes nothing on
                            // screen.
                            try {
                                session.service.skipNextWaypoint();
                            } catch (RemoteException e) {
                                Log.e("Motobit", "AA: skip failed");
                            }
                        })
                        .build())
                .addAction(new Action.Builder()
                        .setTitle(getCarContext().getString(R.string.aa_navigation_stop))
                        .setOnClickListener(this::stopClicked)
                        .build())
                .build();
        return new NavigationTemplate.Builder()
                .setNavigationInfo(info.build())
                .setActionStrip(actions)
                .build();
    }

    private void stopClicked() {
        // While a recording runs, the user is asked whether to end it too. Otherwise navigation is
        // stopped right here and the stack returns to the root.
        if (Utils.isMyServiceRunning(TrackingService.class, getCarContext())) {
            getScreenManager().push(new ScreenAlsoStopTracking(getCarContext(), session));
        } else {
            ScreenAlsoStopTracking.stopNavigation(session);
            getScreenManager().popToRoot();
        }
    }
}
