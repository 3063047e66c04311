package com.evmebex.utils;

import com.evmebex.R;
import com.evmebex.events.MessageSentinelBattery;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the Sentinel's battery reply: "b" followed by the charge in percent, e.g. "b87".
 */
public class UtilsBatterySentinel {

    private static final Pattern NUMBER = Pattern.compile("\\d+(\\.\\d+)?");

    /**
     * The charge in percent, 0 to 100; 0 when the reply holds no number.
     */
    public static float getPercent(MessageSentinelBattery msg) {
        Matcher m = NUMBER.matcher(msg.values.substring(1));
        if (!m.find()) {
            return 0;
        }
        return Math.min(100f, Float.parseFloat(m.group()));
    }

    /**
     * A battery icon for the charge: full from 75 %, half from 40 %, low from 15 %, else empty.
     */
    public static int getDrawableID(MessageSentinelBattery msg) {
        float percent = getPercent(msg);
        if (percent >= 75) {
            return R.drawable.ic_battery_sentinel_full;
        } else if (percent >= 40) {
            return R.drawable.ic_battery_sentinel_half;
        } else if (percent >= 15) {
            return R.drawable.ic_battery_sentinel_low;
        }
        return R.drawable.ic_battery_sentinel_empty;
    }
}
