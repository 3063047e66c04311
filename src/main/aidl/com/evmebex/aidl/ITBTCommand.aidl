package com.evmebex.aidl;

import com.evmebex.aidl.ITBTCallback;

/** The commands ServiceTurnByTurn takes from a bound client. */
interface ITBTCommand {
    void registerCallback(ITBTCallback callback);
    void unregisterCallback(ITBTCallback callback);
    /** Skips the next waypoint; answered by skipSuccessful or skipNotPossible. */
    void skipNextWaypoint();
    /** Ends turn-by-turn; every client hears tbtServiceWantsToStop. */
    void stopTBT(boolean isFromAndroidAuto);
}
