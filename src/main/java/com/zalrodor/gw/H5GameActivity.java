/*
 * Hosts an H5 game in a full-screen WebView and connects it to JuHeSdk for init, login, role
 * reporting, payment and exit. Startup runs in order: initWebView, then doSdkInit, whose success
 * stores the device id and server type and, after 500 ms, calls doSdkLogin; login success builds
 * game_url from those values plus the login token and loads it. The page calls back through the
 * methods registered as the JavaScript object "android": role reports cache role fields that
 * startPay later copies into the pay request, and the logout and account-switch paths hide the
 * WebView and retry login after one second. Each overridden lifecycle callback is forwarded to the
 * SDK, and a timer-driven progress bar covers the wait before login.
 */
package com.zalrodor.gw;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.sjjh.callback.OnAppExitCallBack;
import com.sjjh.callback.OnInitCallBack;
import com.sjjh.callback.OnLoginCallBack;
import com.sjjh.callback.OnLogoutCallBack;
import com.sjjh.callback.OnPayCallBack;
import com.sjjh.juhesdk.JuHeSdk;
import com.sjjh.tools.JuHeAppInfo;
import com.sjjh.utils.JuHeConstants;
import com.sjjh.utils.JuHeGameData;
import com.sjjh.utils.JuHePayInfo;
import com.sjjh.utils.JuHeUserInfo;
import com.sjjh.utils.JuHeXmlTools;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/*
*
* h5 版本接入的 游戏主activity
* 根据游戏自己需求来改写
* 关于sdk的初始化 登陆 切换游戏等需要了解H5 SDK开发文档来接入
* */

public class H5GameActivity extends Activity
{
    /**
     * Set on each login success and also read by shouldOverrideUrlLoading, whose allowed host is
     * taken from this URL, so page navigation depends on the latest login.
     */
    private String game_url = "";                            //拼接的游戏url
    /**
     * Filled with Settings.Secure.ANDROID_ID in onInitSuccess and sent as the imei query
     * parameter, so it is only populated once init has succeeded.
     */
    private String imei = "";                               //设备的android_id
    private String version = "";                            //游戏的版本号
    private String juhe_user_id = "";                       //SDK的userid
    private String juhe_accesstoken = "";                   //SDK的accesstoken
    private String juhe_packageid = "";                     //SDK的packageid
    /**
     * Read from the "serverid" key of the init result; if that key is missing, getString throws
     * and this keeps its previous value.
     */
    private String juhe_type = "";                          //初始化返回的serverid，用于接口中的type参数
    /**
     * The five role fields are written by startCreate, startLogin and startLevel and read only by
     * startPay, so a payment carries whatever role was reported last.
     */
    private String roleid = "";                             //游戏中的角色id
    private String rolename = "";                           //游戏中的角色名字
    private String serverid = "";                           //角色所在的服务器id
    private String servername = "";                         //角色所在的服务器名字
    private String rolelevel = "";                          //角色等级
    private String productname = "";                        //支付商品的名字
    private String orderid = "";                            //支付的订单id
    private String price = "";                              //商品的价格
    private String product_id = "";                         //商品的id
    private String product_extends = "";                    //支付签名
    private String clickId = "";                            // clickId 为用户id + 开始加载时间戳，用于统计页面加载时长

    private WebView mWebView;                               //显示游戏网页的webview
    private Activity activity;
    private ProgressBar myProgressBar;                      //待机读条
    private ImageView game_iv_logo;                         //待机界面的logo
    private TextView game_tv_loading1;                      //待机界面提示文字
    private TextView game_tv_loading2;                      //待机界面提示文字
    private Button h5_startloginBt;                         //待机界面的主动登陆按钮

    /**
     * Non-null only while the init progress bar runs; hideInitProcessBar nulls it, and the timer's
     * UI posts check it before showing the bar.
     */
    private Timer initTimer;                                //游戏初始化读条使用的计时器
    /**
     * Counts from 0 up to 80 in steps of 2, one step per 100 ms tick of initTimer.
     */
    private int initProcess;

    /**
     * Window features and flags are set before setContentView because requestFeature must come
     * before content is added. initWebView runs before doSdkInit so that mWebView exists by the
     * time a login callback loads the game URL.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        getWindow().setFormat(PixelFormat.TRANSLUCENT);

        /*-----------游戏启动时软键盘隐藏--------------*/
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        activity = H5GameActivity.this;
        // The layout and the view ids are resolved by name at run time through getIdentifier, so
        // renaming any of these resources means changing the matching strings here.
        setContentView(getResources().getIdentifier("game_main", "layout", getPackageName()));
        myProgressBar = findViewById(getResources().getIdentifier("game_pb_loading", "id", getPackageName()));
        // The bar starts hidden; showInitProcessBar's timer makes it visible on its first tick.
        myProgressBar.setVisibility(View.GONE);
        game_iv_logo = findViewById(getResources().getIdentifier("game_iv_logo", "id", getPackageName()));
        game_tv_loading1 = findViewById(getResources().getIdentifier("game_tv_loading1", "id", getPackageName()));
        game_tv_loading2 = findViewById(getResources().getIdentifier("game_tv_loading2", "id", getPackageName()));
        h5_startloginBt = findViewById(getResources().getIdentifier("h5_startloginBt", "id", getPackageName()));
        // Lets the player start login by hand; it runs the same doSdkLogin that init success calls
        // automatically.
        h5_startloginBt.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                doSdkLogin();
            }
        });

        showInitProcessBar();                               //展示读条
        JuHeSdk.getInstance().onCreate(activity);
        hideBottomUIMenu();
        initWebView();                                      //初始化webview

        doSdkInit();                    //初始化SDK
    }

    /**
     * Applies immersive full-screen flags. Bars shown by the system stay visible until these flags
     * are set again, which is why onResume and the exit dialog's stay button call this again.
     */
    protected void hideBottomUIMenu()
    {
        //隐藏虚拟按键，并且全屏
        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE;
        decorView.setSystemUiVisibility(uiOptions);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
    }

    /*--------返回--------------------*/
    @Override
    public void onBackPressed()
    {
        // The SDK decides which exit path runs: GameExit asks the game to show its own
        // confirmation, and ChannelSDKExit means the SDK has already handled the exit UI.
        JuHeSdk.getInstance().doJuHeAppExit(new OnAppExitCallBack()
        {

            @Override
            public void GameExit()
            {
                Log.d("h5game", "GameExit");
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("退出游戏");
                builder.setMessage("确认现在退出游戏吗？");
                // The positive button keeps playing and only restores the hidden system bars that
                // the dialog brought back.
                builder.setPositiveButton("再玩一会", new AlertDialog.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        Log.d("h5game", "quxiaotuichu");
                        //hide slide bar
                        hideBottomUIMenu();
                    }
                });
                // The negative button confirms the exit: it finishes the activity, then ends the
                // process outright.
                builder.setNegativeButton("确认退出", new AlertDialog.OnClickListener()
                {
                    //添加退出按钮，点击退出按钮退出程序
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        activity.finish();
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(0);
                    }
                });
                builder.setCancelable(true);
                builder.show();
            }

            // The activity is finished first, and the process is killed one second later on a
            // Timer thread, giving finish time to run.
            @Override
            public void ChannelSDKExit()
            {
                activity.finish();
                Timer shutDownTimer = new Timer();
                shutDownTimer.schedule(new TimerTask()
                {
                    @Override
                    public void run()
                    {
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(0);
                    }
                }, 1000);
            }
        });

    }

    /**
     * Finds the WebView, sets its navigation and progress handlers and settings, and exposes this
     * activity to page scripts. The view is left INVISIBLE until a login succeeds.
     */
    private void initWebView()
    {
        mWebView = findViewById(getResources().getIdentifier("forum_context", "id", getPackageName()));
        mWebView.setBackgroundColor(Color.TRANSPARENT); // 设置背景色
        mWebView.setBackgroundResource(getResources().getIdentifier("webview_bg", "drawable", getPackageName()));

        // 设置代理
        mWebView.setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url)
            {
                Log.i("h5game", "setWebViewClient shouldOverrideUrlLoading url = " + url);
                // 只在游戏页的站点内跳转，其他页面不能调用 android 接口
                Uri uri = Uri.parse(url);
                // Returning true consumes the navigation, so the WebView loads nothing. A URL
                // passes only if it is https and its host equals game_url's host, ignoring case;
                // an http link to the same host is still blocked by the scheme check.
                if (!"https".equalsIgnoreCase(uri.getScheme()) || uri.getHost() == null || !uri.getHost().equalsIgnoreCase(Uri.parse(game_url).getHost()))
                {
                    return true;
                }
                // The default returns false, so the WebView loads the allowed URL itself.
                return super.shouldOverrideUrlLoading(view, url);
            }

            // 网络请求
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request)
            {
                // Only logs each request; returning the default lets the WebView fetch it
                // normally.
                Log.i("h5game", "setWebViewClient shouldInterceptRequest url = " + request.getUrl().toString());
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
                Log.i("h5game", "setWebViewClient onPageFinished url = " + url);
                //调用页面加载数据接口，用于统计web页面加载时长。
                JuHeSdk.getInstance().doJuHeSendH5LoadingData(activity, clickId, "0", "0", "" + System.currentTimeMillis() / 1000);
            }
        });

        // Drives the loading overlay from page progress. In all three branches the progress bar
        // stays GONE and only its value changes, while the logo is hidden only at 100.
        mWebView.setWebChromeClient(new WebChromeClient()
        {
            @Override
            public void onProgressChanged(WebView view, int newProgress)
            {
                super.onProgressChanged(view, newProgress);

                // 加载完成
                if (newProgress == 100)
                {
                    Log.d("h5game", "网页加载完成" + newProgress);
                    myProgressBar.setProgress(newProgress);
                    myProgressBar.setVisibility(View.GONE);
                    game_iv_logo.setVisibility(View.GONE);
                    game_tv_loading1.setVisibility(View.GONE);
                    game_tv_loading2.setVisibility(View.GONE);

                }
                // 开始加载
                else if (newProgress == 0)
                {
                    Log.d("h5game", "开始加载" + newProgress);
                    myProgressBar.setProgress(newProgress);
                    myProgressBar.setVisibility(View.GONE);
                    game_iv_logo.setVisibility(View.VISIBLE);
                    game_tv_loading1.setVisibility(View.GONE);
                    game_tv_loading2.setVisibility(View.GONE);
                }
                // 加载中
                else
                {
                    Log.d("h5game", "加载中" + newProgress);
                    myProgressBar.setProgress(newProgress);
                    myProgressBar.setVisibility(View.GONE);
                    game_iv_logo.setVisibility(View.VISIBLE);
                    game_tv_loading1.setVisibility(View.GONE);
                    game_tv_loading2.setVisibility(View.GONE);
                    // Only the in-progress branch hides the login button, so a load that jumps
                    // straight from 0 to 100 leaves it as it was.
                    h5_startloginBt.setVisibility(View.GONE);
                }
            }
        });

        WebSettings webSetting = mWebView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setDatabaseEnabled(true);
        webSetting.setDomStorageEnabled(true);
        // Builds the storage path from the package name, so it follows the app id of each build.
        webSetting.setDatabasePath("/data/data/" + getPackageName() + "/databases");
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true); // 让JS可以自动打开windows
        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setDisplayZoomControls(false);
        webSetting.setAllowFileAccess(true);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setSupportZoom(true);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        // This second block repeats the earlier settings; because it runs later, its values win,
        // so the layout algorithm ends as SINGLE_COLUMN.
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSetting.setLoadWithOverviewMode(true);

        // Fixes text scaling at 100 percent.
        webSetting.setTextZoom(100);

        //仅调试版允许调试webview内容
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

        // 初始化JSInterface
        mWebView.addJavascriptInterface(activity, "android");
        // Kept hidden until login success sets it VISIBLE and loads game_url.
        mWebView.setVisibility(View.INVISIBLE);
        mWebView.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent));
    }

    /**
     * Starts SDK init. On success it reads the device id, app version and server type, then after
     * 500 ms hops to the UI thread to close the bar and log in. On failure it shows a retry dialog
     * that calls this method again, once per failure.
     */
    private void doSdkInit()
    {
        JuHeSdk.getInstance().doJuHeInit(activity, new OnInitCallBack()
        {
            @Override
            public void onInitSuccess(JSONObject info)
            {
                Log.d("h5game", "onInitSuccess , info = " + info);
                imei = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
                try
                {
                    // If the package lookup fails, the exception is printed and version keeps its
                    // previous value.
                    version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e)
                {
                    e.printStackTrace();
                }

                try
                {
                    juhe_type = info.getString("serverid");
                    Log.d("h5game", "juhe_type === " + juhe_type);
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
                // Timer tasks run on the Timer's own thread, so the UI work inside is posted with
                // runOnUiThread. The task is scheduled after both try blocks, so login proceeds
                // even if reading serverid failed.
                new Timer().schedule(new TimerTask()
                {
                    @Override
                    public void run()
                    {
                        activity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                hideInitProcessBar();
                                // The login button is shown before login starts; if login fails or
                                // is dismissed it stays, and a successful login hides it.
                                h5_startloginBt.setVisibility(View.VISIBLE);
                                doSdkLogin(); // 登录游戏
                            }
                        });
                    }
                }, 500);
            }

            @Override
            public void onInitFailed(String errorCode, String errorMsg, String errorExt)
            {
                // hideInitProcessBar posts its own work to the UI thread, so it needs no
                // runOnUiThread wrapping here.
                hideInitProcessBar();
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle("提示");
                        builder.setMessage("初始化失败！");
                        builder.setPositiveButton("重试", new AlertDialog.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {     //点击重试按钮重新初始化
                                // Retrying runs the whole init again; the bar is not restarted,
                                // since hideInitProcessBar already stopped it.
                                doSdkInit();
                            }
                        });
                        builder.setCancelable(true);
                        builder.show();
                    }
                });
            }
        });
    }

    //登录
    private void doSdkLogin()
    {
        /*------切换游戏需要修改config文件---------*/
        juhe_packageid = JuHeXmlTools.readXmlMsg(activity, "juhe_config.xml", "JuHe_Package_Id");
        // Package id, app id and secret are reread from juhe_config.xml before every login. This
        // replaces any values startChangeGame set, so each logout-then-login path returns to the
        // configured game.
        JuHeSdk.getInstance().doJuHeSetNewParams(juhe_packageid, JuHeXmlTools.readXmlMsg(activity, "juhe_config.xml", "JuHe_AppId"), JuHeXmlTools.readXmlMsg(activity, "juhe_config.xml", "JuHe_AppSecret"));

        /*--------------登录游戏------------------*/
        JuHeSdk.getInstance().doJuHeLogin(new OnLoginCallBack()
        {
            // A logout reported during login returns to the login screen and, one second later,
            // calls doSdkLogin again from the Timer thread rather than the UI thread.
            @Override
            public void onLogoutSuccess(String msg)
            {
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        mWebView.setVisibility(View.INVISIBLE);
                        myProgressBar.setProgress(0);
                        game_iv_logo.setVisibility(View.GONE);
                        h5_startloginBt.setVisibility(View.VISIBLE);
                        new Timer().schedule(new TimerTask()
                        {
                            @Override
                            public void run()
                            {
                                doSdkLogin();
                            }
                        }, 1000);

                    }
                });
            }

            @Override
            public void onLoginSuccess(JuHeUserInfo userInfo)
            {
                // Query values are appended exactly as stored, so imei and juhe_type are only
                // filled if init succeeded first. masterId always comes fresh from the config
                // file, while package_id uses juhe_packageid.
                juhe_user_id = userInfo.getJuhe_userid();
                juhe_accesstoken = userInfo.getJuhe_token();

                game_url = "https://game-portal.example/h5/game/newclient" + "?package_id=" + juhe_packageid + "&juhe_token=" + juhe_accesstoken + "&juhe_userid=" + juhe_user_id + "&imei=" + imei + "&type=" + juhe_type + "&device_type=android" + "&appBuildVersion=" + JuHeAppInfo.instance().getAppVersionCode(activity) + "&appVersion=" + JuHeAppInfo.instance().getAppVersionName(activity) + "&bundleId=" + JuHeAppInfo.instance().getBundleId(activity) + "&channeltype=android001" + "&masterId=" + JuHeXmlTools.readXmlMsg(activity, "juhe_config.xml", "JuHe_Package_Id");
                // token 不写入日志
                Log.d("h5game", "game_url = " + game_url.substring("https://game-portal.example/h5/game/newclient".length()).replaceAll("juhe_token=[^&]*", "juhe_token=***"));
                // The WebView and overlay views may only be touched on the UI thread, so the
                // switch to the game and the load are posted there.
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        mWebView.setVisibility(View.VISIBLE);
                        myProgressBar.setVisibility(View.GONE);
                        game_iv_logo.setVisibility(View.GONE);
                        game_tv_loading1.setVisibility(View.GONE);
                        game_tv_loading2.setVisibility(View.GONE);
                        h5_startloginBt.setVisibility(View.GONE);
                        mWebView.loadUrl(game_url);  //加载url
                        // Seconds since the epoch, as text.
                        String beginTime = "" + System.currentTimeMillis() / 1000;
                        // The id and the time are joined with no separator; user id "42" with
                        // beginTime "5000" gives clickId "425000". OnLoad and onPageFinished reuse
                        // this value.
                        clickId = juhe_user_id + beginTime;
                        //调用页面加载数据接口，用于统计web页面加载时长。
                        JuHeSdk.getInstance().doJuHeSendH5LoadingData(activity, clickId, beginTime, "0", "0");
                        // Gives the WebView focus so the game receives key and touch input as soon
                        // as it loads.
                        mWebView.requestFocus();
                        mWebView.requestFocusFromTouch();
                    }
                });
            }

            @Override
            public void onLoginFailed(String errorCode, String errorMsg, String errorExt)
            {
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // On failure only the login button is shown again, so the player retries
                        // by tapping it.
                        h5_startloginBt.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
    }

    //切换账号
    @JavascriptInterface
    public void startChangeGame(String msg)
    {
        // msg 中含 appsecret，不写入日志
        Log.w("h5game", "startChangeGame");
        // Called from page script with JSON holding packageid, appid and appsecret. It applies
        // them to the SDK and runs the SDK's in-game login. If parsing fails, the old parameters
        // stay and the in-game login still starts. optString yields an empty string for any
        // missing key.
        JSONObject js_msg = null;
        try
        {
            js_msg = new JSONObject(msg);
            JuHeSdk.getInstance().doJuHeSetNewParams(js_msg.optString("packageid"), js_msg.optString("appid"), js_msg.optString("appsecret"));
            juhe_packageid = js_msg.optString("packageid");
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        JuHeSdk.getInstance().doJuHeInsideLogin(new OnLoginCallBack()
        {

            // Same return-to-login flow as in doSdkLogin, but with a toast and the logo shown; the
            // retry reloads the config values through doSdkLogin.
            @Override
            public void onLogoutSuccess(String msg)
            {
                showToast("退出登录！");
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        mWebView.setVisibility(View.INVISIBLE);
                        myProgressBar.setProgress(0);
                        game_iv_logo.setVisibility(View.VISIBLE);
                        h5_startloginBt.setVisibility(View.VISIBLE);
                        new Timer().schedule(new TimerTask()
                        {
                            @Override
                            public void run()
                            {
                                doSdkLogin();
                            }
                        }, 1000);

                    }
                });
            }

            @Override
            public void onLoginSuccess(JuHeUserInfo userInfo)
            {

                juhe_user_id = userInfo.getJuhe_userid();
                juhe_accesstoken = userInfo.getJuhe_token();
                // Built the same way as in doSdkLogin, so package_id carries the switched package
                // while masterId still carries the configured one.
                game_url = "https://game-portal.example/h5/game/newclient" + "?package_id=" + juhe_packageid + "&juhe_token=" + juhe_accesstoken + "&juhe_userid=" + juhe_user_id + "&imei=" + imei + "&type=" + juhe_type + "&device_type=android" + "&appBuildVersion=" + JuHeAppInfo.instance().getAppVersionCode(activity) + "&appVersion=" + JuHeAppInfo.instance().getAppVersionName(activity) + "&bundleId=" + JuHeAppInfo.instance().getBundleId(activity) + "&channeltype=android001" + "&masterId=" + JuHeXmlTools.readXmlMsg(activity, "juhe_config.xml", "JuHe_Package_Id");
                // token 不写入日志
                Log.d("h5game", "1 game_url = " + game_url.substring("https://game-portal.example/h5/game/newclient".length()).replaceAll("juhe_token=[^&]*", "juhe_token=***"));

                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Unlike the main login path, this only toggles the WebView, bar and
                        // button; the logo and loading texts keep their current visibility.
                        mWebView.setVisibility(View.VISIBLE);
                        myProgressBar.setVisibility(View.GONE);
                        h5_startloginBt.setVisibility(View.GONE);
                        mWebView.loadUrl(game_url);  //加载url
                        String beginTime = "" + System.currentTimeMillis() / 1000;
                        clickId = juhe_user_id + beginTime;
                        //调用页面加载数据接口，用于统计web页面加载时长。
                        JuHeSdk.getInstance().doJuHeSendH5LoadingData(activity, clickId, beginTime, "0", "0");
                    }
                });
            }

            @Override
            public void onLoginFailed(String errorCode, String errorMsg, String errorExt)
            {
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        h5_startloginBt.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
    }

    // H5页面加载完成后调用方法
    @JavascriptInterface
    public void OnLoad(String msg)
    {
        // Sends the page's own load-complete time in seconds in the fourth slot, under the clickId
        // set when the URL was loaded.
        Log.d("h5game", "OnLoad, msg = " + msg);
        //调用页面加载数据接口，用于统计web页面加载时长。
        JuHeSdk.getInstance().doJuHeSendH5LoadingData(activity, clickId, "0", "" + System.currentTimeMillis() / 1000, "0");
    }

    //退出登录
    @JavascriptInterface
    public void startLoginOut(String msg)
    {
        // Posts the SDK logout to the UI thread, since the bridge call arrives on a background
        // thread.
        runOnUiThread(new Runnable()
        {

            @Override
            public void run()
            {
                Log.d("h5game", "startLoginOut, msg = " + msg);

                JuHeSdk.getInstance().doJuHeLogout(new OnLogoutCallBack()
                {

                    // On success the login screen returns and doSdkLogin runs one second later
                    // from the Timer thread.
                    @Override
                    public void onLogoutSuccess(String msg)
                    {
                        activity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                mWebView.setVisibility(View.INVISIBLE);
                                myProgressBar.setProgress(0);
                                game_iv_logo.setVisibility(View.VISIBLE);
                                h5_startloginBt.setVisibility(View.VISIBLE);
                                new Timer().schedule(new TimerTask()
                                {
                                    @Override
                                    public void run()
                                    {
                                        doSdkLogin();
                                    }
                                }, 1000);
                            }
                        });
                    }

                    // A failed logout changes nothing on screen.
                    @Override
                    public void onLogoutFailed(String msg)
                    {
                    }
                });
            }
        });
    }

    /*
     * 创建角色时游戏上报
     * */
    @JavascriptInterface
    public void startCreate(final String msg)
    {

        // startCreate, startLogin and startLevel parse the same role JSON and differ only in the
        // submit constant. getString throws on any missing key, so the role fields assigned before
        // the missing key keep their new values while nothing is submitted. For example, with no
        // role_create_time, all five fields update but no report is sent.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Log.d("h5game", "startCreate, msg = " + msg);
                /*解析json
                */
                try
                {
                    JSONObject role_data = new JSONObject(msg);
                    roleid = role_data.getString("role_id");
                    rolename = role_data.getString("role_name");
                    rolelevel = role_data.getString("role_level");
                    serverid = role_data.getString("server_id");
                    servername = role_data.getString("server_name");

                    //游戏上报角色信息
                    JuHeGameData juHeGameData = new JuHeGameData();
                    juHeGameData.setRoleCreateTime(role_data.getString("role_create_time"));//角色创建时间
                    juHeGameData.setRoleId(role_data.getString("role_id"));//角色ID
                    juHeGameData.setRoleLevel(role_data.getString("role_level"));//角色等级
                    juHeGameData.setRoleName(role_data.getString("role_name"));//角色名称
                    juHeGameData.setServerId(role_data.getString("server_id"));//区服ID
                    juHeGameData.setServerName(role_data.getString("server_name"));//区服名称
                    JuHeSdk.getInstance().doJuHeSubmitGameData(juHeGameData, JuHeConstants.JUHE_DATA_CREATE_ROLE);

                } catch (JSONException e)
                {
                    e.printStackTrace();
                }

            }
        });
    }
    /*
     * 登录时游戏上报
     * */
    @JavascriptInterface
    public void startLogin(final String msg)
    {

        // Reports a role login with the same parsing as startCreate; the cached fields feed the
        // next startPay.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Log.d("h5game", "startLogin, msg = " + msg);
                /*解析json
                */
                try
                {
                    JSONObject role_data = new JSONObject(msg);
                    roleid = role_data.getString("role_id");
                    rolename = role_data.getString("role_name");
                    rolelevel = role_data.getString("role_level");
                    serverid = role_data.getString("server_id");
                    servername = role_data.getString("server_name");

                    //游戏上报登录角色信息
                    JuHeGameData juHeGameData = new JuHeGameData();
                    juHeGameData.setRoleCreateTime(role_data.getString("role_create_time"));//角色创建时间
                    juHeGameData.setRoleId(role_data.getString("role_id"));//角色ID
                    juHeGameData.setRoleLevel(role_data.getString("role_level"));//角色等级
                    juHeGameData.setRoleName(role_data.getString("role_name"));//角色名称
                    juHeGameData.setServerId(role_data.getString("server_id"));//区服ID
                    juHeGameData.setServerName(role_data.getString("server_name"));//区服名称
                    JuHeSdk.getInstance().doJuHeSubmitGameData(juHeGameData, JuHeConstants.JUHE_DATA_ROLE_LOGIN);

                } catch (JSONException e)
                {
                    e.printStackTrace();
                }

            }
        });
    }

    /*
     * 角色升级时
     * */
    @JavascriptInterface
    public void startLevel(final String msg)
    {

        // Reports a level-up; the new role_level is cached so a later payment carries it.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Log.d("h5game", "startLevel, msg = " + msg);
                /*解析json
                */
                try
                {
                    JSONObject role_data = new JSONObject(msg);
                    roleid = role_data.getString("role_id");
                    rolename = role_data.getString("role_name");
                    rolelevel = role_data.getString("role_level");
                    serverid = role_data.getString("server_id");
                    servername = role_data.getString("server_name");
                    //游戏上报角色升级信息
                    JuHeGameData juHeGameData = new JuHeGameData();
                    juHeGameData.setRoleCreateTime(role_data.getString("role_create_time"));//角色创建时间
                    juHeGameData.setRoleId(role_data.getString("role_id"));//角色ID
                    juHeGameData.setRoleLevel(role_data.getString("role_level"));//角色等级
                    juHeGameData.setRoleName(role_data.getString("role_name"));//角色名称
                    juHeGameData.setServerId(role_data.getString("server_id"));//区服ID
                    juHeGameData.setServerName(role_data.getString("server_name"));//区服名称
                    JuHeSdk.getInstance().doJuHeSubmitGameData(juHeGameData, JuHeConstants.JUHE_DATA_ROLE_LEVELUP);

                } catch (JSONException e)
                {
                    e.printStackTrace();
                }

            }
        });
    }

    /*
     * 支付
     * */
    @JavascriptInterface
    public void startPay(final String msg)
    {
        // Parses the order JSON on the UI thread and sends one pay request; a missing required key
        // throws and no payment starts. The role and server fields come from the last role report,
        // so if none arrived yet they stay at their initial values. The result is only logged.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Log.d("h5game", "startPay, msg = " + msg);
                /*解析json
                */
                try
                {
                    JSONObject data = new JSONObject(msg);
                    orderid = data.getString("game_pay_sn");
                    productname = data.getString("product_name");
                    price = data.getString("amount");
                    product_id = data.getString("product_id");
                    product_extends = data.getString("sign");
                    // Cuts the amount at the first dot without rounding: "6.00" becomes "6",
                    // "12.5" becomes "12", and "30" stays "30".
                    if (price.contains(".")) price = price.substring(0, price.indexOf("."));
                    Log.d("h5game", "price = " + price);
                    JuHePayInfo info = new JuHePayInfo();
                    info.setProductName(productname);
                    info.setProductId(product_id);
                    info.setCpOrderId(orderid);
                    info.setProductDesc(productname);
                    info.setProductPrice(price);
                    info.setProductNumber("1");// 购买数量
                    // Passes the optional ext value, or "0" when the key is absent.
                    info.setExtra(data.optString("ext", "0"));
                    info.setRoleId(roleid);
                    info.setRoleName(rolename);
                    info.setRoleLevel(rolelevel);
                    info.setServerId(serverid);
                    info.setServerName(servername);
                    // Success and failure are only logged; nothing is reported back to the page.
                    JuHeSdk.getInstance().doJuHePay(info, new OnPayCallBack()
                    {

                        @Override
                        public void onPaySuccess(String msg)
                        {
                            Log.d("h5game", "h5game pay success , msg = " + msg);
                        }

                        @Override
                        public void onPayFailed(String errorCode, String errorMsg, String errorExt)
                        {
                            Log.d("h5game", "h5game pay failed, errorcode = " + errorCode + ", errorMsg = " + errorMsg);
                        }
                    });

                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    /*
     * 广告展示请求，仅记录日志
     * */
    @JavascriptInterface
    public void showAdsense(final String msg)
    {
        Log.d("h5game", "showAdsense, msg = " + msg);
    }

    /*
     * 创建广告订单请求，仅记录日志
     * */
    @JavascriptInterface
    public void createAdsenseOrder(final String msg)
    {
        Log.d("h5game", "createAdsenseOrder, msg = " + msg);
    }

    /*
     * 清除缓存
     * */
    @JavascriptInterface
    public void startClearCahe(final String msg)
    {
        // Clears the WebView cache, including disk files, then removes the app's internal and
        // external cache directories recursively. getExternalCacheDir can return null, and
        // deleteDir then just returns false.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Log.d("h5game", "startClearCahe, msg = " + msg);
                /*清除缓存
                 */
                mWebView.clearCache(true);
                deleteDir(getCacheDir());
                deleteDir(getExternalCacheDir());
            }
        });
    }

    /*
     * 进入论坛
     * */
    @JavascriptInterface
    public void openBBS(final String msg)
    {
        Log.d("h5game", "openBBS = " + msg);
        // Runs directly on the bridge thread and only forwards to the SDK's game center.
        JuHeSdk.getInstance().doJuHeShowGameCenter();
    }

    /*
     * 调用外部浏览器打开网页
     * */
    @JavascriptInterface
    public void openWeb(final String msg)
    {
        // Opens an http or https URL from the "url" key in an outside app able to browse. A
        // missing key or any other scheme is logged and dropped.
        Log.d("h5game", "openWeb, msg = " + msg);
        /*解析json
         */
        try
        {
            JSONObject data = new JSONObject(msg);
            Uri uri = Uri.parse(data.optString("url"));
            String scheme = uri.getScheme();
            if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme))
            {
                Log.w("h5game", "openWeb, unsupported scheme = " + scheme);
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // CATEGORY_BROWSABLE limits the target to activities that declare they can open links.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            startActivity(intent);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /*
     * 删除目录
     * */
    private static boolean deleteDir(File dir)
    {
        // Walks depth first and deletes children before their parent, since delete only removes
        // empty directories. For cache/a/b.txt it deletes b.txt, then a, then cache. A plain file
        // skips the loop and is deleted directly.
        if (dir != null && dir.isDirectory())
        {
            String[] children = dir.list();
            //递归删除目录中的子目录下
            for (int i = 0; i < children.length; i++)
            {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success)
                {
                    // The first failure stops the walk and leaves the remaining entries in place.
                    return false;
                }
            }
        }
        // 目录此时为空，可以删除
        return dir != null && dir.delete();
    }

    /*---------------------调用sdk的生命周期--------------------*/

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Each lifecycle override calls super first and then forwards the same event to the SDK.
        super.onActivityResult(requestCode, resultCode, data);
        JuHeSdk.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        JuHeSdk.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        JuHeSdk.getInstance().onRestart(this);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        JuHeSdk.getInstance().onStart(this);
    }

    @Override
    protected void onResume()
    {
        Log.d("h5game", "Game onResume");
        super.onResume();
        // Restores immersive mode, since the system can show the bars again while the activity is
        // in the background.
        hideBottomUIMenu();
        JuHeSdk.getInstance().onResume(this);
    }

    @Override
    protected void onPause()
    {
        Log.d("h5game", "Game onPause");
        super.onPause();
        JuHeSdk.getInstance().onPause(this);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        JuHeSdk.getInstance().onStop(this);
    }

    @Override
    protected void onDestroy()
    {
        Log.d("h5game", "Game onDestroy");

        super.onDestroy();
        JuHeSdk.getInstance().onDestroy(this);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        JuHeSdk.getInstance().onNewIntent(intent);
    }


    /*-----------在此处进行初始化读条设置-------------*/

    public void showInitProcessBar()            //展开读条
    {
        // Restarts the counter and schedules a tick every 100 ms. Each tick adds 2 until 80 is
        // reached, which takes 40 ticks or about 4 seconds. After that the bar stays at 80 until
        // hideInitProcessBar stops the timer.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Log.d("h5game", "startWaiting");
                initProcess = 0;
                initTimer = new Timer();
                initTimer.schedule(new TimerTask()
                {
                    @Override
                    public void run()
                    {
                        Log.d("h5game", "schedule ------");
                        if (initProcess < 80)
                        {
                            initProcess += 2;
                            // The progress value is set on the timer thread, while the visibility
                            // change below is posted to the UI thread.
                            myProgressBar.setProgress(initProcess);
                            runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // 读条已关闭时不再显示
                                    if (initTimer != null)
                                    {
                                        myProgressBar.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                        }
                    }
                }, 0, 100);
            }
        });
    }

    /**
     * Jumps the bar to 100, hides it, resets it to 0 for later reuse, then cancels and clears
     * initTimer so later ticks cannot show it again.
     */
    public void hideInitProcessBar()            //关闭读条
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Log.d("h5game", "stopWaiting");
                myProgressBar.setProgress(100);
                myProgressBar.setVisibility(View.GONE);
                myProgressBar.setProgress(0);
                game_tv_loading1.setVisibility(View.GONE);
                game_tv_loading2.setVisibility(View.GONE);
                // 重试初始化时计时器可能已被取消
                if (initTimer != null)
                {
                    initTimer.cancel();
                    initTimer = null;
                }
            }
        });

    }

    /**
     * Posts the toast to the UI thread, so bridge and SDK callbacks can call it from any thread.
     */
    private void showToast(final String msg)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    AudioManager audioManager;

    AudioManager.OnAudioFocusChangeListener listener;

}
