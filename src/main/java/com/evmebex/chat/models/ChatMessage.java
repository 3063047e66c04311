package com.evmebex.chat.models;

import java.util.List;

/**
 * A chat message. The app sends only data; the server adds the sender's member id and name, the
 * time and the (shifted) position it was sent from.
 */
public class ChatMessage {
    public List<ChatPlainTextToken> data;
    public long memberid;
    public String username;
    public long timestamp;
    public double latitude;
    public double longitude;
}
