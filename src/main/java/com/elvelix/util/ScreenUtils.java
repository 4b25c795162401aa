/*
 * Converts dp to pixels and reads the status and navigation bar heights from the framework's
 * dimension resources, always through the system Resources rather than an app context.
 */
package com.elvelix.util;

import android.content.res.Resources;

/**
 * Screen sizes from the system resources.
 */
public class ScreenUtils {
    public static int dp2px(float dp) {
        // Rounds to the nearest pixel: 10 dp at density 2.75 is 27.5, which gives 28.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    private static int systemDimen(String name) {
        Resources res = Resources.getSystem();
        int id = res.getIdentifier(name, "dimen", "android");
        // An id of 0 means the framework has no such dimen, so 0 px is returned instead of
        // throwing.
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static int getStatusBarHeight() {
        return systemDimen("status_bar_height");
    }

    public static int getNavigationBarHeight() {
        return systemDimen("navigation_bar_height");
    }
}
