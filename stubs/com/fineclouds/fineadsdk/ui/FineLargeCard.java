// Stand-in for the Fine ad SDK: a placeholder large card ad view.
package com.fineclouds.fineadsdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class FineLargeCard extends TextView {
    private String cosId;

    public FineLargeCard(Context c) { super(c); }
    public FineLargeCard(Context c, AttributeSet a) { super(c, a); }

    public void setCosId(String id) {
        cosId = id;
        setText("Ad " + id);
        setBackgroundColor(0xFF2196F3);
        setVisibility(View.VISIBLE);
    }
}
