// Stand-in for the Fine ad SDK: what its placeholder ad views share, the ad id on the view's own colour.
package com.fineclouds.fineadsdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

abstract class PlaceholderAdView extends TextView {
    private final int color;

    PlaceholderAdView(Context c, AttributeSet a, int color) {
        super(c, a);
        this.color = color;
    }

    public void setCosId(String id) {
        setText("Ad " + id);
        setBackgroundColor(color);
        setVisibility(View.VISIBLE);
    }
}
