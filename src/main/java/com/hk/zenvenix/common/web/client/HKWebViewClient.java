package com.hk.zenvenix.common.web.client;

import android.webkit.WebViewClient;

/**
 * WebViewClient of the SDK's pages.
 */
public abstract class HKWebViewClient extends WebViewClient {
    /**
     * The page's load was cancelled over an SSL error.
     */
    public abstract void onCancelWithSslError();
}
