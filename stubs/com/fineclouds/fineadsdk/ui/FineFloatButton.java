// Stand-in for the Fine ad SDK: a placeholder floating button ad view.
package com.fineclouds.fineadsdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class FineFloatButton extends TextView {
    private String cosId;

    public FineFloatButton(Context c) { super(c); }
    public FineFloatButton(Context c, AttributeSet a) { super(c, a); }

    public void setCosId(String id) {
        cosId = id;
        setText("Ad " + id);
        setBackgroundColor(0xFFFF9800);
        setVisibility(View.VISIBLE);
    }
}
