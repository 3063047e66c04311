package com.evmebex.location;

/**
 * The app-wide switch for simulated driving (auto drive). The car session turns it off when it
 * ends.
 */
public class MotobitSimulationProvider {

    private static MotobitSimulationProvider instance;

    private boolean autoDriveEnabled = false;

    public static synchronized MotobitSimulationProvider getInstance() {
        if (instance == null) {
            instance = new MotobitSimulationProvider();
        }
        return instance;
    }

    public void setAutoDriveEnabled(boolean autoDriveEnabled) {
        this.autoDriveEnabled = autoDriveEnabled;
    }
}
