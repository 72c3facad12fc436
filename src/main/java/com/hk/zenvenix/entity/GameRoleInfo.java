/*
 * Holds a game role's identity, server, guild, power and balances in plain mutable fields the game
 * sets one by one; no setter checks its value, so any string left unset stays null and any number
 * left unset stays 0.
 */
package com.hk.zenvenix.entity;

/**
 * The game's role, as the game fills it in.
 */
public class GameRoleInfo {
    /**
     * roleId and serverId are strings, so ids holding letters or leading zeros keep their exact
     * form.
     */
    private String roleId;
    private String roleName;
    private int roleLevel;
    private String roleAvatar;
    private String serverId;
    private String serverName;
    /**
     * roleGender is a bare int with no range check; it stays 0 when the game never sets it.
     */
    private int roleGender;
    /**
     * rolePower and the three balances are long, so values above the int limit of 2147483647 still
     * fit.
     */
    private long rolePower;
    /**
     * vip stays 0 when the game never sets it.
     */
    private int vip;
    /**
     * The three guild fields stay null unless the game sets them, as they would for a role with no
     * guild.
     */
    private String guildId;
    private String guildName;
    private String guildPosition;
    /**
     * Each balance is stored as given, so a negative value is kept as is.
     */
    private long goldBalance;
    private long gemBalance;
    private long pointBalance;

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getRoleAvatar() {
        return roleAvatar;
    }

    public void setRoleAvatar(String roleAvatar) {
        this.roleAvatar = roleAvatar;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public int getRoleGender() {
        return roleGender;
    }

    public void setRoleGender(int roleGender) {
        this.roleGender = roleGender;
    }

    public long getRolePower() {
        return rolePower;
    }

    public void setRolePower(long rolePower) {
        this.rolePower = rolePower;
    }

    public int getVip() {
        return vip;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    public String getGuildId() {
        return guildId;
    }

    public void setGuildId(String guildId) {
        this.guildId = guildId;
    }

    public String getGuildName() {
        return guildName;
    }

    public void setGuildName(String guildName) {
        this.guildName = guildName;
    }

    public String getGuildPosition() {
        return guildPosition;
    }

    public void setGuildPosition(String guildPosition) {
        this.guildPosition = guildPosition;
    }

    public long getGoldBalance() {
        return goldBalance;
    }

    public void setGoldBalance(long goldBalance) {
        this.goldBalance = goldBalance;
    }

    public long getGemBalance() {
        return gemBalance;
    }

    public void setGemBalance(long gemBalance) {
        this.gemBalance = gemBalance;
    }

    public long getPointBalance() {
        return pointBalance;
    }

    public void setPointBalance(long pointBalance) {
        this.pointBalance = pointBalance;
    }
}
