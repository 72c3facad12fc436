/*
 * Polls the server for one order's payment status on the JobService queue, with growing delays. On
 * the first confirmed payment it marks the caller's payInfo with result true and hands it to
 * PayEventTracker. start queues the first check, and each unpaid response queues another until the
 * attempt counter passes MAX_REQ_NUM. A failed request or a missing login ends polling without a
 * retry.
 */
package com.quatazo.sdk.pay.poller;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hk.zenvenix.common.job.JobService;
import com.hk.zenvenix.common.job.WorkTask;
import com.hk.zenvenix.common.network.NetworkResponseCallback;
import com.hk.zenvenix.common.utils.HKLogger;
import com.quatazo.sdk.core.manager.UserManager;
import com.quatazo.sdk.data.bean.HKUser;
import com.quatazo.sdk.net.HKNetWork;
import com.quatazo.sdk.pay.track.PayEventTracker;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class PayResultPoller implements WorkTask, NetworkResponseCallback {
    /**
     * Upper bound on the number of status checks one poller makes.
     */
    private static final int MAX_REQ_NUM = 3;

    /**
     * A 1-based attempt counter shared by getDelayTime and isFinalRequest; it advances each time a
     * check is scheduled.
     */
    private final AtomicInteger index = new AtomicInteger(1);
    private final String orderId;
    private final JSONObject payInfo;

    public PayResultPoller(@NonNull String orderId, @NonNull JSONObject payInfo) {
        this.orderId = orderId;
        this.payInfo = payInfo;
    }


    public void start() {
        JobService.getInstance().enqueueWork(this, getDelayTime());
    }

    private    long getDelayTime() {
        // The delay grows linearly: the first call returns 2000 ms and moves index to 2, the next
        // returns 4000, then 6000.
        return index.getAndAdd(1) * 2000L;
    }

    private void tryCheckResult() {
        HKUser user = UserManager.getInstance().getUser();
        if (user == null) {
            HKLogger.e("Poller stop,no login");
            return;
        }
        HKNetWork.getInstance().checkPayResult(
                orderId, user.getUserId(), user.getUserName(), user.getToken(),
                this
        );
    }

    @Override
    public void onFailure(int code, String msg, @Nullable JSONObject data) {
        HKLogger.e("Poller stop,checkWxPayResult onFailure:" + msg);
    }

    @Override
    public void onResponse(@NonNull JSONObject object) {
        int paymentStatus = object.optInt("payment_status");
        if (paymentStatus == 1) {
            startPayEventTracker();
        } else {
            // Trace: start leaves index at 2 and the first unpaid reply leaves it at 3, so both
            // reschedule. The second unpaid reply moves it to 4, and the third unpaid reply sees 4
            // > 3 and stops, giving three checks in total.
            if (isFinalRequest()) {
                // 3次都查询不到则结束
                return;
            }
            JobService.getInstance().enqueueWork(this, getDelayTime());
        }
    }

    private boolean isFinalRequest() {
        return index.get() > MAX_REQ_NUM;
    }

    private void startPayEventTracker() {
        try {
            // Modifies the caller's payInfo in place; if the put throws, the tracker is not
            // started.
            payInfo.put("result", true);
            new PayEventTracker(payInfo).start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void doWork(int what, Object data) {
        // Called by JobService once the queued delay has passed; the what and data arguments are
        // ignored.
        tryCheckResult();
    }
}
