/*
 * Plays an action file rather than checking results. For each non-comment line it performs one
 * action, waits about 1.5 s while idling the main looper, and prints the screen state. Network
 * lines apply at once. Any other line first builds H5GameActivity if it does not exist yet, so
 * network settings made earlier take effect before init. Bridge calls, clicks, dialog buttons,
 * page progress, box controller calls and direct HYGameSettings edits all act on that one activity
 * and the shared singletons.
 */
package com.zalrodor.gw;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;

import com.bradanex.utils.H5GameApi;
import com.nordevik.ctrls.HYGameBoxCtrl;
import com.nordevik.interfaces.HYGameCommonResult;
import com.nordevik.utils.HYGameSettings;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app's launcher activity as Android would (under Robolectric) and plays a file of actions,
 * one a line: mvn -q test -Dtest=H5GameRun -Dactions=FILE. The README lists the actions.
 */
@RunWith(RobolectricTestRunner.class)
public class H5GameRun {
    private Activity activity;

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        Context context = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "run-device-0001");
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the default network info so that "network on" can restore it after "network off".
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("actions")))) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            // Splits into at most three parts: the action, the first argument, and the rest of the
            // line with its inner spaces kept. For example, "js startPay {"a": 1}" gives js,
            // startPay and {"a": 1}.
            String[] words = line.trim().split("\\s+", 3);
            if (words[0].equals("network")) {
                // Any word other than off restores the network.
                shadowOf(connectivity).setActiveNetworkInfo(words[1].equals("off") ? null : online);
                continue;
            }
            if (activity == null) {
                ActivityController<H5GameActivity> controller = Robolectric.buildActivity(H5GameActivity.class).create();
                activity = controller.get();
                Thread.sleep(50); // the loading bar's first tick, well before the 0.5 s sign-in timer
                // Idling here runs that tick, so the first screen dump shows the state right after
                // create.
                shadowOf(Looper.getMainLooper()).idle();
                show();
                controller.start().postCreate(null).resume().visible();
                settle();
            }
            act(words);
            settle();
            show();
        }
    }

    private void act(String[] words) throws Exception {
        switch (words[0]) {
            case "start":
                break;
            case "js":
                String text = words.length > 2 ? words[2] : "";
                // Bridge methods are called off the main thread, as a WebView calls its JavaScript
                // interface. join waits so that the next settle sees everything they posted.
                Thread bridge = new Thread(() -> {
                    try {
                        // getMethod finds only public methods that take one String. A failure
                        // thrown inside this thread ends only the thread, and join still returns.
                        H5GameActivity.class.getMethod(words[1], String.class).invoke(activity, text);
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                }, "JavaBridge");
                bridge.start();
                bridge.join();
                break;
            case "click":
                view(words[1]).performClick();
                break;
            case "back":
                activity.onBackPressed();
                break;
            case "page":
                WebView webView = (WebView) view("forum_context");
                int progress = Integer.parseInt(words[1]);
                shadowOf(webView).getWebChromeClient().onProgressChanged(webView, progress);
                // Progress 100 also fires onPageFinished, as the end of a real page load would.
                if (progress == 100) {
                    shadowOf(webView).getWebViewClient().onPageFinished(webView, webView.getUrl());
                }
                break;
            case "dialog":
                ShadowAlertDialog.getLatestAlertDialog()
                        .getButton(words[1].equals("positive") ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
                break;
            case "install-box":
                // Registers an activity with a VIEW filter for the box scheme, so the box counts
                // as installed.
                ComponentName box = new ComponentName("com.sjbox.az", "com.sjbox.az.GameLoginActivity");
                IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
                filter.addDataScheme("com.sjbox.az");
                shadowOf(activity.getPackageManager()).addActivityIfNotPresent(box);
                shadowOf(activity.getPackageManager()).addIntentFilterForActivity(box, filter);
                break;
            case "set":
                Field field = HYGameSettings.class.getField(words[1]);
                // Converts the text to the field's type: int and boolean fields parse it, and
                // every other field gets the String. For example, "set bbsAction 1" stores the int
                // 1, while a field such as gameActivity rejects the string.
                Object value = field.getType() == int.class ? (Object) Integer.valueOf(words[2])
                        : field.getType() == boolean.class ? (Object) Boolean.valueOf(words[2]) : words[2];
                field.set(HYGameSettings.instance(), value);
                break;
            case "box":
                // The rest of the line is split on spaces into arguments, so "box order a b c"
                // passes a, b and c.
                box(words[1], words.length > 2 ? words[2].split("\\s+") : new String[0]);
                break;
            case "meta":
                System.out.println("meta " + words[1] + " = " + H5GameApi.getInstance().getMetadata(activity, words[1]));
                break;
            default:
                throw new IllegalArgumentException("unknown action " + words[0]);
        }
    }

    /**
     * Runs one HYGameBoxCtrl call with a callback that prints its outcome. verify needs two
     * arguments and order needs three, or the array index fails.
     */
    private void box(String call, String[] args) {
        HYGameBoxCtrl ctrl = HYGameBoxCtrl.instance();
        HYGameCommonResult print = new HYGameCommonResult() {
            @Override
            public void onSuccess(String msg) {
                System.out.println("box " + call + " onSuccess: " + msg);
            }

            @Override
            public void onFailed(String msg) {
                System.out.println("box " + call + " onFailed: " + msg);
            }
        };
        switch (call) {
            case "jump":
                ctrl.jumpToBoxLogin(activity, print);
                break;
            case "has":
                System.out.println("box has: " + ctrl.hasBoxLoginInfo(activity));
                break;
            case "verify":
                ctrl.verifyBoxLoginCode(activity, orNull(args[0]), orNull(args[1]), print);
                break;
            case "register":
                ctrl.upLoadRegisterInfoToBox(activity);
                break;
            case "login":
                ctrl.upLoadLoginInfoToBox(activity);
                break;
            case "role":
                ctrl.upLoadRoleCreateInfoToBox(activity);
                break;
            case "order":
                ctrl.upLoadOrderInfoToBox(activity, args[0], args[1], args[2]);
                break;
            default:
                throw new IllegalArgumentException("unknown box call " + call);
        }
    }

    private static String orNull(String arg) {
        // A lone dash stands for null, so "box verify - -" passes a null id and a null code.
        return arg.equals("-") ? null : arg;
    }

    private View view(String name) {
        return activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
    }

    /** Lets timers and replies arrive: a little real time, running what they post to the main thread. */
    private void settle() throws InterruptedException {
        // Thirty rounds of idle plus 50 ms, about 1.5 s, long enough for the delayed re-sign-in
        // after logout (about 1.3 s in the tests) and for network replies.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Prints what a person would see. */
    private void show() {
        StringBuilder sb = new StringBuilder("  screen:");
        // Each of these ids must exist in the layout, or view() returns null and getVisibility
        // throws.
        for (String name : new String[]{"game_iv_logo", "game_pb_loading", "game_tv_loading1", "game_tv_loading2", "h5_startloginBt", "forum_context"}) {
            View v = view(name);
            sb.append(' ').append(name).append('=').append(v.getVisibility() == View.VISIBLE ? "shown" : "hidden");
        }
        System.out.println(sb);
        System.out.println("  webview url: " + ((WebView) view("forum_context")).getUrl());
        // Only the latest dialog is printed, and only while it is showing.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
        }
        // The latest toast stays set across steps, so the same text can print again after later
        // actions.
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("  latest toast: " + ShadowToast.getTextOfLatestToast());
        }
        // Drains the started-intent queue, so each intent prints only once.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            System.out.println("  started activity: " + started);
        }
        if (activity.isFinishing()) {
            System.out.println("  activity finishing");
        }
    }
}
