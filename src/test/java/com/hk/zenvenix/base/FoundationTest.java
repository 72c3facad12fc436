/*
 * Checks the SDK foundation under Robolectric: HKConfig values after application create,
 * DeviceManager's app, device and ad info, how channel ad info read from a package's assets merges
 * with values added earlier, and the update session-id format. The first two tests run the SDK's
 * application-create step before reading anything. The channel test resets DeviceManager's static
 * ad info by reflection before and after it runs, so its values do not leak into other tests.
 */
package com.hk.zenvenix.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.AssetManager;

import com.hk.zenvenix.api.HKApi;
import com.hk.zenvenix.common.device.DeviceManager;
import com.taptap.services.update.utils.Utils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FoundationTest {

    @Test
    public void configLoadsAssetsMetaDataAndUserAuth() {
        Application app = RuntimeEnvironment.getApplication();
        HKApi.getInstance().onApplicationCreate(app);
        HKConfig config = HKConfig.get();
        assertEquals(10001, config.getAppId());
        assertEquals(20001, config.getGameId());
        assertEquals("tap-demo-client", config.getString("tap_clientID"));
        assertTrue(config.isHK());
        assertTrue(config.isWxLogin());
        assertEquals("https://api.sdk.example/api/order/preview", config.getRealUrl("/order/preview"));
        assertEquals(config.getAppSecret(), config.getUserInfo().optString("app_secret"));

        // User auth starts unset after application create, and userAuthSuccess sets it.
        assertFalse(config.hasUserAuth());
        config.userAuthSuccess();
        assertTrue(config.hasUserAuth());
    }

    @Test
    public void deviceManagerAnswersAppDeviceAndAdInfo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HKApi.getInstance().onApplicationCreate(app);
        DeviceManager manager = DeviceManager.getInstance();

        JSONObject appInfo = manager.getAppInfo();
        assertEquals(app.getPackageName(), appInfo.getString("pkg"));
        assertEquals("https://sdk.example/privacy.html", appInfo.getString("privacyProtocol"));

        JSONObject device = manager.getCommonDeviceInfo();
        assertEquals("Android", device.getString("os"));
        assertEquals(android.os.Build.MODEL, device.getString("model"));
        assertTrue(device.getInt("screen_width") > 0);

        // getAtId gives 0 while atid is absent or not numeric, and parses it otherwise; the value
        // is removed afterwards because DeviceManager's ad info is shared with later tests.
        assertEquals(0, manager.getAtId());
        manager.addAdInfoValue("atid", "not-a-number");
        assertEquals(0, manager.getAtId());
        manager.addAdInfoValue("atid", "512");
        assertEquals(512, manager.getAtId());
        manager.getAdInfo().remove("atid");
    }

    @Test
    public void channelAdInfoLoadsUnderValuesAddedBeforeInit() throws Exception {
        // The channel packer's assets/hk_channel.json, in a package of its own.
        File apk = File.createTempFile("channel", ".apk");
        // A zip holding assets/hk_channel.json is a package whose asset path serves that file.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/hk_channel.json"));
            zip.write("{\"media_id\":\"m7\",\"atid\":\"1\"}".getBytes(StandardCharsets.UTF_8));
        }
        // addAssetPath is not public API, so it is called by reflection to point this AssetManager
        // at the temp package.
        AssetManager assets = AssetManager.class.newInstance();
        ReflectionHelpers.callInstanceMethod(assets, "addAssetPath", ClassParameter.from(String.class, apk.getPath()));
        // Clearing mAdInfo makes getInstance start from empty ad info rather than from values left
        // by other tests.
        ReflectionHelpers.setStaticField(DeviceManager.class, "mAdInfo", null);
        DeviceManager manager = DeviceManager.getInstance();
        manager.addAdInfoValue("atid", "512");
        // The Application overrides only getAssets, so init reads the channel file from the temp
        // package.
        manager.init(new Application() {
            public AssetManager getAssets() {
                return assets;
            }
        });
        assertEquals("m7", manager.getAdInfo().getString("media_id"));
        // The file's atid "1" does not replace the "512" added before init, while its media_id
        // "m7" is still loaded.
        assertEquals(512, manager.getAtId());
        ReflectionHelpers.setStaticField(DeviceManager.class, "mAdInfo", null);
    }

    @Test
    public void updateSessionIdIsDatePlusTwelveRandomCharacters() {
        String id = Utils.generateSessionId();
        // 18 characters: six digits followed by twelve letters or digits.
        assertEquals(18, id.length());
        assertTrue(id.matches("\\d{6}[a-zA-Z0-9]{12}"));
    }
}
