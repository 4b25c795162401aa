// Stand-in for Firebase Analytics: records events in memory.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseAnalytics {
    private static final FirebaseAnalytics I = new FirebaseAnalytics();
    private static final List<String> names = new ArrayList<>();
    private static final Map<String, Bundle> params = new HashMap<>();

    public static FirebaseAnalytics getInstance(Context c) { return I; }

    public void logEvent(String name, Bundle p) {
        synchronized (names) {
            names.add(name);
            params.put(name, p);
        }
    }

    public static List<String> loggedEvents() {
        synchronized (names) { return new ArrayList<>(names); }
    }

    public static Bundle lastParams(String name) {
        synchronized (names) { return params.get(name); }
    }
}
