package com.elvelix.data.network.entity;

import com.google.gson.annotations.SerializedName;

public class BaseUserVo {

    /**
     * Serialized as a single "action" field.
     */
    public BaseUserVo(String action) {
        this.action = action;
    }

    @SerializedName("action")
    String action;
}
