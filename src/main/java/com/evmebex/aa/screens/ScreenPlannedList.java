/*
 * Each time a template is requested, loads the planned routes from the app's database for the
 * current Firebase user's email. Each route becomes a row showing its name and its distance in the
 * user's units. A click hands that route to ServiceTurnByTurn.startNavigation; this screen pushes
 * nothing itself.
 */
package com.evmebex.aa.screens;

import androidx.annotation.NonNull;
import androidx.car.app.CarContext;
import androidx.car.app.Screen;
import androidx.car.app.model.Action;
import androidx.car.app.model.ItemList;
import androidx.car.app.model.ListTemplate;
import androidx.car.app.model.Row;
import androidx.car.app.model.Template;

import com.evmebex.MotobitApplication;
import com.evmebex.R;
import com.evmebex.models.planned.PlannedRoute;
import com.evmebex.services.ServiceTurnByTurn;
import com.evmebex.utils.UnitSingleton;
import com.evmebex.utils.Utils;
import com.google.firebase.auth.FirebaseAuth;

import java.util.List;

/**
 * The signed-in user's planned routes, newest first, with their lengths. Choosing one starts
 * turn-by-turn along it; the session pushes the navigation screen when the service reports.
 */
public class ScreenPlannedList extends Screen {

    public ScreenPlannedList(CarContext carContext) {
        super(carContext);
    }

    @NonNull
    @Override
    public Template onGetTemplate() {
        MotobitApplication app = (MotobitApplication) getCarContext().getApplicationContext();
        UnitSingleton units = UnitSingleton.getInstance(getCarContext());
        // The query is keyed by the signed-in user's email and runs on every onGetTemplate call.
        List<PlannedRoute> routes = app.getDatabase().daoPlannedroute()
                .getPlannedRoutesWithoutDeleted(FirebaseAuth.getInstance().getCurrentUser().getEmail());
        // When no route is added, the host shows this no-items message instead of an empty list.
        ItemList.Builder itemList = new ItemList.Builder()
                .setNoItemsMessage(getCarContext().getString(R.string.aa_planned_none));
        for (PlannedRoute route : routes) {
            // Each row's click lambda captures the loop's own route, so the tapped route is the
            // one passed to startNavigation. Its distance text is converted and rounded to one
            // decimal, as on the navigation screen.
            itemList.addItem(new Row.Builder()
                    .setTitle(route.routename)
                    .addText(Utils.round(units.getKmOrMilesFromMeters(route.distancemeters), 1)
                            + units.getLabelKMOrMilesFrontspace())
                    .setOnClickListener(() -> ServiceTurnByTurn.startNavigation(getCarContext(), route))
                    .build());
        }
        return new ListTemplate.Builder()
                .setTitle(getCarContext().getString(R.string.aa_screen_plannedroutes_title))
                .setHeaderAction(Action.BACK)
                .setSingleList(itemList.build())
                .build();
    }
}
