// Stand-in for Firebase Instance ID: a per-process placeholder token.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId I = new FirebaseInstanceId();
    private static volatile String token = "tok-" + UUID.randomUUID();

    public static FirebaseInstanceId getInstance() { return I; }

    public static void setToken(String t) { token = t; }

    public String getToken() { return token; }
}
