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

    /**
     * The rider chat's WebSocket: the setting "motobit.chat.url", by default the server's host on
     * the port after the server's (ws://localhost:8087/chat for the default server URL).
     */
    public static final String CHAT_URL = System.getProperty("motobit.chat.url",
            "ws://" + okhttp3.HttpUrl.get(SERVER_URL).host() + ":" + (okhttp3.HttpUrl.get(SERVER_URL).port() + 1) + "/chat");

    /** The map style of the ride maps; it is the first of the styles the style button cycles through. */
    public static final String MAPBOX_STYLE_MOTOBIT = "mapbox://styles/mapbox/outdoors-v12";
}
