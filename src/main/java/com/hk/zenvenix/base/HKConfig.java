/*
 * Central accessor for SDK settings: a lazily created singleton that fronts the shared Configs
 * store, the app's manifest meta-data and a shared-preferences flag. init loads the bundled
 * hk_config.json into Configs only while that store is empty, then writes the two host values from
 * BuildConfig; the typed getters then read through Configs. getMetaData caches the manifest bundle
 * on first use, so HKApi's application must be available by then. getRealUrl and getWSHost depend
 * on init having run, because the host keys are written only there.
 */
package com.hk.zenvenix.base;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.hk.zenvenix.BuildConfig;
import com.hk.zenvenix.api.HKApi;
import com.hk.zenvenix.common.config.Configs;
import com.hk.zenvenix.common.manager.AssetsManager;
import com.hk.zenvenix.common.utils.SPUtils;
import com.quatazo.sdk.core.manager.UserManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK配置信息
 */
public class HKConfig {

  /**
   * Shared preferences file name.
   */
  public static final String SP_NAME = "HKSDK";
  // 用户协议标签
  public static final String TAG_USER_AGREEMENT = "userAgreementTag";
  // 隐私协议标签
  public static final String TAG_PRIVACY = "privacyTag";
  public static final String KEY_OPERATOR_SWITCH = "hk_op_switch";
  public static final String KEY_OPERATOR_APP_ID = "hk_op_app_id";
  public static final String KEY_OPERATOR_SIGN = "hk_op_sign";
  public static final String KEY_OPERATOR_PKG = "hk_op_pkg";
  public static final String KEY_LOGIN_WX = "hk_wx_switch";
  public static final String WX_PKG = "com.tencent.mm";
  public static final String HK_SDK_VERSION = BuildConfig.VERSION;
  // 隐私政策
  private static final String KEY_PRIVACY_PROTOCOL = "privacyProtocol";
  // 用户协议
  private static final String KEY_USER_PROTOCOL = "userProtocol";
  /**
   * Cached manifest meta-data; null until the first getMetaData call fills it.
   */
  private Bundle metaData;

  private HKConfig() {
  }

  public boolean isDebug() {
    return Configs.get().getBoolean("debug");
  }

  /**
   * Builds a fresh object from the configured ids and the current user's id, name and token; if a
   * put throws, the trace is printed and the object is returned holding only the fields added
   * before the failure.
   */
  public JSONObject getUserInfo() {
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put("app_id", HKConfig.get().getAppId());
      jsonObject.put("app_secret", HKConfig.get().getAppSecret());
      jsonObject.put("game_id", HKConfig.get().getGameId());
      jsonObject.put("user_id", UserManager.getInstance().getUserId());
      jsonObject.put("username", UserManager.getInstance().getUserName());
      jsonObject.put("token", UserManager.getInstance().getToken());
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return jsonObject;
  }

  public static HKConfig get() {
    return SingleHolder.INSTANCE;
  }

  public void init(Context context) {
    // The guard keeps an already filled store from being reloaded, so repeated init calls don't
    // read the asset again.
    if (Configs.get().isEmpty()) {
      JSONObject configJson = AssetsManager.readJsonFromAssets(context, "hk_config.json");
      Configs.get().addConfigWithJson(configJson);
    }
    // The hosts are written on every init, after the asset load, so they are present even when the
    // store was already filled.
    addConfigValue("hkhy_host", BuildConfig.HKHY_HOST);
    addConfigValue("hkhy_wshost", BuildConfig.HKHY_WSHOST);
  }

  /**
   * Falls back to an empty Bundle when the package lookup fails or the app declares no meta-data,
   * so callers never get null.
   */
  public Bundle loadMetaData(Context ctx) {
    Bundle metaData = new Bundle();
    try {
      ApplicationInfo appInfo = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(),
          PackageManager.GET_META_DATA);
      if (appInfo.metaData != null) {
        metaData = appInfo.metaData;
      }
      return metaData;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    return metaData;
  }

  public Bundle getMetaData() {
    if (metaData == null) {
      metaData = loadMetaData(HKApi.getInstance().getApplication());
    }
    return metaData;
  }

  /**
   * The flag lives in the "HKSDK" preferences file under "HKUserAuth" and defaults to false;
   * userAuthSuccess sets it to true.
   */
  public boolean hasUserAuth() {
    return SPUtils.getInstance(SP_NAME).getBoolean("HKUserAuth", false);
  }

  public void userAuthSuccess() {
    SPUtils.getInstance(SP_NAME).put("HKUserAuth", true);
  }

  public String getPrivacyProtocol() {
    return Configs.get().getString(KEY_PRIVACY_PROTOCOL);
  }

  public String getUserProtocol() {
    return Configs.get().getString(KEY_USER_PROTOCOL);
  }

  /**
   * 获取拼装后的接口url
   */
  public String getRealUrl(String api) {
    // Plain concatenation: the host constant has no trailing slash, so api must start with "/", as
    // in "/order/check/status".
    return getString("hkhy_host") + api;
  }

  public String getWSHost() {
    return getString("hkhy_wshost");
  }

  public int getGameId() {
    Object configValue = getConfigValue("game_id");
    // A missing key gives 0; the cast unboxes an Integer, so a value stored as another type, such
    // as Long or String, throws ClassCastException.
    return configValue == null ? 0 : (int) configValue;
  }

  public int getAppId() {
    Object configValue = getConfigValue("app_id");
    return configValue == null ? 0 : (int) configValue;
  }

  public String getAppSecret() {
    return getString("app_secret");
  }

  public String getString(String key) {
    return Configs.get().getString(key);
  }

  public int getInt(String key) {
    return Configs.get().getInt(key);
  }

  public boolean getBoolean(String key) {
    return Configs.get().getBoolean(key);
  }

  public Object getConfigValue(String key) {
    return Configs.get().getConfigValue(key);
  }


  public void addConfigValue(String key, Object value) {
    Configs.get().addConfigValue(key, value);
  }

  /**
   * The HK build shows its own logo; a channel build shows the customer-service entry instead.
   */
  public boolean isHK() {
    return Configs.get().getBoolean("is_hk");
  }

  public boolean canRegister() {
    return Configs.get().getBoolean("can_register");
  }

  /**
   * In review builds quick login becomes account registration and WeChat login is hidden.
   */
  public boolean isReView() {
    return Configs.get().getBoolean("is_review");
  }

  public boolean isWxLogin() {
    // Read from the manifest meta-data rather than Configs, defaulting to false when the key is
    // absent.
    return getMetaData().getBoolean(KEY_LOGIN_WX, false);
  }

  public String getCsUrl() {
    return getString("cs_url");
  }

  public boolean isOverseas() {
    return Configs.get().getBoolean("overseas");
  }

  /**
   * Holder idiom: INSTANCE is created when get first touches this class, and JVM class
   * initialization guarantees it is created once.
   */
  private static class SingleHolder {

    public static final HKConfig INSTANCE = new HKConfig();
  }
}
