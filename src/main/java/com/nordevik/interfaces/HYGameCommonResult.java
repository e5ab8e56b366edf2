/*
 * Callback pair for operations that end with a single message.
 */
package com.nordevik.interfaces;

public interface HYGameCommonResult {
    void onSuccess(String msg);

    void onFailed(String msg);
}
