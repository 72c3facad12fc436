/*
 * Bridges a WebView's JavaScript to Java handlers: the constructor turns on JavaScript and DOM
 * storage and exposes this object to the page, registerWebViewEvent adds handlers, and call routes
 * each page request to the first handler that claims its name. A handler answers through a
 * CallBackFunction, which builds a script call and runs it on the main thread. Handlers are added
 * from app code while call reads them on the bridge thread, so the list is shared across threads.
 * clear ends the wrapper's use and destroys the WebView.
 */
package com.hk.zenvenix.web;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.hk.zenvenix.common.utils.HKLogger;
import com.hk.zenvenix.common.utils.ThreadUtils;
import com.hk.zenvenix.web.event.IWebViewEvent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Binds a page's calls to the registered IWebViewEvent handlers. The page calls
 * window.HKBridge.call(name, jsonArgs, callbackId); the answer comes back as
 * window.onHKCallback(callbackId, data).
 */
public class WebViewWrapper {
    private static final String BRIDGE_NAME = "HKBridge";
    private final WebView webView;
    /**
     * Copy-on-write so call can iterate on the bridge thread while handlers are added or cleared
     * from another thread, without a ConcurrentModificationException.
     */
    private final List<IWebViewEvent> webViewEvents = new CopyOnWriteArrayList<>();

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public WebViewWrapper(WebView webView) {
        this.webView = webView;
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.addJavascriptInterface(this, BRIDGE_NAME);
    }

    public WebView getWebView() {
        return webView;
    }

    public void registerWebViewEvent(IWebViewEvent webViewEvent) {
        webViewEvents.add(webViewEvent);
    }

    public void setCacheMode(int cacheMode) {
        webView.getSettings().setCacheMode(cacheMode);
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    /**
     * Runs on the WebView's bridge thread.
     */
    @JavascriptInterface
    public void call(String name, String jsonArgs, final String callbackId) {
        JSONObject args;
        try {
            // Null or empty args become {}; malformed JSON is logged and the call dropped, so the
            // page's callback is never invoked for it.
            args = TextUtils.isEmpty(jsonArgs) ? new JSONObject() : new JSONObject(jsonArgs);
        } catch (JSONException e) {
            HKLogger.e("bad args of " + name + ": " + jsonArgs);
            return;
        }
        for (IWebViewEvent webViewEvent : webViewEvents) {
            // Only the first registered handler whose names include this name gets the call; later
            // matches are skipped by the return below.
            if (Arrays.asList(webViewEvent.getName()).contains(name)) {
                webViewEvent.onHandle(name, args, new CallBackFunction() {
                    @Override
                    public void onCallBack(JSONObject data) {
                        // The id is quoted into a JS string and data's toString gives a JSON
                        // literal, e.g. id c1 with {"ok":1} yields
                        // window.onHKCallback("c1",{"ok":1}).
                        final String script = "window.onHKCallback(" + JSONObject.quote(callbackId) + "," + data + ")";
                        // evaluateJavascript must run on the WebView's thread, and onCallBack may
                        // be called from the bridge thread or later from any thread.
                        ThreadUtils.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                webView.evaluateJavascript(script, null);
                            }
                        });
                    }
                });
                return;
            }
        }
        HKLogger.w("no handler for " + name);
    }

    /**
     * Unbinds the handlers and releases the WebView; the wrapper is not used afterwards.
     */
    public void clear() {
        webViewEvents.clear();
        // Handlers are cleared and the interface removed before the view is detached and
        // destroyed.
        webView.removeJavascriptInterface(BRIDGE_NAME);
        webView.stopLoading();
        if (webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        webView.destroy();
    }
}
