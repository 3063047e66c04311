package com.evmebex.aidl;

/** What ServiceTurnByTurn reports to a bound client (the car session, the planner). */
interface ITBTCallback {
    /** The state in MotobitApplication.stateTurnByTurn changed (progress, arrival, end). */
    void stateChangedTBT();
    void skipSuccessful();
    void skipNotPossible();
    void tbtServiceWantsToStop(boolean isFromAndroidAuto);
}
