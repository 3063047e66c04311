package com.evmebex.models.gpx;

import com.evmebex.models.planned.PlannedRoute;

/**
 * The server's answer to a GPX upload: errorcode 0 with the matched route, 3 for a country that is
 * not supported, any other value for a file it cannot process.
 */
public class ResponseMatchingGPX {
    public int errorcode;
    public PlannedRoute plannedRoute;
}
