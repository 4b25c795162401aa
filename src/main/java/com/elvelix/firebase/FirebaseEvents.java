package com.elvelix.firebase;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Logs analytics events.
 */
public class FirebaseEvents {
    public static void logEvent(Context context, String name, Bundle params) {
        if (context != null) {
            FirebaseAnalytics.getInstance(context).logEvent(name, params);
        }
    }
}
