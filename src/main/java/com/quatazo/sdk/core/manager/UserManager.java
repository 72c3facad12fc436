package com.quatazo.sdk.core.manager;

import android.app.Application;
import android.text.TextUtils;

import com.hk.zenvenix.common.utils.SPUtils;
import com.hk.zenvenix.common.utils.Utils;
import com.quatazo.sdk.data.bean.HKUser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The current user, the accounts that logged in on this device (newest first), the cached HK
 * account name that auto-login uses, and the visitor account; all kept in SharedPreferences.
 */
public class UserManager {
    private static final String SP_NAME = "HKSDK_USER";
    private static final String KEY_USERS = "users";
    private static final String KEY_CURRENT = "current";
    private static final String KEY_CACHE_NAME = "cache_name";
    private static final String KEY_VISITOR = "visitor";
    private static final String SOURCE_TAPTAP = "taptap";

    private HKUser user;
    /**
     * The Application whose storage the current user was read from.
     */
    private Application loadedFor;

    private UserManager() {
    }

    private static class SingleHolder {
        public static final UserManager INSTANCE = new UserManager();
    }

    public static UserManager getInstance() {
        return SingleHolder.INSTANCE;
    }

    private SPUtils sp() {
        return SPUtils.getInstance(SP_NAME);
    }

    public synchronized HKUser getUser() {
        if (loadedFor != Utils.getApp()) {
            loadedFor = Utils.getApp();
            String current = sp().getString(KEY_CURRENT);
            user = TextUtils.isEmpty(current) ? null : new HKUser().handJavaObject(parse(current));
        }
        return user;
    }

    /**
     * Makes the user current and keeps it first in the account list; an HK account also becomes
     * the cached account name.
     */
    public synchronized void setUser(HKUser hkUser) {
        user = hkUser;
        loadedFor = Utils.getApp();
        sp().put(KEY_CURRENT, hkUser.toJson().toString());
        List<HKUser> users = findAllUser();
        users.remove(hkUser);
        users.add(0, hkUser);
        saveUsers(users);
        if (!SOURCE_TAPTAP.equals(hkUser.getSource())) {
            sp().put(KEY_CACHE_NAME, hkUser.getUserName());
        }
    }

    public long getUserId() {
        HKUser current = getUser();
        return current == null ? 0 : current.getUserId();
    }

    public String getUserName() {
        HKUser current = getUser();
        return current == null ? "" : current.getUserName();
    }

    public String getToken() {
        HKUser current = getUser();
        return current == null ? "" : current.getToken();
    }

    public boolean isLogin() {
        return getUser() != null;
    }

    /**
     * A logged-in account that did not come from TapTap.
     */
    public boolean isHKUser() {
        HKUser current = getUser();
        return current != null && !SOURCE_TAPTAP.equals(current.getSource());
    }

    public String getCacheUserName() {
        return sp().getString(KEY_CACHE_NAME);
    }

    public synchronized HKUser findUser(String userName) {
        for (HKUser hkUser : findAllUser()) {
            if (TextUtils.equals(userName, hkUser.getUserName())) {
                return hkUser;
            }
        }
        return null;
    }

    public synchronized List<HKUser> findAllUser() {
        List<HKUser> users = new ArrayList<>();
        JSONArray array = parseArray(sp().getString(KEY_USERS));
        for (int i = 0; i < array.length(); i++) {
            users.add(new HKUser().handJavaObject(array.optJSONObject(i)));
        }
        return users;
    }

    public synchronized void deleteUser(String userName) {
        List<HKUser> users = findAllUser();
        if (users.remove(new HKUser(userName, ""))) {
            saveUsers(users);
        }
        if (TextUtils.equals(userName, getCacheUserName())) {
            sp().remove(KEY_CACHE_NAME);
        }
    }

    /**
     * Replaces the kept account of the same name; false when there is none.
     */
    public synchronized boolean updateUser(HKUser hkUser) {
        List<HKUser> users = findAllUser();
        int index = users.indexOf(hkUser);
        if (index < 0) {
            return false;
        }
        users.set(index, hkUser);
        saveUsers(users);
        if (hkUser.equals(getUser())) {
            user = hkUser;
            sp().put(KEY_CURRENT, hkUser.toJson().toString());
        }
        return true;
    }

    /**
     * No current user; the cached name stays, so the next login can offer this account again.
     */
    public synchronized void logout() {
        user = null;
        loadedFor = Utils.getApp();
        sp().remove(KEY_CURRENT);
    }

    /**
     * Forgets the last login: no current user and no cached account name.
     */
    public synchronized void clearLastUser() {
        logout();
        sp().remove(KEY_CACHE_NAME);
    }

    public void saveVisitorUser(String userName, String encryptedPwd) {
        sp().put(KEY_VISITOR, new HKUser(userName, encryptedPwd).toJson().toString());
    }

    /**
     * The visitor account with its password as saved (encrypted), or null.
     */
    public HKUser getVisitorUser() {
        String visitor = sp().getString(KEY_VISITOR);
        return TextUtils.isEmpty(visitor) ? null : new HKUser().handJavaObject(parse(visitor));
    }

    public void clearVisitorUser() {
        sp().remove(KEY_VISITOR);
    }

    private void saveUsers(List<HKUser> users) {
        JSONArray array = new JSONArray();
        for (HKUser hkUser : users) {
            array.put(hkUser.toJson());
        }
        sp().put(KEY_USERS, array.toString());
    }

    private static JSONObject parse(String text) {
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private static JSONArray parseArray(String text) {
        try {
            return TextUtils.isEmpty(text) ? new JSONArray() : new JSONArray(text);
        } catch (JSONException e) {
            return new JSONArray();
        }
    }
}
