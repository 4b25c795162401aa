package com.elvelix.firebase;

import android.content.Context;

import com.elvelix.api.ApiClient;

import java.util.HashMap;
import java.util.Map;

import lib.logging.core.AppLog;

/**
 * Binds or unbinds the push token on the app server.
 */
public class FirebaseHelper {
    public static void registerToken(Context context, String token, boolean bind) {
        Map<String, Object> body = new HashMap<>();
        body.put("token", token);
        body.put("bind", bind);
        ApiClient.requireInstance().registerToken(body).subscribe(
                response -> AppLog.info("registerToken, bind:" + bind + ", " + response),
                e -> AppLog.info("registerToken, onError:" + e));
    }
}
