/*
 * Drives the TapTap channel's services, reached through ServiceManager, against the test server.
 * Every test starts with initGame, which opens a plain activity and inits the user service.
 * TapTap's side is played through static calls on TapLoginHelper, AntiAddictionUIKit and
 * TapUpdate. The SDK's answers reach the test as strings appended to got by the listeners;
 * answer() takes the oldest, and open() builds the screen the SDK started next. Login,
 * anti-addiction, pay limits, share, upgrade and the channel's order network are each checked by
 * outcome.
 */
package com.hk.zenvenix.tap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;

import androidx.annotation.NonNull;

import com.hk.zenvenix.channel.OrderEvent;
import com.hk.zenvenix.channel.tap.TapExtService;
import com.hk.zenvenix.channel.tap.TapPayService;
import com.hk.zenvenix.channel.tap.TapUpgradeService;
import com.hk.zenvenix.common.network.NetworkCallback;
import com.hk.zenvenix.common.network.NetworkResponseCallback;
import com.hk.zenvenix.common.service.ServiceManager;
import com.hk.zenvenix.entity.OrderInfo;
import com.hk.zenvenix.entity.PayParams;
import com.hk.zenvenix.entity.UserInfo;
import com.hk.zenvenix.listeners.ExtFunctionListener;
import com.hk.zenvenix.listeners.LoginListener;
import com.hk.zenvenix.listeners.PaymentListener;
import com.hk.zenvenix.service.ExtFunctionService;
import com.hk.zenvenix.service.annotation.IPayService;
import com.hk.zenvenix.service.annotation.IUpgradeService;
import com.hk.zenvenix.service.annotation.IUserService;
import com.hk.zenvenix.tap.net.TapNetwork;
import com.quatazo.sdk.HKGameSDK;
import com.quatazo.sdk.core.manager.UserManager;
import com.quatazo.sdk.data.bean.HKUser;
import com.quatazo.sdk.login.AutoLoginActivity;
import com.quatazo.sdk.login.PhoneLoginActivity;
import com.quatazo.sdk.net.HKNetWork;
import com.quatazo.sdk.pay.PayActivity;
import com.tapsdk.antiaddictionui.AntiAddictionUIKit;
import com.taptap.sdk.AccessToken;
import com.taptap.sdk.AccountGlobalError;
import com.taptap.sdk.Profile;
import com.taptap.sdk.TapLoginHelper;
import com.taptap.services.update.TapUpdate;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TapChannelTest extends TapTestBase {
    Activity game;
    IUserService users;
    /**
     * Each outcome becomes one string ("ok <id>", "cancel" or "fail <code> <msg>"), so a test can
     * compare answer() against it.
     */
    final LoginListener loginListener = new LoginListener() {
        @Override
        public void onSuccess(UserInfo userInfo) {
            got.add("ok " + userInfo.getSdkUserID());
        }

        @Override
        public void onCancel() {
            got.add("cancel");
        }

        @Override
        public void onFailed(int code, String msg) {
            got.add("fail " + code + " " + msg);
        }
    };

    /** The game's start and init. */
    @Before
    public void initGame() {
        // A plain Activity plays the game's screen; init must report "init" before any test body
        // runs.
        game = Robolectric.buildActivity(Activity.class).setup().get();
        users = ServiceManager.getService(IUserService.class);
        users.init(game, () -> got.add("init"));
        assertEquals("init", answer());
    }

    void loggedIn() {
        String answer = answer();
        // The id reported to the game must equal the one UserManager stored.
        assertEquals("ok " + UserManager.getInstance().getUserId(), answer);
    }

    /** The player signed in to TapTap earlier; the game logs in. */
    TapAutoLoginActivity autoLogin(String openid) {
        // The TapTap token is set before login, so the SDK finds a signed-in TapTap account and
        // opens TapAutoLoginActivity, which open() asserts.
        TapLoginHelper.answerSuccess(new AccessToken("kid-" + openid, "mac"), new Profile(openid, "P" + openid));
        users.login(game, loginListener);
        return open(TapAutoLoginActivity.class);
    }

    TapLoginActivity tapLoginScreen() {
        users.login(game, loginListener);
        TapLoginActivity screen = open(TapLoginActivity.class);
        // Clicking the privacy tip ticks the agreement; the phone login screen later shows that
        // choice carried over.
        click(screen, "hk_tv_privacy_tips");
        return screen;
    }

    @Test
    public void startRegistersTheChannelServices() {
        // The client id comes from the config's "tap_clientID" value.
        assertEquals("tap-demo-client", TapLoginHelper.initedClientId());
        assertTrue(ServiceManager.getService(IUpgradeService.class) instanceof TapUpgradeService);
        assertTrue(ServiceManager.getService(IPayService.class) instanceof TapPayService);
        assertTrue(ServiceManager.getService(ExtFunctionService.class) instanceof TapExtService);
        assertSame(game, HKGameSDK.getInstance().getAct());
    }

    @Test
    public void cachedHkAccountLogsInThroughHk() throws Exception {
        HKUser user = new HKUser("player01", "secret1");
        // The account is registered and stored as logged in directly, which gives the SDK a cached
        // HK account; until waits because the callback is asynchronous.
        HKNetWork.getInstance().accountRegister("player01", "secret1", new NetworkCallback() {
            @Override
            public void onFailure(int code, String msg) {
            }

            @Override
            public void onResponse(@NonNull JSONObject data) {
                UserManager.getInstance().setUser(user.handJavaObject(data));
            }
        });
        until(() -> UserManager.getInstance().isLogin());
        users.login(game, loginListener);
        // With an HK user already logged in, login goes through AutoLoginActivity rather than the
        // TapTap screens.
        open(AutoLoginActivity.class);
        loggedIn();
        assertTrue(UserManager.getInstance().isHKUser());
        // An HK account pays without the minors' limits.
        AntiAddictionUIKit.setAgeRange(0);
        // Age range 0 blocks TapTap minors from paying, yet this HK account still reaches the
        // cashier, even with empty params and no listener.
        ServiceManager.getService(IPayService.class).pay(game, new PayParams(), null);
        open(PayActivity.class);
    }

    @Test
    public void tapTokenLogsInAndAntiAddictionDecides() throws Exception {
        autoLogin("o1");
        loggedIn();
        assertEquals("taptap", UserManager.getInstance().getUser().getSource());
        // Server accounts for TapTap players are keyed "tap_" plus the openid. With the first flag
        // set, the auto-login screen closes but nothing is reported until anti-addiction sends
        // state 500.
        server.setAccountFlags("tap_o1", true, false);
        TapAutoLoginActivity screen = autoLogin("o1");
        until(screen::isFinishing);
        assertTrue(got.isEmpty());
        AntiAddictionUIKit.sendState(500);
        loggedIn();
        // State 1001 drops the TapTap token and sends the player back to the TapTap login screen.
        AntiAddictionUIKit.sendState(1001);
        assertNull(TapLoginHelper.getCurrentAccessToken());
        open(TapLoginActivity.class);
        // With the second flag set, login fails with code 3 and the server's message.
        server.setAccountFlags("tap_o1", false, true);
        autoLogin("o1");
        assertEquals("fail 3 该账号已被禁止登录", answer());
    }

    @Test
    public void tapLoginScreenNeedsPrivacyAndKeepsOnCancel() {
        users.login(game, loginListener);
        TapLoginActivity screen = open(TapLoginActivity.class);
        click(screen, "tap_btn_tap_login");
        // Before the privacy box is ticked, pressing TapTap login only shows the agree-privacy
        // toast.
        assertEquals(screen.getStringByName("hk_tips_agree_privacy"), ShadowToast.getTextOfLatestToast());
        click(screen, "hk_ll_privacy");
        click(screen, "tap_btn_tap_login");
        // A cancelled TapTap sign-in keeps the screen open for another try and reports nothing to
        // the game.
        TapLoginHelper.answerCancel();
        assertFalse(screen.isFinishing());
        click(screen, "tap_btn_tap_login");
        TapLoginHelper.answerSuccess(new AccessToken("k3", "m"), new Profile("o3", "Ann"));
        loggedIn();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void tapErrorFailsAndOtherLoginKeepsThePrivacyChoice() {
        TapLoginActivity screen = tapLoginScreen();
        click(screen, "tap_btn_tap_login");
        // A TapTap error is reported with code 0 and the error's message, not its own code 401,
        // and the screen closes.
        TapLoginHelper.answerError(new AccountGlobalError(401, "denied"));
        assertEquals("fail 0 denied", answer());
        assertTrue(screen.isFinishing());
        // A second login flow is opened here because the first screen has already finished.
        click(tapLoginScreen(), "hk_btn_phone_login");
        PhoneLoginActivity phone = open(PhoneLoginActivity.class);
        assertTrue(((CheckBox) phone.findViewByName("hk_iv_privacy_select")).isChecked());
    }

    @Test
    public void logoutClearsTheTapSession() {
        autoLogin("o4");
        loggedIn();
        users.setLogoutListener(() -> got.add("logout"));
        // Logout reports to the listener set beforehand, drops the TapTap token and clears the
        // SDK's user.
        users.logout(game);
        assertEquals("logout", answer());
        assertNull(TapLoginHelper.getCurrentAccessToken());
        assertFalse(UserManager.getInstance().isLogin());
    }

    /**
     * Sets the age range, pays with order id "cp" plus the amount, and waits for a notice dialog
     * to be on screen. It presses the dialog's positive button and returns the first answer. The
     * one-element array lets the lambda hand the dialog out.
     */
    String pay(int ageRange, long money) {
        AntiAddictionUIKit.setAgeRange(ageRange);
        PayParams params = new PayParams();
        params.setOrderID("cp" + money);
        params.setMoney(money);
        ServiceManager.getService(IPayService.class).pay(game, params, new PaymentListener() {
            @Override
            public void onSuccess() {
                got.add("paid");
            }

            @Override
            public void onCancel() {
                got.add("cancel");
            }

            @Override
            public void onFailed(int code, String msg) {
                got.add("fail " + code + " " + msg);
            }
        });
        Dialog[] notice = {null};
        until(() -> (notice[0] = ShadowDialog.getLatestDialog()) != null && notice[0].isShowing());
        notice[0].findViewById(com.hk.zenvenix.R.id.hk_btn_notice_positive).performClick();
        return answer();
    }

    @Test
    public void payLimitsMinorsAndPassesAdultsToTheCashier() throws Exception {
        autoLogin("o5");
        loggedIn();
        // A paid order is put on this player's account before the minors' checks run.
        paidOrder(32000);
        // Each pay call pairs an age range with an amount. For example, range 8 with 5001 hits the
        // single-payment cap, while range 8 with 100 is refused by the monthly rule; ranges 16
        // with 10001 and 8001 work the same way.
        assertEquals("fail 21 未满8周岁的未成年人用户无法充值。", pay(0, 100));
        assertTrue(pay(8, 5001).contains("单次充值金额不得超过50元"));
        assertTrue(pay(8, 100).startsWith("fail 21 8周岁以上未满16周岁的未成年人用户，每月"));
        assertTrue(pay(16, 10001).contains("单次充值金额不得超过100元"));
        assertTrue(pay(16, 8001).startsWith("fail 21 16周岁以上未满18周岁的未成年人用户，每月"));
        AntiAddictionUIKit.setAgeRange(18);
        // An adult with empty params and no listener reaches the cashier screen.
        ServiceManager.getService(IPayService.class).pay(game, new PayParams(), null);
        open(PayActivity.class);
    }

    @Test
    public void shareThroughExtFunction() throws Exception {
        ExtFunctionService ext = ServiceManager.getService(ExtFunctionService.class);
        ExtFunctionListener listener = new ExtFunctionListener() {
            @Override
            public void onSuccess(Map<String, Object> result) {
                got.add("shared");
            }

            @Override
            public void onFailed(int code, String msg) {
                got.add("fail " + code + " " + msg);
            }
        };
        Map<String, Object> params = new HashMap<>();
        params.put("appId", "app1");
        params.put("title", "Best run");
        params.put("footerImageUrls", new ArrayList<>());
        ext.callFunction(game, "TapTapShare", params, listener);
        // Without the com.taptap package installed, sharing only shows a toast and starts no
        // activity.
        assertEquals("请安装TapTap后再进行分享", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(game).getNextStartedActivity());
        installTapTap();
        ext.callFunction(game, "TapTapShare", params, listener);
        assertEquals("shared", answer());
        // Sharing sends ACTION_SEND straight to the TapTap package, copying appId and title into
        // extras.
        Intent sent = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.taptap", sent.getPackage());
        assertEquals("app1", sent.getStringExtra("appId"));
        assertEquals("Best run", sent.getStringExtra("title"));
        params.put("appId", "");
        ext.callFunction(game, "TapTapShare", params, listener);
        // An empty appId fails with -1 and an unknown function name fails with -2; answers come
        // back in call order.
        ext.callFunction(game, "Share", params, listener);
        assertEquals("fail -1 appId is empty", answer());
        assertEquals("fail -2 not support", answer());
        File shot = new File(app.getCacheDir(), "shot.png");
        new FileOutputStream(shot).close();
        // Files are shared through a FileProvider with the SDK's own authority.
        assertEquals("com.hk.zenvenix.share_provider", TapExtService.getUriFromFile(app, shot).getAuthority());
    }

    @Test
    public void upgradeOffersOnlyANewerRelease() throws Exception {
        IUpgradeService upgrade = ServiceManager.getService(IUpgradeService.class);
        IUpgradeService.UpgradeCallback callback = isUpgrade -> got.add("upgrade " + isUpgrade);
        upgrade.checkVersion(game, callback);
        // With no release on the server, no upgrade is offered.
        assertEquals("upgrade false", answer());
        long version = HKNetWork.getInstance().getVersionCode();
        server.setLatestRelease(new JSONObject().put("version_code", version));
        upgrade.checkVersion(game, callback);
        // A release with the same version code is not newer, so no update dialog shows.
        assertEquals("upgrade false", answer());
        assertFalse(TapUpdate.isShowing());
        server.setLatestRelease(new JSONObject().put("version_code", version + 1));
        upgrade.checkVersion(game, callback);
        assertEquals("upgrade true", answer());
        assertTrue(TapUpdate.isShowing());
        // Cancelling the shown update reports false a second time.
        TapUpdate.cancel();
        assertEquals("upgrade false", answer());
    }

    @Test
    public void channelNetworkVerifiesCreatesAndChecksOrders() throws Exception {
        TapNetwork network = new TapNetwork();
        network.loginVerify(new JSONObject(), new NetworkCallback() {
            @Override
            public void onFailure(int code, String msg) {
                got.add("fail " + code);
            }

            @Override
            public void onResponse(@NonNull JSONObject data) {
            }
        });
        // An empty verify request fails with -200.
        assertEquals("fail -200", answer());
        network.createOrder(order(null));
        // Creating an order with no order info and no logged-in player fails with 11.
        assertEquals("fail 11", answer());
        autoLogin("o7");
        loggedIn();
        network.createOrder(order(new OrderInfo("cp7", 600, "p1", "gems")));
        String orderId = answer();
        // The server keeps the game's order id on the order it created.
        assertEquals("cp7", server.findOrder(orderId).getString("cp_order_id"));
        NetworkResponseCallback status = new NetworkResponseCallback() {
            @Override
            public void onFailure(int code, String msg, JSONObject data) {
                got.add("fail " + code);
            }

            @Override
            public void onResponse(@NonNull JSONObject data) {
                got.add("status " + data.optInt("payment_status"));
            }
        };
        network.checkPayResult(orderId, status);
        assertEquals("status 0", answer());
        // Status reads 0 before the order is marked paid and 1 after.
        server.markPaid(orderId);
        network.checkPayResult(orderId, status);
        assertEquals("status 1", answer());
    }

    /**
     * Reports the created order's order_id, or "fail" with the code, into got.
     */
    OrderEvent order(OrderInfo info) {
        return new OrderEvent(info) {
            @Override
            public void onFailure(int code, String msg) {
                got.add("fail " + code);
            }

            @Override
            public void onResponse(@NonNull JSONObject data) {
                got.add(data.optString("order_id"));
            }
        };
    }
}
