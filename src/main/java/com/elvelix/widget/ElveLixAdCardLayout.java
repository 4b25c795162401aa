/*
 * Fills this frame with a single ad view. setFineAdId clears any old content and hides the frame
 * when the id is empty. Otherwise it asks the app's controller to load the ad, and the listener
 * shows the loaded view, hides the frame on error and reports clicks to the ad manager.
 */
package com.elvelix.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.elvelix.App;
import com.fineclouds.fineadsdk.entities.FineAdEntity;
import com.fineclouds.fineadsdk.entities.FineAdError;
import com.fineclouds.fineadsdk.listener.FineAdListener;

import java.util.List;

/**
 * Shows an ad card for the given ad id, loaded through the app's ad controller; no id, no card.
 */
public class ElveLixAdCardLayout extends FrameLayout {
    public ElveLixAdCardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFineAdId(String adId) {
        // Clearing first means a reused card does not keep the previous ad while a new one loads,
        // or after the id becomes empty.
        removeAllViews();
        if (TextUtils.isEmpty(adId)) {
            setVisibility(GONE);
            return;
        }
        App.getInstance().getController().loadAd(adId, new FineAdListener() {
            @Override
            public void onFineAdLoadError(FineAdEntity ad, FineAdError error) {
                setVisibility(GONE);
            }

            @Override
            public void onFineAdLoaded(FineAdEntity ad) {
                // An ad view that already has a parent is skipped, because adding it again would
                // throw. In that case the card keeps whatever visibility it had.
                if (ad.adView != null && ad.adView.getParent() == null) {
                    removeAllViews();
                    addView(ad.adView);
                    setVisibility(VISIBLE);
                }
            }

            @Override
            public void onFineAdsLoaded(List<FineAdEntity> ads) {
            }

            @Override
            public void onFineAdClick(FineAdEntity ad) {
                App.getInstance().getAdManager().reportAd(ad, true);
            }
        });
    }
}
