package com.quatazo.sdk.data.state;

/**
 * The label of the verify-code button and whether it can be pressed.
 */
public class VerifyCodeState {
    public final String verifyCodeStr;
    public final boolean enable;

    /**
     * A countdown label: the button stays disabled.
     */
    public VerifyCodeState(String verifyCodeStr) {
        this(verifyCodeStr, false);
    }

    public VerifyCodeState(String verifyCodeStr, boolean enable) {
        this.verifyCodeStr = verifyCodeStr;
        this.enable = enable;
    }
}
