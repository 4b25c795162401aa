// Stand-in for the Fine ad SDK: an ad load error.
package com.fineclouds.fineadsdk.entities;

public class FineAdError {
    public final int code;
    public final String message;

    public FineAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() { return "FineAdError(" + code + ", " + message + ")"; }
}
