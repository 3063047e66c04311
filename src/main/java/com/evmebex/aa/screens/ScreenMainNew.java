/*
 * Builds a list template with two browsable rows and an info icon, each of which pushes a new
 * screen onto the screen manager. The rows open ScreenPlannedList or ScreenSearchAddress, and the
 * icon opens ScreenLicenseInfo. Target screens are constructed inside the click lambdas, so each
 * visit starts from a fresh instance.
 */
package com.evmebex.aa.screens;

import androidx.annotation.NonNull;
import androidx.car.app.CarContext;
import androidx.car.app.Screen;
import androidx.car.app.model.Action;
import androidx.car.app.model.ActionStrip;
import androidx.car.app.model.ItemList;
import androidx.car.app.model.ListTemplate;
import androidx.car.app.model.Row;
import androidx.car.app.model.Template;

import com.evmebex.R;
import com.evmebex.aa.utils.HelperCarIcon;

/**
 * Root screen of the car UI for a signed-in premium user with location: the planned routes and
 * the address search, with the licence info in the action strip.
 */
public class ScreenMainNew extends Screen {

    public ScreenMainNew(CarContext carContext) {
        super(carContext);
    }

    @NonNull
    @Override
    public Template onGetTemplate() {
        // Each row is marked browsable because its click opens another list-style screen. Every
        // target is created with this screen's car context.
        ItemList itemList = new ItemList.Builder()
                .addItem(new Row.Builder()
                        .setTitle(getCarContext().getString(R.string.aa_screen_plannedroutes_title))
                        .setBrowsable(true)
                        .setOnClickListener(() -> getScreenManager().push(new ScreenPlannedList(getCarContext())))
                        .build())
                .addItem(new Row.Builder()
                        .setTitle(getCarContext().getString(R.string.aa_search_address))
                        .setBrowsable(true)
                        .setOnClickListener(() -> getScreenManager().push(new ScreenSearchAddress(getCarContext())))
                        .build())
                .build();
        // The strip holds a single icon action. Its icon comes from a drawable resource, converted
        // to a CarIcon by HelperCarIcon.
        ActionStrip actionStrip = new ActionStrip.Builder()
                .addAction(new Action.Builder()
                        .setIcon(HelperCarIcon.getCarIconFromDrawable(R.drawable.ic_baseline_info_24, getCarContext()))
                        .setOnClickListener(() -> getScreenManager().push(new ScreenLicenseInfo(getCarContext())))
                        .build())
                .build();
        // The APP_ICON header action marks this as a top-level screen, in place of the BACK action
        // the pushed screens use.
        return new ListTemplate.Builder()
                .setTitle(getCarContext().getString(R.string.app_name))
                .setHeaderAction(Action.APP_ICON)
                .setSingleList(itemList)
                .setActionStrip(actionStrip)
                .build();
    }
}
