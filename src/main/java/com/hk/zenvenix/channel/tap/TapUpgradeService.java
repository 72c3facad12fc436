/*
 * Upgrade service that replaces the inherited download view with the Tap update flow:
 * showDownloadView ignores the release data and calls upgrade, which initializes Tap upgrade
 * support and starts TapUpdate.updateGame. If the user cancels, it reports false to the upgrade
 * callback when one is set.
 */
package com.hk.zenvenix.channel.tap;

import android.app.Activity;

import com.hk.zenvenix.tap.TapSDK;
import com.hk.zenvenix.upgrade.HKUpgradeService;
import com.hk.zenvenix.upgrade.entry.LatestReleaseData;
import com.taptap.services.update.TapUpdate;
import com.taptap.services.update.TapUpdateCallback;

public class TapUpgradeService extends HKUpgradeService {

  @Override
  public void showDownloadView(Activity activity, LatestReleaseData latestRelease) {
    upgrade(activity);
  }

  public void upgrade(Activity activity) {
    TapSDK.getInstance().initTapUpgrade(activity);
    TapUpdate.updateGame(activity, new TapUpdateCallback() {
      @Override
      public void onCancel() {
        if (getUpgradeCallback() != null) {
          getUpgradeCallback().onCallback(false);
        }
      }

    });
  }
}
