package com.hk.zenvenix.utils;

import android.content.Context;

import com.hk.zenvenix.common.manager.AssetsManager;

import org.json.JSONObject;

/**
 * Channel data the channel packer writes into the APK.
 */
public class ChannelUtils {

    private static final String AD_INFO_FILE = "hk_channel.json";

    /** The ad info from assets/hk_channel.json; an empty JSONObject when missing or invalid. */
    public static JSONObject getAdInfo(Context context) {
        return AssetsManager.readJsonFromAssets(context, AD_INFO_FILE);
    }
}
