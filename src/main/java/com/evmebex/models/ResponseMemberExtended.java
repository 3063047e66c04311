package com.evmebex.models;

/**
 * The server's answer to a profile change: status 0 when it was taken, and the time of the change.
 */
public class ResponseMemberExtended {
    public long timestampLastChanged;
    public int status;
}
