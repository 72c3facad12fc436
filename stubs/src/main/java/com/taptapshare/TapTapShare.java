package com.taptapshare;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Stand-in for TapTap's share SDK TapTapShare, which the registry does not serve. share does what
 * the share client does on a device: without the TapTap app (package com.taptap) it answers -1;
 * otherwise it starts TapTap with an ACTION_SEND intent carrying the share's parts as extras and
 * answers 0.
 */
public class TapTapShare {
    private static final String TAPTAP_PACKAGE = "com.taptap";

    private final Bundle parts;

    TapTapShare(Bundle parts) {
        this.parts = parts;
    }

    public int share(Activity activity) {
        try {
            activity.getPackageManager().getPackageInfo(TAPTAP_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setPackage(TAPTAP_PACKAGE)
                .setType("text/plain")
                .putExtras(parts);
        activity.startActivity(intent);
        return 0;
    }
}
