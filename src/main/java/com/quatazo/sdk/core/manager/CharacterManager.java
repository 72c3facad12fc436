/*
 * Converts the game's GameRoleInfo into a Character, keeps the most recent one, and serializes it
 * to JSON with snake_case keys for the web page. getCharacter(role) is the only writer of the
 * cache; getCacheCharacter, getCharacter(null) and getCharacter(callback) all read it, so the page
 * sees whatever role was last passed in. Before any role has been passed, the cache is null and
 * the page receives {}.
 */
package com.quatazo.sdk.core.manager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hk.zenvenix.common.utils.HKLogger;
import com.hk.zenvenix.entity.GameRoleInfo;
import com.hk.zenvenix.web.CallBackFunction;
import com.quatazo.sdk.data.bean.Character;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the game's role into the SDK's Character and keeps the last one.
 */
public class CharacterManager {
    private static final CharacterManager INSTANCE = new CharacterManager();
    /**
     * Volatile because it is written when the game reports a role and read on other threads, such
     * as the WebView bridge thread through getCharacter(callback).
     */
    private volatile Character cacheCharacter;

    public static CharacterManager getInstance() {
        return INSTANCE;
    }

    @Nullable
    public Character getCacheCharacter() {
        return cacheCharacter;
    }

    /**
     * Without a role the last character is given.
     */
    @Nullable
    public Character getCharacter(@Nullable GameRoleInfo roleInfo) {
        // A null role leaves the cache untouched, so callers can ask for the last character
        // without knowing it.
        if (roleInfo == null) {
            return cacheCharacter;
        }
        Character character = new Character();
        character.setCharacterId(roleInfo.getRoleId());
        character.setCharacterName(roleInfo.getRoleName());
        character.setCharacterLevel(roleInfo.getRoleLevel());
        character.setCharacterAvatar(roleInfo.getRoleAvatar());
        character.setServerId(roleInfo.getServerId());
        character.setServerName(roleInfo.getServerName());
        character.setGender(roleInfo.getRoleGender());
        character.setPower(roleInfo.getRolePower());
        character.setVipLevel(roleInfo.getVip());
        character.setGuildId(roleInfo.getGuildId());
        character.setGuildName(roleInfo.getGuildName());
        character.setGuildPosition(roleInfo.getGuildPosition());
        character.setGoldBalance(roleInfo.getGoldBalance());
        character.setGemBalance(roleInfo.getGemBalance());
        character.setPointBalance(roleInfo.getPointBalance());
        // Every non-null role replaces the cache, even when its fields match the previous one.
        cacheCharacter = character;
        return character;
    }

    /**
     * The character's JSON; {} when there is none.
     */
    @NonNull
    public JSONObject getCharacterJson(@Nullable Character character) {
        // Built before the null check so a null character yields an empty object, never null.
        JSONObject json = new JSONObject();
        if (character == null) {
            return json;
        }
        try {
            json.put("character_id", character.getCharacterId());
            json.put("character_name", character.getCharacterName());
            json.put("character_level", character.getCharacterLevel());
            json.put("character_avatar", character.getCharacterAvatar());
            json.put("server_id", character.getServerId());
            json.put("server_name", character.getServerName());
            json.put("gender", character.getGender());
            json.put("power", character.getPower());
            json.put("vip_level", character.getVipLevel());
            json.put("guild_id", character.getGuildId());
            json.put("guild_name", character.getGuildName());
            json.put("guild_position", character.getGuildPosition());
            json.put("gold_balance", character.getGoldBalance());
            json.put("gem_balance", character.getGemBalance());
            json.put("point_balance", character.getPointBalance());
        } catch (JSONException e) {
            HKLogger.e("getCharacterJson: " + e);
        }
        return json;
    }

    /**
     * Answers the web page with the last character's JSON.
     */
    public void getCharacter(@NonNull CallBackFunction callBackFunction) {
        // Uses the cached character, so this answers {} until a role has been converted at least
        // once.
        callBackFunction.onCallBack(getCharacterJson(cacheCharacter));
    }
}
