package com.evmebex.events;

/**
 * A hazard warning for the Sentinel's haptic pulse: SentinelService sends it when its setting is
 * on, or always when force is set.
 */
public class MessagePoiWarningHaptic {
    public boolean force;
}
