/*
 * Callback that receives a finished sign-in's account fields, or a failure message.
 */
package com.nordevik.interfaces;

public interface HYGameUserCb {
    void onSuccess(String username, String password, String userid, String token, String isBindPhone, String isIdentity);

    void onFailed(String msg);
}
