package com.hk.zenvenix;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;


import com.hk.zenvenix.api.HKApi;
import com.hk.zenvenix.base.HKConfig;
import com.hk.zenvenix.common.network.BaseNetwork;
import com.hk.zenvenix.common.network.NetworkResponseCallback;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import stubs.server.GameServer;

/**
 * Starts the game server's stand-in and the SDK as the game's Application does, pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected GameServer server;
    protected Application app;

    @Before
    public void startSdk() {
        server = GameServer.start();
        app = RuntimeEnvironment.getApplication();
        HKApi.getInstance().onApplicationCreate(app);
        HKConfig.get().addConfigValue("hkhy_host", server.apiHost());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Runs the main looper's work, then again until the condition holds; fails after 10 s.
     */
    protected void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not met in 10 s");
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Plays another party's part (the cashier page, the player): one call to the stand-in; its data, or {}
     * when it failed.
     */
    protected JSONObject post(String url, JSONObject body) {
        AtomicReference<JSONObject> answer = new AtomicReference<>();
        new BaseNetwork().post(url, body, new NetworkResponseCallback() {
            @Override
            public void onFailure(int code, String msg, JSONObject data) {
                answer.set(new JSONObject());
            }

            @Override
            public void onResponse(JSONObject data) {
                answer.set(data);
            }
        });
        waitFor(() -> answer.get() != null);
        return answer.get();
    }
}
