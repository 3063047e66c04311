package com.evmebex.aa.utils;

import android.util.Log;

import androidx.car.app.Screen;
import androidx.car.app.ScreenManager;

/** Logs the car screen stack, top first, for tracing the screen changes. */
public class HelperScreenStack {

    public static void printScreenStackWithMessage(ScreenManager screenManager, String message) {
        StringBuilder stack = new StringBuilder();
        for (Screen screen : screenManager.getScreenStack()) {
            stack.append(' ').append(screen.getClass().getSimpleName());
        }
        Log.e("Motobit", "AA: screen stack " + message + " (" + screenManager.getStackSize() + "):" + stack);
    }
}
