/*
 * Robolectric tests that drive the example game's floating user-center panel. Each test starts
 * with the panel shown over a fresh ExampleActivity, with its page pointed at the test server's
 * /uc path, and afterwards the panel is closed and the changed config values and WebView factory
 * are put back. Helpers find the panel among the window manager's views and dig the UserCenterView
 * and its WebView out of it. They also call the page's JavaScript interface as the page's script
 * would, and read the reply from the last evaluated script. The tests cover closing by back key
 * and by outside tap, layout ratios around a cutout, the keyboard, the page calls, file choosing
 * with and without media permissions, and SSL errors.
 */
package com.quatazo.sdk.usercenter;

import static android.Manifest.permission.READ_MEDIA_IMAGES;
import static android.Manifest.permission.READ_MEDIA_VIDEO;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.webkit.WebViewFactory;
import android.webkit.WebViewFactoryProvider;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.WindowInsetsCompat;

import com.hk.zenvenix.SdkTestBase;
import com.hk.zenvenix.base.HKConfig;
import com.hk.zenvenix.common.network.NetworkCallback;
import com.hk.zenvenix.common.permission.PermissionActivity;
import com.hk.zenvenix.common.service.ServiceManager;
import com.hk.zenvenix.entity.GameRoleInfo;
import com.hk.zenvenix.entity.PayParams;
import com.hk.zenvenix.example.ExampleActivity;
import com.hk.zenvenix.service.annotation.IPayService;
import com.hk.zenvenix.web.WebViewWrapper;
import com.quatazo.sdk.core.manager.UserManager;
import com.quatazo.sdk.core.widget.FloatViewImpl;
import com.quatazo.sdk.core.widget.FloatWindow;
import com.quatazo.sdk.core.widget.flo.FloatView;
import com.quatazo.sdk.data.bean.HKUser;
import com.quatazo.sdk.login.AutoLoginActivity;
import com.quatazo.sdk.net.HKNetWork;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

public class UserCenterTest extends SdkTestBase {
    /**
     * Saved in open and written back in restore, because the tests change the shared HKConfig that
     * later tests also read.
     */
    private String ucUrl;
    private boolean hk;
    /**
     * The activity the panel was last shown over; show replaces it, and panel() searches its
     * window manager.
     */
    private Activity act;

    @Before
    public void open() {
        ucUrl = HKConfig.get().getString("uc_url");
        hk = HKConfig.get().isHK();
        // Points the panel's page at the test server, so loaded URLs can be compared with
        // server.baseUrl() + "/uc"; it has to be set before show.
        HKConfig.get().addConfigValue("uc_url", server.baseUrl() + "/uc");
        close(); // a panel that another test's game left open
        show();
    }

    private void close() {
        FloatWindow.getInstance().closeFloatView();
        settle();
    }

    @After
    public void restore() {
        close();
        HKConfig.get().addConfigValue("uc_url", ucUrl);
        HKConfig.get().addConfigValue("is_hk", hk);
        // Drops the proxy provider that fileChooser installs, so no later test gets it from
        // WebViewFactory.
        ReflectionHelpers.setStaticField(WebViewFactory.class, "sProviderInstance", null);
    }

    private void show() {
        // setup() takes the activity through create, start and resume, so its window exists before
        // the panel is added over it.
        act = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        FloatWindow.getInstance().show(act);
        settle();
    }

    private void settle() {
        // Advances the main looper by one second of fake time, so runnables posted or delayed
        // within that time run before the next assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private FloatView panel() {
        // The panel is added as its own window view, so it is searched among the views
        // Robolectric's window manager holds and not in the activity's layout; null means no panel
        // is open.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(act.getWindowManager())).getViews()) {
            if (v instanceof FloatView) return (FloatView) v;
        }
        return null;
    }

    private UserCenterView uc() {
        // Expects the panel's first child to be a ViewGroup whose first child is the
        // UserCenterView; it throws NullPointerException when no panel is open.
        return (UserCenterView) ((ViewGroup) panel().getChildAt(0)).getChildAt(0);
    }

    private ShadowWebView web() {
        return shadowOf(uc().getWebView());
    }

    /**
     * Calls the interface registered as "HKBridge" the way the page's script would, with "7" as
     * the callback id that answer() then expects in the reply.
     */
    private void page(String name, String args) {
        ((WebViewWrapper) web().getJavascriptInterface("HKBridge")).call(name, args, "7");
        settle();
    }

    private JSONObject answer(String name) throws Exception {
        page(name, "{}");
        String js = web().getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("window.onHKCallback(\"7\","));
        // The reply has the form window.onHKCallback("7",{...}), so the JSON runs from after the
        // first comma to just before the closing parenthesis; window.onHKCallback("7",{"cs":"x"})
        // gives {"cs":"x"}.
        return new JSONObject(js.substring(js.indexOf(',') + 1, js.length() - 1));
    }

    @Test
    public void panelOpensAndClosesOnBackAndOutsideTap() {
        assertEquals(server.baseUrl() + "/uc", web().getLastLoadedUrl());
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // While the WebView has history, back steps back once and keeps the panel; with none left,
        // back closes the panel and FloatWindow drops its context.
        web().setCanGoBack(true);
        panel().dispatchKeyEvent(back);
        assertEquals(1, web().getGoBackInvocations());
        web().setCanGoBack(false);
        panel().dispatchKeyEvent(back);
        settle();
        assertNull(panel());
        assertNull(FloatWindow.getInstance().getContext());

        RuntimeEnvironment.setQualifiers("+land");
        HKConfig.get().addConfigValue("is_hk", false);
        show();
        // In landscape and with is_hk false, the page URL gets orientation=1&logo=0 as its query.
        assertEquals(server.baseUrl() + "/uc?orientation=1&logo=0", web().getLastLoadedUrl());
        FloatView panel = panel();
        int width = panel.getChildAt(0).getWidth();
        assertTrue(width > 0);
        // A tap 5 pixels inside the right edge of the panel's content keeps the panel; the tap 5
        // pixels past that edge counts as outside and closes it.
        panel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, width - 5, 10, 0));
        settle();
        assertSame(panel, panel());
        panel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, width + 5, 10, 0));
        settle();
        assertNull(panel());

        // The example game logs in with the cached account, then opens the user center again.
        HKNetWork.getInstance().accountRegister("player01", "secret1", new NetworkCallback() {
            public void onFailure(int code, String msg) {
            }

            public void onResponse(@NonNull JSONObject data) {
                UserManager.getInstance().setUser(new HKUser().handJavaObject(data));
            }
        });
        // Waits until the account registered above on the test server is the logged-in user, so
        // the example's login button takes the auto-login path.
        waitFor(() -> UserManager.getInstance().isLogin());
        act.findViewById(ExampleActivity.LOGIN).performClick();
        // Under Robolectric the login click only records the started intent, so the activity is
        // built from it here; the wait below passes once a panel is shown again.
        Robolectric.buildActivity(AutoLoginActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        waitFor(() -> {
            // Each poll advances the main looper by 50 ms so the auto-login's posted work can run.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            return panel() != null;
        });
    }

    @Test
    public void panelKeepsItsRatiosWhenTheCutoutMoves() {
        float height = act.getResources().getDisplayMetrics().heightPixels;
        FloatView portrait = new FloatView(act, new FloatViewImpl(act, new UserCenterView(act)), new Rect(), 0, 0.8f);
        portrait.onLiuHaiRectChange(new Rect(0, 10, 100, 50), 0, 0);
        // In portrait the content height stays 0.8 of the screen height whatever the cutout; with
        // 800 pixels it would be (int) 640.0 = 640.
        assertEquals((int) (height * 0.8f), portrait.getChildAt(0).getLayoutParams().height);

        RuntimeEnvironment.setQualifiers("+land");
        Activity land = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        float width = land.getResources().getDisplayMetrics().widthPixels;
        FloatView landscape = new FloatView(land, new FloatViewImpl(land, new UserCenterView(land)), new Rect(), 0.7f, 0);
        landscape.onLiuHaiRectChange(new Rect(5, 0, 80, 100), 80, 0);
        // In landscape the content width is 0.7 of the screen width plus the 80 passed with the
        // cutout; with 1000 pixels it would be 700 + 80 = 780.
        assertEquals((int) (width * 0.7f) + 80, landscape.getChildAt(0).getLayoutParams().width);
    }

    @Test
    public void keyboardBeforeAnyTapLeavesThePanel() {
        // The keyboard takes the lower part of the screen before the player has touched the panel.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(200);
        // The display is shrunk to 200 pixels before the insets arrive; because no tap has
        // happened yet, the panel's content must not be moved up.
        panel().updateWindowInsets(WindowInsetsCompat.CONSUMED);
        settle();
        assertEquals(0f, panel().getChildAt(0).getTranslationY(), 0f);
    }

    @Test
    public void pageCalls() throws Exception {
        page("getAppInfo", "{bad");
        page("noSuchCall", "{}");
        // Malformed arguments and unknown call names get no reply at all, so nothing has been
        // evaluated in the WebView.
        assertNull(web().getLastEvaluatedJavascript());
        assertEquals(HKConfig.get().getCsUrl(), answer("getAppInfo").getString("cs"));
        assertTrue(answer("getDeviceInfo").length() > 0);
        // With nobody logged in, getUserInfo answers an empty object.
        assertEquals(0, answer("getUserInfo").length());
        // The game pays with its role; the page then gets that role as the last one.
        GameRoleInfo role = new GameRoleInfo();
        role.setRoleName("BarKnight");
        PayParams order = new PayParams();
        order.setGameRoleInfo(role);
        // Pays through the pay service with a null third argument; the role in this order is what
        // getCharacterInfo then reports under character_name.
        ServiceManager.getService(IPayService.class).pay(act, order, null);
        assertEquals("BarKnight", answer("getCharacterInfo").getString("character_name"));

        UserManager users = UserManager.getInstance();
        users.setUser(new HKUser("guest1", "pw"));
        users.saveVisitorUser("guest1", "pw");
        // The current user is also the saved visitor account. An update naming another username
        // leaves the current user's phone empty.
        page("updateUserInfo", "{\"username\":\"other\",\"phone\":\"13800000000\"}");
        assertEquals("", users.getUser().getPhone());
        // An update naming the current user keeps its password and clears the visitor record, and
        // getUserInfo then reports the new phone.
        page("updateUserInfo", "{\"username\":\"guest1\",\"phone\":\"13800000000\"}");
        assertEquals("pw", users.findUser("guest1").getPassword());
        assertNull(users.getVisitorUser());
        JSONObject info = answer("getUserInfo");
        assertEquals("guest1", info.getString("username"));
        assertEquals("13800000000", info.getString("phone"));

        page("openCSPage", "{}");
        assertEquals(HKConfig.get().getCsUrl(), web().getLastLoadedUrl());
        page("openApp", "{\"url\":\"weixin://\"}");
        // An app scheme that no installed app handles gives a toast instead of starting anything.
        assertEquals("WeChat is not installed", ShadowToast.getTextOfLatestToast());
        page("checkVersion", "{}");
        // The version check replies asynchronously from the test server, so the toast is polled
        // for.
        waitFor(() -> "You have the latest version".equals(ShadowToast.getTextOfLatestToast()));
        page("logout", "{}");
        assertFalse(users.isLogin());
    }

    private Uri[] chosen;
    private boolean answered;

    private void chooseFile() {
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
        };
        // Reset before each chooser so the test can tell whether this chooser's callback has run
        // yet.
        answered = false;
        ValueCallback<Uri[]> callback = uris -> { chosen = uris; answered = true; };
        // onShowFileChooser must return true, that is, the client takes over the callback.
        assertTrue(web().getWebChromeClient().onShowFileChooser(uc().getWebView(), callback, params));
        settle();
    }

    /**
     * Robolectric has no WebView engine, so the factory provider is replaced by a proxy that
     * implements both the provider and its Statics. getStatics returns the proxy itself, and any
     * other call returns the data Uri of the Intent passed as its second argument; restore removes
     * the proxy.
     */
    @Test
    public void fileChooser() {
        // No web engine under Robolectric: this one reads the chooser's result as the engine does for one file.
        ReflectionHelpers.setStaticField(WebViewFactory.class, "sProviderInstance", Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{WebViewFactoryProvider.class, WebViewFactoryProvider.Statics.class},
                (p, m, a) -> m.getName().equals("getStatics") ? p : new Uri[]{((Intent) a[1]).getData()}));
        // With both media permissions granted, the chooser activity starts right away, for a
        // result.
        shadowOf(app).grantPermissions(READ_MEDIA_IMAGES, READ_MEDIA_VIDEO);
        chooseFile();
        ShadowActivity.IntentForResult chooser = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(582, chooser.requestCode);
        Uri file = Uri.parse("content://media/external/images/1");
        shadowOf(act).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[]{file}, chosen);
        // The second chooser gets no reply from the earlier result; only the cancelled result
        // answers it, with null.
        chooseFile(); // the last result is not replayed; a cancelled chooser answers null
        assertFalse(answered);
        shadowOf(act).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        assertTrue(answered);
        assertNull(chosen);

        shadowOf(app).denyPermissions(READ_MEDIA_IMAGES, READ_MEDIA_VIDEO);
        chooseFile();
        // With the permissions denied, nothing answers until the permission screen is dealt with.
        assertFalse(answered);
        // Asked before: the request screen explains and offers the settings; the player cancels.
        Robolectric.buildActivity(PermissionActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        // Pressing the dialog's negative button on the permission screen makes the chooser answer
        // null.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle();
        assertTrue(answered);
        assertNull(chosen);
    }

    /**
     * Depth-first search for the first TextView whose text equals text; it returns what
     * performClick returns, or false when no view matches.
     */
    private static boolean click(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view.performClick();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void sslErrorNeverLoadsThePageAndCloses() {
        // Kept in an array so the anonymous handler can change it.
        int[] cancels = {0};
        SslErrorHandler handler = new SslErrorHandler() {
            public void cancel() { cancels[0]++; }
            // proceed fails the test at once, so no path may load the page despite the error.
            public void proceed() { fail("an untrusted page was loaded"); }
        };
        WebViewClient client = null;
        // Each button of the SSL dialog must cancel the handler exactly once and close the panel;
        // the second round reopens the panel that the first round closed.
        for (String button : new String[]{"OK", "Cancel"}) {
            if (panel() == null) show();
            client = web().getWebViewClient();
            client.onReceivedSslError(uc().getWebView(), handler, null);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            int before = cancels[0];
            assertTrue(click(dialog.getWindow().getDecorView(), button));
            settle();
            assertEquals(before + 1, cancels[0]);
            assertNull(panel());
        }
        // With a null WebView the client still cancels, at once and with no button pressed, which
        // gives the third cancel.
        client.onReceivedSslError(null, handler, null);
        assertEquals(3, cancels[0]);
    }
}
