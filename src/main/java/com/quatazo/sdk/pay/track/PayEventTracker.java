/*
 * Reports a payment event to TrackService after filtering it with a TrackConfig built from a
 * server response. doWork looks up the platform id and requests its config. It passes the
 * response, or an empty config when the id is missing or the request fails, into track. track can
 * drop the event when the config's ratio matches the amount, or when too long has passed since the
 * user registered, and it can replace the amount with a fixed value before reporting.
 */
package com.quatazo.sdk.pay.track;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hk.zenvenix.common.job.JobService;
import com.hk.zenvenix.common.job.WorkTask;
import com.hk.zenvenix.common.network.NetworkResponseCallback;
import com.hk.zenvenix.common.utils.DateUtils;
import com.hk.zenvenix.common.utils.HKLogger;
import com.hk.zenvenix.service.TrackService;
import com.quatazo.sdk.core.manager.UserManager;
import com.quatazo.sdk.data.bean.HKUser;
import com.quatazo.sdk.net.HKNetWork;

import org.json.JSONException;
import org.json.JSONObject;

public class PayEventTracker implements WorkTask, NetworkResponseCallback {
    private final JSONObject data;

    public PayEventTracker(JSONObject data) {
        this.data = data;
    }

    public void start() {
        JobService.getInstance().enqueueWork(this);
    }


    private void track(TrackConfig config) {
        if (null == data) {
            return;
        }
        // If "amount" is missing or not numeric, realAmount stays 0 and matching runs with zero.
        long realAmount = 0;
        try {
            realAmount = data.getLong("amount");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        config.match(realAmount);
        if (config.isRatioMatch()) {
            // 命中系数
            HKLogger.e("track rejected 1:");
            return;
        }
        long serviceTimeStamp = config.getServiceTime();
        int liveDays = config.getLiveDays();
        // The registration-age check runs only when the config supplies a non-negative liveDays
        // and a positive server time; otherwise it is skipped.
        if (liveDays >= 0 && serviceTimeStamp > 0) {
            HKUser user = UserManager.getInstance().getUser();
            if (null == user) {
                HKLogger.e("PayEventTracker error: no user");
                return;
            }
            long regTimeStamp = DateUtils.data2timestamp(user.getRegTime());
            // The server time is scaled by 1000 and the registration time is compared as
            // milliseconds. For example, with liveDays 1 the limit is 86,400,000; a server time
            // two days after registration gives 172,800,000 and rejects the event.
            long diffTime = serviceTimeStamp * 1000L - regTimeStamp;
            HKLogger.i("diffTime " + diffTime);
            // liveDays is cast to long before multiplying, so the day-to-millisecond product
            // cannot overflow int.
            if (diffTime > ((long) liveDays) * 24 * 3600 * 1000) {
                HKLogger.e("track rejected 2 by less than " + diffTime);
                return;
            }
        }
        // A positive fixed value overwrites "amount" in data, the same JSONObject the caller
        // passed to the constructor.
        if (config.getFixed() > 0) {
            try {
                data.put("amount", config.getFixed());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        TrackService.payTrack(data);
    }

    @Override
    public void doWork(int what, Object data) {
        String mediaId = TrackService.getPlatform();
        // With no platform id the config request is skipped and tracking proceeds with an empty
        // config.
        if (TextUtils.isEmpty(mediaId)) {
            HKLogger.e("can not find mediaId " + " in TrackService.getPlatform()");
            track(new TrackConfig(new JSONObject()));
            return;
        }
        HKNetWork.getInstance().requestTrackConfig(mediaId, this);
    }

    @Override
    public void onFailure(int code, String msg, @Nullable JSONObject data) {
        HKLogger.e("requestTrackConfig fail:" + msg);
        track(new TrackConfig(new JSONObject()));
    }

    @Override
    public void onResponse(@NonNull JSONObject object) {
        track(new TrackConfig(object));
    }
}
