/*
 * Wraps PackageManager lookups for another package's installed version code and its launch intent,
 * and turns text into a lower-case hex SHA-256 digest. The three static helpers share no state.
 */
package com.elvelix.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Installed packages and hashing.
 */
public class PackageUtils {
    /** The installed package's version code, -1 when it is not installed. */
    public static int getInstalledVersionCode(Context context, String pkg) {
        try {
            // Flags 0 asks only for the basic PackageInfo, which is enough to read versionCode.
            return context.getPackageManager().getPackageInfo(pkg, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    /**
     * A null package returns null without asking PackageManager. Otherwise the result is also null
     * when the package is absent or has no launcher activity.
     */
    public static Intent getLaunchIntent(Context context, String pkg) {
        return pkg == null ? null : context.getPackageManager().getLaunchIntentForPackage(pkg);
    }

    /** SHA-256 of the UTF-8 text, in lower-case hex. */
    public static String hash(String text) throws NoSuchAlgorithmException {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(Charset.forName("UTF-8")))) {
            // %02x pads each signed byte to two hex digits, so -1 prints as ff and 10 as 0a. The
            // 32 digest bytes give a 64-character string.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
