/*
 * Reads the ad ids from resources through the App singleton, so these calls work only after
 * App.onCreate has set it.
 */
package com.elvelix.ad;

import com.elvelix.App;
import com.elvelix.R;

import java.util.Arrays;
import java.util.List;

/**
 * The app's ad ids, from resources.
 */
public class AdIdProvider {
    public static List<String> getAdIds() {
        return Arrays.asList(App.getInstance().getResources().getStringArray(R.array.ad_ids));
    }

    public static String getNativeAdId() {
        return App.getInstance().getString(R.string.native_ad_id);
    }
}
