package com.hk.zenvenix.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.TextView;

import com.hk.zenvenix.tap.TapLoginActivity;
import com.hk.zenvenix.tap.TapTestBase;
import com.quatazo.sdk.core.manager.UserManager;
import com.quatazo.sdk.pay.PayActivity;
import com.tapsdk.antiaddictionui.AntiAddictionUIKit;
import com.taptap.sdk.AccessToken;
import com.taptap.sdk.Profile;
import com.taptap.sdk.TapLoginHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/**
 * Runs the example game against the server stand-in, playing the player's and TapTap's parts,
 * and prints its log.
 */
@Config(application = ExampleApp.class)
public class ExampleRunTest extends TapTestBase {

    ExampleActivity game;

    /** The player presses a button and the game's log shows the answer. */
    void press(int button, String line) {
        game.findViewById(button).performClick();
        if (button == ExampleActivity.LOGIN) {
            // The player ticks the privacy box, signs in to TapTap and is an adult.
            TapLoginActivity tapScreen = open(TapLoginActivity.class);
            click(tapScreen, "hk_ll_privacy");
            click(tapScreen, "tap_btn_tap_login");
            TapLoginHelper.answerSuccess(new AccessToken("kid-1", "mac"), new Profile("p1", "Player One"));
            AntiAddictionUIKit.setAgeRange(18);
        }
        until(() -> log().contains(line));
    }

    String log() {
        return ((TextView) game.findViewById(ExampleActivity.LOG)).getText().toString();
    }

    @Test
    public void exampleGameRunsEveryCall() throws Exception {
        game = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        press(ExampleActivity.INIT, "init: ok");
        press(ExampleActivity.LOGIN, "login: user 100001, new");
        game.findViewById(ExampleActivity.PAY).performClick();
        // The cashier page makes the order and the player pays it.
        open(PayActivity.class).onPayFinish(paidOrder(3000));
        until(() -> log().contains("pay: paid"));
        installTapTap();
        press(ExampleActivity.SHARE, "share: shared");
        press(ExampleActivity.LOGOUT, "logout: done");
        System.out.println("Example game log:\n" + log());
        assertEquals("init: ok\nlogin: user 100001, new\npay: paid\nshare: shared\nlogout: done\n", log());
        assertFalse(UserManager.getInstance().isLogin());
    }
}
