/*
 * Carries one order: its id, amount and product are fixed in the constructor, while the notify
 * URL, extension string and role can be set afterward.
 */
package com.hk.zenvenix.entity;

/**
 * A game order that a channel creates on the SDK's server (BaseChannelNetwork.createOrder).
 * money is in cents.
 */
public class OrderInfo {
    private final String gameOrderId;
    /**
     * money is in cents, so 6.00 is passed as 600; being a long, it is not checked here for zero
     * or negative values.
     */
    private final long money;
    private final String productId;
    private final String productName;
    /**
     * These three fields are the only mutable ones and start as null until their setters run.
     */
    private String payNotifyUrl;
    private String gameExtension;
    private GameRoleInfo gameRoleInfo;

    public OrderInfo(String gameOrderId, long money, String productId, String productName) {
        this.gameOrderId = gameOrderId;
        this.money = money;
        this.productId = productId;
        this.productName = productName;
    }

    public String getGameOrderId() {
        return gameOrderId;
    }

    public long getMoney() {
        return money;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getPayNotifyUrl() {
        return payNotifyUrl;
    }

    public void setPayNotifyUrl(String payNotifyUrl) {
        this.payNotifyUrl = payNotifyUrl;
    }

    public String getGameExtension() {
        return gameExtension;
    }

    public void setGameExtension(String gameExtension) {
        this.gameExtension = gameExtension;
    }

    /**
     * null: the server gets the cached character.
     */
    public GameRoleInfo getGameRoleInfo() {
        // Returns whatever was last set, including null.
        return gameRoleInfo;
    }

    public void setGameRoleInfo(GameRoleInfo gameRoleInfo) {
        this.gameRoleInfo = gameRoleInfo;
    }
}
