/* Stand-in for the JuHe aggregator SDK (outside sign-in, billing and reporting service); see README.
 * It signs the device in as a guest of the current package id, answers every payment as unpaid and
 * logs the reports that the real SDK sends to its server. */
package com.sjjh.juhesdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.Log;

import com.sjjh.callback.OnAppExitCallBack;
import com.sjjh.callback.OnInitCallBack;
import com.sjjh.callback.OnLoginCallBack;
import com.sjjh.callback.OnLogoutCallBack;
import com.sjjh.callback.OnPayCallBack;
import com.sjjh.utils.JuHeGameData;
import com.sjjh.utils.JuHePayInfo;
import com.sjjh.utils.JuHeUserInfo;
import com.sjjh.utils.JuHeXmlTools;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class JuHeSdk {
    private static final String TAG = "JuHeSdk";
    private static final String CONFIG = "juhe_config.xml";
    private static JuHeSdk instance;

    private Activity activity;
    private String packageId = "";
    private String appId = "";
    private String appSecret = "";
    private JuHeUserInfo user;

    public static synchronized JuHeSdk getInstance() {
        if (instance == null) {
            instance = new JuHeSdk();
        }
        return instance;
    }

    public void doJuHeInit(Activity activity, OnInitCallBack cb) {
        this.activity = activity;
        NetworkInfo network = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (JuHeXmlTools.readXmlMsg(activity, CONFIG, "JuHe_AppId").isEmpty()) {
            cb.onInitFailed("1", "JuHe_AppId is missing in " + CONFIG, "");
        } else if (network == null || !network.isConnected()) {
            cb.onInitFailed("2", "no network", "");
        } else {
            JSONObject info = new JSONObject();
            try {
                info.put("serverid", JuHeXmlTools.readXmlMsg(activity, CONFIG, "JuHe_ServerId"));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            cb.onInitSuccess(info);
        }
    }

    public void doJuHeSetNewParams(String packageId, String appId, String appSecret) {
        this.packageId = packageId;
        this.appId = appId;
        this.appSecret = appSecret;
    }

    /** Signs in as this device's guest of the current package id: the same user id each time, a new token. */
    public void doJuHeLogin(OnLoginCallBack cb) {
        if (activity == null || appId.isEmpty() || appSecret.isEmpty()) {
            cb.onLoginFailed("1", activity == null ? "not initialised" : "app id or app secret is empty", "");
            return;
        }
        String device = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        UUID guest = UUID.nameUUIDFromBytes((device + "/" + packageId).getBytes(StandardCharsets.UTF_8));
        user = new JuHeUserInfo(String.valueOf(guest.getMostSignificantBits() >>> 34),
                UUID.randomUUID().toString().replace("-", ""));
        Log.d(TAG, "login, package " + packageId + ", user " + user.getJuhe_userid());
        cb.onLoginSuccess(user);
    }

    public void doJuHeInsideLogin(OnLoginCallBack cb) {
        doJuHeLogin(cb);
    }

    public void doJuHeLogout(OnLogoutCallBack cb) {
        user = null;
        cb.onLogoutSuccess("logout");
    }

    /** The billing stand-in: every payment stays unpaid. */
    public void doJuHePay(JuHePayInfo info, OnPayCallBack cb) {
        Log.d(TAG, "pay " + info);
        cb.onPayFailed("2", user == null ? "not signed in" : "unpaid: no billing in the stand-in", "");
    }

    /** The stand-in has no exit screen of its own: the game shows its own dialog. */
    public void doJuHeAppExit(OnAppExitCallBack cb) {
        cb.GameExit();
    }

    public void doJuHeSubmitGameData(JuHeGameData data, int type) {
        Log.d(TAG, "submitGameData type " + type + " " + data);
    }

    public void doJuHeSendH5LoadingData(Activity activity, String clickId, String beginTime, String endTime, String finishTime) {
        Log.d(TAG, "h5LoadingData clickId " + clickId + " begin " + beginTime + " end " + endTime + " finish " + finishTime);
    }

    public void doJuHeShowGameCenter() {
        Log.d(TAG, "showGameCenter");
    }

    public void onCreate(Activity activity) {
    }

    public void onStart(Activity activity) {
    }

    public void onRestart(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
