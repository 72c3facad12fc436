/*
 * Models an SDK account that moves both ways between JSON and Java. handJavaObject merges a server
 * answer or a stored JSON into the fields, and toJson writes every field back under the same keys,
 * so a user saved with toJson and read with handJavaObject comes back whole. Strings start empty
 * rather than null, and equals and hashCode rest on the user name alone.
 */
package com.quatazo.sdk.data.bean;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An SDK account as the server answers it and as this device keeps it.
 */
public class HKUser {
    private long userId;
    /**
     * Strings start empty instead of null, so TextUtils checks and JSON output work before any
     * data is set.
     */
    private String userName = "";
    private String password = "";
    private String token = "";
    private String accessToken = "";
    private String phone = "";
    private String idName = "";
    private String idNumber = "";
    private boolean needRealName;
    private boolean forbidLogin;
    private boolean old;
    private String regTime = "";
    private String playType = "";
    private long timestamp;
    private String source = "";

    public HKUser() {
    }

    /**
     * Builds a user from a name and password pair; every other field keeps its default.
     */
    public HKUser(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    /**
     * Copies each field that the JSON holds; the others keep their values.
     */
    public HKUser handJavaObject(JSONObject json) {
        if (json == null) {
            return this;
        }
        // Each opt call passes the current value as its fallback, so a missing key leaves the
        // field as it was; for example, JSON holding only a token changes the token and nothing
        // else.
        userId = json.optLong("user_id", userId);
        userName = json.optString("username", userName);
        password = json.optString("password", password);
        token = json.optString("token", token);
        accessToken = json.optString("access_token", accessToken);
        phone = json.optString("phone", phone);
        idName = json.optString("id_name", idName);
        idNumber = json.optString("id_number", idNumber);
        needRealName = json.optBoolean("need_real_name", needRealName);
        forbidLogin = json.optBoolean("forbid_login", forbidLogin);
        old = json.optBoolean("is_old", old);
        regTime = json.optString("reg_time", regTime);
        playType = json.optString("play_type", playType);
        timestamp = json.optLong("timestamp", timestamp);
        source = json.optString("source", source);
        return this;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("user_id", userId);
            json.put("username", userName);
            json.put("password", password);
            json.put("token", token);
            json.put("access_token", accessToken);
            json.put("phone", phone);
            json.put("id_name", idName);
            json.put("id_number", idNumber);
            json.put("need_real_name", needRealName);
            json.put("forbid_login", forbidLogin);
            json.put("is_old", old);
            json.put("reg_time", regTime);
            json.put("play_type", playType);
            json.put("timestamp", timestamp);
            json.put("source", source);
        } catch (JSONException e) {
            // A JSONException only prints its stack trace, so the caller gets whatever keys were
            // written before it.
            e.printStackTrace();
        }
        return json;
    }

    /**
     * The name shown to the player: the account name, or the phone for an account without one.
     */
    public String getAccName() {
        // With an empty userName the phone is returned, which is "" when the phone is empty too.
        return TextUtils.isEmpty(userName) ? phone : userName;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getToken() {
        return token;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getIdName() {
        return idName;
    }

    public void setIdName(String idName) {
        this.idName = idName;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }

    public boolean needRealName() {
        return needRealName;
    }

    public boolean isForbidLogin() {
        return forbidLogin;
    }

    public boolean isOld() {
        return old;
    }

    public String getRegTime() {
        return regTime;
    }

    public void setPlayType(String playType) {
        this.playType = playType;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * Accounts are the same when their names are.
     */
    @Override
    public boolean equals(Object o) {
        // Two users with different ids but the same name are equal, so a set of saved accounts
        // keeps one entry per name; a null name equals only another null name.
        return o instanceof HKUser && TextUtils.equals(userName, ((HKUser) o).userName);
    }

    @Override
    public int hashCode() {
        // Matches equals: a null name hashes to 0, and equal names give equal hashes.
        return userName == null ? 0 : userName.hashCode();
    }

    @NonNull
    @Override
    public String toString() {
        // Prints only the id and name, so logging a user leaves out the password and tokens.
        return "HKUser{" + userId + ", " + userName + "}";
    }
}
