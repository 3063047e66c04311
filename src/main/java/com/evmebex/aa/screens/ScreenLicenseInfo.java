package com.evmebex.aa.screens;

import androidx.annotation.NonNull;
import androidx.car.app.CarContext;
import androidx.car.app.Screen;
import androidx.car.app.model.Action;
import androidx.car.app.model.MessageTemplate;
import androidx.car.app.model.Template;

import com.evmebex.R;

/** The licences of the map and its data, as the map's attribution requires them to be shown. */
public class ScreenLicenseInfo extends Screen {

    public ScreenLicenseInfo(CarContext carContext) {
        super(carContext);
    }

    @NonNull
    @Override
    public Template onGetTemplate() {
        return new MessageTemplate.Builder(getCarContext().getString(R.string.aa_license_info))
                .setTitle(getCarContext().getString(R.string.aa_settings_attribution))
                .setHeaderAction(Action.BACK)
                .build();
    }
}
