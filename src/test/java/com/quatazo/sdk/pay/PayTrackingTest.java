/*
 * Covers payment: HKPayApi's flow through the cashier web page, PayResultPoller's retry schedule,
 * PayEventTracker's use of the server's tracking rules, and TracerReportWorker's event report.
 * pay() plays both the page and the player. It reads the order parameters from the URL the cashier
 * loaded, creates the order on the server, marks it paid if asked, and calls the page's hkPay
 * interface. Outcomes are read from the server's event log, which reported() counts by amount, and
 * from HKSDK log lines, which logged() searches. Each test removes the atid and media_id ad-info
 * values afterwards.
 */
package com.quatazo.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;


import com.hk.zenvenix.SdkTestBase;
import com.hk.zenvenix.channel.HKPayApi;
import com.hk.zenvenix.common.device.DeviceManager;
import com.hk.zenvenix.common.job.JobService;
import com.hk.zenvenix.entity.GameRoleInfo;
import com.hk.zenvenix.entity.PayParams;
import com.hk.zenvenix.listeners.PaymentListener;
import com.hk.zenvenix.event.BaseReportEvent;
import com.quatazo.sdk.core.manager.UserManager;
import com.quatazo.sdk.data.bean.HKUser;
import com.quatazo.sdk.pay.poller.PayResultPoller;
import com.quatazo.sdk.pay.track.PayEventTracker;
import com.quatazo.sdk.tracer.TracerReportWorker;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.atomic.AtomicReference;

public class PayTrackingTest extends SdkTestBase {

    HKUser login() throws Exception {
        // Registers directly over HTTP and stores the result as the current user, skipping the
        // login screens.
        HKUser user = new HKUser().handJavaObject(post(server.apiHost() + "/user/register",
                new JSONObject().put("username", "payer01").put("password", "secret1")));
        UserManager.getInstance().setUser(user);
        return user;
    }

    String order(HKUser user, long amount) throws Exception {
        // The cp order id is built from the amount, so each amount gets its own order.
        return post(server.baseUrl() + "/cashier/order", new JSONObject().put("user_id", user.getUserId())
                .put("token", user.getToken()).put("cp_order_id", "cp" + amount).put("amount", amount))
                .getString("order_id");
    }

    static JSONObject info(String orderId, long amount) throws Exception {
        return new JSONObject().put("orderId", orderId).put("amount", amount);
    }

    static boolean logged(String text) {
        // Searches all captured log lines under the HKSDK tag for the text.
        return ShadowLog.getLogsForTag("HKSDK").stream().anyMatch(l -> l.msg.contains(text));
    }

    long reported(long amount) {
        // Counts server events by amount, which is how the tests tell their payments apart.
        return server.eventLogs().stream().filter(e -> e.optLong("amount") == amount).count();
    }

    @After
    public void clearAdInfo() {
        DeviceManager.getInstance().getAdInfo().remove("atid");
        DeviceManager.getInstance().getAdInfo().remove("media_id");
    }

    /**
     * The URL the cashier last loaded, kept so tests can inspect its query after pay returns.
     */
    Uri cashierUrl;

    /**
     * The game pays; on the cashier the test plays the page and the player: paid true/false makes
     * the order and reports it, null closes the cashier.
     */
    String pay(Activity game, PayParams params, Boolean paid) throws Exception {
        AtomicReference<String> result = new AtomicReference<>();
        new HKPayApi().pay(game, params, new PaymentListener() {
            @Override
            public void onSuccess() {
                result.set("ok");
            }

            @Override
            public void onCancel() {
                result.set("cancel");
            }

            @Override
            public void onFailed(int code, String msg) {
                result.set(code + " " + msg);
            }
        });
        // No intent means the pay call failed before opening the cashier, and the listener's
        // result is returned as it is.
        Intent intent = shadowOf(game).getNextStartedActivity();
        if (intent != null) {
            ActivityController<PayActivity> cashier = Robolectric.buildActivity(PayActivity.class, intent).setup();
            WebView web = (WebView) ((ViewGroup) cashier.get().findViewById(android.R.id.content)).getChildAt(0);
            // Waits until the flow either fails early or the page has loaded its URL.
            waitFor(() -> result.get() != null || shadowOf(web).getLastLoadedUrl() != null);
            if (paid == null) {
                // null plays the player leaving the cashier with back, which ends in cancel.
                cashier.get().onBackPressed();
                cashier.pause().stop().destroy();
            } else if (result.get() == null) {
                // The order is created from the cashier URL's own query parameters, as the page
                // would post them.
                cashierUrl = Uri.parse(shadowOf(web).getLastLoadedUrl());
                JSONObject body = new JSONObject();
                for (String key : cashierUrl.getQueryParameterNames()) {
                    body.put(key, cashierUrl.getQueryParameter(key));
                }
                String orderId = post(server.baseUrl() + "/cashier/order", body).getString("order_id");
                if (paid) {
                    // Left unpaid when paid is false, so the result check reports a failure.
                    server.markPaid(orderId);
                }
                ((PayActivity) shadowOf(web).getJavascriptInterface("hkPay")).onPayFinish(orderId);
            }
            // Returns only after the listener has answered and the cashier has finished.
            waitFor(() -> result.get() != null && cashier.get().isFinishing());
        }
        return result.get();
    }

    @Test
    public void payApiPaysThroughTheCashier() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        PayParams params = new PayParams();
        params.setOrderID("cp700");
        params.setMoney(700);
        // With no user yet, the pay call fails with code 21 before the cashier opens.
        assertEquals("21 please login first", pay(game, params, true));
        UserManager.getInstance().setUser(new HKUser().handJavaObject(new JSONObject("{user_id:1,token:'bad'}")));
        // A user with a bad token cannot get a pay URL from the server.
        assertEquals("21 can not get pay url", pay(game, params, true));
        login();
        GameRoleInfo role = new GameRoleInfo();
        role.setRoleName("hero");
        params.setGameRoleInfo(role);
        assertEquals("ok", pay(game, params, true));
        // The role info travels to the cashier as a JSON character parameter.
        assertEquals("hero", new JSONObject(cashierUrl.getQueryParameter("character")).getString("character_name"));
        assertEquals("700", cashierUrl.getQueryParameter("amount"));
        params.setGameRoleInfo(null);
        assertEquals("21 pay fail", pay(game, params, false));
        // The role was cleared, yet the earlier hero role still reaches the cashier.
        assertEquals("hero", new JSONObject(cashierUrl.getQueryParameter("character")).getString("character_name"));
        assertEquals("21 pay cancel", pay(game, params, null));
    }

    @Test
    public void pollerRetriesUnpaidOrdersThreeTimes() throws Exception {
        // With no user logged in, the poller stops at once and logs it.
        new PayResultPoller("HK1", info("HK1", 1)).start();
        waitFor(() -> logged("Poller stop,no login"));
        HKUser user = login();
        DeviceManager.getInstance().addAdInfoValue("atid", "778");
        // The server does not know this order, so the poller stops with a not-found log.
        new PayResultPoller("missing", info("missing", 1)).start();
        // Checks fall 2 s, 6 s and 12 s after the start; each order is paid between two checks.
        String[] ids = {order(user, 101), order(user, 102), order(user, 103)};
        long start = System.currentTimeMillis();
        for (int i = 0; i < 3; i++) {
            new PayResultPoller(ids[i], info(ids[i], 101 + i)).start();
        }
        // Each order is paid just after one check. Order 101 is paid at 3 s and seen at the 6 s
        // check, so it lands in 6000 to 8000. Order 102 is paid at 8 s and seen at 12 s, so it
        // lands in 12000 to 14000. Order 103 is paid at 14 s, after the last check, and is never
        // seen.
        long[] payAt = {3000, 8000, 14000};
        long[] seenAt = new long[3];
        // Runs for 22 s, well past the last check. Every 50 ms it pays orders that are due and
        // notes when each report first appears.
        while (System.currentTimeMillis() - start < 22000) {
            long now = System.currentTimeMillis() - start;
            for (int i = 0; i < 3; i++) {
                // Only unpaid orders are marked, so each order is paid once.
                if (now >= payAt[i] && server.findOrder(ids[i]).optInt("payment_status") == 0) {
                    server.markPaid(ids[i]);
                }
                if (seenAt[i] == 0 && reported(101 + i) > 0) {
                    seenAt[i] = now;
                }
            }
            Thread.sleep(50);
        }
        assertTrue(logged("Poller stop,checkWxPayResult onFailure:order not found"));
        assertTrue(seenAt[0] >= 6000 && seenAt[0] < 8000);
        assertTrue(seenAt[1] >= 12000 && seenAt[1] < 14000);
        // Paid after the third and last check, so it is never reported.
        assertEquals(0, seenAt[2]);
    }

    @Test
    public void trackerAppliesTheRules() throws Exception {
        login();
        DeviceManager.getInstance().addAdInfoValue("atid", "778");
        DeviceManager.getInstance().addAdInfoValue("media_id", "m1");
        // Kept in seconds to match the service_time values in the rules.
        long now = System.currentTimeMillis() / 1000;
        // With ratio 1, the tracker rejects this payment and reports nothing.
        server.setTrackRules("m1", new JSONObject().put("ratio", 1));
        new PayEventTracker(info("HK1", 201)).start();
        waitFor(() -> logged("track rejected 1"));
        // A service time four days ahead with live_days 3 is rejected.
        server.setTrackRules("m1", new JSONObject().put("live_days", 3).put("service_time", now + 4 * 86400));
        new PayEventTracker(info("HK2", 202)).start();
        waitFor(() -> logged("track rejected 2"));
        // A service time of now passes, and fixed replaces the amount, so payment 203 is reported
        // as 600.
        server.setTrackRules("m1", new JSONObject().put("live_days", 3).put("service_time", now).put("fixed", 600));
        new PayEventTracker(info("HK3", 203)).start();
        waitFor(() -> reported(600) == 1);
        // ratio 0 lets the payment through with its own amount.
        server.setTrackRules("m1", new JSONObject().put("ratio", 0));
        new PayEventTracker(info("HK4", 204)).start();
        waitFor(() -> reported(204) == 1);
        // None of the first three amounts reached the server.
        assertEquals(0, reported(201) + reported(202) + reported(203));
        assertEquals("HK3", server.eventLogs().stream().filter(e -> e.optLong("amount") == 600)
                .findFirst().get().getString("order_id"));
    }

    @Test
    public void tracerWorkerReportsToTheEventLog() throws Exception {
        HKUser user = login();
        // Without atid, the worker's report fails and is only logged.
        JobService.getInstance().enqueueWork(new TracerReportWorker(new BaseReportEvent("pay", info("HK9", 301))));
        waitFor(() -> logged("reportLogs onFailure: can not find atid"));
        DeviceManager.getInstance().addAdInfoValue("atid", "778");
        JobService.getInstance().enqueueWork(new TracerReportWorker(new BaseReportEvent("pay", info("HK9", 301))));
        waitFor(() -> reported(301) == 1);
        // get(0) is this event because the first attempt never reached the server.
        JSONObject event = server.eventLogs().get(0);
        assertEquals("pay", event.getString("report_type"));
        assertEquals("HK9", event.getString("order_id"));
        assertEquals(user.getUserId(), event.getLong("user_id"));
        // The report was not refused over its secret.
        assertFalse(logged("reportLogs onFailure: invalid secret"));
    }
}
