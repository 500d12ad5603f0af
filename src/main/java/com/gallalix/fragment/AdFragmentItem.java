/*
 * Shows one category of ads as plain text rows and opens an ad's link when its row is tapped. When
 * the activity is ready it builds the list adapter, looks up its own page number in
 * DonateAdFragment.fragmentMap and requests that category from the server. The reply carries
 * either a msg, shown as a toast, or a tip and an ad list; the list refills adList and the adapter
 * in the same order, so a tapped position finds its ad.
 */
package com.gallalix.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.gallalix.Engine;
import com.gallalix.R;
import com.gallalix.model.AdListParent;
import com.gallalix.parser.DataParse;
import com.gallalix.utils.CommUtil;
import com.gallalix.vo.RequestVo;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * DonateAdFragment 的一页：一个类别（DonateAdFragment.fragmentMap 里的页码 1 到 8）的广告，点一行打开广告链接
 */
public class AdFragmentItem extends BaseFragment {
	private static final String TAG = AdFragmentItem.class.getSimpleName();
	private TextView tv_tip;
	private ListView lv_ad;
	private ArrayAdapter<String> mAdapter;
	/**
	 * Kept parallel to the adapter's strings: position i in the list view is adList entry i, which
	 * the click handler relies on.
	 */
	private ArrayList<AdListParent.AdItem> adList = new ArrayList<AdListParent.AdItem>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_ad_item, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		tv_tip = (TextView) view.findViewById(R.id.tv_tip);
		lv_ad = (ListView) view.findViewById(R.id.lv_ad);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Starts empty and is filled only by the server reply.
		mAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
		lv_ad.setAdapter(mAdapter);
		lv_ad.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A null or empty link is ignored; otherwise the system picks an app to view the
				// address.
				String goUrl = adList.get(position).getGoUrl();
				if (goUrl != null && goUrl.length() > 0) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(goUrl)));
				}
			}
		});
		// If this fragment is not in the map, get returns null and String.valueOf turns adType
		// into the text "null".
		getDonateAdList(String.valueOf(DonateAdFragment.fragmentMap.get(this)));
	}

	/** 回复 {"ack":"200","tip":"...","adList":[{"adId","adName","shopName","producePrice","produceFavPrice","adUrl","goUrl"}]}，出错时 {"msg":"..."} */
	private void getDonateAdList(String adType) {
		Engine engine = Engine.getInstance();
		RequestVo vo = new RequestVo();
		vo.requestUrl = "getDonateAdList";
		vo.context = context;
		vo.jsonParser = new DataParse();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("userId", engine.getUserId(context));
		vo.requestDataMap.put("token", engine.getToken(context));
		vo.requestDataMap.put("adType", adType);
		getDataFromServer(vo, new DataCallback<Object>() {
			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				try {
					// A reply that is not a JSON object lands in the catch and is toasted as raw
					// text.
					JSONObject json = new JSONObject(paramObject.toString());
					if (json.has("msg")) {
						CommUtil.showToastMessage(context, json.getString("msg"));
						return;
					}
					// Parsed a second time, with fastjson into the typed model, once no msg key is
					// present.
					AdListParent parent = JSON.parseObject(paramObject.toString(), AdListParent.class);
					tv_tip.setText(parent.getTip());
					// Both lists are cleared together before refilling so they stay aligned.
					adList.clear();
					mAdapter.clear();
					if (parent.getAdList() != null) {
						adList.addAll(parent.getAdList());
					}
					for (AdListParent.AdItem ad : adList) {
						// Row text is the ad name, the shop name, then ￥ and the produceFavPrice
						// value, separated by two spaces.
						mAdapter.add(ad.getAdName() + "  " + ad.getShopName() + "  ￥" + ad.getProduceFavPrice());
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
