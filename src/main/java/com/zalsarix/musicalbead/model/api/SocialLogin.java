package com.zalsarix.musicalbead.model.api;

import com.google.gson.annotations.SerializedName;

/**
 * Body of POST oauth/{social}/: the token that Google or Facebook gave.
 */
public class SocialLogin {
    @SerializedName("access_token")
    private String accessToken;

    public SocialLogin(String aAccessToken) {
        this.accessToken = aAccessToken;
    }
}
