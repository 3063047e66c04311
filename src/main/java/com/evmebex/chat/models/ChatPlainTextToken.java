package com.evmebex.chat.models;

/**
 * One piece of a chat message: plain text as the sender typed it.
 */
public class ChatPlainTextToken {
    public String text;
}
