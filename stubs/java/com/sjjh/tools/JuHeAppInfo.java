/* Stand-in for the JuHe aggregator SDK (outside sign-in, billing and reporting service); see README. */
package com.sjjh.tools;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class JuHeAppInfo {
    private static final JuHeAppInfo instance = new JuHeAppInfo();

    public static JuHeAppInfo instance() {
        return instance;
    }

    private PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getAppVersionCode(Context context) {
        return String.valueOf(packageInfo(context).getLongVersionCode());
    }

    public String getAppVersionName(Context context) {
        return packageInfo(context).versionName;
    }

    public String getBundleId(Context context) {
        return context.getPackageName();
    }
}
