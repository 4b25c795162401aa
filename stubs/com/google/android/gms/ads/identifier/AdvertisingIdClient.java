// Stand-in for Google Play services: a per-process placeholder advertising id.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {
    private static volatile String id = UUID.randomUUID().toString();

    public static void setId(String i) { id = i; }

    public static Info getAdvertisingIdInfo(Context c) throws IOException {
        String i = id;
        if (i == null) throw new IOException("advertising id unavailable");
        return new Info(i);
    }

    public static class Info {
        private final String id;

        Info(String id) { this.id = id; }

        public String getId() { return id; }
        public boolean isLimitAdTrackingEnabled() { return false; }
    }
}
