// Stand-in for the Fine ad SDK: a dialog fragment showing a placeholder image ad.
package com.fineclouds.fineadsdk.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import com.fineclouds.fineadsdk.entities.FineAdEntity;
import java.util.UUID;

public class ImageAdDialogFragment extends DialogFragment {
    private FineAdEntity ad;
    private String title, desc;
    private AdDialogListener l;

    private static ImageAdDialogFragment of(FineAdEntity ad, String title, String desc, AdDialogListener l) {
        ImageAdDialogFragment f = new ImageAdDialogFragment();
        f.ad = ad;
        f.title = title;
        f.desc = desc;
        f.l = l;
        return f;
    }

    public static ImageAdDialogFragment newInstance(String adId, String title, String content, int iconId, boolean showFullImage, AdDialogListener l) {
        return of(NativeAdDialog.entity(adId, UUID.randomUUID().toString()), title, content, l);
    }

    public static ImageAdDialogFragment newInstance(FineAdEntity ad, String title, String desc, AdDialogListener l) {
        return of(ad, title, desc, l);
    }

    public static ImageAdDialogFragment newInstanceForAdUnit(String adUnitId, String title, String desc, AdDialogListener l) {
        return of(NativeAdDialog.entity(adUnitId, null), title, desc, l);
    }

    public FineAdEntity getAdEntity() { return ad; }

    @Override
    public Dialog onCreateDialog(Bundle state) {
        Dialog d = new Dialog(getActivity());
        d.setContentView(NativeAdDialog.content(getActivity(), title, desc, v -> {
            // A loaded ad's own view reports the click to its load listener.
            if (ad.adView != null) ad.adView.performClick();
            else if (l != null) l.onAdClick(ad);
        }));
        return d;
    }

    @Override
    public void onDismiss(DialogInterface di) {
        super.onDismiss(di);
        if (l != null) l.onAdDismiss(ad);
    }
}
