package com.elvelix.data.network.entity;

import com.google.gson.annotations.SerializedName;

public class SafetyNetInfo {
    /**
     * The arguments replace the "" defaults, so a null gaid or packageName stays null.
     */
    public SafetyNetInfo(String gaid, String packageName) {
        this.gaid = gaid;
        this.packageName = packageName;
    }

    @SerializedName("gaid")
    private String gaid = "";

    @SerializedName("packageName")
    private String packageName = "";

    public String getGaid() {
        return gaid;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setGaid(String gaid) {
        this.gaid = gaid;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
