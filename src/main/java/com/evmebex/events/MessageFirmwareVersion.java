package com.evmebex.events;

/** The Sentinel's answer to "v", as the device sent it (it starts with "sentinel"). */
public class MessageFirmwareVersion {
    public String firmwareString;
}
