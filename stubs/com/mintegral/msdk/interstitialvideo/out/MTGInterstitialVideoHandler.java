// Stand-in for the Mintegral SDK: a placeholder interstitial video.
package com.mintegral.msdk.interstitialvideo.out;

public class MTGInterstitialVideoHandler {
    private boolean ready = true, shown;

    public MTGInterstitialVideoHandler(String unitId) {}

    public boolean isReady() { return ready; }
    public void show() { shown = true; }
    public void clearVideoCache() { ready = false; }
    public boolean isShown() { return shown; }
}
