package com.hk.zenvenix.entity;

/**
 * The logged-in player as the game gets it from LoginListener.onSuccess.
 */
public class UserInfo {
    private long userId;
    private String sdkUserID;
    private String accessToken;
    private int isOld;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getSdkUserID() {
        return sdkUserID;
    }

    public void setSdkUserID(String sdkUserID) {
        this.sdkUserID = sdkUserID;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * 1 for an account that existed before, 0 for a new one.
     */
    public int getIsOld() {
        return isOld;
    }

    public void setIsOld(int isOld) {
        this.isOld = isOld;
    }
}
