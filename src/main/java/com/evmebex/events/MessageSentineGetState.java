package com.evmebex.events;

/** Asks SentinelService to post its last status again, for a screen that registered late. */
public class MessageSentineGetState {
}
