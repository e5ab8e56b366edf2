/* Stand-in for the JuHe aggregator SDK (outside sign-in, billing and reporting service); see README. */
package com.sjjh.callback;

public interface OnAppExitCallBack {
    void GameExit();

    void ChannelSDKExit();
}
