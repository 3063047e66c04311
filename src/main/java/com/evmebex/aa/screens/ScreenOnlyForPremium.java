/*
 * Shows a fixed message template titled with the app name and headed by the app icon. It adds no
 * actions, so the screen offers no button to press.
 */
package com.evmebex.aa.screens;

import androidx.annotation.NonNull;
import androidx.car.app.CarContext;
import androidx.car.app.Screen;
import androidx.car.app.model.Action;
import androidx.car.app.model.MessageTemplate;
import androidx.car.app.model.Template;

import com.evmebex.R;

/** Root screen for a signed-in user without premium: Android Auto is a premium feature. */
public class ScreenOnlyForPremium extends Screen {

    public ScreenOnlyForPremium(CarContext carContext) {
        super(carContext);
    }

    @NonNull
    @Override
    public Template onGetTemplate() {
        return new MessageTemplate.Builder(getCarContext().getString(R.string.aa_only_for_premium))
                .setTitle(getCarContext().getString(R.string.app_name))
                .setHeaderAction(Action.APP_ICON)
                .build();
    }
}
