/*
 * Displays a message template with a single OK action. popToRoot removes this screen and anything
 * between it and the root, so the user ends up on the root screen.
 */
package com.evmebex.aa.screens;

import androidx.annotation.NonNull;
import androidx.car.app.CarContext;
import androidx.car.app.Screen;
import androidx.car.app.model.Action;
import androidx.car.app.model.MessageTemplate;
import androidx.car.app.model.Template;

import com.evmebex.R;

/** Shown over the root when turn-by-turn arrives at the destination; OK goes back to the root. */
public class ScreenReachedDestination extends Screen {

    public ScreenReachedDestination(CarContext carContext) {
        super(carContext);
    }

    @NonNull
    @Override
    public Template onGetTemplate() {
        // The APP_ICON header gives this screen no back action, which leaves OK as its one way
        // out.
        return new MessageTemplate.Builder(getCarContext().getString(R.string.aa_reached_destination))
                .setTitle(getCarContext().getString(R.string.app_name))
                .setHeaderAction(Action.APP_ICON)
                .addAction(new Action.Builder()
                        .setTitle(getCarContext().getString(R.string.ok))
                        .setOnClickListener(() -> getScreenManager().popToRoot())
                        .build())
                .build();
    }
}
