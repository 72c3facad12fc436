/*
 * A singleton that returns the local Bluetooth adapter's name. It checks the permission that fits
 * the platform level first and turns every failure into "", so callers handle neither null nor
 * exceptions.
 */
package com.hk.zenvenix.common.device;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Build;

import com.hk.zenvenix.common.utils.HKLogger;
import com.hk.zenvenix.common.utils.PermissionUtils;

/**
 * Reads the Bluetooth adapter's name.
 */
public class BHelper {

    private static final BHelper INSTANCE = new BHelper();

    private BHelper() {
    }

    public static BHelper getInstance() {
        return INSTANCE;
    }

    /** The adapter's name, "" without the Bluetooth permission or without an adapter. */
    public String getName(Context context) {
        // From Android 12 (S), reading adapter details needs the runtime permission
        // BLUETOOTH_CONNECT; older releases use BLUETOOTH.
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? Manifest.permission.BLUETOOTH_CONNECT : Manifest.permission.BLUETOOTH;
        if (context == null || !PermissionUtils.hasPermission(context, permission)) {
            return "";
        }
        // A missing service or adapter falls through to "", and a SecurityException from getName
        // is caught together with every other exception.
        try {
            BluetoothManager bm = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothAdapter adapter = bm == null ? null : bm.getAdapter();
            String name = adapter == null ? null : adapter.getName();
            return name == null ? "" : name;
        } catch (Exception e) {
            HKLogger.w("bluetooth name fail: " + e);
            return "";
        }
    }
}
