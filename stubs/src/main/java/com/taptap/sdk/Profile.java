package com.taptap.sdk;

/**
 * Stand-in for TapTap's login SDK (TapLogin) Profile, which the registry does not serve: the
 * signed-in TapTap player.
 */
public class Profile {
    private final String openid;
    private final String name;

    public Profile(String openid, String name) {
        this.openid = openid;
        this.name = name;
    }

    public String getOpenid() {
        return openid;
    }

    public String getName() {
        return name;
    }
}
