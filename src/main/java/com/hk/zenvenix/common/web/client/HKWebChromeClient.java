package com.hk.zenvenix.common.web.client;

import android.webkit.WebChromeClient;

/**
 * WebChromeClient of the SDK's pages.
 */
public class HKWebChromeClient extends WebChromeClient {
}
