// Stand-in for the Fine ad SDK: advertiser details of a placeholder ad.
package com.fineclouds.fineadsdk.entities;

public class FineADInfoVo {
    private final String id, packageName, advertiserName, adHeadline;
    private final int source;

    public FineADInfoVo(String id, String packageName, String advertiserName, String adHeadline, int source) {
        this.id = id;
        this.packageName = packageName;
        this.advertiserName = advertiserName;
        this.adHeadline = adHeadline;
        this.source = source;
    }

    public String getId() { return id; }
    public String getPackageName() { return packageName; }
    public String getAdvertiserName() { return advertiserName; }
    public String getAdHeadline() { return adHeadline; }
    public int getSource() { return source; }
}
