package com.hk.zenvenix.web;

import org.json.JSONObject;

/**
 * Answers a web page's call with a JSON object.
 */
public interface CallBackFunction {
    void onCallBack(JSONObject data);
}
