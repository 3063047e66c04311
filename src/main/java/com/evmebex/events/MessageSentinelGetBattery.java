package com.evmebex.events;

/**
 * Asks SentinelService for the device's battery state; the answer is a MessageSentinelBattery.
 */
public class MessageSentinelGetBattery {
}
