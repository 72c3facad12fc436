/*
 * Holds what the game passes to IPayService.pay; every field has its own setter and none is
 * checked, so unset strings stay null and money stays 0.
 */
package com.hk.zenvenix.entity;

/**
 * The game's order: money in cents; the role is optional.
 */
public class PayParams {
    /**
     * The game's own order id, kept as a string exactly as given.
     */
    private String orderID;
    /**
     * money is in cents: an order of 6.00 is set as 600.
     */
    private long money;
    private String productId;
    private String productName;
    /**
     * currency is a free string; nothing here ties it to money or checks its format.
     */
    private String currency;
    private String payNotifyUrl;
    private String gameExtension;
    /**
     * Left null when the game attaches no role.
     */
    private GameRoleInfo gameRoleInfo;

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public long getMoney() {
        return money;
    }

    public void setMoney(long money) {
        this.money = money;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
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

    public GameRoleInfo getGameRoleInfo() {
        return gameRoleInfo;
    }

    public void setGameRoleInfo(GameRoleInfo gameRoleInfo) {
        this.gameRoleInfo = gameRoleInfo;
    }
}
