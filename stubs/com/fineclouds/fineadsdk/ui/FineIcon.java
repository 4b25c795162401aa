// Stand-in for the Fine ad SDK: a placeholder icon ad view.
package com.fineclouds.fineadsdk.ui;

import android.content.Context;
import android.util.AttributeSet;

public class FineIcon extends PlaceholderAdView {
    public FineIcon(Context c) { this(c, null); }
    public FineIcon(Context c, AttributeSet a) { super(c, a, 0xFF4CAF50); }
}
