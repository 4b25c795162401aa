/*
 * Mutable account record extending BaseSocialProfile, holding a verified flag, nickname, email,
 * avatar URL, access token and an integer status behind plain getters and setters. The string
 * fields start empty rather than null, status starts at 0 and verified starts false.
 */
package com.elvelix.social.entities;

import com.elvelix.b.BaseSocialProfile;

public class SocialAccount extends BaseSocialProfile {

    private boolean verified;
    /**
     * MainActivity.shareInvite fills these fields with share text, a link, a resource string and a
     * file name, so their contents depend on the caller.
     */
    private String nickname = "";
    private String email = "";
    private String avatarUrl = "";
    private String accessToken = "";

    public SocialAccount() {
    }

    private int status = 0;

    public String getEmail() {
        return email;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }
}
