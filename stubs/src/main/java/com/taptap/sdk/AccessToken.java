package com.taptap.sdk;

/**
 * Stand-in for TapTap's login SDK (TapLogin) AccessToken, which the registry does not serve: the
 * token of a TapTap sign-in. A test makes one to play TapTap's login answer.
 */
public class AccessToken {
    public final String kid;
    public final String macKey;

    public AccessToken(String kid, String macKey) {
        this.kid = kid;
        this.macKey = macKey;
    }
}
