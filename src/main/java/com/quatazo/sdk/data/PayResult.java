package com.quatazo.sdk.data;

/**
 * A pay check's answer: code 1 is paid; otherwise message says why not.
 */
public class PayResult {
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
