package com.evmebex.rides;
// TEMP a7 local
public class RideSyncer {
    public static RideSyncer getInstance(android.content.Context c) { return new RideSyncer(); }
    public void startSync(Object o) {}
}
