// Stand-in for the Facebook Audience Network SDK: a placeholder interstitial ad.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    public interface InterstitialAdListener { void onInterstitialDismissed(InterstitialAd ad); }

    private final String placementId;
    /**
     * Loaded from the start, unlike the SDK, where isAdLoaded() is false until loadAd() succeeds.
     */
    private boolean loaded = true, shown;
    private InterstitialAdListener l;

    public InterstitialAd(Context context, String placementId) { this.placementId = placementId; }

    public void setAdListener(InterstitialAdListener l) { this.l = l; }
    public void loadAd() { loaded = true; }
    public boolean isAdLoaded() { return loaded; }

    public void show() {
        shown = true;
        // the user closes it at once
        if (l != null) new Handler(Looper.getMainLooper()).post(() -> l.onInterstitialDismissed(this));
    }

    public String getPlacementId() { return placementId; }
    public void destroy() { loaded = false; }
    public boolean isShown() { return shown; }
}
