/*
 * Sends the running version code to the latest-release endpoint and compares the server's version
 * with it. A newer release tells the callback true and then calls the channel's showDownloadView;
 * an equal or older one, or any failure, tells it false. The callback is kept in a field and read
 * when the answer arrives, so a second checkVersion before the first answer makes both answers go
 * to the newer callback.
 */
package com.hk.zenvenix.upgrade;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hk.zenvenix.base.HKConfig;
import com.hk.zenvenix.common.network.NetworkResponseCallback;
import com.hk.zenvenix.common.network.NetworkResponseWrapper;
import com.hk.zenvenix.common.utils.HKLogger;
import com.hk.zenvenix.service.annotation.IUpgradeService;
import com.hk.zenvenix.upgrade.entry.LatestReleaseData;
import com.quatazo.sdk.net.HKNetWork;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server for the latest release; a newer one than the app is offered by the channel's
 * download view.
 */
public abstract class HKUpgradeService implements IUpgradeService {
    private UpgradeCallback upgradeCallback;

    @Override
    public void checkVersion(final Activity activity, UpgradeCallback callback) {
        upgradeCallback = callback;
        // Captured once, so the reply is compared against the same code that was sent.
        final long versionCode = HKNetWork.getInstance().getVersionCode();
        JSONObject query = new JSONObject();
        try {
            query.put("version_code", versionCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HKNetWork.getInstance().get(HKConfig.get().getRealUrl("/app/latest-release"), query,
                new NetworkResponseWrapper(new NetworkResponseCallback() {
                    @Override
                    public void onFailure(int code, String msg, @Nullable JSONObject data) {
                        // 404: no release is set.
                        HKLogger.i("latest release: " + code + " " + msg);
                        // Every failure code counts as no upgrade, so the game carries on either
                        // way.
                        upgradeCallback.onCallback(false);
                    }

                    @Override
                    public void onResponse(@NonNull JSONObject data) {
                        LatestReleaseData latestRelease = new LatestReleaseData(data);
                        // Equal is not newer: a server code of 12 against an app code of 12 gives
                        // false, while 13 gives true.
                        if (latestRelease.getVersionCode() <= versionCode) {
                            upgradeCallback.onCallback(false);
                            return;
                        }
                        HKLogger.i("new release " + latestRelease.getVersionName());
                        // The callback hears true before the download view is shown.
                        upgradeCallback.onCallback(true);
                        showDownloadView(activity, latestRelease);
                    }
                }));
    }

    /**
     * Lets a subclass's download view answer later; it is null before the first checkVersion.
     */
    public UpgradeCallback getUpgradeCallback() {
        return upgradeCallback;
    }

    /**
     * Offers the newer release to the player.
     */
    public abstract void showDownloadView(Activity activity, LatestReleaseData latestRelease);
}
