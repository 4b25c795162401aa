package com.elvelix.data.network.entity;

import com.google.gson.annotations.SerializedName;

public class ServerResponse {
    @SerializedName("code")
    private int code;
    @SerializedName("msg")
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return "ServerResponse{code=" + code + ", msg=" + msg + '}';
    }
}
