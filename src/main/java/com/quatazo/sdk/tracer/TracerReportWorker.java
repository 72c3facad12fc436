/*
 * Sends one report event to the server as a log entry, reading the user id, order id and amount
 * from the event's data with defaults. It runs as a job-queue task, and success and failure are
 * only logged.
 */
package com.quatazo.sdk.tracer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hk.zenvenix.common.job.WorkTask;
import com.hk.zenvenix.common.network.NetworkResponseCallback;
import com.hk.zenvenix.common.utils.HKLogger;
import com.hk.zenvenix.event.BaseReportEvent;
import com.quatazo.sdk.core.manager.UserManager;
import com.quatazo.sdk.net.HKNetWork;

import org.json.JSONObject;

public class TracerReportWorker implements WorkTask {
    private final BaseReportEvent reportEvent;

    public TracerReportWorker(BaseReportEvent reportEvent) {
        this.reportEvent = reportEvent;
    }

    @Override
    public void doWork(int what, Object data) {
        JSONObject eventData = reportEvent.getData();
        String reportEventName = reportEvent.getEventName();
        // A missing or zero userId falls back to the logged-in user's id from UserManager.
        long userId = eventData.optLong("userId");
        if (userId == 0L) {
            userId = UserManager.getInstance().getUserId();
        }
        // An absent orderId is sent as "0" and an absent amount as 0.
        String orderId = eventData.optString("orderId", "0");
        long amount = eventData.optLong("amount", 0);
        HKNetWork.getInstance().reportLogs(userId, reportEventName, orderId, amount, new NetworkResponseCallback() {
            @Override
            public void onFailure(int code, String msg, @Nullable JSONObject data) {
                HKLogger.e("reportLogs onFailure: " + msg);
            }

            @Override
            public void onResponse(@NonNull JSONObject object) {
                HKLogger.e("reportLogs onResponse :" + object);
            }
        });
    }
}
