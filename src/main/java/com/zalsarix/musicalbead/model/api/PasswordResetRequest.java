/*
 * Serialized as a JSON object with the single key email.
 */
package com.zalsarix.musicalbead.model.api;

/**
 * Body of POST auth/password/reset/.
 */
public class PasswordResetRequest {
    private String email;

    public PasswordResetRequest(String aEmail) {
        this.email = aEmail;
    }
}
