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

    /** The mode of a stored int: 0, 1 and 2 as they are, any other value is CURVY_SPORT. */
    public static TypeRouting getTypeFromIntDB(int routingmode) {
        if (routingmode == 0) return HIGHWAY;
        if (routingmode == 1) return NO_HIGHWAY;
        if (routingmode == 2) return CURVY;
        return CURVY_SPORT;
    }
}
