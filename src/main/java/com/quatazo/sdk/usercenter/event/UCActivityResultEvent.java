package com.quatazo.sdk.usercenter.event;

import androidx.lifecycle.MutableLiveData;

import com.hk.zenvenix.common.event.OnActivityResultEvent;

/**
 * The game's activity results for the user center (see FloatWindow.onActivityResult), on LiveDataBus.
 */
public class UCActivityResultEvent {
    private final MutableLiveData<OnActivityResultEvent> onActivityResultEvent = new MutableLiveData<>();

    public MutableLiveData<OnActivityResultEvent> getOnActivityResultEvent() {
        return onActivityResultEvent;
    }
}
