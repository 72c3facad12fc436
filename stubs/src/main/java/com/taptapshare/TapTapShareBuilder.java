package com.taptapshare;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * Stand-in for TapTap's share SDK TapTapShareBuilder, which the registry does not serve. Keeps the
 * share's parts and hands them to the TapTapShare it builds, which sends each as an extra of the
 * same name.
 */
public class TapTapShareBuilder {
    private final Bundle parts = new Bundle();

    public TapTapShareBuilder addAppId(String appId) {
        parts.putString("appId", appId);
        return this;
    }

    public TapTapShareBuilder addTitle(String title) {
        parts.putString("title", title);
        return this;
    }

    public TapTapShareBuilder addContents(String contents) {
        parts.putString("contents", contents);
        return this;
    }

    public TapTapShareBuilder addHashtagIds(String hashtagIds) {
        parts.putString("hashtagIds", hashtagIds);
        return this;
    }

    public TapTapShareBuilder addGroupLabelId(String groupLabelId) {
        parts.putString("groupLabelId", groupLabelId);
        return this;
    }

    public TapTapShareBuilder addFailUrl(String failUrl) {
        parts.putString("failUrl", failUrl);
        return this;
    }

    public TapTapShareBuilder addFooterImageUrls(ArrayList<String> urls) {
        parts.putStringArrayList("footerImageUrls", urls);
        return this;
    }

    public TapTapShare build() {
        return new TapTapShare(parts);
    }
}
