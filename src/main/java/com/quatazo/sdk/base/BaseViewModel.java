package com.quatazo.sdk.base;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.hk.zenvenix.common.livedata.MutableResult;
import com.hk.zenvenix.common.utils.ThreadUtils;
import com.quatazo.sdk.data.state.LoadingState;

/**
 * Toasts and the loading view of a screen, driven from its view model (main thread).
 */
public class BaseViewModel extends ViewModel {
    private final MutableResult<String> toastText = new MutableResult<>();
    private final MutableResult<LoadingState> loadingState = new MutableResult<>();

    public LiveData<String> getToastTextObserver() {
        return toastText;
    }

    public LiveData<LoadingState> getLoadingState() {
        return loadingState;
    }

    public void showToastText(String text) {
        toastText.setValue(text);
    }

    public void showLoading() {
        loadingState.setValue(new LoadingState(true));
    }

    public void closeLoading() {
        loadingState.setValue(new LoadingState(false));
    }

    /**
     * Closes the loading view after the work already posted to the main thread.
     */
    public void closeLoadingAsync() {
        ThreadUtils.runOnMainThreadDelayed(this::closeLoading, 0);
    }

    public void handleFail(int code, String msg) {
        showToastText(msg);
    }
}
