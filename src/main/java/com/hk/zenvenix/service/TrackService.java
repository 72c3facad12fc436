package com.hk.zenvenix.service;

import com.hk.zenvenix.common.device.DeviceManager;
import com.hk.zenvenix.common.job.JobService;
import com.hk.zenvenix.event.BaseReportEvent;
import com.quatazo.sdk.tracer.TracerReportWorker;

import org.json.JSONObject;

/**
 * The ad-tracking facade. No ad platform's kit is built in, so a payment is reported through the
 * SDK's own event log.
 */
public class TrackService {

    /**
     * The ad platform's media id from the device's ad info; "" when there is none.
     */
    public static String getPlatform() {
        JSONObject adInfo = DeviceManager.getInstance().getAdInfo();
        return adInfo == null ? "" : adInfo.optString("media_id");
    }

    public static void payTrack(JSONObject data) {
        JobService.getInstance().enqueueWork(new TracerReportWorker(new BaseReportEvent("pay", data)));
    }
}
