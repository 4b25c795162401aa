package com.elvelix.data.network.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 请求 激活数据
 */
public class AppActiveVo {
    /**
     * The constructor overwrites all three fields, so null arguments replace the "" defaults.
     */
    @SerializedName("packageName")
    private String packageName = "";

    @SerializedName("activeId")
    private String activeId = "";

    @SerializedName("eventTime")
    Long eventTime;

    /**
     * eventTime is boxed. The constructor always sets it, but setEventTime(null) drops it from
     * Gson output by default.
     */
    public AppActiveVo(String packageName, String activeId, long eventTime) {
        this.packageName = packageName;
        this.activeId = activeId;
        this.eventTime = eventTime;
    }


    public String getActiveId() {
        return activeId;
    }

    public Long getEventTime() {
        return eventTime;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setActiveId(String activeId) {
        this.activeId = activeId;
    }

    public void setEventTime(Long eventTime) {
        this.eventTime = eventTime;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
