// Stand-in for Google Play services: reports Play services as available unless told otherwise.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability I = new GoogleApiAvailability();
    private static volatile boolean available = true;

    public static GoogleApiAvailability getInstance() { return I; }

    public static void setAvailable(boolean a) { available = a; }

    public int isGooglePlayServicesAvailable(Context c) {
        return available ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_MISSING;
    }
}
