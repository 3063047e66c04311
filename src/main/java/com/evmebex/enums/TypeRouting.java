package com.evmebex.enums;

/**
 * The routing mode of the planner. Stored in the database as 0 (highway), 1 (no highway),
 * 2 (curvy) and 3 (curvy sport), as GPXImportHandler reads it back.
 */
public enum TypeRouting {
    HIGHWAY, NO_HIGHWAY, CURVY, CURVY_SPORT;

    public int getIntForDBFromType() {
        switch (this) {
            case HIGHWAY: return 0;
            case NO_HIGHWAY: return 1;
            case CURVY: return 2;
            default: return 3;
        }
    }
}
