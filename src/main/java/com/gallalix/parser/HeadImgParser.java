/*
 * Maps the reply to a HeadImg and remembers its file upload id in imgId, which callers read
 * through getImgId after parsing; a "msg" reply returns that text.
 */
package com.gallalix.parser;

import com.alibaba.fastjson.JSON;
import com.gallalix.vo.HeadImg;

import org.json.JSONException;
import org.json.JSONObject;

public class HeadImgParser extends BaseParser<Object> {
	int id;
	String imgId;
	
	
	public String getImgId() {
		return imgId;
	}
	public void setImgId(String imgId) {
		this.imgId = imgId;
	}
	public HeadImgParser() {
		super();
	}
	public HeadImgParser( int id) {
		super();
		this.id = id;
	}
	@Override
	public Object parseJSON(String str) throws JSONException {
		JSONObject json = new JSONObject(str);
		if (!json.has("msg")) {
			HeadImg headImg = JSON.parseObject(str, HeadImg.class);
			// A "msg" reply skips this, leaving imgId at its previous value, null if nothing was
			// parsed yet.
			setImgId(headImg.getFileUploadId());
			return headImg;						
		} else {
			String msg = json.getString("msg");
			return msg;
		}
	}
	
}
