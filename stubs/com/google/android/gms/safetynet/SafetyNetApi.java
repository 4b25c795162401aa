// Stand-in for Google Play services SafetyNet: attestation response.
package com.google.android.gms.safetynet;

public interface SafetyNetApi {
    class AttestationResponse {
        private final String jws;

        public AttestationResponse(String jws) { this.jws = jws; }

        public String getJwsResult() { return jws; }
    }
}
