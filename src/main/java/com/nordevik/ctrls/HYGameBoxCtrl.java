/*
 * Handles login through an external box client and reports user events to a box server.
 * jumpToBoxLogin opens the client through a URL scheme. verifyBoxLoginCode then sends a code and
 * user id to the web API. These come from its arguments or from a private preferences file. It
 * deletes that file on every response and hands the returned account to HYGameLoginCtrl. Four
 * upload methods post register, login, role-creation and order events to one endpoint. Each is
 * skipped while HYGameSettings.bbsAction is 0, and each is signed by getSign. All of them read
 * their user and game fields from the shared HYGameSettings instance.
 */
package com.nordevik.ctrls;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.nordevik.interfaces.HYGameCommonResult;
import com.nordevik.interfaces.HYGameUserCb;
import com.nordevik.interfaces.HYGameWebResult;
import com.nordevik.tools.HYGameAppInfo;
import com.nordevik.tools.HYGameDeviceInfo;
import com.nordevik.tools.HYGameMD5;
import com.nordevik.tools.HYGameRes;
import com.nordevik.tools.HYGameWebApi;
import com.nordevik.utils.HYGameSettings;
import com.nordevik.utils.HYGameUtils;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HYGameBoxCtrl {
    /**
     * Assigned lazily by instance() and then shared by every caller.
     */
    public static HYGameBoxCtrl ctrl = null;
    /**
     * Name of the private SharedPreferences file that holds the stored code and user id.
     * deleteBoxLoginInfoFromLocal also uses it to build the XML file path.
     */
    private static final String sp_file_name = "sjbox_login_info";
    private static final String sjbox_login_code = "sjbox_login_code";
    private static final String sjbox_login_userid = "sjbox_login_userid";
    private static final String Box_Scheme = "com.sjbox.az://gameLogin?appid=";
    private final static String Box_UpLoad_Url = "https://boxapi.example/BoxLog/boxAction";

    public static HYGameBoxCtrl instance() {
        if (ctrl == null) {
            ctrl = new HYGameBoxCtrl();
        }
        return ctrl;
    }

    /**
     * 跳转盒子授权登录
     */
    public void jumpToBoxLogin(Activity activity, HYGameCommonResult jumpCb) {
        // The scheme is the fixed prefix with the id from getJuHeAppId appended, so the id becomes
        // the value of the appid query parameter.
        String jh_app_id = HYGameAppInfo.getJuHeAppId(activity);
        String urlScheme = Box_Scheme + jh_app_id;
        Log.d("scheme", "jumpToBoxLogin, urlScheme = " + urlScheme);
        // Reports failure through jumpCb without starting any activity when canOpenUrlScheme
        // returns false.
        if (!HYGameUtils.canOpenUrlScheme(activity, urlScheme)) {
            jumpCb.onFailed("未安装盒子客户端");
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(urlScheme);
            intent.setData(uri);
            activity.startActivity(intent);
            // onSuccess with an empty string only means startActivity returned without throwing.
            // It carries no login data.
            jumpCb.onSuccess("");
        } catch (Exception e) {
            jumpCb.onFailed("无法打开盒子客户端");
        }
    }

    /**
     * 判断是有有盒子的登录信息
     */
    public boolean hasBoxLoginInfo(Activity activity) {
        // Only the stored code is checked. A stored user id without a code still counts as no
        // login info.
        return getBoxLoginInfo(activity, sjbox_login_code) != null;
    }

    /**
     * 盒子的登录信息保存到本地
     */
    private void saveBoxLoginInfoToLocal(Activity activity, String code, String bbsUserId) {
        SharedPreferences sharedPreferences =
                activity.getSharedPreferences(sp_file_name, Context.MODE_PRIVATE);
        // The code and the user id are written in two separate edits, each committed with apply,
        // to the same preferences file.
        sharedPreferences.edit()
                .putString(sjbox_login_code, code)
                .apply();
        sharedPreferences.edit()
                .putString(sjbox_login_userid, bbsUserId)
                .apply();
    }

    /**
     * 把保存到本地的盒子的登录信息读出来
     */
    private String getBoxLoginInfo(Activity activity, String key) {
        SharedPreferences sharedPreferences =
                activity.getSharedPreferences(sp_file_name, Context.MODE_PRIVATE);
        // The null default lets callers tell a missing key from a stored empty string.
        String res = sharedPreferences.getString(key, null);
        Log.d("kxd", "key = " + key + ", found = " + (res != null));
        return res;
    }

    /**
     * 删除本地保存的盒子信息
     */
    private void deleteBoxLoginInfoFromLocal(Activity activity) {
        SharedPreferences sharedPreferences
                = activity.getSharedPreferences(sp_file_name, Context.MODE_PRIVATE);
        if (sharedPreferences == null) return;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Clearing through the editor empties the preferences. The lines below then also delete
        // the backing XML file, whose path is built from the parent of the files directory plus
        // shared_prefs and the file name.
        editor.clear();
        editor.apply();

        File file = new File(activity.getFilesDir().getParent() + "/shared_prefs/" + sp_file_name + ".xml");
        Log.d("scheme", "deleteBoxLoginInfoFromLocal, file = " + file.getPath());
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * 盒子登录验证
     */
    public void verifyBoxLoginCode(Activity activity, String bbsUserId, String code, HYGameCommonResult cb) {
        // 优先使用bbsUserId和code
        if (bbsUserId == null) {
            // Falls back to stored values only for arguments passed as null. If nothing is stored
            // either, the map receives null for that entry.
            bbsUserId = getBoxLoginInfo(activity, sjbox_login_userid);
        }
        if (code == null) {
            code = getBoxLoginInfo(activity, sjbox_login_code);
        }

        Map<String, String> map = new HashMap<>();
        map.put("app_id", HYGameAppInfo.getAppId(activity));
        map.put("imei", HYGameDeviceInfo.instance().getDeviceId(activity));
        map.put("channel", HYGameAppInfo.getPromoteId(activity));
        map.put("version", "5.1.3");
        map.put("gamename", activity.getPackageName());
        map.put("code", code);
        map.put("bbs_user_id", bbsUserId);
        map.put("promote_id", HYGameAppInfo.getPromoteId(activity));
        // The signature is computed from the map before the "sign" entry is added, so it never
        // covers itself.
        String sign = HYGameWebApi.getInstance().getSign(activity, map);
        map.put("sign", sign);

        HYGameWebApi.getInstance().verifyBoxLoginCode(activity, map, new HYGameWebResult() {
            @Override
            public void result(String res) {
                // Stored box info is removed on every response, including a null response and a
                // failure. A stored code is therefore sent at most once.
                deleteBoxLoginInfoFromLocal(activity);

                // A null response is reported with the nordevik_hosturl_error string resource.
                if (res == null) {
                    cb.onFailed(HYGameRes.instance().getString(activity, "nordevik_hosturl_error"));
                    return;
                }

                try {
                    JSONObject json = new JSONObject(res);
                    // When success is false or absent, the server's msg field is passed to the
                    // callback.
                    if (!json.optBoolean("success")) {
                        cb.onFailed(json.optString("msg"));
                        return;
                    }

                    JSONObject json_data = json.optJSONObject("data");
                    String username = json_data.optString("username");
                    String password = json_data.optString("password");
                    // The is_new flag is stored globally in HYGameSettings. When it is true, the
                    // username and password are also passed to HYGameUtils.createPic.
                    HYGameSettings.instance().isRegister = json_data.optBoolean("is_new");
                    // 是否新用户
                    if (HYGameSettings.instance().isRegister) {
                        HYGameUtils.createPic(activity, username, password, "盒子授权登录");
                    }
                    // Kept as a string. upLoadRegisterInfoToBox later parses it with
                    // Long.parseLong as seconds.
                    HYGameSettings.instance().hyUserRegisterTime = json_data.optString("createDate");

                    // The account fields from the response are handed to dealLoginResult. Only its
                    // callback decides whether cb succeeds.
                    HYGameLoginCtrl.instance().dealLoginResult(activity, username, password, json_data.optString("user_id"),
                            json_data.optString("access_token"), json_data.optString("isbindphone"),
                            json_data.optString("isidentity"), "1", new HYGameUserCb() {
                                @Override
                                public void onSuccess(String username, String password, String userid, String token, String isBindPhone,
                                                      String isIdentity) {
                                    // The welcome message is the nordevik_welcome_back resource
                                    // formatted with the username. It is looked up through
                                    // HYGameSettings.gameActivity rather than the activity passed
                                    // in.
                                    cb.onSuccess(String.format(HYGameRes.instance().getString(HYGameSettings.instance().gameActivity,
                                            "nordevik_welcome_back"), username));
                                }

                                @Override
                                public void onFailed(String msg) {
                                    cb.onFailed(msg);
                                }
                            });
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Any JSON parse error is reported with a fixed message instead of the server
                    // text.
                    cb.onFailed("boxLogin Verify JSONException");
                }

            }
        });
    }

    /**
     * Appended as the last part of the string that getSign hashes.
     */
    private static final String Box_UpLoad_SecretKey = "BOX_SDK_API_SECRET";

    /**
     * 上传注册用户信息到盒子
     */
    public void upLoadRegisterInfoToBox(Activity activity) {
        // A bbsAction of 0 turns off all four upload methods. Any other value is sent as the
        // action field.
        if (HYGameSettings.instance().bbsAction == 0) return;

        Map<String, String> map = new HashMap<>();
        map.put("user_id", HYGameSettings.instance().hyUserId);
        map.put("device_id", HYGameDeviceInfo.instance().getDeviceId(activity));
        map.put("juhe_app_id", HYGameSettings.instance().jhAppId);
        // The stored value is treated as seconds and multiplied by 1000 before formatting, so "60"
        // becomes 60000 ms. Long.parseLong throws NumberFormatException if the value is null or
        // not numeric.
        map.put("register_time", HYGameUtils.timeStampToDate(
                Long.parseLong(HYGameSettings.instance().hyUserRegisterTime) * 1000, "yyyy-MM-dd HH:mm:ss"));
        map.put("action", HYGameSettings.instance().bbsAction + "");
        // Each upload method sends its own type value: 1 here, 3 for login, 2 for role creation
        // and 4 for orders.
        map.put("type", "1");
        String sign = getSign(map);
        map.put("sign", sign);

        // The response is ignored, so a failed upload is neither retried nor reported.
        HYGameWebApi.getInstance().nordevikDoPostAction(activity, Box_UpLoad_Url, map, new HYGameWebResult() {
            @Override
            public void result(String res) {
            }
        });
    }

    /**
     * 上传登录信息到盒子
     */
    public void upLoadLoginInfoToBox(Activity activity) {
        if (HYGameSettings.instance().bbsAction == 0) return;

        Map<String, String> map = new HashMap<>();
        map.put("user_id", HYGameSettings.instance().hyUserId);
        map.put("device_id", HYGameDeviceInfo.instance().getDeviceId(activity));
        map.put("juhe_app_id", HYGameSettings.instance().jhAppId);
        // The login time is the device clock at the moment of the call, formatted like the
        // register time.
        map.put("login_time", HYGameUtils.timeStampToDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
        map.put("action", HYGameSettings.instance().bbsAction + "");
        map.put("type", "3");
        String sign = getSign(map);
        map.put("sign", sign);

        HYGameWebApi.getInstance().nordevikDoPostAction(activity, Box_UpLoad_Url, map, new HYGameWebResult() {
            @Override
            public void result(String res) {

            }
        });
    }

    /**
     * 上传角色信息到盒子
     */
    public void upLoadRoleCreateInfoToBox(Activity activity) {
        if (HYGameSettings.instance().bbsAction == 0) return;

        Map<String, String> map = new HashMap<>();
        map.put("user_id", HYGameSettings.instance().hyUserId);
        map.put("device_id", HYGameDeviceInfo.instance().getDeviceId(activity));
        map.put("juhe_app_id", HYGameSettings.instance().jhAppId);
        map.put("role_id", HYGameSettings.instance().roleId);
        map.put("role_name", HYGameSettings.instance().roleName);
        map.put("server_id", HYGameSettings.instance().serverId);
        map.put("server_name", HYGameSettings.instance().serverName);
        map.put("role_create_time", HYGameSettings.instance().roleCreateTime);
        map.put("action", HYGameSettings.instance().bbsAction + "");
        map.put("type", "2");
        String sign = getSign(map);
        map.put("sign", sign);

        HYGameWebApi.getInstance().nordevikDoPostAction(activity, Box_UpLoad_Url, map, new HYGameWebResult() {
            @Override
            public void result(String res) {

            }
        });
    }

    /**
     * 上传订单信息到盒子
     */
    public void upLoadOrderInfoToBox(Activity activity, String orderId, String orderCreateTime, String price) {
        if (HYGameSettings.instance().bbsAction == 0) return;

        Map<String, String> map = new HashMap<>();
        map.put("user_id", HYGameSettings.instance().hyUserId);
        map.put("device_id", HYGameDeviceInfo.instance().getDeviceId(activity));
        map.put("juhe_app_id", HYGameSettings.instance().jhAppId);
        // Order uploads carry a fixed platform field and the caller's order values as strings.
        map.put("platform", "android");
        map.put("order_num", orderId);
        map.put("order_time", orderCreateTime);
        map.put("order_price", price);

        map.put("action", HYGameSettings.instance().bbsAction + "");
        map.put("type", "4");
        String sign = getSign(map);
        map.put("sign", sign);

        HYGameWebApi.getInstance().nordevikDoPostAction(activity, Box_UpLoad_Url, map, new HYGameWebResult() {
            @Override
            public void result(String res) {

            }
        });
    }

    /**
     * Builds the signature as follows. Entries named "sign" and entries with null or empty values
     * are dropped. The remaining keys are sorted and joined as key=value pairs with "&". Then
     * "&secret=" and the key are appended, and the whole string is hashed with
     * HYGameMD5.lowerCaseMd5. For example, {user_id=7, type=1, device_id=""} gives
     * "type=1&user_id=7&secret=" followed by the key, because the empty device_id is dropped.
     */
    private String getSign(Map<String, String> map) {
        Map<String, String> js_map = new HashMap<>();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (!"sign".equals(key) && value != null && !value.isEmpty()) {
                js_map.put(key, value);
            }
        }

        Object[] keys = js_map.keySet().toArray();
        // Arrays.sort uses String's natural ordering, comparing character codes, so "action" comes
        // before "device_id" and an upper-case key would come before any lower-case one.
        Arrays.sort(keys);

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < keys.length; i++) {
            if (i > 0) {
                sb.append("&");
            }
            String key = (String) keys[i];
            String value = js_map.get(key);
            sb.append(key).append("=").append(value);
        }
        Log.d("kxd", "boxSign sb = " + sb.toString());
        sb.append("&secret=" + Box_UpLoad_SecretKey);

        // Any change to the key order, the separators or which entries are skipped changes the
        // resulting digest.
        return HYGameMD5.lowerCaseMd5(sb.toString());
    }
}
