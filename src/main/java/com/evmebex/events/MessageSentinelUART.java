package com.evmebex.events;

/** Text that SentinelService writes as it is to the Sentinel's UART TX characteristic. */
public class MessageSentinelUART {
    public String tx;
}
