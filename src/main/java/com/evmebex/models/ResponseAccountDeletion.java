package com.evmebex.models;

/**
 * The server's answer to an account deletion; a 2xx answer means the user's data is gone.
 */
public class ResponseAccountDeletion {
}
