package com.gallalix.parser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付下单（order/alipay/payProductByAliapay、order/tenpay/payProductByTenpay）。
 * 回复：{"ack":"200","payInfo":"..."}（支付宝为订单信息串，微信为 appid、partnerid、prepayid、noncestr、timestamp、
 * package、sign 组成的 JSON 对象），出错时 {"msg":"..."}。
 * 支付页自己读 ack 和 payInfo，所以返回回复原文；出错时返回 msg。
 */
public class AlipayParser extends BaseParser<Object> {

	@Override
	public Object parseJSON(String str) throws JSONException {
		JSONObject json = new JSONObject(str);
		if (!json.has("msg")) {
			return str;
		} else {
			return json.getString("msg");
		}
	}

}
