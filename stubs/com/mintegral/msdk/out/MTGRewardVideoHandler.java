// Stand-in for the Mintegral SDK: a placeholder rewarded video.
package com.mintegral.msdk.out;

public class MTGRewardVideoHandler {
    private boolean ready = true, shown;

    public MTGRewardVideoHandler(String unitId) {}

    public boolean isReady() { return ready; }
    public void show(String rewardId, String userId) { shown = true; }
    public void clearVideoCache() { ready = false; }
    public boolean isShown() { return shown; }
}
