/*
 * Hosts the user-center web page in a full-size WebView, with a thin progress bar above it, and
 * answers the page's bridge calls. Named calls reach onHandle, which returns app, device, user or
 * character data, or runs user updates, logout, version checks, the support page or external app
 * links. A file pick runs through a chain of steps: onShowFileChooser stores the WebView callback,
 * asks for storage or media permission, starts a picker activity with request code 582, and hears
 * the result through a LiveDataBus observer that calls onActivityResult. SSL errors always cancel
 * the load, either at once or through a notice dialog, and then tell the SslErrorCallback.
 */
package com.quatazo.sdk.usercenter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.lifecycle.Observer;

import com.hk.zenvenix.common.device.DeviceManager;
import com.hk.zenvenix.common.dialog.NoticeDialog;
import com.hk.zenvenix.common.event.OnActivityResultEvent;
import com.hk.zenvenix.common.permission.PermissionChecker;
import com.hk.zenvenix.common.service.ServiceManager;
import com.hk.zenvenix.common.utils.CacheUtils;
import com.hk.zenvenix.common.utils.HKLogger;
import com.hk.zenvenix.common.utils.ResourceUtil;
import com.hk.zenvenix.common.utils.ThreadUtils;
import com.hk.zenvenix.common.utils.ViewUtil;
import com.hk.zenvenix.common.web.client.HKWebChromeClient;
import com.hk.zenvenix.common.web.client.HKWebViewClient;
import com.hk.zenvenix.service.annotation.IUpgradeService;
import com.hk.zenvenix.web.CallBackFunction;
import com.hk.zenvenix.web.WebViewWrapper;
import com.hk.zenvenix.web.event.IWebViewEvent;
import com.quatazo.sdk.HKGameSDK;
import com.hk.zenvenix.base.HKConfig;
import com.quatazo.sdk.core.event.LiveDataBus;
import com.quatazo.sdk.core.manager.CharacterManager;
import com.quatazo.sdk.core.manager.UserManager;
import com.quatazo.sdk.core.widget.FloatWindow;
import com.quatazo.sdk.data.bean.HKUser;
import com.quatazo.sdk.usercenter.event.UCActivityResultEvent;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * description: 用户中心View
 */
public class UserCenterView extends FrameLayout implements IWebViewEvent {
    /**
     * Made in the constructor and never reassigned; it is the first child, so the progress bar
     * added after it is drawn on top.
     */
    protected final WebView webView;
    /**
     * Read once at construction; loadUCPage uses it to choose the orientation query.
     */
    protected final boolean isLandscape;

    /**
     * Set inside initWebView, so it is ready before the constructor's first addView.
     */
    protected WebViewWrapper mWebViewWrapper;
    /**
     * Becomes true after the first page finishes and never goes back to false, so later page loads
     * do not show the progress bar again.
     */
    private boolean isAddWebView;
    private final ProgressBar progressBar;

    /**
     * The WebView's pending file callback. Each stored callback must get exactly one
     * onReceiveValue, and is cleared after it, so a later chooser can open.
     */
    private ValueCallback<Uri[]> mFilePathCallback;
    /**
     * Built in openFileChooser(params, callback) and read later in onGranted, after the permission
     * prompt returns.
     */
    private Intent mFileIntent;
    /**
     * The base user-center URL without its query, kept so that isUCPage can match it.
     */
    private String mUCUrl;
    private SslErrorCallback sslErrorCallback;
    /**
     * True from the moment the picker activity starts until its result reaches onActivityResult;
     * keepShow reports it.
     */
    private boolean isRequestFile = false;

    public UserCenterView(@NonNull Context context) {
        super(context);
        isLandscape = ViewUtil.isLandscape(context);
        setBackgroundColor(Color.WHITE);

        webView = initWebView(context);
        addView(webView);
        progressBar = initProgressView();
        addView(progressBar);
    }

    private WebView initWebView(Context context) {
        // Created with the application context, so the WebView does not hold the host Activity;
        // dialogs and pickers get their Activity from FloatWindow.
        WebView webView = new WebView(context.getApplicationContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(params);

        mWebViewWrapper = new WebViewWrapper(webView);

        //设置 HTTPS 页面中可以加载 HTTP 资源
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WebSettings webSettings = mWebViewWrapper.getWebView().getSettings();
            // Compatibility mode lets an HTTPS page load some HTTP sub-resources. File URLs may
            // not reach other origins or other files, but plain file access stays on.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
            webSettings.setAllowFileAccess(true);
            webSettings.setAllowFileAccessFromFileURLs(false);
        }
        // Makes this view the bridge handler, so page calls reach onHandle for the names that
        // getName returns.
        mWebViewWrapper.registerWebViewEvent(this);
        mWebViewWrapper.setCacheMode(WebSettings.LOAD_NO_CACHE);


        //设置WebViewClient
        WebViewClient webViewClient = new HKWebViewClient() {
            @Override
            public void onCancelWithSslError() {
                if (sslErrorCallback != null) {
                    sslErrorCallback.onSslError();
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Does not call super; the handler is always cancelled later inside
                // handleSslError.
                handleSslError(this, handler);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Shows the bar only for loads that start before the first page has finished.
                if (!isAddWebView) {
                    progressBar.setVisibility(VISIBLE);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Marks the first load as done and reveals the WebView if the host hid it.
                isAddWebView = true;
                if (webView.getVisibility() != View.VISIBLE) {
                    webView.setVisibility(View.VISIBLE);
                }
                progressBar.setVisibility(GONE);
            }

        };

        //设置WebChromeClient
        WebChromeClient webChromeClient = new HKWebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setProgress(newProgress);
            }

            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Handles the request only when its params and accept types are present; returning
                // true promises the callback an answer later, through onActivityResult or
                // nullFilePahCallback.
                if (fileChooserParams != null && fileChooserParams.getAcceptTypes() != null) {
                    HKLogger.i(Arrays.toString(fileChooserParams.getAcceptTypes()));
                    UserCenterView.this.openFileChooser(fileChooserParams, filePathCallback);
                    return true;
                }
                return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
            }
        };

        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
        return webView;
    }

    /**
     * Needs a live Activity to show a dialog. If FloatWindow has none, or it is finishing, the
     * load is cancelled at once. Otherwise the dialog cannot be dismissed, so one of its two
     * buttons must be tapped, and each one cancels.
     */
    private static void handleSslError(HKWebViewClient webViewClient, SslErrorHandler handler) {
        Activity context = FloatWindow.getInstance().getContext();
        if (context == null || context.isFinishing()) {
            handler.cancel();
            webViewClient.onCancelWithSslError();
            return;
        }
        new NoticeDialog.Builder(context)
                .setTitle(ResourceUtil.getString("hk_warns"))
                .setMessage(ResourceUtil.getString("hk_ssl_err_msg"))
                .setPositiveButton(ResourceUtil.getString("hk_ssl_err_proceed"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An untrusted page never loads: it would get the bridge to the player's data.
                        handler.cancel();
                        webViewClient.onCancelWithSslError();
                    }
                })
                .setNegativeButton(ResourceUtil.getString("hk_ssl_err_cancel"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancelling here also lets the host react, for example by closing the
                        // view, through onCancelWithSslError.
                        handler.cancel();
                        webViewClient.onCancelWithSslError();
                    }
                })
                .setCancelable(false)
                .builder()
                .show();
    }

    private ProgressBar initProgressView() {
        ProgressBar progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            progressBar.setProgressTintList(ColorStateList.valueOf(0xFFFF9900));
        // A bar 2 dp high across the full width, at the top of the FrameLayout.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtil.dp2px(getContext(), 2));
        progressBar.setLayoutParams(lp);
        return progressBar;
    }

    /**
     * 返回按钮监听事件
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back on key-down steps back through the WebView history. When there is no history it
        // returns false without calling super, so the host decides what Back does.
        if (event.getAction() == KeyEvent.ACTION_DOWN && KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
            if (!canGoBack()) {
                return false;
            }
            goBack();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Ignores results that arrive when no chooser is pending.
        if (mFilePathCallback == null) {
            return;
        }
        isRequestFile = false;
        Uri[] results = null;
        // The result is null unless the picker returned RESULT_OK with one data Uri. A cancel, or
        // a result holding no data Uri, reports null, and the page sees that no file was chosen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && resultCode == Activity.RESULT_OK) {
            if (data != null && data.getData() != null) {
                HKLogger.i("onActivityResult " + data.getData().toString());
                results = WebChromeClient.FileChooserParams.parseResult(resultCode, data);
            }
        }
        mFilePathCallback.onReceiveValue(results);
        // Cleared after delivery, so a late duplicate result is dropped by the check at the top.
        mFilePathCallback = null;
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private void openFileChooser(@NonNull WebChromeClient.FileChooserParams fileChooserParams, ValueCallback<Uri[]> filePathCallback) {
        HKLogger.i("openFileChooser ");
        // A chooser still pending is answered with nothing; the new one takes its place.
        if (mFilePathCallback != null) {
            mFilePathCallback.onReceiveValue(null);
            mFilePathCallback = null;
        }

        mFilePathCallback = filePathCallback;
        // The picker activity has to start from an Activity, so with none available the callback
        // gets null at once.
        Activity context = FloatWindow.getInstance().getContext();
        if (context == null || context.isFinishing()) {
            nullFilePahCallback();
            return;
        }
        mFileIntent = fileChooserParams.createIntent();
        // The picker opens only after the permission flow answers; see requestPermission.
        requestPermission();
    }

    /**
     * Safe to call more than once; only the first call after a chooser opens sends the null
     * answer.
     */
    private void nullFilePahCallback() {
        if (mFilePathCallback == null) {
            return;
        }
        mFilePathCallback.onReceiveValue(null);
        mFilePathCallback = null;
    }

    private void openFileChooser(Intent intent) {
        Activity context = FloatWindow.getInstance().getContext();
        if (context == null || context.isFinishing() || intent == null) {
            nullFilePahCallback();
            return;
        }

        // The observer is added before the activity starts, so the result cannot arrive first. It
        // ignores other request codes and removes itself only after it handles code 582.
        LiveDataBus.of(UCActivityResultEvent.class).getOnActivityResultEvent()
                .observeForever(new Observer<OnActivityResultEvent>() {
                    @Override
                    public void onChanged(OnActivityResultEvent onActivityResultEvent) {
                        if (onActivityResultEvent == null) return;
                        if (onActivityResultEvent.getRequestCode() != 582)
                            return;
                        onActivityResult(onActivityResultEvent.getRequestCode(), onActivityResultEvent.getResultCode(), onActivityResultEvent.getIntent());
                        LiveDataBus.of(UCActivityResultEvent.class).getOnActivityResultEvent()
                                .removeObserver(this);
                    }
                });
        context.startActivityForResult(intent, 582);
        // Stays true until onActivityResult runs for this request.
        isRequestFile = true;
    }

    private void requestPermission() {
        String[] permissions;
        // API 33 and above ask for image and video media permissions; older versions ask for
        // external storage read.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions = new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO};
        } else {
            permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
        }
        PermissionChecker.permission(permissions)
                .theme("HKTheme_Fullscreen")
                .isFirstRequest(!CacheUtils.getBoolean("hasRequestStorage"))
                .reason(ResourceUtil.getString("hk_permission_intent_reason"))
                .rationale(new PermissionChecker.OnRationaleListener() {
                    @Override
                    public void rationale(PermissionChecker.OnRationaleListener.Config config) {
                        HKLogger.i("rationale callback");
                        config.rationaleDesc(ResourceUtil.getString("hk_permission_intent_tips"));
                    }
                }).callback(new PermissionChecker.PermissionCallbacks() {
            @Override
            public void onGranted() {
                CacheUtils.putBoolean("hasRequestStorage", true);
                HKLogger.i("requestPermission onGranted");
                // Uses the intent stored by openFileChooser(params, callback); permission does not
                // change it.
                openFileChooser(mFileIntent);
            }

            @Override
            public void onDenied() {
                HKLogger.i("requestPermission onDenied");
                CacheUtils.putBoolean("hasRequestStorage", true);
                // On denial the page gets a null result, so its file input is released.
                nullFilePahCallback();
            }
        }).request();
    }

    @Override
    public void onHandle(String functionName, JSONObject jsonObject, CallBackFunction callBackFunction) {
        // Unknown names fall through the switch and are ignored; keep the cases in step with
        // getName.
        if (TextUtils.isEmpty(functionName)) return;
        HKLogger.i("functionName " + functionName);
        switch (functionName) {
            case "getAppInfo":
                // Read-only queries answer only when the page sent a callback; without one they do
                // nothing.
                if (callBackFunction != null) {
                    callBackFunction.onCallBack(getAppInfo());
                }
                break;
            case "getDeviceInfo":
                if (callBackFunction != null) {
                    callBackFunction.onCallBack(DeviceManager.getInstance().getCommonDeviceInfo());
                }
                break;
            case "getUserInfo":
                if (callBackFunction != null) {
                    callBackFunction.onCallBack(getUserInfo());
                }
                break;
            case "getCharacterInfo":
                if (callBackFunction != null) {
                    // The callback goes to CharacterManager, which answers in its own time.
                    CharacterManager.getInstance().getCharacter(callBackFunction);
                }
                break;
            case "updateUserInfo":
                // Calls that change state or the UI are posted to the main thread with ThreadUtils
                // and send no callback reply.
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        updateInfo(jsonObject);
                    }
                });
                break;
            case "logout":
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        HKGameSDK.getInstance().logout();
                    }
                });
                break;
            case "openCSPage":
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        loadCSPage();
                    }
                });
                break;
            case "checkVersion":
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        checkVersion();
                    }
                });
                break;
            case "openApp":
                String url = jsonObject.optString("url");
                if (TextUtils.isEmpty(url)) return;
                //判断微信是否可以使用
                if ("weixin://".equals(url) && !CacheUtils.isWxAvailable()) {
                    ThreadUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(HKGameSDK.getInstance().getApplication(),
                                    ResourceUtil.getString("hk_tips_open_wx_fail"), Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }
                // URLs starting with "http" (this includes "https") are not opened here. Any other
                // scheme goes to an ACTION_VIEW intent, and a failed launch is only logged.
                if (!url.startsWith("http") && !url.startsWith("https")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        getContext().startActivity(intent);
                    } catch (Exception e) {
                        HKLogger.e(url);
                        HKLogger.e("openApp error:can not startActivity");
                    }
                }
                break;
        }
    }

    private static JSONObject getAppInfo() {
        JSONObject appInfo = DeviceManager.getInstance().getAppInfo();
        try {
            // Adds the support page URL under "cs"; if put fails, the app info is returned without
            // it.
            appInfo.put("cs", HKConfig.get().getCsUrl());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return appInfo;
    }

    private static void updateInfo(JSONObject jsonObject) {
        long startTime = System.currentTimeMillis();
        HKUser user = UserManager.getInstance().getUser();
        if (user == null) return;
        // The page's JSON is parsed into an HKUser, and the update applies only when its user name
        // matches the signed-in user's.
        HKUser updateUser = new HKUser().handJavaObject(jsonObject);
        String username = updateUser.getUserName();
        if (!user.getUserName().equals(username)) {
            HKLogger.e("username not equals " + username);
            return;
        }
        String phone = updateUser.getPhone();
        // An empty phone leaves the stored value as it is, and the literal string "null" clears
        // it. For example, "null" stores "" while "123" stores "123".
        if (!TextUtils.isEmpty(phone)) user.setPhone("null".equals(phone) ? "" : phone);
        String pwd = updateUser.getPassword();
        if (!TextUtils.isEmpty(pwd)) user.setPassword(pwd);
        boolean updateResult = UserManager.getInstance().updateUser(user);
        if (!updateResult) {
            HKLogger.e("updateUser fail " + username);
            return;
        }
        HKUser visitorUser = UserManager.getInstance().getVisitorUser();
        // A visitor account that matches this user and now has a phone is no longer kept as a
        // visitor.
        if (visitorUser != null && username.equals(visitorUser.getUserName())) {
            if (!TextUtils.isEmpty(user.getPhone())) {
                UserManager.getInstance().clearVisitorUser();
            }
        }
        HKLogger.i("updateInfo time:" + (System.currentTimeMillis() - startTime));
    }

    private static JSONObject getUserInfo() {
        HKUser user = UserManager.getInstance().getUser();
        JSONObject result;
        if (user == null) {
            // With no signed-in user the page gets an empty JSON object.
            result = new JSONObject();
        } else {
            result = HKConfig.get().getUserInfo();
            try {
                // Adds the phone and ID fields on top of the config's user info. With Android's
                // JSONObject, a null value removes the key rather than storing it.
                result.put("phone", user.getPhone());
                result.put("id_number", user.getIdNumber());
                result.put("id_name", user.getIdName());
            } catch (JSONException e) {
                HKLogger.e("getUserInfo fail " + e);
            }
        }
        return result;
    }

    private void checkVersion() {
        ServiceManager.getService(IUpgradeService.class).checkVersion(HKGameSDK.getInstance().getAct(), new IUpgradeService.UpgradeCallback() {
            @Override
            public void onCallback(boolean isUpgrade) {
                // If no upgrade is found, a toast says the app is current. Otherwise the float
                // window is closed, presumably so the upgrade flow can be shown.
                if (!isUpgrade) {
                    Toast.makeText(HKGameSDK.getInstance().getApplication(),
                            ResourceUtil.getString("hk_version_latest"), Toast.LENGTH_LONG).show();
                    return;
                }
                FloatWindow.getInstance().closeFloatView();
            }
        });
    }


    @Override
    public String[] getName() {
        // The nine names handled by onHandle's switch; a name added in one place needs adding in
        // the other.
        return new String[]{
                "getAppInfo",
                "getDeviceInfo",
                "getUserInfo",
                "getCharacterInfo",
                "updateUserInfo",
                "logout",
                "openCSPage",
                "checkVersion",
                "openApp"};
    }


    public void loadUCPage(@NonNull String ucUrl) {
        this.mUCUrl = ucUrl;

        // The orientation=1 query marks landscape. When isHK is false, logo=0 is also sent. For
        // example, base "U" in landscape with isHK false loads "U?orientation=1&logo=0". The "?"
        // assumes ucUrl has no query of its own.
        if (HKConfig.get().isHK()) {
            if (isLandscape) {
                loadWebUrl(ucUrl + "?orientation=1");
            } else {
                loadWebUrl(ucUrl);
            }
        } else {
            if (isLandscape) {
                loadWebUrl(ucUrl + "?orientation=1&logo=0");
            } else {
                loadWebUrl(ucUrl + "?logo=0");
            }
        }
    }

    public void loadCSPage() {
        loadWebUrl(HKConfig.get().getCsUrl());
    }

    public void loadWebUrl(@NonNull String webUrl) {
        // Focus is requested in a posted task, so it runs on a later pass of the UI loop rather
        // than inside this call.
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.requestFocus();
            }
        });
        HKLogger.i("webUrl:" + webUrl);
        mWebViewWrapper.loadUrl(webUrl);
    }

    public boolean canGoBack() {
        if (webView == null) {
            return false;
        }
        return webView.canGoBack();
    }

    public void goBack() {
        if (webView == null) return;
        webView.goBack();
    }

    public void clear() {
        if (mWebViewWrapper != null) mWebViewWrapper.clear();
    }

    public boolean isUCPage() {
        if (webView == null || TextUtils.isEmpty(mUCUrl)) {
            return false;
        }
        String currentUrl = webView.getUrl();
        // A substring match, so the base URL with the added query, or any deeper path under it,
        // still counts as the user-center page.
        return currentUrl != null && currentUrl.contains(mUCUrl);
    }

    public void setSslErrorCallback(SslErrorCallback sslErrorCallback) {
        this.sslErrorCallback = sslErrorCallback;
    }

    /**
     * True while the file picker activity is out, so the host can keep this view open until the
     * result comes back.
     */
    public boolean keepShow() {
        return isRequestFile && webView != null;
    }

    /**
     * Told each time an SSL error ends a load, from either the dialog or the case with no
     * Activity.
     */
    public interface SslErrorCallback {
        void onSslError();
    }

    public WebView getWebView() {
        return webView;
    }

}
