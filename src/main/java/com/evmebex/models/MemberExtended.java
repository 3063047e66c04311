package com.evmebex.models;

/**
 * The user's profile as the server keeps it: username, avatar and the time of the last change.
 */
public class MemberExtended {
    public Byte[] avatar;
    public String username;
    public long timestampLastChange;
    public String displayName;
    public String language_;
    public String languageISO3;
}
