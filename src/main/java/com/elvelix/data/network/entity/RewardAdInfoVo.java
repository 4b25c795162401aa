package com.elvelix.data.network.entity;

import com.google.gson.annotations.SerializedName;

public class RewardAdInfoVo {

    public RewardAdInfoVo(String sign, String ads, String packageName, int sdkType) {
        this.sign = sign;
        this.ads = ads;
        this.packageName = packageName;
        this.sdkType = sdkType;
    }
    @SerializedName("sign")
    private String sign;

    @SerializedName("ads")
    private String ads;

    /**
     * Sent under the JSON key "type". The = 0 default is always overwritten by the constructor.
     */
    @SerializedName("type")
    private int sdkType = 0;

    @SerializedName("packageName")
    private String packageName;

    /**
     * sdkType is left out.
     */
    @Override
    public String toString() {
        return "RewardVideoVo {" +
                "ads='" + ads +
                ", sign='" + sign +
                ", packageName=" + packageName +
                '}';
    }
}
