/*
 * Robolectric tests for the box login controller, plus the sign and meta-data helpers. Each test
 * builds a fresh H5GameActivity and drives the HYGameBoxCtrl singleton with a callback that stores
 * its latest outcome in one field. Asynchronous calls are awaited by pumping the main looper. The
 * verify and upload tests reach a server over HTTP and read its log file. They also change shared
 * HYGameSettings and SharedPreferences state, so the order of calls within each test matters.
 */
package com.nordevik.ctrls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;

import com.bradanex.utils.H5GameApi;
import com.nordevik.interfaces.HYGameCommonResult;
import com.nordevik.tools.HYGameMD5;
import com.nordevik.utils.HYGameSettings;
import com.zalrodor.gw.H5GameActivity;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The verify and upload tests need the stand-in server (stubs/server/start.sh). */
@RunWith(RobolectricTestRunner.class)
public class HYGameBoxCtrlTest {
    private Activity activity;
    /**
     * Holds the latest outcome as "success: msg" or "failed: msg". Synchronous calls can be
     * checked right away; others go through awaitResult.
     */
    private String result;

    private final HYGameCommonResult cb = new HYGameCommonResult() {
        @Override
        public void onSuccess(String msg) {
            result = "success: " + msg;
        }

        @Override
        public void onFailed(String msg) {
            result = "failed: " + msg;
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(H5GameActivity.class).setup().get();
    }

    /**
     * Runs up to 500 rounds of 20 ms, about ten seconds, idling the main looper so that posted
     * callbacks run. It returns null on timeout and clears result for the next wait.
     */
    private String awaitResult() throws InterruptedException {
        for (int i = 0; i < 500 && result == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        String res = result;
        result = null;
        return res;
    }

    @Test
    public void jumpToBoxLoginOpensTheBoxOnlyWhenInstalled() {
        // Nothing resolves the box scheme yet, so the call fails at once and starts no activity.
        HYGameBoxCtrl.instance().jumpToBoxLogin(activity, cb);
        assertEquals("failed: 未安装盒子客户端", result);
        assertNull(shadowOf(activity).getNextStartedActivity());

        ComponentName box = new ComponentName("com.sjbox.az", "com.sjbox.az.GameLoginActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("com.sjbox.az");
        // An activity with a VIEW filter for the scheme makes the box count as installed. The
        // expected data string pins the launch URL, query included.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(box);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(box, filter);
        HYGameBoxCtrl.instance().jumpToBoxLogin(activity, cb);
        assertEquals("success: ", result);
        assertEquals("com.sjbox.az://gameLogin?appid=2001", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void verifyStoredCodeOfNewUserThenKnownUser() throws Exception {
        // A new id is made on each run, so the first verify is a registration, which isRegister
        // confirms.
        String bbsUserId = "bbs" + System.nanoTime();
        assertFalse(HYGameBoxCtrl.instance().hasBoxLoginInfo(activity));
        activity.getSharedPreferences("sjbox_login_info", Context.MODE_PRIVATE).edit()
                .putString("sjbox_login_code", "code1").putString("sjbox_login_userid", bbsUserId).commit();
        assertTrue(HYGameBoxCtrl.instance().hasBoxLoginInfo(activity));

        // With a null id and code, the test expects the stored pair to be used and then removed.
        // It also expects the new user's picture to be written and hyUserId to be set.
        HYGameBoxCtrl.instance().verifyBoxLoginCode(activity, null, null, cb);
        String res = awaitResult();
        assertTrue(res, res.matches("success: box\\d+，欢迎回来"));
        // The user name lies between the prefix and the full-width comma, so "success: box42，..."
        // gives box42.
        String username = res.substring("success: ".length(), res.indexOf('，'));
        assertTrue(HYGameSettings.instance().isRegister);
        assertEquals(username, "box" + HYGameSettings.instance().hyUserId);
        assertTrue(new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), username + ".png").length() > 0);
        assertFalse(HYGameBoxCtrl.instance().hasBoxLoginInfo(activity));

        // The same bbs user with an explicit code gets the same user name back, and isRegister is
        // now false.
        HYGameBoxCtrl.instance().verifyBoxLoginCode(activity, bbsUserId, "code2", cb);
        assertEquals("success: " + username + "，欢迎回来", awaitResult());
        assertFalse(HYGameSettings.instance().isRegister);
    }

    @Test
    public void verifyRefusalPassesTheServerMessage() throws Exception {
        // An empty code is still sent, and the server's refusal text must reach onFailed
        // unchanged.
        HYGameBoxCtrl.instance().verifyBoxLoginCode(activity, "bbs1", "", cb);
        assertEquals("failed: code is empty", awaitResult());
    }

    @Test
    public void uploadsReachTheBoxLogOnlyWhenBbsActionIsOn() throws Exception {
        String quiet = "quiet" + System.nanoTime();
        String sent = "sent" + System.nanoTime();
        // With bbsAction at 0 nothing is sent, so the quiet id never appears in the log. With
        // bbsAction at 1, the sent id appears in a type 3 line with action 1.
        HYGameSettings.instance().bbsAction = 0;
        HYGameSettings.instance().hyUserId = quiet;
        HYGameBoxCtrl.instance().upLoadLoginInfoToBox(activity);
        HYGameSettings.instance().bbsAction = 1;
        HYGameSettings.instance().hyUserId = sent;
        HYGameBoxCtrl.instance().upLoadLoginInfoToBox(activity);

        List<String> lines = List.of();
        // Rereads the log up to 250 times at 20 ms intervals, about five seconds, until the second
        // upload shows up.
        for (int i = 0; i < 250 && lines.stream().noneMatch(line -> line.contains(sent)); i++) {
            Thread.sleep(20);
            lines = Files.readAllLines(Paths.get("stubs/server/server.log"));
        }
        assertTrue(lines.stream().anyMatch(line -> line.startsWith("box log type=3 {action=1, ") && line.contains("user_id=" + sent)));
        assertTrue(lines.stream().noneMatch(line -> line.contains(quiet)));
    }

    @Test
    public void uploadSignSortsNonEmptyPairsAndAppendsTheSecret() throws Exception {
        Map<String, String> map = new HashMap<>();
        map.put("type", "1");
        map.put("action", "2");
        map.put("user_id", "");
        map.put("sign", "old");
        // getSign is private, so it is reached through reflection. The expected string shows the
        // rule: keys sorted, sign and empty values dropped, then the box secret appended.
        Method getSign = HYGameBoxCtrl.class.getDeclaredMethod("getSign", Map.class);
        getSign.setAccessible(true);
        assertEquals(HYGameMD5.lowerCaseMd5("action=2&type=1&secret=BOX_SDK_API_SECRET"), getSign.invoke(HYGameBoxCtrl.instance(), map));
        // Pins lowerCaseMd5 to a known digest, so the sign check above cannot pass with the same
        // wrong hash on both sides.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", HYGameMD5.lowerCaseMd5("abc"));
    }

    @Test
    public void metadataComesBackAsText() {
        assertEquals("1001", H5GameApi.getInstance().getMetadata(activity, "NORDEVIK_APP_ID"));
        assertEquals("hy_app_key_1001", H5GameApi.getInstance().getMetadata(activity, "NORDEVIK_APP_KEY"));
        assertEquals("", H5GameApi.getInstance().getMetadata(activity, "NO_SUCH_KEY"));
        // Even with no meta-data bundle at all, getMetadata returns an empty string, not null.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData = null;
        assertEquals("", H5GameApi.getInstance().getMetadata(activity, "NORDEVIK_APP_ID"));
    }
}
