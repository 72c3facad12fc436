package com.quatazo.sdk.data.state;

/**
 * Whether the screen shows its loading view.
 */
public class LoadingState {
    public final boolean showLoading;

    public LoadingState(boolean showLoading) {
        this.showLoading = showLoading;
    }
}
