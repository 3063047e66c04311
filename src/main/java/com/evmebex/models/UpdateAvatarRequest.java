package com.evmebex.models;

/**
 * A new avatar image (PNG bytes) for the signed-in user.
 */
public class UpdateAvatarRequest {
    public byte[] avatar;
}
