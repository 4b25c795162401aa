// Stand-in for the Fine ad SDK: ad dialog callbacks.
package com.fineclouds.fineadsdk.ui;

import com.fineclouds.fineadsdk.entities.FineAdEntity;

public interface AdDialogListener {
    void onAdLoad(FineAdEntity ad);
    void onAdClick(FineAdEntity ad);
    void onAdClosed(FineAdEntity ad);
    default void onAdDismiss(FineAdEntity ad) {}
}
