/*
 * Static lookups of the app's identifiers. Three values come from manifest meta-data through the
 * H5GameApi helper, and one comes from an XML asset. Nothing is kept here between calls.
 */
package com.nordevik.tools;

import android.app.Activity;

import com.bradanex.utils.H5GameApi;
import com.sjjh.utils.JuHeXmlTools;

/** The app's HY ids and key (manifest meta-data) and its JuHe app id (assets/juhe_config.xml). */
public class HYGameAppInfo {
    public static String getAppId(Activity activity) {
        return H5GameApi.getInstance().getMetadata(activity, "NORDEVIK_APP_ID");
    }

    public static String getPromoteId(Activity activity) {
        return H5GameApi.getInstance().getMetadata(activity, "NORDEVIK_PROMOTE_ID");
    }

    /**
     * This key is also appended to every sign that HYGameWebApi.getSign builds.
     */
    public static String getAppKey(Activity activity) {
        return H5GameApi.getInstance().getMetadata(activity, "NORDEVIK_APP_KEY");
    }

    public static String getJuHeAppId(Activity activity) {
        return JuHeXmlTools.readXmlMsg(activity, "juhe_config.xml", "JuHe_AppId");
    }
}
