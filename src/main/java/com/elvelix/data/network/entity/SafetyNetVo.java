package com.elvelix.data.network.entity;

import com.google.gson.annotations.SerializedName;

/**
 * The attestation result sent to the server.
 */
public class SafetyNetVo {
    @SerializedName("jws")
    private String jws;

    public SafetyNetVo(String jws) {
        this.jws = jws;
    }
}
