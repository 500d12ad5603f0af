/*
 * Returns the error text when msg is present; otherwise fastjson maps recordList into
 * WithdrawRecord beans.
 */
package com.gallalix.parser;

import com.alibaba.fastjson.JSON;
import com.gallalix.model.WithdrawRecord;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提现记录（money/getUserApplyWithDrawHistory）。
 * 回复：{"ack":"200","recordList":[{"bankName","bankAccount","money","status","modifyTime"}]}，出错时 {"msg":"..."}。
 * 返回 List&lt;WithdrawRecord&gt;，出错时返回 msg。
 */
public class WithdrawRecordParser extends BaseParser<Object> {

	@Override
	public Object parseJSON(String str) throws JSONException {
		JSONObject json = new JSONObject(str);
		if (!json.has("msg")) {
			// Returned as fastjson's List without a cast, unlike the sibling parsers. getString
			// throws if recordList is missing.
			return JSON.parseArray(json.getString("recordList"), WithdrawRecord.class);
		} else {
			return json.getString("msg");
		}
	}

}
