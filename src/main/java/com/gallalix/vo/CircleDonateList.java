package com.gallalix.vo;

import java.util.ArrayList;

/**
 * 圈子的打赏用户（CircleDonateListParser 映射整个回复）：{"ack":"200","userList":[{"userName","headImg","phoneNum",
 * "className","isGroup","groupName","schoolName"}]}。
 */
public class CircleDonateList {
	private ArrayList<UserDonate> userList;

	public ArrayList<UserDonate> getUserList() {
		return userList;
	}

	public void setUserList(ArrayList<UserDonate> userList) {
		this.userList = userList;
	}
}
