package com.evmebex.events;

/**
 * A connection status from SentinelService. fullyConnected is true only once the UART TX
 * characteristic is found; every other status counts as not connected.
 */
public class MessageSentinelStatus {
    public String message;
    public boolean fullyConnected;
}
