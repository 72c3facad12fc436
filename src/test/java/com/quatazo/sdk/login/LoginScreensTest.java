/*
 * Drives the login activities end to end against the test server. The flows are account login with
 * a wrong and then a right password, the order of the registration checks, the auto-login screen
 * for a cached account, and the agreement links on the phone screen. Each flow starts from
 * doLogin, which opens PhoneLoginActivity when no account is cached and AutoLoginActivity when one
 * is. Each following screen is built from the intent the previous activity started. A finished
 * login shows up in the success field that LoginTestBase's callback fills.
 */
package com.quatazo.sdk.login;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.hk.zenvenix.base.HKConfig;

import com.quatazo.sdk.core.manager.UserManager;
import com.quatazo.sdk.data.bean.HKUser;

import org.junit.Test;

public class LoginScreensTest extends LoginTestBase {

    @Test
    public void accountLoginShowsTheServersMessageThenLogsIn() {
        register("player01", "secret1");
        // Without clearing the last user, doLogin would open the auto-login screen for player01
        // instead of phone login.
        UserManager.getInstance().clearLastUser();
        PhoneLoginActivity phone = open(PhoneLoginActivity.class, doLogin(true));
        click(phone, "hk_ll_account_login");
        AccountLoginActivity a = open(AccountLoginActivity.class, shadowOf(phone).getNextStartedActivity());
        type(a, "hkhy_et_account", "player01");
        type(a, "hkhy_et_password", "secret2");
        click(a, "hk_btn_sure");
        // The toast carries the server's own message, not a string resource.
        waitToast("wrong username or password");

        type(a, "hkhy_et_password", "secret1");
        click(a, "hk_btn_sure");
        waitFor(() -> success != null);
        assertEquals("player01", UserManager.getInstance().getUserName());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // A successful login finishes both the account screen and the phone screen beneath it.
        assertTrue(a.isFinishing() && phone.isFinishing());
    }

    @Test
    public void registerChecksPrivacyThenAccountThenPassword() {
        register("player01", "secret1");
        doLogin(false);
        // Started directly on the game activity, so the register screen is the next intent
        // recorded on game.
        RegisterActivity.actionStart(game, false, 1, null);
        RegisterActivity a = open(RegisterActivity.class, shadowOf(game).getNextStartedActivity());
        type(a, "hkhy_et_account", "short");
        type(a, "hkhy_et_password", "1");
        // Both fields are invalid here, yet the privacy toast comes first. The checks run privacy,
        // then account, then password, and each stops at the first failure.
        click(a, "hk_btn_register_sure");
        waitToast(str("hk_tips_agree_privacy"));
        // Clicking the tips text ticks the privacy agreement.
        click(a, "hk_tv_privacy_tips");
        click(a, "hk_btn_register_sure");
        waitToast(str("hk_tips_acc_invalid"));
        type(a, "hkhy_et_account", "player01");
        click(a, "hk_btn_register_sure");
        waitToast(str("hk_tips_pwd_invalid"));
        type(a, "hkhy_et_password", "secret1");
        click(a, "hk_btn_register_sure");
        // The local checks pass now, so the request reaches the server, which rejects the name
        // registered above.
        waitToast("account already exists");

        type(a, "hkhy_et_account", "player02");
        click(a, "hk_btn_register_sure");
        waitFor(() -> success != null);
        assertEquals("player02", UserManager.getInstance().getUserName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void doLoginAutoLogsInTheCachedAccountOrOpensPhoneLogin() {
        Intent phone = doLogin(true);
        assertEquals(PhoneLoginActivity.class.getName(), phone.getComponent().getClassName());
        // The privacy answer from the game's callback is passed on to the phone screen as an
        // extra.
        assertTrue(phone.getBooleanExtra("isPrivacyAgree", false));

        // register caches player01, so the later doLogin calls open AutoLoginActivity instead of
        // phone login.
        String token = register("player01", "secret1").data.getToken();
        AutoLoginActivity a = open(AutoLoginActivity.class, doLogin(false));
        assertEquals(String.format(str("hk_tips_auto_login"), "player01"),
                ((TextView) view(a, "hk_tv_auto_tips")).getText().toString());
        // Advances the main looper 1200 ms so that the screen's delayed automatic login runs.
        passTime(1200);
        waitFor(() -> success != null);
        assertEquals("player01", success.data.getUserName());
        // Auto login replaces the stored token with a new one from the server.
        assertNotEquals(token, UserManager.getInstance().getToken());
        assertTrue(a.isFinishing());

        AutoLoginActivity switched = open(AutoLoginActivity.class, doLogin(false));
        click(switched, "hk_btn_switch");
        assertEquals(PhoneLoginActivity.class.getName(), nextScreen(switched));

        // The server does not know this user, so the automatic attempt fails and falls back to
        // phone login.
        UserManager.getInstance().setUser(new HKUser("ghost01", "x"));
        AutoLoginActivity failed = open(AutoLoginActivity.class, doLogin(false));
        passTime(1200);
        waitToast("login invalid");
        assertEquals(PhoneLoginActivity.class.getName(), nextScreen(failed));
    }

    @Test
    public void agreementLinksOpenAndBackHandsThePrivacyStateBack() {
        PhoneLoginActivity phone = open(PhoneLoginActivity.class, doLogin(true));
        TextView tips = (TextView) view(phone, "hk_tv_privacy_tips");
        ClickableSpan[] links = ((Spanned) tips.getText()).getSpans(0, tips.length(), ClickableSpan.class);
        // The first span opens the user protocol and the second opens the privacy protocol, each
        // as the data URL of the started intent.
        links[0].onClick(tips);
        assertEquals(HKConfig.get().getUserProtocol(), shadowOf(phone).getNextStartedActivity().getDataString());
        links[1].onClick(tips);
        assertEquals(HKConfig.get().getPrivacyProtocol(), shadowOf(phone).getNextStartedActivity().getDataString());

        click(phone, "hk_ll_account_login");
        Intent accIntent = shadowOf(phone).getNextStartedActivity();
        AccountLoginActivity acc = open(AccountLoginActivity.class, accIntent);
        // The phone screen starts agreed, so this click unticks the box on the account screen.
        // Back then returns that choice as the result code, which receiveResult hands to the phone
        // screen because the two activities are built separately.
        click(acc, "hk_tv_privacy_tips");
        acc.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(acc.isFinishing());
        shadowOf(phone).receiveResult(accIntent, shadowOf(acc).getResultCode(), null);
        assertFalse(((CheckBox) view(phone, "hk_iv_privacy_select")).isChecked());
    }

    private static String nextScreen(Activity a) {
        // Returns the class name of the last activity that a started, and throws
        // NullPointerException if none was started.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }
}
