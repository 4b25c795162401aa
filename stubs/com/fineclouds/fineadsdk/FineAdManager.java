// Stand-in for the Fine ad SDK: serves placeholder ads so the app's code runs.
package com.fineclouds.fineadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.TextView;
import com.facebook.ads.InterstitialAd;
import com.fineclouds.fineadsdk.entities.FineADInfoVo;
import com.fineclouds.fineadsdk.entities.FineAdEntity;
import com.fineclouds.fineadsdk.entities.FineAdError;
import com.fineclouds.fineadsdk.listener.FineAdListener;
import com.fineclouds.fineadsdk.listener.FineInterstitialAdListener;
import com.mintegral.msdk.interstitialvideo.out.MTGInterstitialVideoHandler;
import com.mintegral.msdk.out.MTGRewardVideoHandler;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class FineAdManager {
    private final Context ctx;
    private final Handler h = new Handler(Looper.getMainLooper());
    private final List<FineAdEntity> served = new ArrayList<>();
    private int loads, clicks;

    public FineAdManager(Context context) { ctx = context; }

    public int getAdType(String adId) {
        if (adId == null) return 1;
        return adId.contains("splash") ? 8 : adId.contains("banner") ? 5 : 1;
    }

    public boolean isAdIdValid(String adId) { return !TextUtils.isEmpty(adId); }

    public void loadAd(String adId, FineAdListener l) {
        h.post(() -> {
            if (TextUtils.isEmpty(adId)) l.onFineAdLoadError(null, new FineAdError(1, "empty ad id"));
            else l.onFineAdLoaded(make(adId, 1, l));
        });
    }

    public void loadAds(String adId, int count, FineAdListener l) {
        h.post(() -> {
            if (TextUtils.isEmpty(adId)) {
                l.onFineAdLoadError(null, new FineAdError(1, "empty ad id"));
                return;
            }
            List<FineAdEntity> list = new ArrayList<>();
            for (int i = 1; i <= count; i++) list.add(make(adId, i, l));
            l.onFineAdsLoaded(list);
        });
    }

    private FineAdEntity make(String adId, int i, FineAdListener l) {
        FineAdEntity e = new FineAdEntity();
        e.eventId = UUID.randomUUID().toString();
        e.adId = adId;
        TextView v = new TextView(ctx);
        v.setText("Ad");
        v.setOnClickListener(x -> l.onFineAdClick(e));
        e.adView = v;
        if (getAdType(adId) == 8) {
            InterstitialAd ia = new InterstitialAd(ctx, adId);
            if (l instanceof FineInterstitialAdListener) ia.setAdListener(a -> ((FineInterstitialAdListener) l).onInterstitialDismissed());
            e.interstitialAd = e.facebookAd = ia;
        }
        if (adId.contains("video")) e.mintegralAd = new MTGRewardVideoHandler(adId);
        else if (adId.contains("splash")) e.mintegralAd = new MTGInterstitialVideoHandler(adId);
        e.info = new FineADInfoVo(adId + "-" + i, "com.example.offer" + i, "Example", "Offer " + i, 1);
        served.add(e);
        return e;
    }

    public void reportAd(FineAdEntity ad, boolean click) {
        if (click) clicks++;
        else loads++;
    }

    public int reportedLoads() { return loads; }

    public int reportedClicks() { return clicks; }

    public FineADInfoVo getAdInfo(FineAdEntity ad, boolean b) { return ad == null ? null : ad.info; }

    public void release() { served.clear(); }

    public int loadedCount() { return served.size(); }
}
