/* Stand-in for the JuHe aggregator SDK (outside sign-in, billing and reporting service); see README. */
package com.sjjh.utils;

import java.util.LinkedHashMap;
import java.util.Map;

/** A pay request; the stand-in only logs what it holds. */
public class JuHePayInfo {
    private final Map<String, String> fields = new LinkedHashMap<>();

    public void setProductName(String value) {
        fields.put("product_name", value);
    }

    public void setProductId(String value) {
        fields.put("product_id", value);
    }

    public void setCpOrderId(String value) {
        fields.put("cp_order_id", value);
    }

    public void setProductDesc(String value) {
        fields.put("product_desc", value);
    }

    public void setProductPrice(String value) {
        fields.put("product_price", value);
    }

    public void setProductNumber(String value) {
        fields.put("product_number", value);
    }

    public void setExtra(String value) {
        fields.put("extra", value);
    }

    public void setRoleId(String value) {
        fields.put("role_id", value);
    }

    public void setRoleName(String value) {
        fields.put("role_name", value);
    }

    public void setRoleLevel(String value) {
        fields.put("role_level", value);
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
