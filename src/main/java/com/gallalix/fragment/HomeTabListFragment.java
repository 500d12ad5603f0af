/*
 * Common machinery for the paged home lists: it inflates the XListView, asks the subclass for an
 * adapter bound to items, and calls load(true) once the activity exists. Pull-down resets
 * pageIndex to 1 and reloads; pull-up increments pageIndex and loads the next page, each after a
 * one-second delay. Subclasses build requests with request and hand each reply page to show.
 */
package com.gallalix.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.gallalix.Engine;
import com.gallalix.R;
import com.gallalix.parser.BaseParser;
import com.gallalix.view.XListView;
import com.gallalix.vo.RequestVo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 首页的列表页（今日动态、活动、校际动态）共用的部分：fragment_home_tab_list 的 XListView，
 * 下拉刷新取第一页、上拉取下一页（pageIndex），每页 pageSize 条，不满一页时关掉上拉
 */
public abstract class HomeTabListFragment<T> extends BaseFragment implements XListView.IXListViewListener {
	protected static final int pageSize = 20;
	/**
	 * Final so the adapter's reference stays valid; pages are cleared and appended in place.
	 */
	protected final ArrayList<T> items = new ArrayList<T>();
	protected BaseAdapter mAdapter;
	/**
	 * One-based; onRefresh resets it and onLoadMore increments it before load runs, so load sees
	 * the page to fetch.
	 */
	protected int pageIndex = 1;
	protected XListView lv_list;
	private Handler mHandler = new Handler();

	/** 显示 items 的适配器 */
	protected abstract BaseAdapter adapter();

	/** 请求一页：first 为下拉刷新（或第一次）取的第一页；pageIndex 是这一页的页码 */
	protected abstract void load(boolean first);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_home_tab_list, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		lv_list = (XListView) view.findViewById(R.id.lv_list);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mAdapter = adapter();
		// Pull-up stays off until show sees a full page.
		lv_list.setPullLoadEnable(false);
		lv_list.setAdapter(mAdapter);
		lv_list.setXListViewListener(this, 0);
		// The first page is requested as soon as the adapter is attached.
		load(true);
	}


	/** userId、token 和 pageSize 已填好的请求 */
	protected RequestVo request(String url, BaseParser<?> parser) {
		Engine engine = Engine.getInstance();
		RequestVo vo = new RequestVo();
		vo.requestUrl = url;
		vo.context = context;
		vo.jsonParser = parser;
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("userId", engine.getUserId(context));
		vo.requestDataMap.put("token", engine.getToken(context));
		vo.requestDataMap.put("pageSize", String.valueOf(pageSize));
		return vo;
	}

	/** 一页到了：第一页换掉原来的，其余接在后面；满一页才能再上拉 */
	protected void show(ArrayList<T> list, boolean first) {
		if (first) {
			items.clear();
		}
		items.addAll(list);
		// A page of 20 enables pull-up and 19 or fewer turns it off; e.g. 45 items arrive as 20,
		// 20 and 5, after which pull-up is off.
		lv_list.setPullLoadEnable(list.size() >= pageSize);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onRefresh() {
		pageIndex = 1;
		// The load runs after one second on the main thread; stopRefresh is called right after the
		// request is sent, not when the reply arrives.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				load(true);
				lv_list.setRefreshTime("刚刚更新");
				lv_list.stopRefresh();
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		// Incremented before loading, so the first load-more fetches page 2.
		pageIndex++;
		mHandler.postDelayed(new Runnable() {
			public void run() {
				load(false);
				lv_list.stopLoadMore();
			}
		}, 1000);
	}
}
