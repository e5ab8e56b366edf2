/* Stand-in for the JuHe aggregator SDK (outside sign-in, billing and reporting service); see README. */
package com.sjjh.utils;

public class JuHeUserInfo {
    private final String juhe_userid;
    private final String juhe_token;

    public JuHeUserInfo(String juhe_userid, String juhe_token) {
        this.juhe_userid = juhe_userid;
        this.juhe_token = juhe_token;
    }

    public String getJuhe_userid() {
        return juhe_userid;
    }

    public String getJuhe_token() {
        return juhe_token;
    }
}
