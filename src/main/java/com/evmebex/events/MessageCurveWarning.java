package com.evmebex.events;

/**
 * A curve ahead: SentinelService sends the curve pulse to the Sentinel when its setting is on, or
 * always when force is set (the test buttons).
 */
public class MessageCurveWarning {
    public boolean force;
}
