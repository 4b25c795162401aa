// Stand-in for Google Play services SafetyNet: answers attestations with an unsigned local JWS.
package com.google.android.gms.safetynet;

import android.content.Context;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

public class SafetyNetClient {
    private static volatile boolean refuse;
    private final Context ctx;

    SafetyNetClient(Context c) { ctx = c; }

    public static void setRefuse(boolean r) { refuse = r; }

    public Task<SafetyNetApi.AttestationResponse> attest(byte[] nonce, String apiKey) {
        if (refuse) return new Task<>(null, new ApiException(7, "attestation refused"));
        try {
            String head = b64("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8));
            String body = b64(("{\"nonce\":\"" + Base64.getEncoder().encodeToString(nonce)
                    + "\",\"apkPackageName\":\"" + ctx.getPackageName()
                    + "\",\"timestampMs\":" + System.currentTimeMillis()
                    + ",\"ctsProfileMatch\":true,\"basicIntegrity\":true}").getBytes(StandardCharsets.UTF_8));
            String data = head + "." + body;
            String sig = b64(MessageDigest.getInstance("SHA-256").digest(data.getBytes(StandardCharsets.UTF_8)));
            return new Task<>(new SafetyNetApi.AttestationResponse(data + "." + sig), null);
        } catch (Exception e) {
            return new Task<>(null, e);
        }
    }

    private static String b64(byte[] b) { return Base64.getUrlEncoder().withoutPadding().encodeToString(b); }
}
