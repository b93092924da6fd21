package com.zalsarix.musicalbead.model.api;

/**
 * Reply of sign-up and sign-in: the token that authorizes later calls.
 */
public class Auth {
    private String key;

    public String getKey() {
        return key;
    }
}
