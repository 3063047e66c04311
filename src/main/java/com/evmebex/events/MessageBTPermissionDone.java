package com.evmebex.events;

/**
 * The Bluetooth permissions and the enable prompt are through: SentinelService registers its
 * discovery receiver and connects again.
 */
public class MessageBTPermissionDone {
}
