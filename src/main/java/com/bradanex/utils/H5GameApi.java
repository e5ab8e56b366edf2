/*
 * Reads a value from the application's manifest meta-data and returns it as text, through one
 * shared instance that getInstance creates on first use.
 */
package com.bradanex.utils;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class H5GameApi {

    private static H5GameApi h5GameApi = null;

    public static H5GameApi getInstance() {
        if (h5GameApi == null) {
            h5GameApi = new H5GameApi();
        }
        return h5GameApi;
    }

    public void getGameUrl(){

    }

    /**
     * Returns null only when looking up the own package throws NameNotFoundException. A missing
     * meta-data bundle, a missing key, or a value of a type other than Integer, String, Double,
     * Float, Long or Boolean all give an empty string.
     */
    public String getMetadata(Activity context, String key){
        ApplicationInfo appInfo = null;
        Object value = null;
        String packageName = context.getPackageName();
        try {
            appInfo = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            value = appInfo.metaData == null ? null : appInfo.metaData.get(key);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }

        String ret = "";
        if (value instanceof Integer) {
            // Each branch turns the boxed value into its string form, so an integer 42 becomes
            // "42" and a boolean true becomes "true".
            ret = ((Integer) value) + "";
        }
        else if (value instanceof String) {
            ret = ((String) value) + "";
        }
        else if (value instanceof Double) {
            ret = ((Double) value) + "";
        }
        else if (value instanceof Float) {
            ret = ((Float) value) + "";
        }
        else if (value instanceof Long) {
            ret = ((Long) value) + "";
        }
        else if (value instanceof Boolean) {
            ret = ((Boolean) value) + "";
        }
        return ret;
    }
}
