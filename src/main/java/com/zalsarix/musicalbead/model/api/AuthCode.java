package com.zalsarix.musicalbead.model.api;

import com.google.gson.annotations.SerializedName;

/**
 * Body of POST nfc/{uid}/own/: the bead's auth code, "" when it needs none.
 */
public class AuthCode {
    @SerializedName("auth_code")
    private String authCode;

    public void setAuthCode(String aAuthCode) {
        this.authCode = aAuthCode;
    }
}
