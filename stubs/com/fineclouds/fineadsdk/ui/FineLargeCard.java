// Stand-in for the Fine ad SDK: a placeholder large card ad view.
package com.fineclouds.fineadsdk.ui;

import android.content.Context;
import android.util.AttributeSet;

public class FineLargeCard extends PlaceholderAdView {
    public FineLargeCard(Context c) { this(c, null); }
    public FineLargeCard(Context c, AttributeSet a) { super(c, a, 0xFF2196F3); }
}
