package com.hk.zenvenix.tap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;


import com.hk.zenvenix.SdkTestBase;
import com.quatazo.sdk.base.BaseActivity;
import com.quatazo.sdk.core.manager.UserManager;
import com.tapsdk.antiaddictionui.AntiAddictionUIKit;
import com.taptap.sdk.TapLoginHelper;

import org.json.JSONObject;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Plays the game's, the player's and TapTap's parts around the SDK.
 */
public abstract class TapTestBase extends SdkTestBase {
    /** What the game was told, oldest first. */
    protected final List<String> got = new CopyOnWriteArrayList<>();

    @After
    public void resetTapTap() {
        TapLoginHelper.logout();
        TapLoginHelper.unregisterLoginCallback();
        AntiAddictionUIKit.exit();
    }

    /** Like waitFor, with the main looper's clock moving (the SDK's delayed steps). */
    protected void until(BooleanSupplier condition) {
        waitFor(() -> {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            return condition.getAsBoolean();
        });
    }

    protected String answer() {
        until(() -> !got.isEmpty());
        return got.remove(0);
    }

    /** The screen the SDK opened next, created. */
    protected <T extends Activity> T open(Class<T> cls) {
        Intent[] next = {null};
        until(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(cls.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(cls, next[0]).setup().get();
    }

    /** The player installs the TapTap app. */
    protected void installTapTap() {
        PackageInfo tapTap = new PackageInfo();
        tapTap.packageName = "com.taptap";
        shadowOf(app.getPackageManager()).installPackage(tapTap);
    }

    protected static void click(BaseActivity activity, String viewName) {
        activity.findViewByName(viewName).performClick();
    }

    /** Plays the cashier page and the billing side: an order of the current player, paid. */
    protected String paidOrder(long amount) throws Exception {
        JSONObject answer = post(server.baseUrl() + "/cashier/order", new JSONObject()
                .put("user_id", UserManager.getInstance().getUserId()).put("token", UserManager.getInstance().getToken())
                .put("cp_order_id", "cp" + amount).put("amount", amount));
        String orderId = answer.getString("order_id");
        server.markPaid(orderId);
        return orderId;
    }
}
