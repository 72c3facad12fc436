package com.hk.zenvenix.common.permission;

import android.content.Intent;
import android.content.pm.PackageManager;

import com.hk.zenvenix.common.utils.Utils;

/**
 * Asks for runtime permissions from anywhere: request() answers at once when all are granted,
 * otherwise a transparent PermissionActivity asks the system and reports back.
 */
public class PermissionChecker {
    /**
     * The request that PermissionActivity is serving.
     */
    static PermissionChecker pending;

    final String[] permissions;
    String theme;
    boolean firstRequest = true;
    String reason;
    OnRationaleListener rationale;
    PermissionCallbacks callbacks;

    public interface PermissionCallbacks {
        void onGranted();

        void onDenied();
    }

    /**
     * Asked for the text that sends the user to the app's settings, once the system no longer
     * shows its permission dialog.
     */
    public interface OnRationaleListener {
        void rationale(Config config);

        interface Config {
            void rationaleDesc(String desc);
        }
    }

    private PermissionChecker(String[] permissions) {
        this.permissions = permissions;
    }

    public static PermissionChecker permission(String... permissions) {
        return new PermissionChecker(permissions);
    }

    /**
     * The style (by name) of the request screen.
     */
    public PermissionChecker theme(String theme) {
        this.theme = theme;
        return this;
    }

    /**
     * False once the app has asked before: a refusal the system no longer asks about then goes
     * to the rationale.
     */
    public PermissionChecker isFirstRequest(boolean firstRequest) {
        this.firstRequest = firstRequest;
        return this;
    }

    /**
     * Shown to the user while the system asks.
     */
    public PermissionChecker reason(String reason) {
        this.reason = reason;
        return this;
    }

    public PermissionChecker rationale(OnRationaleListener rationale) {
        this.rationale = rationale;
        return this;
    }

    public PermissionChecker callback(PermissionCallbacks callbacks) {
        this.callbacks = callbacks;
        return this;
    }

    public void request() {
        if (isGranted()) {
            callbacks.onGranted();
            return;
        }
        pending = this;
        Intent intent = new Intent(Utils.getApp(), PermissionActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Utils.getApp().startActivity(intent);
    }

    boolean isGranted() {
        for (String permission : permissions) {
            if (Utils.getApp().checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
