/* Stand-in for the JuHe aggregator SDK (outside sign-in, billing and reporting service); see README. */
package com.sjjh.utils;

import java.util.LinkedHashMap;
import java.util.Map;

/** A role report (and the role part of a pay request); the stand-in only logs what it holds. */
public class JuHeGameData {
    protected final Map<String, String> fields = new LinkedHashMap<>();

    public void setRoleCreateTime(String value) {
        fields.put("role_create_time", value);
    }

    public void setRoleId(String value) {
        fields.put("role_id", value);
    }

    public void setRoleLevel(String value) {
        fields.put("role_level", value);
    }

    public void setRoleName(String value) {
        fields.put("role_name", value);
    }

    public void setServerId(String value) {
        fields.put("server_id", value);
    }

    public void setServerName(String value) {
        fields.put("server_name", value);
    }

    @Override
    public String toString() {
        return fields.toString();
    }
}
