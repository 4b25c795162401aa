// Stand-in for the Fine ad SDK: ad load callbacks.
package com.fineclouds.fineadsdk.listener;

import com.fineclouds.fineadsdk.entities.FineAdEntity;
import com.fineclouds.fineadsdk.entities.FineAdError;
import java.util.List;

public interface FineAdListener {
    void onFineAdLoadError(FineAdEntity ad, FineAdError error);
    void onFineAdLoaded(FineAdEntity ad);
    void onFineAdsLoaded(List<FineAdEntity> ads);
    void onFineAdClick(FineAdEntity ad);
}
