/*
 * Holds an error message and a numeric code. BaseMainActivity.onSocialError only logs it through
 * toString and then shows the signed-out view.
 */
package com.elvelix.social.entities;

public class SocialError {
    String errorMsg;
    int errorCode;

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    /**
     * errorMsg has no getter, so outside this package toString is the only way the message is
     * read.
     */
    @Override
    public String toString() {
        return "SocialError{" +
                "errorMsg='" + errorMsg + '\'' +
                ", errorCode=" + errorCode +
                '}';
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
