package com.hk.zenvenix.web.event;

import android.content.Intent;

import com.hk.zenvenix.web.CallBackFunction;

import org.json.JSONObject;

/**
 * Handles the page's calls that WebViewWrapper passes on.
 */
public interface IWebViewEvent {
    /**
     * The names of the page calls this handler answers.
     */
    String[] getName();

    /**
     * Runs on the bridge's thread; callBackFunction answers the page.
     */
    void onHandle(String functionName, JSONObject jsonObject, CallBackFunction callBackFunction);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
