package com.elvelix.util;

import android.content.Context;
import android.content.Intent;

import java.security.NoSuchAlgorithmException;

/**
 * Installed packages and hashing.
 */
public class PackageUtils {
    public static int getInstalledVersionCode(Context context, String pkg) {
        throw new UnsupportedOperationException("Earn-centre web page: links, JavaScript bridge, offers, ads, lucky tasks, rewards");
    }

    public static Intent getLaunchIntent(Context context, String pkg) {
        throw new UnsupportedOperationException("Earn-centre web page: links, JavaScript bridge, offers, ads, lucky tasks, rewards");
    }

    public static String hash(String text) throws NoSuchAlgorithmException {
        throw new UnsupportedOperationException("Earn-centre web page: links, JavaScript bridge, offers, ads, lucky tasks, rewards");
    }
}
