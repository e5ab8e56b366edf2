/* Stand-in for the JuHe aggregator SDK (outside sign-in, billing and reporting service); see README. */
package com.sjjh.callback;

public interface OnLogoutCallBack {
    void onLogoutSuccess(String msg);

    void onLogoutFailed(String msg);
}
