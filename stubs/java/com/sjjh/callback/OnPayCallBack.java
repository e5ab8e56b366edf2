/* Stand-in for the JuHe aggregator SDK (outside sign-in, billing and reporting service); see README. */
package com.sjjh.callback;

public interface OnPayCallBack {
    void onPaySuccess(String msg);

    void onPayFailed(String errorCode, String errorMsg, String errorExt);
}
