/*
 * Holds the player's character as a plain bean with one getter and setter per field and no logic
 * of its own. Callers fill it before passing it on, as HKPayInfo does when it attaches a character
 * to a payment and hands it to CharacterManager to turn into JSON.
 */
package com.quatazo.sdk.data.bean;

/**
 * The player's character as the SDK sends it to its server.
 */
public class Character {
    /**
     * Identifiers and names are strings left null until set; no setter checks or trims its value.
     */
    private String characterId;
    private String characterName;
    /**
     * Level, gender and the other counts default to 0 when the caller never sets them.
     */
    private int characterLevel;
    private String characterAvatar;
    private String serverId;
    private String serverName;
    private int gender;
    /**
     * Power and the balances below are long, so values past the int limit of 2,147,483,647 still
     * fit.
     */
    private long power;
    private int vipLevel;
    /**
     * The guild fields are independent; nothing here keeps id, name and position consistent with
     * each other.
     */
    private String guildId;
    private String guildName;
    private String guildPosition;
    private long goldBalance;
    private long gemBalance;
    private long pointBalance;

    public String getCharacterId() {
        return characterId;
    }

    public void setCharacterId(String characterId) {
        this.characterId = characterId;
    }

    public String getCharacterName() {
        return characterName;
    }

    public void setCharacterName(String characterName) {
        this.characterName = characterName;
    }

    public int getCharacterLevel() {
        return characterLevel;
    }

    public void setCharacterLevel(int characterLevel) {
        this.characterLevel = characterLevel;
    }

    public String getCharacterAvatar() {
        return characterAvatar;
    }

    public void setCharacterAvatar(String characterAvatar) {
        this.characterAvatar = characterAvatar;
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

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public long getPower() {
        return power;
    }

    public void setPower(long power) {
        this.power = power;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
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
