/*
 * Declares only its name; it creates no view of its own.
 */
package com.gallalix.fragment;

/**
 * 主页面声明的消息页（会话列表由 ChatListFragment 显示）
 */
public class MessageFragment extends BaseFragment {

	@Override
	public String getFragmentName() {
		return "MessageFragment";
	}
}
