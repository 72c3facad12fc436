package com.taptapshare;

import java.util.ArrayList;

/**
 * Stand-in for TapTap's share SDK TapTapShareBuilder, which the registry does not serve. The
 * share's parts have no reader here, so none is kept.
 */
public class TapTapShareBuilder {

    public TapTapShareBuilder addAppId(String appId) {
        return this;
    }

    public TapTapShareBuilder addTitle(String title) {
        return this;
    }

    public TapTapShareBuilder addContents(String contents) {
        return this;
    }

    public TapTapShareBuilder addHashtagIds(String hashtagIds) {
        return this;
    }

    public TapTapShareBuilder addGroupLabelId(String groupLabelId) {
        return this;
    }

    public TapTapShareBuilder addFailUrl(String failUrl) {
        return this;
    }

    public TapTapShareBuilder addFooterImageUrls(ArrayList<String> urls) {
        return this;
    }

    public TapTapShare build() {
        return new TapTapShare();
    }
}
