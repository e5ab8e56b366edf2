package com.nordevik.utils;

import android.app.Activity;

/** What the HY platform code shares; the app's caller sets the fields that nothing here sets. */
public class HYGameSettings {
    private static final HYGameSettings settings = new HYGameSettings();

    public static HYGameSettings instance() {
        return settings;
    }

    public Activity gameActivity;
    public boolean isRegister;
    /** Whole seconds. */
    public String hyUserRegisterTime;
    public int bbsAction;
    public String hyUserId;
    public String jhAppId;
    public String roleId;
    public String roleName;
    public String serverId;
    public String serverName;
    public String roleCreateTime;
}
