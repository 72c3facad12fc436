/*
 * Singleton that gathers app, device and ad-attribution data into JSON objects for other code to
 * send. Ad info merges channel values with values added through addAdInfoValue. Fixed device facts
 * such as brand, model, screen size, MAC, root, emulator and user agent are computed once and
 * cached. Changing values such as network, memory and identifiers are read again on every call.
 * Sensor, battery and charge values come from a DynamicInfo that only exists after onPrivacyAuth,
 * and the lifecycle observer registered in the constructor pauses and resumes it with the app.
 * Identifier work is delegated to IdentifierCompat: init loads its library and onPrivacyAuth
 * initialises it.
 */
package com.hk.zenvenix.common.device;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.hk.zenvenix.base.HKConfig;
import com.hk.zenvenix.common.config.Configs;
import com.hk.zenvenix.common.device.annotation.DevicesLifecycleService;
import com.hk.zenvenix.common.device.annotation.IDevicesService;
import com.hk.zenvenix.common.device.ids.IdSupplier;
import com.hk.zenvenix.common.device.ids.IdentifierCompat;
import com.hk.zenvenix.common.device.ids.IdentifierTimerObserver;
import com.hk.zenvenix.common.device.listeners.IIdentifierListener;
import com.hk.zenvenix.common.lifecycle.AppLifecycleOwner;
import com.hk.zenvenix.common.service.ServiceManager;
import com.hk.zenvenix.common.utils.AppUtils;
import com.hk.zenvenix.common.utils.HKLogger;
import com.hk.zenvenix.common.utils.PermissionUtils;
import com.hk.zenvenix.common.utils.Utils;
import com.hk.zenvenix.utils.ChannelUtils;

import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceManager {

    /**
     * Static and possibly created by addAdInfoValue before init runs. init then replaces it with
     * the merged channel object.
     */
    private static JSONObject mAdInfo;
    /**
     * -1 means not checked yet, 1 means emulator and 0 means not. Two threads can both run the
     * check before the value is stored.
     */
    private volatile int emulatorState = -1;
    /**
     * AtomicInteger starts at 0, so the constructor sets it to -1, meaning the root check has not
     * run yet.
     */
    private final AtomicInteger rootState = new AtomicInteger();
    /**
     * Built on the first getCommonDeviceInfo call and never refreshed, so later changes such as a
     * new MAC are not seen.
     */
    private Map<String, Object> cacheCommonDeviceMap;
    /**
     * Stays null until onPrivacyAuth. Until then every sensor and battery getter returns its
     * fallback of "" or 0.
     */
    private DynamicInfo dynamicInfo;

    private String mWebUserAgent;

    /**
     * 0 means not yet read. The first Context passed to getWidth or getHeight fixes the value for
     * the whole process.
     */
    private static int widthPixels;
    private static int heightPixels;

    private DeviceManager() {
        rootState.set(-1);
        // Registering the lifecycle service and the foreground and background observer here means
        // both happen exactly once, when the singleton is first built.
        ServiceManager.registerLifecycleService(IDevicesService.class, new DevicesLifecycleService());
        AppLifecycleOwner.get().addObserver(new AppLifecycleOwner.LifecycleAdapter() {

            @Override
            public void onAppForeground() {
                super.onAppForeground();
                if (dynamicInfo != null) {
                    dynamicInfo.onResume();
                }
            }

            @Override
            public void onAppBackground() {
                super.onAppBackground();
                if (dynamicInfo != null) {
                    dynamicInfo.onPause();
                }
            }
        });
    }

    public static Application getApp() {
        return Utils.getApp();
    }

    public static DeviceManager getInstance() {
        return SingleHolder.INSTANCE;
    }

    /**
     * The holder class is loaded on the first getInstance call, and JVM class initialisation makes
     * that single construction thread-safe.
     */
    private static class SingleHolder {
        public static final DeviceManager INSTANCE = new DeviceManager();
    }

    public void init(Application application) {
        Utils.init(application);
        // The channel ad info loads here; values that addAdInfoValue put in before init stay on top of it.
        JSONObject adInfo = ChannelUtils.getAdInfo(application);
        if (mAdInfo != null) {
            for (Iterator<String> keys = mAdInfo.keys(); keys.hasNext(); ) {
                String key = keys.next();
                try {
                    // Keys added earlier overwrite channel keys with the same name. For example,
                    // channel {"atid":"5"} plus an earlier addAdInfoValue("atid", "7") gives atid
                    // "7".
                    adInfo.put(key, mAdInfo.get(key));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // From here on, addAdInfoValue writes straight into the merged object.
        mAdInfo = adInfo;
        HKLogger.e("getAdInfo:" + mAdInfo);
        IdentifierCompat.getInstance().loadLibrary();
    }

    public void onPrivacyAuth(Context context) {
        HKLogger.i("onPrivacyAuth");
        // Each call builds a new DynamicInfo that replaces any earlier one. The lifecycle observer
        // then pauses and resumes only the newest one.
        dynamicInfo = new DynamicInfo();

        IdentifierCompat.getInstance().init(context, new IIdentifierListener() {
            @Override
            public void onSupport(IdSupplier idSupplier) {
                HKLogger.e("DeviceManager init identifier finish ");
                // The listener only logs. The full supplier text is printed only in debug builds.
                if (HKConfig.get().isDebug()) {
                    HKLogger.e(idSupplier.toString());
                }
            }
        });

    }

    public void requestIdentifierPermission(@NonNull Context context, @NonNull IIdentifierListener callbackListener) {
        IdentifierCompat.getInstance().requestIdentifierPermission(context, callbackListener);
    }

    public void obtainIdentifier(IIdentifierListener listener) {
        IdentifierCompat.getInstance().obtainIdentifier(listener);
    }

    public void obtainIdentifier(IIdentifierListener listener, long timeOut) {
        // The caller's listener is wrapped in an IdentifierTimerObserver that carries the timeout.
        IdentifierCompat.getInstance().obtainIdentifier(new IdentifierTimerObserver(listener, timeOut));
    }

    public JSONObject getAppInfo() {
        JSONObject object = new JSONObject();
        // A fresh object is built on each call. If a put throws, the remaining keys are skipped
        // and the partly filled object is still returned.
        try {
            object.put("appName", AppUtils.getAppName());
            object.put("pkg", getApp().getPackageName());
            object.put("sdkVersion", HKConfig.HK_SDK_VERSION);
            // A negative version code is clamped to 0. For example, -1 is reported as 0.
            object.put("versionCode", Math.max(AppUtils.getAppVersionCode(), 0));
            object.put("versionName", AppUtils.getAppVersionName());
            object.put("privacyProtocol", HKConfig.get().getPrivacyProtocol());
            object.put("userProtocol", HKConfig.get().getUserProtocol());
            object.put("isNew", Configs.get().getInt("is_new"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    private Map<String, Object> getCacheCommonDeviceMap() {
        if (cacheCommonDeviceMap == null) {
            cacheCommonDeviceMap = new HashMap<>();
            cacheCommonDeviceMap.put("brand", DeviceUtils.getPhoneBrand());
            cacheCommonDeviceMap.put("model", DeviceUtils.getModel());
            cacheCommonDeviceMap.put("os", "Android");
            cacheCommonDeviceMap.put("os_version", DeviceUtils.getOSVersion());
            cacheCommonDeviceMap.put("cpu", DeviceUtils.getCpuApi());
            cacheCommonDeviceMap.put("wifi_mac", getMacAddress());
            cacheCommonDeviceMap.put("screen_width", getWidth(getApp()));
            cacheCommonDeviceMap.put("screen_height", getHeight(getApp()));
        }
        return cacheCommonDeviceMap;
    }

    public JSONObject getCommonDeviceInfo() {
        // The cached map is copied into a new JSONObject, so the per-call keys added below never
        // reach the cache.
        JSONObject object = new JSONObject(getCacheCommonDeviceMap());
        try {
            object.put("memory", DeviceUtils.getTotalMemory());
            object.put("storage", DeviceUtils.getTotalInternalMemorySize());
            object.put("android_id", DeviceUtils.getAndroidID());
            object.put("oaid", getOaid());
            // The keys udid, open_udid, longitude, latitude, idfa, idfv and imsi2 are always
            // present with empty strings.
            object.put("udid", "");
            object.put("open_udid", "");
            object.put("vpn", DeviceUtils.isVpnEnabled(getApp()) ? 1 : 0);
            object.put("network", DeviceUtils.getNetworkType());
            object.put("isp1", DeviceUtils.getNetworkOperator());
            object.put("isp2", DeviceUtils.getNetworkOperator2());
            object.put("wifi_ssid", DeviceUtils.getWifiName());
            object.put("bluetooth_name", BHelper.getInstance().getName(getApp()));
            object.put("bluetooth_mac", DeviceUtils.getBlueToothAddress());
            // This calls EmulatorUtil directly on every call, without the cached state that
            // isEmulator uses.
            object.put("simulated", EmulatorUtil.isEmulator(getApp()) ? 1 : 0);
            // Uses the cached root result, so only the first call pays for the check.
            object.put("rooted", isRoot());
            object.put("battery_level", getBatteryLevel());
            object.put("battery_state", getChargeState());
            object.put("brightness", DeviceUtils.getSystemBrightness(getApp()));
            object.put("light_sensor", getLightSensorData());
            object.put("gravity_sensor", getGravitySensorData());
            object.put("orientation_sensor", getOrientationData());
            object.put("gyroscope_sensor", getGyroscopeData());
            object.put("usb_debug", DeviceUtils.isUsbDebuggingEnabled(getApp()) ? 1 : 0);
            object.put("developer_mode", DeviceUtils.isDeveloperModeEnabled(getApp()) ? 1 : 0);
            object.put("tz", getTimeZone());
            object.put("lang", getLanguage());
            object.put("area", Locale.getDefault().getCountry());
            object.put("ua", getUserAgent());
            object.put("longitude", "");
            object.put("latitude", "");
            object.put("idfa", "");
            object.put("idfv", "");
            object.put("extra", getExtraStr());
            object.put("imei1", THelper.getInstance().getImei0());
            object.put("imei2", THelper.getInstance().getImei1());
            object.put("imsi1", THelper.getInstance().getImsi0());
            object.put("imsi2", "");
            object.put("meid1", THelper.getInstance().getMeid0());
            object.put("meid2", THelper.getInstance().getMeid1());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Returns the live shared object, not a copy, so a caller's edits change what every later
     * caller sees.
     */
    public JSONObject getAdInfo() {
        return mAdInfo;
    }

    public int getAtId() {
        if (mAdInfo == null || mAdInfo.length() == 0) {
            return 0;
        }
        // A missing key falls back to "0". A numeric value such as 12 is read back as "12" and
        // parses to 12. A non-numeric value such as "abc" is logged and gives 0.
        String atidString = mAdInfo.optString("atid", "0");
        try {
            return Integer.parseInt(atidString);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Before init, values are kept and merged over the channel info by init. After init, they go
     * straight into it, replacing any value with the same key.
     */
    public void addAdInfoValue(String key, Object value) {
        if (mAdInfo == null) {
            mAdInfo = new JSONObject();
        }
        try {
            mAdInfo.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private String getGravitySensorData() {
        return dynamicInfo != null ? dynamicInfo.getGravitySensorData() : "";
    }

    private String getOrientationData() {
        return dynamicInfo != null ? dynamicInfo.getOrientationData() : "";
    }

    private String getGyroscopeData() {
        return dynamicInfo != null ? dynamicInfo.getGyroscopeData() : "";
    }

    private String getLightSensorData() {
        return dynamicInfo != null ? dynamicInfo.getLightSensorData() : "";
    }

    private int getBatteryLevel() {
        return dynamicInfo != null ? dynamicInfo.getBatteryLevel() : 0;
    }

    private int getChargeState() {
        return dynamicInfo != null ? dynamicInfo.getChargingStatus() : 0;
    }

    /**
     * Accepts only a non-empty, not all-zero address that contains ':' and has at least 17
     * characters, which is the length of "aa:bb:cc:dd:ee:ff". Such an address is returned in upper
     * case; anything else gives "".
     */
    public static String getMacAddress() {
        String address = DeviceUtils.getMacAddress();
        if (!TextUtils.isEmpty(address)) {
            if (!"00:00:00:00:00:00".equals(address) && address.contains(":") && address.length() >= 17) {
                return address.toUpperCase();
            }
        }
        return "";
    }

    /**
     * -1 means not checked yet. The first call runs DeviceUtils.isRoot and stores 1 or 0, and
     * later calls return that stored value.
     */
    public int isRoot() {
        if (rootState.get() != -1) {
            return rootState.get();
        }
        rootState.set(DeviceUtils.isRoot() ? 1 : 0);
        return rootState.get();
    }

    /**
     * The Context is only used while the cached width is still 0.
     */
    public static int getWidth(Context context) {
        if (widthPixels == 0)
            widthPixels = context.getResources().getDisplayMetrics().widthPixels;
        return widthPixels;
    }

    public static int getHeight(Context context) {
        if (heightPixels == 0)
            heightPixels = context.getResources().getDisplayMetrics().heightPixels;
        return heightPixels;
    }

    public static String getTimeZone() {
        String strCurTimeZone;
        // The current offset, with daylight saving applied, is turned into whole hours by integer
        // division, which truncates toward zero. For example, UTC+8 gives "+8", UTC+5:30 gives
        // "+5" and UTC-3:30 gives "-3". Results are clamped to the range -11 to +12, so UTC+13
        // gives "+12" and UTC-12 gives "-11".
        int curTimeZone = new GregorianCalendar().getTimeZone().getOffset(System.currentTimeMillis()) / 3600000;
        if (curTimeZone >= 0)
            strCurTimeZone = "+" + Math.min(curTimeZone, 12);
        else
            strCurTimeZone = "" + Math.max(curTimeZone, -11);
        return strCurTimeZone;
    }

    public static String getLanguage() {
        String locateString = Locale.getDefault().getLanguage();
        // Makes the result non-null, so callers always get a string, possibly empty.
        locateString = TextUtils.isEmpty(locateString) ? "" : locateString;
        return locateString;
    }

    public String getUserAgent() {
        // A WebView is built only while no non-empty user agent is cached. An empty result would
        // make the next call build another WebView.
        if (TextUtils.isEmpty(mWebUserAgent)) {
            WebView webView = new WebView(getApp());
            WebSettings webSettings = webView.getSettings();
            mWebUserAgent = webSettings.getUserAgentString();
        }
        return mWebUserAgent;
    }

    public String getOaid() {
        return IdentifierCompat.getInstance().getOAID();
    }

    private static String mCacheIdFa = "";

    public int getContactsCount(Context context) {
        int count = 0;
        // Returns 0 when permission is missing, when the query fails or returns null, or when it
        // finds no rows. The cursor is closed in finally on every path.
        if (PermissionUtils.hasContactsPermission(context)) {
            ContentResolver resolver = context.getContentResolver();
            Cursor cursor = null;
            try {
                cursor = resolver.query(ContactsContract.Contacts.CONTENT_URI, null,
                        null, null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    count = cursor.getCount();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return count;
    }

    public boolean isEmulator() {
        // The emulator check runs at most once per instance after a result is stored.
        if (emulatorState < 0) {
            emulatorState = EmulatorUtil.isEmulator(getApp()) ? 1 : 0;
        }
        return emulatorState == 1;
    }

    private String getExtraStr() {
        // Always returns null. Putting null into a JSONObject removes the key, so
        // getCommonDeviceInfo returns no extra entry.
        return null;
    }
}
