/*
 * Gson writes the two fields under their own names, email and password, as the JSON login body.
 */
package com.zalsarix.musicalbead.model.api;

/**
 * Body of POST auth/login/.
 */
public class Login {
    private String email;
    private String password;

    public Login(String aEmail, String aPassword) {
        this.email = aEmail;
        this.password = aPassword;
    }
}
