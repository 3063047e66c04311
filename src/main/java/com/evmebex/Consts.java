package com.evmebex;

/**
 * App-wide constants. The server's base URL is a setting (the system property
 * "motobit.server.url"), so that runs and tests point it at the replacement server on this machine.
 */
public class Consts {

    public static final String SERVER_URL = System.getProperty("motobit.server.url", "http://localhost:8086/");

    /** The version check and its fallback, both on the app's server. */
    public static final String VERSION_CHECK_URL = SERVER_URL + "version/";
    public static final String VERSION_CHECK_FALLBACK_URL = SERVER_URL + "versionfallback/";

}
