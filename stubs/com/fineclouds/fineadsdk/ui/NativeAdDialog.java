// Stand-in for the Fine ad SDK: a dialog showing a placeholder native ad.
package com.fineclouds.fineadsdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.fineclouds.fineadsdk.entities.FineADInfoVo;
import com.fineclouds.fineadsdk.entities.FineAdEntity;
import java.util.UUID;

public class NativeAdDialog extends Dialog {
    private final FineAdEntity ad;
    private AdDialogListener l;

    public NativeAdDialog(Context c, String adId, String title, String content, int iconId) {
        super(c);
        ad = entity(adId, UUID.randomUUID().toString());
        setContentView(content(c, title, content, v -> { if (l != null) l.onAdClick(ad); }));
    }

    static FineAdEntity entity(String adId, String eventId) {
        FineAdEntity e = new FineAdEntity();
        e.adId = adId;
        e.eventId = eventId;
        e.info = new FineADInfoVo(adId + "-1", "com.example.offer1", "Example", "Offer 1", 1);
        return e;
    }

    static View content(Context c, String title, String desc, View.OnClickListener click) {
        LinearLayout v = new LinearLayout(c);
        v.setOrientation(LinearLayout.VERTICAL);
        for (String s : new String[]{title, desc, "Ad"}) {
            TextView t = new TextView(c);
            t.setText(s);
            v.addView(t);
        }
        v.getChildAt(2).setOnClickListener(click);
        return v;
    }

    public void setAdListener(AdDialogListener l) { this.l = l; }

    public boolean canAutoDismiss() { return true; }

    @Override
    protected void onStart() {
        super.onStart();
        if (l != null) l.onAdLoad(ad);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (l != null) l.onAdClosed(ad);
    }
}
