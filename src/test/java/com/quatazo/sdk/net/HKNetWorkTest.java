/*
 * Calls HKNetWork's request methods directly against the test server and checks the codes and data
 * that come back. Each call gets a fresh Answer, which implements both callback interfaces and
 * records either the failure code and message or the response data. answer() runs the call and
 * await() blocks until the Answer is done. The tests chain their results, so the user id and token
 * from registration or login feed the later calls. After each test the atid ad-info value is
 * removed so that one test's device state does not carry into the next.
 */
package com.quatazo.sdk.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hk.zenvenix.SdkTestBase;
import com.hk.zenvenix.common.device.DeviceManager;
import com.hk.zenvenix.common.network.NetworkCallback;
import com.hk.zenvenix.common.network.NetworkResponseCallback;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import java.util.Base64;

public class HKNetWorkTest extends SdkTestBase {
    private final HKNetWork net = HKNetWork.getInstance();

    /** Records one answer of either callback type. */
    static class Answer implements NetworkCallback, NetworkResponseCallback {
        /**
         * The fields are volatile because the callbacks may run on another thread while waitFor
         * reads them.
         */
        volatile boolean done;
        volatile int code;
        volatile String msg;
        volatile JSONObject data;

        @Override
        public void onFailure(int code, String msg) {
            // Forwards with null data, so both callback types record their result in one place.
            onFailure(code, msg, null);
        }

        @Override
        public void onFailure(int code, String msg, @Nullable JSONObject data) {
            this.code = code;
            this.msg = msg;
            // done is written after code and msg, so a reader that sees it also sees them.
            done = true;
        }

        @Override
        public void onResponse(@NonNull JSONObject data) {
            this.data = data;
            // done is written after data, so a reader that sees done also sees the response.
            done = true;
        }
    }

    private Answer await(Answer answer) {
        waitFor(() -> answer.done);
        return answer;
    }

    @After
    public void clearAdInfo() {
        // Removes the atid that ordersEventsAndRules adds, so the next test starts without it.
        DeviceManager.getInstance().getAdInfo().remove("atid");
    }

    @Test
    public void accountCallsReachTheServer() throws Exception {
        Answer register = await(answer(a -> net.accountRegister("player01", "secret1", a)));
        long userId = register.data.getLong("user_id");
        String token = register.data.getString("token");

        Answer wrong = await(answer(a -> net.accountLogin("player01", "wrong-pw", a)));
        // 10002 is the code the server returns for this wrong password.
        assertEquals(10002, wrong.code);
        assertFalse(wrong.msg.isEmpty());
        Answer login = await(answer(a -> net.accountLogin("player01", "secret1", a)));
        assertEquals(userId, login.data.getLong("user_id"));
        // Login issues a new token, which replaces the one from registration.
        token = login.data.getString("token");

        // A bad token comes back as 10101.
        assertEquals(10101, await(answer(a -> net.autoLogin(userId, "player01", "bad", a))).code);
        // Copied into a final variable because token is reassigned and a lambda can only capture
        // an effectively final variable.
        final String oldToken = token;
        JSONObject verified = await(answer(a -> net.autoLogin(userId, "player01", oldToken, a))).data;
        assertEquals("player01", verified.getString("username"));
        String goodToken = verified.getString("token");

        // A malformed ID number fails with 10005, and a well-formed one returns data.
        assertEquals(10005, await(answer(a -> net.verifyRealName("Zhang", "123", userId, "player01", goodToken, a))).code);
        assertNotNull(await(answer(a -> net.verifyRealName("Zhang", "11010120000101123X", userId, "player01", goodToken, a))).data.optString("play_type"));

        JSONObject rand = await(answer(net::getRandAccount)).data;
        assertFalse(rand.getString("username").isEmpty());
        assertFalse(rand.getString("password").isEmpty());
        assertFalse(await(answer(a -> net.oneKeyLogin("carrier-token", "CM", a))).data.getString("token").isEmpty());
        assertFalse(await(answer(a -> net.wxLogin("wx-code", a))).data.getString("username").isEmpty());
    }

    @Test
    public void smsCodesGuardPhoneLoginAndReset() throws Exception {
        String phone = "13800000001";
        await(answer(a -> net.sendSmsCodeWithLogin(phone, a)));
        // An invalid code fails with 10003 without the real code being needed.
        Answer wrongCode = await(answer(a -> net.phoneLogin(phone, "000000x", a)));
        assertEquals(10003, wrongCode.code);
        String code = server.lastSmsCode(phone);
        assertEquals(phone, await(answer(a -> net.phoneLogin(phone, code, a))).data.getString("phone"));

        await(answer(a -> net.sendSmsCodeWithForgetPwd(phone, a)));
        String resetCode = server.lastSmsCode(phone);
        // lastSmsCode returns the newest code, which here is the reset one.
        await(answer(a -> net.resetPassword(phone, resetCode, "newpass1", a)));
        // After the reset, the phone number works as the user name with the new password.
        assertEquals(phone, await(answer(a -> net.accountLogin(phone, "newpass1", a))).data.getString("username"));
    }

    @Test
    public void ordersEventsAndRules() throws Exception {
        JSONObject user = await(answer(a -> net.accountRegister("payer001", "secret1", a))).data;
        long userId = user.getLong("user_id");
        String token = user.getString("token");

        String key = await(answer(a -> net.previewOrderInfo(userId, "payer001", token, a))).data.getString("key");
        // The preview key is the Base64 form of the cashier URL.
        assertEquals(server.baseUrl() + "/cashier", new String(Base64.getDecoder().decode(key)));
        assertEquals(20001, await(answer(a -> net.checkPayResult("missing", userId, "payer001", token, a))).code);

        // Without atid, reportLogs fails synchronously with -200, so done is already set and no
        // await is needed.
        Answer noAtid = answer(a -> net.reportLogs(userId, "pay", "o1", 600, a));
        assertTrue(noAtid.done);
        assertEquals(-200, noAtid.code);
        DeviceManager.getInstance().addAdInfoValue("atid", "778");
        await(answer(a -> net.reportLogs(userId, "pay", "o1", 600, a)));
        // The atid added to the device ad info is sent with the event.
        assertEquals("778", server.eventLogs().get(0).getString("atid"));

        server.setTrackRules("m1", new JSONObject().put("ratio", 0.5));
        // The rules set on the server for m1 come back unchanged.
        assertEquals(0.5, await(answer(a -> net.requestTrackConfig("m1", a))).data.getDouble("ratio"), 0);
    }

    interface Call {
        void run(Answer answer);
    }

    /**
     * Runs the call on a fresh Answer. The result may arrive later, so callers wrap this in await
     * unless the call answers synchronously.
     */
    private static Answer answer(Call call) {
        Answer answer = new Answer();
        call.run(answer);
        return answer;
    }
}
