/*
 * Builds the root Android Auto screen as a list template. The template has one row that opens the
 * planned-routes list, and an action strip with an info button and a search button. onGetTemplate
 * starts from a fresh ListTemplate.Builder on every call and passes it first to the action-strip
 * setup, then to the content setup. Each click handler logs the current screen stack size and then
 * pushes a newly constructed screen onto the ScreenManager stack. Going back from a pushed screen
 * therefore returns here.
 */
package com.evmebex.aa.screens;

import android.util.Log;

import androidx.car.app.CarContext;
import androidx.car.app.Screen;
import androidx.car.app.ScreenManager;
import androidx.car.app.model.Action;
import androidx.car.app.model.ActionStrip;
import androidx.car.app.model.ItemList;
import androidx.car.app.model.ListTemplate;
import androidx.car.app.model.OnClickListener;
import androidx.car.app.model.Row;
import androidx.car.app.model.Template;

import com.evmebex.R;
import com.evmebex.aa.utils.HelperCarIcon;

public class ScreenMapMain extends Screen {

    public ScreenMapMain(CarContext carContext) {
        super(carContext);
    }

    /**
     * The car host calls this whenever it needs this screen's content. A new builder is filled
     * each time, so no template state carries over between calls. The two setup methods write
     * different parts of the same builder, so neither depends on the other's result.
     */
    @Override
    public Template onGetTemplate() {
        Log.e("Motobit", "AA: ScreenMain, onGetTemplate");
        ListTemplate.Builder templateBuilder = new ListTemplate.Builder();

        setupActionStrip(templateBuilder);

        setupContentTemplate(templateBuilder);

        return templateBuilder.build();
    }

    /**
     * Only configures the caller's builder. The template that is actually shown comes from the
     * build call in onGetTemplate, which runs after this method returns.
     */
    private void setupContentTemplate(ListTemplate.Builder templateBuilder) {
        ItemList.Builder itemList = new ItemList.Builder();
        Row.Builder plannedTours = new Row.Builder()
                .setTitle(getCarContext().getString(R.string.aa_screen_plannedroutes_title))
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick() {
                        Log.e("Motobit", "AA: onClickPlannedTours, screen stack size: "
                                + getScreenManager().getStackSize());
                        // A new ScreenPlannedList is created on every tap. Tapping twice before
                        // the screen changes would stack two instances.
                        getCarContext().getCarService(ScreenManager.class).push(new ScreenPlannedList(getCarContext()));
                    }
                });

        itemList.addItem(plannedTours.build());

        templateBuilder
                .setHeaderAction(Action.APP_ICON)
                .setSingleList(itemList.build())
                .setTitle(getCarContext().getString(R.string.app_name))
                .build();
    }


    /**
     * The search action is built first but added to the strip last. The info action therefore
     * comes first in the strip and search comes second.
     */
    private void setupActionStrip(ListTemplate.Builder builder) {
        ActionStrip.Builder actionStrip = new ActionStrip.Builder();

        Action searchAddress = new Action.Builder()
                .setIcon(HelperCarIcon.getCarIconFromDrawable(R.drawable.ic_baseline_search_24,
                        getCarContext()))
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick() {
                        Log.e("Motobit", "AA: onClickSearch, screen stack size: "
                                + getScreenManager().getStackSize());
                        getCarContext().getCarService(ScreenManager.class).push(new ScreenSearchAddress(getCarContext()));
                    }
                })
                .build();
        actionStrip.addAction(
                new Action.Builder()
        .setIcon(HelperCarIcon.getCarIconFromDrawable(R.drawable.ic_baseline_info_24,
                getCarContext()))
        .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick() {
                        Log.e("Motobit", "AA: onClickStop, before pop, screen stack size: "
                                + getScreenManager().getStackSize());

                        // Opens the license info screen on top of this one.
                        getScreenManager().push(new ScreenLicenseInfo(getCarContext()));
                    }
                }).build());

        // Added after the info action. Swapping these two addAction calls swaps the buttons'
        // positions in the strip.
        actionStrip.addAction(searchAddress);

        builder.setActionStrip(actionStrip.build());
    }
}
