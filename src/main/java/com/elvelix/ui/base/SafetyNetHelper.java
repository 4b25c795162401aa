package com.elvelix.ui.base;

import android.content.Context;
import android.text.TextUtils;

import b.c.a.a_2;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.elvelix.App;
import com.elvelix.R;
import com.elvelix.api.ApiClient;
import com.elvelix.data.network.entity.SafetyNetInfo;
import com.elvelix.data.network.entity.SafetyNetVo;
import com.elvelix.data.network.entity.SafetyServerNonce;
import com.elvelix.data.network.entity.ServerResponse;
import com.elvelix.utils.PrefHelper;

import d.i;

public class SafetyNetHelper {
    static void sendAttestation(Context context, String result) {
        sendAttestationToServer(context, result);
    }

    /* Attestation request */
    private static void attestSafetyNet(Context context, String nonce) {
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
            SafetyNet.getClient(context).attest(nonce.getBytes(), context.getString(R.string.attestation_key))
                    .addOnSuccessListener(new OnSuccessListener<SafetyNetApi.AttestationResponse>() {
                        @Override
                        public void onSuccess(SafetyNetApi.AttestationResponse attestationResponse) {
                            // successfully communicated with SafetyNet API
                            if (attestationResponse != null && !TextUtils.isEmpty(attestationResponse.getJwsResult())) {
                                a_2.c("attestSafetyNet SafetyNet onSuccess" + attestationResponse.getJwsResult());
                                sendAttestation(context, attestationResponse.getJwsResult());
                            }
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            PrefHelper.putBoolean(context, "common_config", "safety_net", true);
                            if (e instanceof ApiException) {
                                // An error with the Google Play Services API contains some
                                // additional details.
                                a_2.c("attestSafetyNet Verify ApiException: " + ((ApiException)e).getStatusCode());
                            } else {
                                // A different, unknown type of error occurred.
                                a_2.c("attestSafetyNet Verify Error: " + e.getMessage());
                            }
                        }
                    });
        } else {
            a_2.e("attestSafetyNet, GooglePlayServices not Available");
        }
    }

    private static void sendAttestationToServer(final Context context, String result) {
        a_2.c("doSendSafetyNetAttestation, " + result);
        ApiClient.requireInstance().attestDevice(new SafetyNetVo(result))
                .b(d.q.a_2.c())
                .a(d.k.b.a_2.a())
                .a(new i<ServerResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onNext(ServerResponse serverResponse) {
                        a_2.c("doSendSafetyNetAttestation onNext, serverResponse:" + serverResponse);
                        PrefHelper.putBoolean(context, "common_config", "safety_net", false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        a_2.c("doSendSafetyNetAttestation, onError:" + e.getLocalizedMessage());
                        PrefHelper.putBoolean(context, "common_config", "safety_net", true);
                    }
                });

    }

    public static void checkSafetyNet(Context context) {
        boolean toCheckSafetyNet = PrefHelper.getBoolean(context, "common_config", "safety_net", true);
        if (toCheckSafetyNet) {
            requestAttestationNonce(context);
        }
    }

    public static void requestAttestationNonce(final Context context) {
        if (TextUtils.isEmpty(App.getInstance().getGaid())) {
            a_2.e("sendSafetyNetAttestation not gaid id");
            PrefHelper.putBoolean(context, "common_config", "safety_net", true);
            return;
        }
        a_2.b("sendSafetyNetAttestation");
        SafetyNetInfo data = new SafetyNetInfo(App.getInstance().getGaid(), context.getPackageName());
        ApiClient.requireInstance().getServerNonce(data)
                .b(d.q.a_2.c())
                .a(d.k.b.a_2.a())
                .a(new i<SafetyServerNonce>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onNext(SafetyServerNonce serverNonce) {
                        a_2.c("sendSafetyNetAttestation onNext, serverNonce:" + serverNonce);
                        String gaid = App.getInstance().getGaid();
                        // we need to ensure that the gaid id is not empty
                        if (TextUtils.isEmpty(gaid)
                                || serverNonce == null || TextUtils.isEmpty(serverNonce.getServerNonce())) {
                            PrefHelper.putBoolean(context, "common_config", "safety_net", true);
                            return;
                        }
                        String nonce = context.getPackageName().replace(".", "-") + "." + gaid + "." + serverNonce.getServerNonce();
                        attestSafetyNet(context, nonce);
                    }

                    @Override
                    public void onError(Throwable e) {
                        a_2.c("sendSafetyNetAttestation, onError:" + e.getLocalizedMessage());
                        PrefHelper.putBoolean(context, "common_config", "safety_net", true);
                    }
                });
    }
}
