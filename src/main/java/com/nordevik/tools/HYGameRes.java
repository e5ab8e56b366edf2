/*
 * Looks up string resources by name at run time, through one shared instance.
 */
package com.nordevik.tools;

import android.content.Context;

public class HYGameRes {
    private static final HYGameRes res = new HYGameRes();

    public static HYGameRes instance() {
        return res;
    }

    /** The app's string resource of that name. */
    public String getString(Context context, String name) {
        // An unknown name gives id 0, which getString rejects with Resources.NotFoundException.
        return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }
}
