// Stand-in for the Fine ad SDK: a served placeholder ad.
package com.fineclouds.fineadsdk.entities;

import android.view.View;

public class FineAdEntity {
    public String eventId;
    public String adId;
    public View adView;
    public Object interstitialAd;
    public Object videoHandler;
    public Object facebookAd;
    public Object mintegralAd;
    public FineADInfoVo info;
}
