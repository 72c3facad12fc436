/*
 * Top of the network chain HKNetWork, PayNetwork, UserNetwork, BaseNetwork, exposed as one shared
 * instance, so callers reach every request through getInstance. It adds two ad-attribution calls.
 * reportLogs posts an event report built from app identity, version, user, order and amount, and
 * it requires an atid in DeviceManager's ad info. requestTrackConfig fetches callback rules for a
 * media id. Both rewrite the resolved URL from "/api" to "/adp-api", and both report JSON errors
 * as code -200.
 */
package com.quatazo.sdk.net;

import android.text.TextUtils;

import com.hk.zenvenix.base.HKConfig;
import com.hk.zenvenix.common.device.DeviceManager;
import com.hk.zenvenix.common.network.NetworkResponseCallback;
import com.hk.zenvenix.common.utils.AppUtils;
import com.hk.zenvenix.common.utils.EncryptUtils;
import com.hk.zenvenix.common.utils.Utils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络对象管理类
 */
public class HKNetWork extends PayNetwork {
    private static final String url_event_logs = "/callback-event-logs";
    private static final String url_track_config = "/v1/callback-rules";

    private HKNetWork() {
    }

    /**
     * The holder class is initialised on the first getInstance call, which creates INSTANCE once.
     */
    private static class SingleHolder {
        public static final HKNetWork INSTANCE = new HKNetWork();
    }

    public static HKNetWork getInstance() {
        return SingleHolder.INSTANCE;
    }

    public void reportLogs(long userId, String reportType, String orderId, long amount, NetworkResponseCallback listener) {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject deviceAdInfo = DeviceManager.getInstance().getAdInfo();
            // With no ad info, empty ad info or a blank atid, it fails at once with -200 and sends
            // nothing.
            if (deviceAdInfo == null || deviceAdInfo.length() == 0 || TextUtils.isEmpty(deviceAdInfo.optString("atid"))) {
                listener.onFailure(-200, "can not find atid", null);
                return;
            }
            jsonObject.put("app_id", HKConfig.get().getAppId());
            jsonObject.put("app_name", AppUtils.getAppName());
            jsonObject.put("app_secret", HKConfig.get().getAppSecret());
            jsonObject.put("game_id", HKConfig.get().getGameId());
            jsonObject.put("package_name", Utils.getApp().getPackageName());
            // Seconds since the epoch, not milliseconds.
            jsonObject.put("timestamp", System.currentTimeMillis() / 1000);
            jsonObject.put("version_code", getVersionCode());
            jsonObject.put("version_name", AppUtils.getAppVersionName());
            jsonObject.put("user_id", userId);
            jsonObject.put("report_type", reportType);
            jsonObject.put("order_id", orderId);
            jsonObject.put("amount", amount);
            String atid = deviceAdInfo.optString("atid");
            jsonObject.put("atid", atid);

            HashMap<String, String> header = new HashMap<>();
            // The header is the MD5 of the atid followed by a fixed suffix, so its value differs
            // per device.
            header.put("hk-secret", EncryptUtils.md5(atid + "YOUR_HK_SECRET_SALT"));

            post(HKConfig.get().getRealUrl(url_event_logs).replace("/api", "/adp-api"), jsonObject, header, listener);
        } catch (JSONException e) {
            e.printStackTrace();
            listener.onFailure(-200, "参数异常", null);
        }
    }

    public void requestTrackConfig(String mediaId, NetworkResponseCallback listener) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("media_id", mediaId);
            get(HKConfig.get().getRealUrl(url_track_config).replace("/api", "/adp-api"), jsonObject, listener);
        } catch (JSONException e) {
            e.printStackTrace();
            listener.onFailure(-200, "参数异常", null);
        }
    }
}
