// Stand-in for Firebase Performance: returns connections uninstrumented.
package com.google.firebase.perf.network;

public class FirebasePerfUrlConnection {
    public static Object instrument(Object connection) { return connection; }
}
