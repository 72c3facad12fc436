package com.hk.zenvenix;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;


import com.hk.zenvenix.api.HKApi;
import com.hk.zenvenix.base.HKConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
}
