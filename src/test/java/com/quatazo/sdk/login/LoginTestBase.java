/*
 * Gives the login tests one game activity and a set of helpers. The helpers find views by resource
 * name, type and click, advance the main looper, wait for toasts and call the SDK's login entry.
 * doLogin records the callback's outcome in success and failure, which the tests poll with
 * waitFor. register fills the server and the user cache through the view model, then resets
 * success so that a later wait only sees a new login.
 */
package com.quatazo.sdk.login;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.hk.zenvenix.SdkTestBase;
import com.hk.zenvenix.common.utils.ResourceUtil;
import com.quatazo.sdk.callback.LoginCallback;
import com.quatazo.sdk.core.manager.LoginManager;
import com.quatazo.sdk.data.LoginResult;
import com.quatazo.sdk.login.model.LoginResultViewModel;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Helpers for driving the login screens as the player does. */
public abstract class LoginTestBase extends SdkTestBase {
    protected final Activity game = Robolectric.buildActivity(Activity.class).setup().get();
    protected LoginResult success;
    protected LoginResult failure;

    /** The game's login call; returns the screen it opened. */
    protected Intent doLogin(boolean privacyAgree) {
        // Clears earlier intents so the returned one is the screen this call opened, or null if it
        // opened none.
        shadowOf(game).clearNextStartedActivities();
        LoginManager.inst().doLogin(game, new LoginCallback<LoginResult>() {
            public void onLoginSuccess(LoginResult r) { success = r; }
            public void onLoginFail(LoginResult r) { failure = r; }
            // The game's privacy answer, which the login screens read through this callback.
            public boolean isPrivacyAgree() { return privacyAgree; }
        });
        return shadowOf(game).getNextStartedActivity();
    }

    protected <A extends Activity> A open(Class<A> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    protected static View view(Activity a, String name) {
        // Views are found by resource name resolved at run time through ResourceUtil rather than
        // by R constants.
        return a.findViewById(ResourceUtil.getComponentId(a, name));
    }

    protected static void click(Activity a, String name) {
        view(a, name).performClick();
    }

    protected static void type(Activity a, String name, String text) {
        ((TextView) view(a, name)).setText(text);
    }

    protected static String str(String name) {
        return ResourceUtil.getString(name);
    }

    protected void waitToast(String text) {
        // Only the most recent toast is compared, so an earlier toast overwritten by a later one
        // never satisfies the wait.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static void passTime(long ms) {
        // Advances the paused main looper's clock so that delayed work such as countdowns and
        // delayed logins runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Registers the account on the server and makes it the logged-in, cached account. */
    protected LoginResult register(String name, String pwd) {
        LoginResultViewModel vm = new LoginResultViewModel();
        vm.requestRegister(name, pwd);
        waitFor(() -> vm.getLoginResult().getValue() != null);
        // Passing the result to LoginManager is what stores the account as the current and cached
        // user.
        LoginManager.inst().onLoginResult(vm.getLoginResult().getValue());
        // Cleared so that a later waitFor on success is not satisfied by this registration.
        success = null;
        return vm.getLoginResult().getValue();
    }
}
