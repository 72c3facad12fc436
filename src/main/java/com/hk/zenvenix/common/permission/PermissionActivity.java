/*
 * Takes the request that PermissionChecker left in its static pending field and clears that field,
 * so only one screen serves a request. Normally the reason is shown as a toast and the system
 * dialog is opened; onRequestPermissionsResult then checks the permissions again and calls
 * onGranted or onDenied. A dialog offering the settings page is shown instead when three things
 * hold: it is not the first request, a rationale listener is set, and the system would show a
 * rationale for none of the permissions.
 */
package com.hk.zenvenix.common.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import com.hk.zenvenix.common.utils.ResourceUtil;

/**
 * Transparent screen that asks the system for PermissionChecker's pending permissions and reports
 * the answer to its callbacks.
 */
public class PermissionActivity extends Activity {
    /**
     * Only this screen makes the request, so the result handler doesn't check the request code.
     */
    private static final int REQUEST_CODE = 0x1099;
    private PermissionChecker checker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The checker is read before super.onCreate because setTheme must come before it to style
        // the window.
        checker = PermissionChecker.pending;
        PermissionChecker.pending = null;
        if (checker != null && checker.theme != null) {
            setTheme(ResourceUtil.getStyleId(this, checker.theme));
        }
        super.onCreate(savedInstanceState);
        // A screen opened without a pending request, as after being recreated, closes at once.
        if (checker == null) {
            finish();
            return;
        }
        if (!checker.firstRequest && checker.rationale != null && !shouldShowAnyRationale()) {
            showRationale();
            return;
        }
        if (!TextUtils.isEmpty(checker.reason)) {
            Toast.makeText(this, checker.reason, Toast.LENGTH_LONG).show();
        }
        requestPermissions(checker.permissions, REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        finish();
        // Every permission is checked again instead of reading grantResults, so the request counts
        // as granted only when all permissions are granted.
        if (checker.isGranted()) {
            checker.callbacks.onGranted();
        } else {
            checker.callbacks.onDenied();
        }
    }

    private boolean shouldShowAnyRationale() {
        for (String permission : checker.permissions) {
            if (shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The system no longer asks: explain, and offer the app's settings page.
     */
    private void showRationale() {
        final String[] desc = {checker.reason};
        // The listener may set the text through Config during this call; if it doesn't, the reason
        // stays. The one-element array lets the lambda write the value back.
        checker.rationale.rationale(text -> desc[0] = text);
        new AlertDialog.Builder(this)
                .setMessage(desc[0])
                .setPositiveButton(ResourceUtil.getString("hk_permission_go_setting"), (dialog, which) ->
                        startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", getPackageName(), null))))
                .setNegativeButton(android.R.string.cancel, null)
                .setOnDismissListener(dialog -> {
                    // Runs on every dismissal, including after the settings button, so the
                    // callbacks hear onDenied even if the user later grants the permission in
                    // settings.
                    finish();
                    checker.callbacks.onDenied();
                })
                .show();
    }
}
