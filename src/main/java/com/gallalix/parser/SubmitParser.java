/*
 * Extracts the new order id from an order-submission response as an Integer. It returns the "msg"
 * string when there is no "ack", and returns null in every other case.
 */
package com.gallalix.parser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交订单解析
 */
public class SubmitParser extends BaseParser<Object> {

    @Override
    public Object parseJSON(String jsonStr) throws JSONException {
        JSONObject json = new JSONObject(jsonStr);
        int orderId;
        String msg;
        // "ack" takes priority over "msg". For example, {"ack":"500","msg":"x"} returns null, not
        // "x".
        if (json.has("ack")) {
            if (json.getString("ack").equals("200")) {
                // 获取订单id
                orderId = json.getInt("orderId");
                return orderId;
            }
        } else if (json.has("msg")) {
            msg = json.getString("msg");
            return msg;
        }
        return null;
    }
}
