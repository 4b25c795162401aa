package com.elvelix.device.entity;

import com.google.gson.annotations.SerializedName;

/**
 * The app-version record from the app server.
 */
public class AppVersionInfo {
    @SerializedName("latestVersionCode")
    private int latestVersionCode;
    @SerializedName("downloadUrl")
    private String downloadUrl;
    @SerializedName("size")
    private int size;
    @SerializedName("gpUpgrade")
    private boolean gpUpgrade;
    @SerializedName("showUpdateWindow")
    private boolean showUpdateWindow;
    @SerializedName("versionDescription")
    private String versionDescription;
    @SerializedName("minAvailableVersion")
    private Integer minAvailableVersion = 0;

    public int getLatestVersionCode() {
        return latestVersionCode;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public int getSize() {
        return size;
    }

    public boolean isGpUpgrade() {
        return gpUpgrade;
    }

    public boolean isShowUpdateWindow() {
        return showUpdateWindow;
    }

    public String getVersionDescription() {
        return versionDescription;
    }

    public Integer getMinAvailableVersion() {
        return minAvailableVersion;
    }
}
