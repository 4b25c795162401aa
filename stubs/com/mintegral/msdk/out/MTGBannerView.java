// Stand-in for the Mintegral SDK: a placeholder banner view.
package com.mintegral.msdk.out;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MTGBannerView extends FrameLayout {
    private boolean released;

    public MTGBannerView(Context c) { super(c); }
    public MTGBannerView(Context c, AttributeSet a) { super(c, a); }

    public void release() { released = true; }
    public boolean isReleased() { return released; }
}
