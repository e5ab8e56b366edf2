/*
 * Robolectric tests of H5GameActivity: splash, sign-in, the game URL, bridge methods called from
 * the page, dialogs and the back key. Each test builds the activity and lets time pass by sleeping
 * and idling the main looper, because sign-in, timers and replies post their work there. Results
 * are read from view visibility, the WebView's URL and query parameters, started intents, dialogs
 * and the captured log.
 */
package com.zalrodor.gw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class H5GameActivityTest {
    private H5GameActivity activity;
    private WebView webView;

    @Before
    public void setUp() {
        // A fixed Android ID, so that the imei query parameter can be checked exactly.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "test-device");
    }

    /**
     * Builds the activity fully, then waits one second so that the timed sign-in and the first
     * page load can finish.
     */
    private void start() throws InterruptedException {
        activity = Robolectric.buildActivity(H5GameActivity.class).setup().get();
        webView = (WebView) view("forum_context");
        settle(1000);
    }

    /**
     * Sleeps in 20 ms steps until the deadline, idling the main looper on each step and once more
     * at the end so that the last posted task also runs.
     */
    static void settle(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View view(String name) {
        return activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
    }

    private boolean shown(String name) {
        return view(name).getVisibility() == View.VISIBLE;
    }

    private String param(String name) {
        // The WebView must already have a URL, because Uri.parse throws on null.
        return Uri.parse(webView.getUrl()).getQueryParameter(name);
    }

    private static boolean logged(String text) {
        // Searches every captured log message, so it also matches lines from earlier steps in the
        // same test.
        return ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains(text));
    }

    @Test
    public void startShowsSplashThenSignsInAndLoadsGameUrl() throws Exception {
        // Only create() runs at first, so the splash views can be checked before sign-in starts.
        ActivityController<H5GameActivity> controller = Robolectric.buildActivity(H5GameActivity.class).create();
        activity = controller.get();
        webView = (WebView) view("forum_context");
        assertTrue(shown("game_iv_logo"));
        assertTrue(shown("game_tv_loading1"));
        assertFalse(shown("forum_context"));

        controller.start().postCreate(null).resume().visible();
        settle(1000);
        // The game URL carries the package id, the device id, type 7, app version 1.0, the bundle
        // id and a non-empty token.
        assertTrue(webView.getUrl().startsWith("https://game-portal.example/h5/game/newclient?"));
        assertEquals("3001", param("package_id"));
        assertEquals("test-device", param("imei"));
        assertEquals("7", param("type"));
        assertEquals("1.0", param("appVersion"));
        assertEquals("com.garrarix.mi", param("bundleId"));
        assertFalse(param("juhe_token").isEmpty());
        assertTrue(shown("forum_context"));
        assertFalse(shown("game_iv_logo"));
        assertFalse(shown("h5_startloginBt"));
        assertTrue(logged("h5LoadingData clickId " + param("juhe_userid")));
        // Links on the game host stay in the WebView (false), while links to any other host are
        // taken over (true).
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://game-portal.example/h5/game/play"));
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://other.example/h5/game/play"));
    }

    @Test
    public void initFailureDialogRetriesInit() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network, init fails and shows a dialog, and the WebView has no URL.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("提示", shadowOf(dialog).getTitle());
        assertEquals("初始化失败！", shadowOf(dialog).getMessage());
        assertNull(webView.getUrl());

        // Restoring the network before pressing the positive button lets the retry succeed.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(1000);
        assertEquals("3001", param("package_id"));
    }

    @Test
    public void changeGameSignsInToNewPackageAndFailureShowsLoginButton() throws Exception {
        start();
        // A change with an app id and secret signs in to package 3002 and reloads. A later change
        // with empty credentials fails, shows the login button and keeps 3002 loaded.
        activity.startChangeGame("{\"packageid\":\"3002\",\"appid\":\"2002\",\"appsecret\":\"s2\"}");
        settle(100);
        assertEquals("3002", param("package_id"));
        String otherUser = param("juhe_userid");

        activity.startChangeGame("{\"packageid\":\"3003\",\"appid\":\"\",\"appsecret\":\"\"}");
        settle(100);
        assertTrue(shown("h5_startloginBt"));
        assertEquals("3002", param("package_id"));

        // The login button signs in again under the default package 3001, as a user other than
        // package 3002's, and then hides itself.
        view("h5_startloginBt").performClick();
        settle(100);
        assertEquals("3001", param("package_id"));
        assertNotEquals(otherUser, param("juhe_userid"));
        assertFalse(shown("h5_startloginBt"));
    }

    @Test
    public void pageProgressSwitchesSplashAndLoadTimesAreReported() throws Exception {
        start();
        // Progress below 100 keeps the splash and hides the login button, while 100 hides the
        // splash and the loading text.
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 0);
        assertTrue(shown("game_iv_logo"));
        view("h5_startloginBt").setVisibility(View.VISIBLE);
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 40);
        assertTrue(shown("game_iv_logo"));
        assertFalse(shown("h5_startloginBt"));
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        assertFalse(shown("game_iv_logo"));
        assertFalse(shown("game_tv_loading1"));

        // onPageFinished logs finish 1 with begin and end at 0. The OnLoad bridge call then logs
        // end 1.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, webView.getUrl());
        assertTrue(logged("begin 0 end 0 finish 1"));
        activity.OnLoad("{}");
        assertTrue(logged("begin 0 end 1"));
    }

    @Test
    public void backKeyAsksBeforeQuitting() throws Exception {
        start();
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("退出游戏", shadowOf(dialog).getTitle());
        // Confirming the dialog closes it but leaves the activity running.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(50);
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void logoutShowsSplashThenSignsInAgain() throws Exception {
        start();
        String token = param("juhe_token");
        String user = param("juhe_userid");
        // Logout hides the game and shows the splash. About 1.3 s later it signs in again as the
        // same user with a new token.
        activity.startLoginOut("{}");
        settle(100);
        assertFalse(shown("forum_context"));
        assertTrue(shown("game_iv_logo"));

        settle(1300);
        assertTrue(shown("forum_context"));
        assertEquals(user, param("juhe_userid"));
        assertNotEquals(token, param("juhe_token"));
    }

    @Test
    public void bridgeReportsPayAndGameCenterReachTheSdk() throws Exception {
        start();
        String role = "{\"role_id\":\"r1\",\"role_name\":\"Hero\",\"role_level\":\"3\",\"server_id\":\"s1\","
                + "\"server_name\":\"One\",\"role_create_time\":\"1700000000\"}";
        // The two reports log types 1 and 3, with the role fields sorted by key.
        activity.startCreate(role);
        activity.startLevel(role);
        assertTrue(logged("submitGameData type 1 {role_create_time=1700000000, role_id=r1, role_level=3"));
        assertTrue(logged("submitGameData type 3"));

        // The order log shows amount 6.80 sent as price 6, with the role id taken from the earlier
        // role report; the pay then fails here.
        activity.startPay("{\"game_pay_sn\":\"o9\",\"product_name\":\"Gems\",\"amount\":\"6.80\",\"product_id\":\"p1\",\"sign\":\"x\"}");
        assertTrue(logged("cp_order_id=o9, product_desc=Gems, product_price=6, product_number=1, extra=0, role_id=r1"));
        assertTrue(logged("h5game pay failed"));
        activity.openBBS("{}");
        assertTrue(logged("showGameCenter"));
        activity.createAdsenseOrder("{\"ad\":1}");
        assertTrue(logged("createAdsenseOrder, msg = {\"ad\":1}"));
    }

    @Test
    public void openWebOpensOnlyWebPages() throws Exception {
        start();
        // A javascript: URL starts nothing, while an https URL opens as a VIEW intent.
        activity.openWeb("{\"url\":\"javascript:alert(1)\"}");
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.openWeb("{\"url\":\"https://forum.example/t/1\"}");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://forum.example/t/1", intent.getDataString());
    }

    @Test
    public void clearCacheEmptiesCacheFolders() throws Exception {
        start();
        File cached = new File(activity.getCacheDir(), "page.bin");
        assertTrue(cached.createNewFile());
        // Files placed directly in the cache folder must be deleted.
        activity.startClearCahe("{}");
        assertFalse(cached.exists());
    }
}
