/*
 * Finishes a sign-in that the server has already accepted, through one shared controller. It
 * checks the reply for a user id and a token, stores the activity and the user id in the shared
 * HYGameSettings for later platform calls, and then passes the reply's values on to the caller's
 * callback.
 */
package com.nordevik.ctrls;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.nordevik.interfaces.HYGameUserCb;
import com.nordevik.utils.HYGameSettings;

public class HYGameLoginCtrl {
    private static final HYGameLoginCtrl ctrl = new HYGameLoginCtrl();

    public static HYGameLoginCtrl instance() {
        return ctrl;
    }

    /** Records a login that the server accepted, then hands its values on; a missing user id or token fails it. */
    public void dealLoginResult(Activity activity, String username, String password, String userid, String token,
                                String isBindPhone, String isIdentity, String loginType, HYGameUserCb cb) {
        // An empty string fails the same way as null, and the shared settings are left untouched
        // when the check fails.
        if (TextUtils.isEmpty(userid) || TextUtils.isEmpty(token)) {
            cb.onFailed("login result has no user id or token");
            return;
        }
        Log.d("HYGameLoginCtrl", "login type " + loginType + ", user " + userid);
        HYGameSettings.instance().gameActivity = activity;
        HYGameSettings.instance().hyUserId = userid;
        cb.onSuccess(username, password, userid, token, isBindPhone, isIdentity);
    }
}
