/*
 * Wraps one of the app's drawable resources in a CarIcon through IconCompat, using the given car
 * context.
 */
package com.evmebex.aa.utils;

import androidx.annotation.DrawableRes;
import androidx.car.app.CarContext;
import androidx.car.app.model.CarIcon;
import androidx.core.graphics.drawable.IconCompat;

/** Car icons from the app's drawables. */
public class HelperCarIcon {

    public static CarIcon getCarIconFromDrawable(@DrawableRes int drawable, CarContext carContext) {
        return new CarIcon.Builder(IconCompat.createWithResource(carContext, drawable)).build();
    }
}
