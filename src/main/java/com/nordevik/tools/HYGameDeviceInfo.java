/*
 * Returns the device's Android ID through one shared instance, reading it from secure settings on
 * each call.
 */
package com.nordevik.tools;

import android.app.Activity;
import android.provider.Settings;

public class HYGameDeviceInfo {
    private static final HYGameDeviceInfo info = new HYGameDeviceInfo();

    public static HYGameDeviceInfo instance() {
        return info;
    }

    public String getDeviceId(Activity activity) {
        return Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
