/*
 * Exercises PhoneLoginActivity's ways in against the test server. They are SMS-code login with its
 * countdown and privacy check, quick login that saves an image and a visitor account, the path
 * after a denied permission, and WeChat auth. Quick login goes through PermissionActivity, and the
 * test supplies its permission result through onRequestPermissionsResult. WeChat is made to look
 * installed by registering a package signed with the certificate the OpenSDK holds, and WeChat's
 * reply is built as an intent to WXEntryActivity. Outcomes are read from the success field, toasts
 * and the intents started.
 */
package com.quatazo.sdk.login;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Intent;
import android.provider.MediaStore;
import android.provider.Settings;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import com.tencent.mm.opensdk.constants.Build;
import android.os.Bundle;
import android.widget.TextView;

import com.hk.zenvenix.common.permission.PermissionActivity;
import com.hk.zenvenix.service.thridlogin.WXAuthService;
import com.hk.zenvenix.service.wxapi.WXEntryActivity;
import com.quatazo.sdk.core.manager.UserManager;
import com.quatazo.sdk.data.bean.HKUser;
import com.quatazo.sdk.utils.DescUtil;
import com.tencent.mm.opensdk.channel.a.a;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class PhoneLoginActivityTest extends LoginTestBase {
    private static final String PHONE = "13800138000";

    @Test
    public void phoneCodeLogsInOnceThePrivacyBoxIsTicked() {
        PhoneLoginActivity a = open(PhoneLoginActivity.class, doLogin(false));
        // Seven digits fail the phone check before any code is sent.
        type(a, "hkhy_et_iphone", "1380013");
        click(a, "hk_btn_verify_code");
        waitToast(str("hk_tips_phone_invalid"));

        type(a, "hkhy_et_iphone", PHONE);
        click(a, "hk_btn_verify_code");
        TextView btn = (TextView) view(a, "hk_btn_verify_code");
        waitFor(() -> server.lastSmsCode(PHONE) != null);
        // The countdown starts at 60 seconds and disables the button, and one second of looper
        // time brings it to 59s.
        assertEquals("60s", btn.getText().toString());
        assertFalse(btn.isEnabled());
        passTime(1000);
        assertEquals("59s", btn.getText().toString());

        String code = server.lastSmsCode(PHONE);
        // Types a code that is sure to differ from the real one, so the server rejects it.
        type(a, "hkhy_et_verify_code", code.equals("000000") ? "111111" : "000000");
        click(a, "hk_btn_sure");
        // doLogin(false) opened the screen without agreement, so the privacy check stops the first
        // try before any request.
        waitToast(str("hk_tips_agree_privacy"));
        // Clicking the privacy row ticks the agreement box.
        click(a, "hk_ll_privacy");
        click(a, "hk_btn_sure");
        waitToast("wrong sms code");

        type(a, "hkhy_et_verify_code", code);
        click(a, "hk_btn_sure");
        waitFor(() -> success != null);
        assertEquals(PHONE, UserManager.getInstance().getUser().getPhone());
        assertTrue(a.isFinishing());
    }

    @Test
    public void quickLoginSavesTheScreenshotAndReusesTheVisitor() {
        PhoneLoginActivity a = open(PhoneLoginActivity.class, doLogin(true));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Gives the content resolver a stream for the first image row, so the saved screenshot's
        // bytes land in png.
        shadowOf(a.getContentResolver()).registerOutputStream(
                ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), png);
        click(a, "hk_ll_flash_login");
        // The permission request is started on the application, not on the activity.
        Intent ask = shadowOf(a.getApplication()).getNextStartedActivity();
        PermissionActivity p = open(PermissionActivity.class, ask);
        // Grants the permission on the shadow, then reports the grant to PermissionActivity as the
        // system would.
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        p.onRequestPermissionsResult(0, new String[]{Manifest.permission.READ_MEDIA_IMAGES},
                new int[]{PackageManager.PERMISSION_GRANTED});

        waitFor(() -> success != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(str("hk_save_img_tip") + "hk"));
        // Bytes 1 to 3 of a PNG file spell "PNG", which shows that an image was written.
        assertEquals("PNG", new String(png.toByteArray(), 1, 3));
        HKUser visitor = UserManager.getInstance().getVisitorUser();
        String name = success.data.getUserName();
        assertEquals(name, visitor.getUserName());
        // The visitor password is stored encrypted with DescUtil, keyed by the user name, and
        // decrypts back to the server's password.
        assertNotEquals(success.data.getPassword(), visitor.getPassword());
        assertEquals(success.data.getPassword(), DescUtil.decrypt(visitor.getPassword(), name));

        // With no last user, the next doLogin opens phone login again. The permission is already
        // granted, so the second quick login goes straight through and logs the saved visitor back
        // in.
        UserManager.getInstance().clearLastUser();
        success = null;
        a = open(PhoneLoginActivity.class, doLogin(true));
        click(a, "hk_ll_flash_login");
        waitFor(() -> success != null);
        assertEquals(name, UserManager.getInstance().getUserName());
    }

    @Test
    public void deniedPermissionStopsQuickLoginThenPointsToSettings() {
        PhoneLoginActivity a = open(PhoneLoginActivity.class, doLogin(true));
        click(a, "hk_ll_flash_login");
        PermissionActivity p = open(PermissionActivity.class, shadowOf(a.getApplication()).getNextStartedActivity());
        // Reports a denial, after which PermissionActivity finishes and asks for the permission
        // again.
        p.onRequestPermissionsResult(0, new String[]{Manifest.permission.READ_MEDIA_IMAGES},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(p.isFinishing());
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(p).getNextStartedActivity().getAction());

        click(a, "hk_ll_flash_login");
        PermissionActivity again = open(PermissionActivity.class, shadowOf(a.getApplication()).getNextStartedActivity());
        // On the second attempt a dialog explains the need, with a message made of two resource
        // strings joined by a comma.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(str("hk_permission_quick_login") + "," + str("hk_permission_setting_tips"),
                shadowOf(dialog).getMessage().toString());
        // The positive button opens the app's detail settings and finishes the screen, and no
        // login happens.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(again::isFinishing);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(again).getNextStartedActivity().getAction());
        assertFalse(UserManager.getInstance().isLogin());
    }

    @Test
    public void weChatAnswerLogsInOnlyForTheLastRequest() throws Exception {
        PhoneLoginActivity a = open(PhoneLoginActivity.class, doLogin(true));
        click(a, "hk_ll_wx_login");
        // Without a package named as WeChat, the click only shows the not-installed toast.
        waitToast("微信未安装,请先安装微信");

        // WeChat as the OpenSDK checks it: the package, signed with the certificate the OpenSDK expects.
        Field cert = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        cert.setAccessible(true);
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        // The signature is built from the value the OpenSDK holds, so its certificate check passes
        // in the test.
        wx.signatures = new Signature[]{new Signature((String) cert.get(null))};
        shadowOf(a.getPackageManager()).installPackage(wx);
        click(a, "hk_ll_wx_login");
        // The auth request carries a state, and the answers below are judged against it.
        String state = shadowOf(a).getNextStartedActivity().getStringExtra("_wxapi_sendauth_req_state");

        // An answer with a state that was not issued is rejected with a toast that names it.
        open(WXEntryActivity.class, wxAnswer("hk-stale"));
        waitToast("resp.state is invalid:hk-stale");
        open(WXEntryActivity.class, wxAnswer(state));
        waitFor(() -> success != null);
        assertEquals("wechat", success.getLoginSource());
        assertTrue(a.isFinishing());
        WXAuthService.getInstance().loginOut(a, null);
        WXAuthService.getInstance().loginOut(a, null); // a second screen's logout, with nothing left to release
    }

    /** WeChat's answer to the auth request, as WeChat delivers it to WXEntryActivity. */
    private Intent wxAnswer(String state) {
        // SendAuth.Resp writes its fields into the bundle with toBundle, so the intent carries the
        // keys the OpenSDK reads back.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "wx-code-1";
        resp.state = state;
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        String content = "weixin://sendresp";
        // The extra names follow the OpenSDK's message format. The checksum is computed from the
        // same content, SDK version and package that go into the other extras, so all of them must
        // change together.
        return new Intent(app, WXEntryActivity.class).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", Build.SDK_INT)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", a.a(content, Build.SDK_INT, "com.tencent.mm"));
    }
}
