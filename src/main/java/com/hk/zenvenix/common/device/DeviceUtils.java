/*
 * Static readers for device facts: build properties, memory and storage size, Android ID, network
 * type and operators, Wi-Fi SSID, Bluetooth and wlan0 addresses, system settings, and a check for
 * su files. Readers with no Context parameter take it from Utils.getApp(), so Utils must be
 * initialised first. Reads that need a permission check it before touching the platform. Platform
 * calls that can fail are wrapped so a failure returns the empty value, several of them logging
 * through HKLogger. getNetworkType and isVpnEnabled share activeCapabilities, which looks only at
 * the current default network.
 */
package com.hk.zenvenix.common.device;

import android.Manifest;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.hk.zenvenix.common.utils.HKLogger;
import com.hk.zenvenix.common.utils.PermissionUtils;
import com.hk.zenvenix.common.utils.Utils;

import java.io.File;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Reads device facts from Android. Each reader gives "", 0 or false when the value is not
 * available (no permission, no service, or the platform hides it).
 */
public class DeviceUtils {

    /**
     * isRoot checks these in order; the last entry is an APK file rather than a binary.
     */
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/su",
            "/system/bin/.ext/.su", "/system/sd/xbin/su", "/data/local/xbin/su", "/data/local/bin/su",
            "/data/local/su", "/su/bin/su", "/system/app/Superuser.apk"};

    public static String getPhoneBrand() {
        return Build.BRAND == null ? "" : Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL == null ? "" : Build.MODEL;
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE;
    }

    /** The preferred ABI, e.g. "arm64-v8a". */
    public static String getCpuApi() {
        String[] abis = Build.SUPPORTED_ABIS;
        // The first entry is the ABI the device prefers; an empty or null array gives "".
        return abis != null && abis.length > 0 && abis[0] != null ? abis[0] : "";
    }

    /** Total RAM in bytes. */
    public static long getTotalMemory() {
        try {
            ActivityManager am = (ActivityManager) Utils.getApp().getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            // A null ActivityManager throws here and is caught, giving 0; otherwise totalMem holds
            // the total RAM in bytes.
            am.getMemoryInfo(info);
            return info.totalMem;
        } catch (Exception e) {
            HKLogger.w("getTotalMemory fail: " + e);
            return 0;
        }
    }

    /** Size of the data partition in bytes. */
    public static long getTotalInternalMemorySize() {
        try {
            // StatFs reads the data partition; getTotalBytes is the block count times the block
            // size.
            return new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes();
        } catch (Exception e) {
            HKLogger.w("getTotalInternalMemorySize fail: " + e);
            return 0;
        }
    }

    public static String getAndroidID() {
        try {
            String id = Settings.Secure.getString(Utils.getApp().getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Exception e) {
            HKLogger.w("getAndroidID fail: " + e);
            return "";
        }
    }

    public static boolean isVpnEnabled(Context context) {
        NetworkCapabilities caps = activeCapabilities(context);
        return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
    }

    /** "wifi", "ethernet", "2g".."5g", "mobile" (cellular of unknown generation), or "" offline. */
    public static String getNetworkType() {
        Context context = Utils.getApp();
        NetworkCapabilities caps = activeCapabilities(context);
        if (caps == null) {
            return "";
        }
        // The transports are checked in order Wi-Fi, Ethernet, cellular, so a network with several
        // transports is named by the first match; any other transport, such as Bluetooth, gives
        // "".
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return "wifi";
        }
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
            return "ethernet";
        }
        if (!caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            return "";
        }
        int type;
        try {
            // From Android 11 the data network type needs READ_PHONE_STATE.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                    && !PermissionUtils.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                return "mobile";
            }
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getDataNetworkType exists from Android 7 (N), so older releases fall back to
            // getNetworkType; a null TelephonyManager throws and is caught as "mobile".
            type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? tm.getDataNetworkType() : tm.getNetworkType();
        } catch (Exception e) {
            return "mobile";
        }
        // Each type is mapped to a generation; unlisted values, NETWORK_TYPE_UNKNOWN among them,
        // give "mobile".
        switch (type) {
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5g";
            case TelephonyManager.NETWORK_TYPE_LTE:
            // IWLAN, cellular service carried over Wi-Fi, is counted with LTE as "4g".
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return "4g";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "3g";
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "2g";
            default:
                return "mobile";
        }
    }

    /** Operator name of the network the phone is registered on. */
    public static String getNetworkOperator() {
        try {
            TelephonyManager tm = (TelephonyManager) Utils.getApp().getSystemService(Context.TELEPHONY_SERVICE);
            // A missing telephony service gives "", as does a null operator name.
            String name = tm == null ? null : tm.getNetworkOperatorName();
            return name == null ? "" : name;
        } catch (Exception e) {
            HKLogger.w("getNetworkOperator fail: " + e);
            return "";
        }
    }

    /** Carrier of the SIM in the second slot; needs READ_PHONE_STATE. */
    public static String getNetworkOperator2() {
        Context context = Utils.getApp();
        if (!PermissionUtils.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            return "";
        }
        try {
            SubscriptionManager sm = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
            // Slot indexes start at 0, so 1 is the second slot; with no active subscription there
            // the info is null and the result is "".
            SubscriptionInfo info = sm == null ? null : sm.getActiveSubscriptionInfoForSimSlotIndex(1);
            CharSequence name = info == null ? null : info.getCarrierName();
            return name == null ? "" : name.toString();
        } catch (Exception e) {
            HKLogger.w("getNetworkOperator2 fail: " + e);
            return "";
        }
    }

    /** SSID of the connected Wi-Fi without quotes; "" when hidden or not connected. */
    @SuppressWarnings("deprecation")
    public static String getWifiName() {
        try {
            WifiManager wm = (WifiManager) Utils.getApp().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm == null ? null : wm.getConnectionInfo();
            String ssid = info == null ? null : info.getSSID();
            // The platform reports UNKNOWN_SSID when the SSID is hidden from the app or Wi-Fi is
            // not connected; both cases give "".
            if (ssid == null || WifiManager.UNKNOWN_SSID.equals(ssid)) {
                return "";
            }
            // Example: the quoted form "HomeNet" becomes HomeNet; an SSID reported without quotes
            // is kept as it is.
            if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
                ssid = ssid.substring(1, ssid.length() - 1);
            }
            return ssid;
        } catch (Exception e) {
            HKLogger.w("getWifiName fail: " + e);
            return "";
        }
    }

    /** Bluetooth adapter address; Android 6+ hands apps a fixed placeholder. */
    public static String getBlueToothAddress() {
        Context context = Utils.getApp();
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? Manifest.permission.BLUETOOTH_CONNECT : Manifest.permission.BLUETOOTH;
        // The permission is chosen the same way as in BHelper: BLUETOOTH_CONNECT from Android 12,
        // BLUETOOTH before it.
        if (!PermissionUtils.hasPermission(context, permission)) {
            return "";
        }
        try {
            BluetoothManager bm = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothAdapter adapter = bm == null ? null : bm.getAdapter();
            String address = adapter == null ? null : adapter.getAddress();
            return address == null ? "" : address;
        } catch (Exception e) {
            HKLogger.w("getBlueToothAddress fail: " + e);
            return "";
        }
    }

    /** Screen brightness setting, 0..255. */
    public static int getSystemBrightness(Context context) {
        try {
            // When the setting is absent, the default 0 is returned.
            return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0);
        } catch (Exception e) {
            return 0;
        }
    }

    public static boolean isUsbDebuggingEnabled(Context context) {
        try {
            // Any non-zero value counts as enabled; a missing setting counts as 0, which gives
            // false.
            return Settings.Global.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0) != 0;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isDeveloperModeEnabled(Context context) {
        try {
            return Settings.Global.getInt(context.getContentResolver(),
                    Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) != 0;
        } catch (Exception e) {
            return false;
        }
    }

    /** MAC of wlan0 as "aa:bb:..."; "" where the platform hides it (Android 11+ for apps). */
    public static String getMacAddress() {
        try {
            // The first interface named wlan0, ignoring case, decides the result; with no such
            // interface the loop ends and "" is returned, and a null interface list throws and is
            // caught.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!"wlan0".equalsIgnoreCase(ni.getName())) {
                    continue;
                }
                byte[] mac = ni.getHardwareAddress();
                if (mac == null || mac.length == 0) {
                    return "";
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    // Masking turns the signed byte into 0..255 before formatting, e.g. byte -2
                    // becomes 254 and prints "fe".
                    sb.append(String.format("%02x", b & 0xff));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            HKLogger.w("getMacAddress fail: " + e);
        }
        return "";
    }

    /** True when an su binary is found at one of the usual places. */
    public static boolean isRoot() {
        // The first path found returns true at once, and a path whose check is refused is skipped.
        for (String path : SU_PATHS) {
            try {
                if (new File(path).exists()) {
                    return true;
                }
            } catch (SecurityException ignored) {
                // unreadable path: try the next
            }
        }
        return false;
    }

    /**
     * Only the default network is inspected; the result is null when offline, when the
     * ConnectivityManager is missing, or on any exception.
     */
    private static NetworkCapabilities activeCapabilities(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            Network network = cm == null ? null : cm.getActiveNetwork();
            return network == null ? null : cm.getNetworkCapabilities(network);
        } catch (Exception e) {
            HKLogger.w("network capabilities fail: " + e);
            return null;
        }
    }
}
