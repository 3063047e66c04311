package com.evmebex.chat.models;

/**
 * What the app sends over the chat socket (as JSON text): its position and distance filter
 * (0 = 50 km, 1 = 200 km, 2 = world), and a message when it sends one.
 */
public class ChatAppPacket {
    public double latitude;
    public double longitude;
    public int distanceSetting;
    public ChatMessage chatMessage;
}
