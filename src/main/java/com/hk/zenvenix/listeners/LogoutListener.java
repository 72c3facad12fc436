package com.hk.zenvenix.listeners;

/**
 * Told when the player is logged out (by the game or from the SDK's own screens).
 */
public interface LogoutListener {
    void onLogout();
}
