package com.hk.zenvenix.upgrade.entry;

import org.json.JSONObject;

/**
 * The game's latest release as the server names it (GET /app/latest-release).
 */
public class LatestReleaseData {
    private final long versionCode;
    private final String versionName;

    public LatestReleaseData(JSONObject data) {
        versionCode = data.optLong("version_code");
        versionName = data.optString("version_name");
    }

    public long getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }
}
