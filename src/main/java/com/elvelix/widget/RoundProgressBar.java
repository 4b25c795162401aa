package com.elvelix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills with the progress, 0 to 100.
 */
public class RoundProgressBar extends View {
    private int progress;

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(int progress) {
        throw new UnsupportedOperationException("Sharing with progress: invite friends and share://");
    }

    public int getProgress() {
        return progress;
    }
}
