package com.evmebex.chat.models;

import java.util.List;

/**
 * What the server sends (as binary UTF-8 JSON): the receiver's own member id and the messages in
 * its range (null when the packet carries none).
 */
public class ChatServerPacket {
    public long yourmemberid;
    public List<ChatMessage> messages;
}
