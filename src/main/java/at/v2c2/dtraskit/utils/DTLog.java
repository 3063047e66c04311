/*
 * Writes each kit message to the Android log at error level.
 */
package at.v2c2.dtraskit.utils;

import android.util.Log;

/**
 * The kit's log.
 */
public class DTLog {

    public static void log(String message) {
        Log.e("DTRASKit", message);
    }
}
