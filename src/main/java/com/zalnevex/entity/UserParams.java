/*
 * Carries a sign-in outcome: account ID, session token and success flag; in the tests the ID
 * repeats across logins while the token is new each time.
 */
package com.zalnevex.entity;

public class UserParams {
    private String sdkUserID;
    private String token;
    private boolean suc;

    public String getSdkUserID() {
        return sdkUserID;
    }

    public void setSdkUserID(String sdkUserID) {
        this.sdkUserID = sdkUserID;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public boolean isSuc() {
        return suc;
    }

    public void setSuc(boolean suc) {
        this.suc = suc;
    }
}
