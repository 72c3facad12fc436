/*
 * Carries the three onActivityResult arguments as one immutable object; the intent may be null, as
 * Android allows.
 */
package com.hk.zenvenix.common.event;

import android.content.Intent;

/**
 * An activity result as the game's activity received it in onActivityResult.
 */
public class OnActivityResultEvent {
    private final int requestCode;
    private final int resultCode;
    private final Intent intent;

    public OnActivityResultEvent(int requestCode, int resultCode, Intent intent) {
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.intent = intent;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public int getResultCode() {
        return resultCode;
    }

    public Intent getIntent() {
        return intent;
    }
}
