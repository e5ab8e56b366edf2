/* Stand-in for the JuHe aggregator SDK (outside sign-in, billing and reporting service); see README. */
package com.sjjh.utils;

/** A pay request; the stand-in only logs what it holds. */
public class JuHePayInfo extends JuHeGameData {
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
}
