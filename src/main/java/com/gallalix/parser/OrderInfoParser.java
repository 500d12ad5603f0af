/*
 * Parses the nested "orderInfo" object into an OrderInfo, or returns the "msg" string when the
 * response has that key.
 */
package com.gallalix.parser;

import com.alibaba.fastjson.JSON;
import com.gallalix.model.OrderInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderInfoParser extends BaseParser<Object> {

    @Override
    public Object parseJSON(String s) throws JSONException {
        JSONObject jso = new JSONObject(s);
        String msg = null;
        Object result = null;
        if (!jso.has("msg")) {
            // The nested object is read back as text and then parsed again by fastjson. The msg
            // variable is reused to hold that text.
            msg = jso.getString("orderInfo");
            OrderInfo orderInfo = JSON.parseObject(msg, OrderInfo.class);
            result = orderInfo;
        } else {
            msg = jso.getString("msg");
            result = msg;
        }
        return result;
    }
}
