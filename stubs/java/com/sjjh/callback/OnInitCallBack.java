/* Stand-in for the JuHe aggregator SDK (outside sign-in, billing and reporting service); see README. */
package com.sjjh.callback;

import org.json.JSONObject;

public interface OnInitCallBack {
    void onInitSuccess(JSONObject info);

    void onInitFailed(String errorCode, String errorMsg, String errorExt);
}
