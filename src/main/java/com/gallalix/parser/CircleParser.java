/*
 * Parses the "circleList" array into an ArrayList of CircleItem; when built for an update, it
 * first caches the raw reply through CircleManager, using the fragment's Activity and user id. A
 * "msg" reply returns that string.
 */
package com.gallalix.parser;

import com.alibaba.fastjson.JSON;
import com.gallalix.fragment.HomeTabFourFragment;
import com.gallalix.manager.CircleManager;
import com.gallalix.vo.CircleItem;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CircleParser extends BaseParser<Object> {
	/**
	 * Set only by the two-argument constructor; the no-arg one leaves it false, so context is
	 * never touched.
	 */
	private boolean isUpdate;
	private HomeTabFourFragment context;
	
	public  CircleParser() {
		super();
	}
	public  CircleParser(boolean isupdate, HomeTabFourFragment context) {
		super();
		this.isUpdate = isupdate;
		this.context = context;
	}
	@Override
	public Object parseJSON(String str) throws JSONException {
		JSONObject json = new JSONObject(str);
		if (!json.has("msg")) {
			if(isUpdate) {			
				CircleManager.saveSChoolCircl(str, context.getActivity(), context.engine.getUserId(context.getActivity()));
			}
			String circleList = json.getString("circleList");
			ArrayList<CircleItem> circle = (ArrayList<CircleItem>) JSON.parseArray(circleList, CircleItem.class);
			return circle;
		} else {
			String msg = json.getString("msg");
			return msg;
		}
	}	
}
