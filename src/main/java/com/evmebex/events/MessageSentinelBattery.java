package com.evmebex.events;

/**
 * Battery reply of the Sentinel device: the raw text starting with "b" (read by
 * UtilsBatterySentinel) and when it was received.
 */
public class MessageSentinelBattery {
    public String values;
    public long timestamp;
}
