// Stand-in for the Fine ad SDK: a placeholder icon ad view.
package com.fineclouds.fineadsdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class FineIcon extends TextView {
    private String cosId;

    public FineIcon(Context c) { super(c); }
    public FineIcon(Context c, AttributeSet a) { super(c, a); }

    public void setCosId(String id) {
        cosId = id;
        setText("Ad " + id);
        setBackgroundColor(0xFF4CAF50);
        setVisibility(View.VISIBLE);
    }
}
