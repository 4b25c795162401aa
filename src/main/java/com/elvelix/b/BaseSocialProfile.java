package com.elvelix.b;

/**
 * Base of the profiles that a sign-in platform answers with.
 */
public class BaseSocialProfile {
    private int platform;

    public int getPlatform() {
        return platform;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }
}
