package com.zalsarix.musicalbead.model.api;

import com.google.gson.annotations.SerializedName;

/**
 * The activation code of a shared song: sent to redeem it, returned when a song is shared.
 */
public class ActivationCode {
    @SerializedName("activation_code")
    private String activationCode;

    public String getActivationCode() {
        return activationCode;
    }

    public void setActivationCode(String aActivationCode) {
        this.activationCode = aActivationCode;
    }
}
