// Stand-in for the Fine ad SDK: interstitial and rewarded ad callbacks.
package com.fineclouds.fineadsdk.listener;

public interface FineInterstitialAdListener extends FineAdListener {
    void onInterstitialDismissed();
    void onInterstitialShown();
    void onRewardedVideoClosed();
    void onRewardedVideoCompleted();
}
