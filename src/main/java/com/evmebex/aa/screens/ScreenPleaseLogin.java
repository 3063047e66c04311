package com.evmebex.aa.screens;

import androidx.annotation.NonNull;
import androidx.car.app.CarContext;
import androidx.car.app.Screen;
import androidx.car.app.model.Action;
import androidx.car.app.model.MessageTemplate;
import androidx.car.app.model.Template;

import com.evmebex.R;

/** Root screen while nobody is signed in: asks to sign in with the app on the phone. */
public class ScreenPleaseLogin extends Screen {

    public ScreenPleaseLogin(CarContext carContext) {
        super(carContext);
    }

    @NonNull
    @Override
    public Template onGetTemplate() {
        return new MessageTemplate.Builder(getCarContext().getString(R.string.aa_please_login))
                .setTitle(getCarContext().getString(R.string.app_name))
                .setHeaderAction(Action.APP_ICON)
                .build();
    }
}
