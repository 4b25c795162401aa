/*
 * Runs a device attestation handshake with the app's server and records in the "common_config"
 * preference "safety_net" whether it is still needed. checkSafetyNet reads that flag, which
 * defaults to true, and requestAttestationNonce asks the server for a nonce using the gaid and
 * package name. The nonce is built into a string for attestSafetyNet, and the resulting JWS goes
 * through sendAttestation to sendAttestationToServer. Only a server onNext sets the flag to false.
 * A missing gaid or nonce, any request error, or an attestation failure sets it to true so that
 * the next check retries. Requests run on the io scheduler and callbacks run on the main thread.
 */
package com.elvelix.ui.base;

import android.content.Context;
import android.text.TextUtils;

import lib.logging.core.AppLog;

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
import com.elvelix.util.PrefHelper;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SafetyNetHelper {
    /**
     * Forwards directly, giving package code a way to submit a JWS result it already holds.
     */
    static void sendAttestation(Context context, String result) {
        sendAttestationToServer(context, result);
    }

    /* Attestation request */
    private static void attestSafetyNet(Context context, String nonce) {
        // When Play Services is unavailable the method only logs, and the flag keeps its current
        // value.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
            // The nonce string's bytes are passed together with the string resource
            // attestation_key as the API key argument.
            SafetyNet.getClient(context).attest(nonce.getBytes(), context.getString(R.string.attestation_key))
                    .addOnSuccessListener(new OnSuccessListener<SafetyNetApi.AttestationResponse>() {
                        // A null response or an empty JWS result is dropped silently, leaving the
                        // flag unchanged.
                        @Override
                        public void onSuccess(SafetyNetApi.AttestationResponse attestationResponse) {
                            // successfully communicated with SafetyNet API
                            if (attestationResponse != null && !TextUtils.isEmpty(attestationResponse.getJwsResult())) {
                                AppLog.info("attestSafetyNet SafetyNet onSuccess" + attestationResponse.getJwsResult());
                                sendAttestation(context, attestationResponse.getJwsResult());
                            }
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            // The flag is set before the error is examined, so both kinds of
                            // failure lead to a retry on the next check.
                            PrefHelper.putBoolean(context, "common_config", "safety_net", true);
                            if (e instanceof ApiException) {
                                // An error with the Google Play Services API contains some
                                // additional details.
                                AppLog.info("attestSafetyNet Verify ApiException: " + ((ApiException)e).getStatusCode());
                            } else {
                                // A different, unknown type of error occurred.
                                AppLog.info("attestSafetyNet Verify Error: " + e.getMessage());
                            }
                        }
                    });
        } else {
            AppLog.warn("attestSafetyNet, GooglePlayServices not Available");
        }
    }

    private static void sendAttestationToServer(final Context context, String result) {
        AppLog.info("doSendSafetyNetAttestation, " + result);
        // The JWS string is wrapped in SafetyNetVo as the request body.
        ApiClient.requireInstance().attestDevice(new SafetyNetVo(result))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ServerResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onNext(ServerResponse serverResponse) {
                        AppLog.info("doSendSafetyNetAttestation onNext, serverResponse:" + serverResponse);
                        // Any response clears the flag, whatever its content, so later
                        // checkSafetyNet calls skip the whole flow.
                        PrefHelper.putBoolean(context, "common_config", "safety_net", false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        AppLog.info("doSendSafetyNetAttestation, onError:" + e.getLocalizedMessage());
                        PrefHelper.putBoolean(context, "common_config", "safety_net", true);
                    }
                });

    }

    public static void checkSafetyNet(Context context) {
        // The default of true makes the first run perform attestation.
        boolean toCheckSafetyNet = PrefHelper.getBoolean(context, "common_config", "safety_net", true);
        if (toCheckSafetyNet) {
            requestAttestationNonce(context);
        }
    }

    public static void requestAttestationNonce(final Context context) {
        // Without a gaid no nonce can be requested, so the flag is kept true for a later attempt.
        if (TextUtils.isEmpty(App.getInstance().getGaid())) {
            AppLog.warn("sendSafetyNetAttestation not gaid id");
            PrefHelper.putBoolean(context, "common_config", "safety_net", true);
            return;
        }
        AppLog.trace("sendSafetyNetAttestation");
        SafetyNetInfo data = new SafetyNetInfo(App.getInstance().getGaid(), context.getPackageName());
        ApiClient.requireInstance().getServerNonce(data)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SafetyServerNonce>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onNext(SafetyServerNonce serverNonce) {
                        AppLog.info("sendSafetyNetAttestation onNext, serverNonce:" + serverNonce);
                        // The gaid is read again when the response arrives rather than reused from
                        // the request.
                        String gaid = App.getInstance().getGaid();
                        // we need to ensure that the gaid id is not empty
                        if (TextUtils.isEmpty(gaid)
                                || serverNonce == null || TextUtils.isEmpty(serverNonce.getServerNonce())) {
                            PrefHelper.putBoolean(context, "common_config", "safety_net", true);
                            return;
                        }
                        // Dots in the package name become dashes so that the dots separate only
                        // the three parts; for example, package a.b.c, gaid g1 and server nonce n1
                        // give "a-b-c.g1.n1".
                        String nonce = context.getPackageName().replace(".", "-") + "." + gaid + "." + serverNonce.getServerNonce();
                        attestSafetyNet(context, nonce);
                    }

                    @Override
                    public void onError(Throwable e) {
                        AppLog.info("sendSafetyNetAttestation, onError:" + e.getLocalizedMessage());
                        // Any failure to fetch a nonce leaves the flag true, so checkSafetyNet
                        // requests a new one next time.
                        PrefHelper.putBoolean(context, "common_config", "safety_net", true);
                    }
                });
    }
}
