// Stand-in for the Fine ad SDK: a placeholder floating button ad view.
package com.fineclouds.fineadsdk.ui;

import android.content.Context;
import android.util.AttributeSet;

public class FineFloatButton extends PlaceholderAdView {
    public FineFloatButton(Context c) { this(c, null); }
    public FineFloatButton(Context c, AttributeSet a) { super(c, a, 0xFFFF9800); }
}
