package com.elvelix.data.network.entity;

import com.google.gson.annotations.SerializedName;

public class SafetyServerNonce {
    /**
     * Keeps "" when the response has no "serverNonce" key.
     */
    @SerializedName("serverNonce")
    private String serverNonce = "";

    public String getServerNonce() {
        return serverNonce;
    }

    public void setServerNonce(String serverNonce) {
        this.serverNonce = serverNonce;
    }

    @Override
    public String toString() {
        return "SafetyServerNonce{" +
                "serverNonce=" + serverNonce +
                '}';
    }
}
