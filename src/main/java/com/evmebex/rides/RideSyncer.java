package com.evmebex.rides;

import android.content.Context;

/**
 * Placeholder until area 6's RideSyncer reaches main (that version replaces this file): only what
 * the route planner calls after saving a planned route.
 */
public class RideSyncer {
    public interface RideSyncListener {
    }

    public static RideSyncer getInstance(Context context) {
        return new RideSyncer();
    }

    public void startSync(RideSyncListener listener) {
    }
}
