/*
 * Lists installment plans of one status for the current user as plain text rows. Once the activity
 * is ready it attaches an empty adapter with an empty-state view and requests getMyStagingList
 * with the status from getStatus, which subclasses override; OverFragment returns 1. A reply with
 * msg is shown as a toast, otherwise each plan in stagingList becomes a row.
 */
package com.gallalix.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.gallalix.Engine;
import com.gallalix.R;
import com.gallalix.model.Financing;
import com.gallalix.parser.FindInfoParser;
import com.gallalix.utils.CommUtil;
import com.gallalix.vo.RequestVo;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的分期：进行中的分期（OverFragment 为已结束的）
 */
public class StartingFragment extends BaseFragment {
	private static final String TAG = StartingFragment.class.getSimpleName();
	private ListView lv_staging;
	private TextView tv_empty;
	private ArrayAdapter<String> mAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_staging, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		lv_staging = (ListView) view.findViewById(R.id.lv_staging);
		tv_empty = (TextView) view.findViewById(R.id.tv_empty);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
		lv_staging.setAdapter(mAdapter);
		// tv_empty shows while the adapter has no rows, both before the reply arrives and when the
		// list comes back empty.
		lv_staging.setEmptyView(tv_empty);
		getMyStagingList();
	}

	/** 分期状态：0 进行中，1 已结束 */
	protected String getStatus() {
		return "0";
	}

	/** 回复 {"ack":"200","stagingList":[{"financingId","title","tips",...}]}，出错时 {"msg":"..."} */
	private void getMyStagingList() {
		Engine engine = Engine.getInstance();
		RequestVo vo = new RequestVo();
		vo.requestUrl = "getMyStagingList";
		vo.context = context;
		vo.jsonParser = new FindInfoParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("userId", engine.getUserId(context));
		vo.requestDataMap.put("token", engine.getToken(context));
		// The only request field a subclass changes.
		vo.requestDataMap.put("status", getStatus());
		getDataFromServer(vo, new DataCallback<Object>() {
			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				try {
					// Text that is not a JSON object, or that lacks stagingList, lands in the
					// catch and is toasted raw.
					JSONObject json = new JSONObject(paramObject.toString());
					if (json.has("msg")) {
						CommUtil.showToastMessage(context, json.getString("msg"));
						return;
					}
					// Cleared before refilling so a repeated reply does not duplicate rows.
					mAdapter.clear();
					for (Financing f : JSON.parseArray(json.getString("stagingList"), Financing.class)) {
						// A row is the title alone, or the title and tips on two lines when tips
						// is present.
						mAdapter.add(f.getTips() == null ? f.getTitle() : f.getTitle() + "\n" + f.getTips());
					}
				} catch (JSONException e) {
					CommUtil.showToastMessage(context, paramObject.toString());
				}
			}

			@Override
			public void processView() {
			}
		});
	}

	@Override
	public String getFragmentName() {
		return TAG;
	}
}
