package com.sydevia.media;

/**
 * Posted on the EventBus when a device's stream was opened again after the user gave its right
 * password.
 */
public class RetryPassResult {
    private final String sn;
    private final boolean success;

    public RetryPassResult(String sn, boolean success) {
        this.sn = sn;
        this.success = success;
    }

    public String getSn() {
        return sn;
    }

    public boolean isSuccess() {
        return success;
    }
}
