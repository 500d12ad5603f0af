/*
 * Shows a two-pane screen: a left column of provinces and a right list of schools fetched page by
 * page from the server, with two schools per row. The provinces come from a bundled JSON asset,
 * and a synthetic "hot schools" entry is placed first. processLogic fills the provinces and
 * requests the first hot-school page. A province tap, refresh or load-more calls
 * getProvinceSchoolList using the shared fields pageIndex, provinceName and isHotSchool. Results
 * are paired by translate2Map into the shared list `all`, which SchoolAdapter renders. Each row's
 * follow button carries its School as a tag and sends taps to onClick, which follows or unfollows
 * that school.
 */
package com.gallalix.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gallalix.Engine;
import com.gallalix.R;
import com.gallalix.model.Province;
import com.gallalix.model.School;
import com.gallalix.parser.CommonParser;
import com.gallalix.parser.SchoolParser;
import com.gallalix.utils.CommUtil;
import com.gallalix.view.PullToRefreshView;
import com.gallalix.view.XListView;
import com.gallalix.vo.Common;
import com.gallalix.vo.RequestVo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 全国学校列表
 *
 */
public class ProvinceSchoolList extends BaseActivity implements
		XListView.IXListViewListener {

	private ImageView back_img;
	private TextView tvSearch;
	private Engine engine;
	private String token;
	private String userId;
	private XListView listView;
	private ProvinceAdapter provinceAdapter;
	private ListView listview_province;
	private List<Province> provinces = new ArrayList<Province>();
	/**
	 * Sent as the page size for every request; in province mode, a reply with fewer schools than
	 * this is taken as the last page, so 26 schools fill at most 13 rows.
	 */
	private int pageSize = 26;
	/**
	 * One-based page number. It is reset to 1 on refresh and on a province tap, and raised by
	 * onLoadMore before the delayed request reads it.
	 */
	private int pageIndex = 1;
	/**
	 * Set only when a province is tapped; hot-school requests never send it.
	 */
	private String provinceName;
	private SchoolAdapter schoolAdapter = new SchoolAdapter();
	private Boolean hasMore = true;
	/**
	 * Index in provinces that is drawn highlighted; 0 is the hot-schools entry, which matches the
	 * starting value of isHotSchool.
	 */
	private int checkedPosition = 0;
	private Handler mHandler = new Handler();
	private TextView chCityLast;
	/**
	 * Chooses the endpoint in getProvinceSchoolList and the 50-row cap on results.
	 */
	private Boolean isHotSchool = true;
	PullToRefreshView mPullToRefreshView; // 刷新添加

	ViewHoldProvince vHoldProvince;
	ViewHoldSchool vHoldSchoolLeftOne, vHoldSchoolRightOne;

	/**
	 * Overwritten by every initHolderView call, so these fields only ever point at the most
	 * recently built row.
	 */
	ViewHoldSchool vHoldSchoolLeftTwo, vHoldSchoolRightTwo;
	ViewHoldSchoolPtr holdPtrOne, holdPtrTwo;
	private String top100 = "热门学校\nTOP100";
	/**
	 * Rows of the school list; each map holds a "left" School and, except possibly on the last
	 * row, a "right" one. SchoolAdapter reads this list directly.
	 */
	private List<Map<String, School>> all = new ArrayList<Map<String, School>>();

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_provinces_chool_list);
		engine = Engine.getInstance();
		// Token and user id are read once here and attached to every request this screen makes.
		token = engine.getToken(this);
		userId = engine.getUserId(this);
	}

	@Override
	protected void findViewById() {
		listview_province = (ListView) findViewById(R.id.listview_province);
		listView = (XListView) findViewById(R.id.list_view);
		back_img = (ImageView) findViewById(R.id.back_img);
		tvSearch = (TextView) findViewById(R.id.tvSearch);
		tvSearch.setOnClickListener(this);
		back_img.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;

		case R.id.tvSearch:
			startActivity(new Intent(this, SearchSchoolLoginedActivity.class));
			break;

		// The tag is the School that setView bound to this button, which is the same object stored
		// in `all`.
		case R.id.btn_statue:
			final School school = (School) v.getTag();
			// A followed value of "0" means not yet followed; any other value is treated as
			// followed, so the tap unfollows.
			if (school != null && school.getFollowed().equals("0")) {
				pubSubSchool(school, (TextView) v);
			} else {
				cancelPubSubSchool(school, (TextView) v);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 关注学校
	 */
	private void pubSubSchool(final School school, final TextView btnStatue) {
		// Sends the school name with the cached credentials. On ack "200" it sets followed to "1"
		// and restyles the tapped button in place, without notifying the adapter; the row stays
		// correct because the tag shares the School object held in `all`.
		RequestVo requestVo = new RequestVo();
		requestVo.requestUrl = "pubSubSchool";
		requestVo.context = context;
		requestVo.jsonParser = new CommonParser();
		requestVo.requestDataMap = new HashMap<String, String>();
		requestVo.requestDataMap.put("token", token);
		requestVo.requestDataMap.put("userId", userId);
		requestVo.requestDataMap.put("schoolName", school.getSchoolName());
		showProgressDialog("正在发送请求...");
		super.getDataFromServer(requestVo, new DataCallback<Object>() {

			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				// The dialog is closed here and again in processView, so it ends whichever
				// callback runs.
				closeProgressDialog();
				if (paramObject instanceof Common) {
					Common common = (Common) paramObject;
					if (common.getAck().equals("200")) {
						school.setFollowed("1");
						btnStatue.setText("取消关注");
						btnStatue
								.setBackgroundDrawable(getResources()
										.getDrawable(R.drawable.bg_un_follow));
						btnStatue.setTextColor(Color.parseColor("#f85757"));
						CommUtil.showToastMessage(ProvinceSchoolList.this,
								"关注成功");
					} else {
						CommUtil.showToastMessage(ProvinceSchoolList.this,
								"关注失败");
					}
				} else {
					// Anything other than a Common result is shown as a toast using its toString
					// text.
					CommUtil.showToastMessage(context, paramObject.toString());
				}
			}

			@Override
			public void processView() {
				closeProgressDialog();
			}
		});
	}

	/**
	 * 取消关注学校
	 */

	private void cancelPubSubSchool(final School school, final TextView btn) {
		// Mirror of pubSubSchool on the cancel endpoint: on ack "200" it resets followed to "0"
		// and restores the green "+关注" style.
		RequestVo requestVo = new RequestVo();
		requestVo.requestUrl = "cancelPubSubSchool";
		requestVo.context = context;
		requestVo.jsonParser = new CommonParser();
		requestVo.requestDataMap = new HashMap<String, String>();
		requestVo.requestDataMap.put("token", token);
		requestVo.requestDataMap.put("userId", userId);
		requestVo.requestDataMap.put("schoolName", school.getSchoolName());
		showProgressDialog("正在发送请求...");
		super.getDataFromServer(requestVo, new DataCallback<Object>() {

			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				closeProgressDialog();
				if (paramObject instanceof Common) {
					Common common = (Common) paramObject;
					if (common.getAck().equals("200")) {
						school.setFollowed("0");
						btn.setText("+关注");
						btn.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.bg_follow));
						btn.setTextColor(Color.parseColor("#71bb44"));
						CommUtil.showToastMessage(ProvinceSchoolList.this,
								"取消关注成功");
					} else {
						CommUtil.showToastMessage(ProvinceSchoolList.this,
								"关注失败");
					}
				} else {
					CommUtil.showToastMessage(context, paramObject.toString());
				}
			}

			@Override
			public void processView() {
				closeProgressDialog();
			}
		});
	}

	@Override
	protected void processLogic() {
		listView.setAdapter(schoolAdapter);
		listView.hintLogoView();
		listView.setDivider(null);
		listView.setPullLoadEnable(true);
		provinceAdapter = new ProvinceAdapter();
		listview_province.setAdapter(provinceAdapter);
		// The asset must be an object whose "list" array holds objects with a "provinceName"
		// string; a parse error is only logged.
		String getProvinceJson = getJson(context, "getProvinceList.json");
		try {
			JSONObject jsonObject = new JSONObject(getProvinceJson);
			JSONArray jsoa = jsonObject.getJSONArray("list");
			// Index 0 is always the synthetic hot-schools entry, which the province click handler
			// relies on to switch isHotSchool.
			String provinceName = "热门学校\nTOP100";
			provinces.add(new Province(provinceName));
			for (int i = 0; i < jsoa.length(); i++) {
				JSONObject jsoItem = (JSONObject) jsoa.get(i);
				Province provinceItem = new Province(
						jsoItem.getString("provinceName"));
				provinces.add(provinceItem);
			}
			provinces.get(0).getProvinceName();
			provinceAdapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The first load is a hot-school page 1 that replaces any rows already in the list.
		getProvinceSchoolList(provinces.get(0).getProvinceName(), false,isHotSchool);
	}

	private void getProvinceSchoolList(String provinceName,
			final Boolean flagAdd, final Boolean isHotSchool) {
		// flagAdd false replaces `all` (first load, refresh, province tap) and true appends
		// (load-more). The hot endpoint gets no provinceName, and both endpoints get token, user
		// id, pageSize and pageIndex.
		RequestVo requestVo = new RequestVo();
		requestVo.requestDataMap = new HashMap<String, String>();
		if (isHotSchool) {
			requestVo.requestUrl = "getTopHotSchoolList";
		} else {
			requestVo.requestUrl = "getProvinceSchoolList";
			requestVo.requestDataMap.put("provinceName", provinceName);
		}
		requestVo.context = context;
		requestVo.jsonParser = new SchoolParser();
		requestVo.requestDataMap.put("token", token);
		requestVo.requestDataMap.put("userId", userId);
		requestVo.requestDataMap.put("pageSize", pageSize + "");
		requestVo.requestDataMap.put("pageIndex", pageIndex + "");
		super.getDataFromServer(requestVo, new DataCallback<Object>() {
			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				closeProgressDialog();
				if (paramObject instanceof ArrayList) {
					@SuppressWarnings("unchecked")
					ArrayList<School> schools = (ArrayList<School>) paramObject;
					// translate2Map returns null for an empty or null list, which sends control to
					// the no-data branch below.
					List<Map<String, School>> schoolChangedList = translate2Map(schools);
					// Clearing happens before the null check, so a replacing request that returns
					// no schools empties the list.
					if (!flagAdd) {
						all.clear();
					}
					if (schoolChangedList!=null) {
						if(isHotSchool){
							int schoolAlreadySize = all.size();
							int schoolOrecastSize = schoolChangedList.size();
							// 热门学校最多显示50行
							if (schoolAlreadySize + schoolOrecastSize > 50) {
								all.addAll(schoolChangedList);
								Boolean tagMore = true;
								while (tagMore) {
									if (all.size() > 50) {
										all.remove(50);
									} else {
										tagMore = false;
									}
								}
								listView.setFootHint("没有更多数据");
							} else {
								all.addAll(schoolChangedList);
							}
						}else{
							listView.setPullLoadEnable(true);
							all.addAll(schoolChangedList);
							// This compares the school count, not the row count: a page of 20
							// schools is less than 26, so the user is told there are no more
							// schools.
							if (schools.size()<pageSize) {
								CommUtil.showToastMessage(ProvinceSchoolList.this, "没有学校了");
								listView.setFootHint("没有更多数据");
							}
						}
						schoolAdapter.notifyDataSetChanged();
					} else {
						// An emptied list still needs a redraw; otherwise the list is left as it
						// was and only the footer changes.
						if(all!=null && all.size()==0){
							schoolAdapter.notifyDataSetChanged();
						}
						listView.setFootHint("没有更多数据");
						listView.setPullLoadEnable(true);
					}
				} else {
					CommUtil.showToastMessage(context, paramObject.toString());
				}
			}

			@Override
			public void processView() {

			}
		});

	}

	/**
	 * 每两个学校合成一行，分别放在 "left" 和 "right"
	 */
	protected List<Map<String, School>> translate2Map(
			ArrayList<School> schoolList) {
		// Example with 5 schools: i / 2 gives 0,0,1,1,2, and a new map starts each time that value
		// grows, yielding {left:s0,right:s1}, {left:s2,right:s3}, {left:s4}. The local `all` is a
		// new list and does not touch the field.
		List<Map<String, School>> all = null;
		if (schoolList!=null && schoolList.size()>0) {
			all=new ArrayList<Map<String,School>>();
			int schoolNum = schoolList.size();
			int n = 0;
			int order = 2;
			Map<String, School> map = new HashMap<String, School>();
			all.add(map);
			for (int i = 0; i < schoolNum; i++) {
				int z = i / order;
				int y=i%order;
				if (z>n) {
					n=z;
					map=new HashMap<String, School>();
					all.add(map);
				}
				if(y==0){
					map.put("left", schoolList.get(i));
				}else{
					map.put("right", schoolList.get(i));
				}
			}
		}
		return all;
	}

	@Override
	protected void setListener() {
		// Makes this activity receive the list's onRefresh and onLoadMore callbacks.
		listView.setXListViewListener(this,1);
	}

	/**
	 * Reads an asset line by line and joins the lines without newlines, using the platform default
	 * charset. On an IOException it returns whatever was read, possibly an empty string.
	 */
	public String getJson(Context context, String fileName) {
		StringBuilder stringBuilder = new StringBuilder();
		BufferedReader bf = null;
		try {
			AssetManager assetManager = context.getAssets();
			bf = new BufferedReader(new InputStreamReader(
					assetManager.open(fileName)));
			String line;
			while ((line = bf.readLine()) != null) {

				stringBuilder.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (bf != null) {
				try {
					bf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return stringBuilder.toString();
	}

	public void setView(View parent, School leftS, School rightS) {

		// parent must be a row built by initHolderView, since its tag is cast to
		// ViewHoldSchoolPtr.
		ViewHoldSchoolPtr tHoldPtrTwo = (ViewHoldSchoolPtr) parent.getTag();
		// A null school hides both the name and the button on its half; in practice only the right
		// half of the last row can be null.
		if (leftS != null) {
			tHoldPtrTwo.left.tvSchoolName.setVisibility(View.VISIBLE);
			tHoldPtrTwo.left.btnStatue.setVisibility(View.VISIBLE);
			tHoldPtrTwo.left.tvSchoolName.setText(leftS.getSchoolName());
			if (leftS.getFollowed().equals("0")) {
				tHoldPtrTwo.left.btnStatue.setText("+关注");
				tHoldPtrTwo.left.btnStatue.setTextColor(Color
						.parseColor("#71bb44"));
				tHoldPtrTwo.left.btnStatue.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.bg_follow));
			} else {
				tHoldPtrTwo.left.btnStatue.setText("取消关注");
				tHoldPtrTwo.left.btnStatue.setTextColor(Color
						.parseColor("#f85757"));
				tHoldPtrTwo.left.btnStatue.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.bg_un_follow));
			}
			// Tag and listener send taps back to onClick with the School for this half.
			tHoldPtrTwo.left.btnStatue.setTag(leftS);
			tHoldPtrTwo.left.btnStatue.setOnClickListener(this);
		} else {
			tHoldPtrTwo.left.tvSchoolName.setVisibility(View.GONE);
			tHoldPtrTwo.left.btnStatue.setVisibility(View.GONE);
		}
		if (rightS != null) {
			tHoldPtrTwo.right.tvSchoolName.setVisibility(View.VISIBLE);
			tHoldPtrTwo.right.btnStatue.setVisibility(View.VISIBLE);
			tHoldPtrTwo.right.tvSchoolName.setText(rightS.getSchoolName());
			if (rightS.getFollowed().equals("0")) {
				tHoldPtrTwo.right.btnStatue.setText("+关注");
				tHoldPtrTwo.right.btnStatue.setTextColor(Color
						.parseColor("#71bb44"));
				tHoldPtrTwo.right.btnStatue
						.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.bg_follow));
			} else {
				tHoldPtrTwo.right.btnStatue.setText("取消关注");
				tHoldPtrTwo.right.btnStatue.setTextColor(Color
						.parseColor("#f85757"));
				tHoldPtrTwo.right.btnStatue
						.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.bg_un_follow));
			}
			tHoldPtrTwo.right.btnStatue.setTag(rightS);
			tHoldPtrTwo.right.btnStatue.setOnClickListener(this);
		} else {
			tHoldPtrTwo.right.tvSchoolName.setVisibility(View.GONE);
			tHoldPtrTwo.right.btnStatue.setVisibility(View.GONE);
		}

	}

	/**
	 * Inflates a fresh row on every call and tags it with new holders for its left and right
	 * halves; SchoolAdapter passes no convertView to reuse.
	 */
	public View initHolderView(int flag) {
		vHoldSchoolRightTwo = new ViewHoldSchool();
		vHoldSchoolLeftTwo = new ViewHoldSchool();
		holdPtrTwo = new ViewHoldSchoolPtr();
		View convertView = LayoutInflater.from(ProvinceSchoolList.this)
				.inflate(R.layout.provinces_school_item_two, null);
		// The row layout has "left" and "right" halves, and each half holds its own tvSchoolName
		// and btn_statue.
		LinearLayout linearLayoutL = (LinearLayout) convertView
				.findViewById(R.id.left);
		vHoldSchoolLeftTwo.tvSchoolName = (TextView) linearLayoutL
				.findViewById(R.id.tvSchoolName);
		vHoldSchoolLeftTwo.btnStatue = (TextView) linearLayoutL
				.findViewById(R.id.btn_statue);
		LinearLayout linearLayoutR = (LinearLayout) convertView
				.findViewById(R.id.right);
		vHoldSchoolRightTwo.tvSchoolName = (TextView) linearLayoutR
				.findViewById(R.id.tvSchoolName);
		vHoldSchoolRightTwo.btnStatue = (TextView) linearLayoutR
				.findViewById(R.id.btn_statue);

		holdPtrTwo.right = vHoldSchoolRightTwo;
		holdPtrTwo.left = vHoldSchoolLeftTwo;
		convertView.setTag(holdPtrTwo);
		return convertView;

	}

	@Override
	public void onRefresh() {
		// The page is reset at once. After a one-second delay the current selection is reloaded in
		// replace mode, and the refresh indicator is stopped as soon as the request is issued
		// rather than when it returns.
		pageIndex = 1;
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getProvinceSchoolList(provinceName, false,isHotSchool);
				listView.setRefreshTime("刚刚更新");
				listView.stopRefresh();

			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		// The page number rises before the delay, so the delayed request asks for the next page in
		// append mode.
		pageIndex += 1;
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (hasMore) {
					getProvinceSchoolList(provinceName, true,isHotSchool);
				} else {
					CommUtil.showToastIdMessage(ProvinceSchoolList.this,
							R.string.no_more_data);
				}
				listView.stopLoadMore();
			}
		}, 1000);

	}

	class ViewHoldSchool {
		public TextView tvSchoolName;
		public TextView btnStatue;
	}

	class ViewHoldSchoolPtr {
		/**
		 * 左边的学校item
		 */
		public ViewHoldSchool left;
		/**
		 * 右边的学校item
		 */
		public ViewHoldSchool right;
	}

	class ViewHoldProvince {
		TextView tvProvinceName;

	}

	class SchoolAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return all.size();
		}

		@Override
		public Object getItem(int position) {
			return all.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			 // Each position is one paired row; the row view is rebuilt and bound on every call.
			 Map<String, School> m = (Map<String, School>) getItem(position);
			View v = null;
			School leftS = m.get("left");
			School rightS = m.get("right");
			int flag = 0;
			if (rightS != null) {
				flag = 1;
			}
			v = initHolderView(flag);
			setView(v, leftS, rightS);
			return v;
		}

	}

	class ProvinceAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			int size = provinces.size();
			return size;
		}

		@Override
		public Object getItem(int position) {
			return provinces.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final Province province = (Province) getItem(position);
			// Province rows do reuse convertView, keeping their holder in the view tag.
			if (convertView == null) {
				vHoldProvince = new ViewHoldProvince();
				convertView = LayoutInflater.from(ProvinceSchoolList.this)
						.inflate(R.layout.activity_provinces_list_item, null);
				vHoldProvince.tvProvinceName = (TextView) convertView
						.findViewById(R.id.province_item);
				convertView.setTag(vHoldProvince);
			} else {
				vHoldProvince = (ViewHoldProvince) convertView.getTag();
			}
			// The selected entry is drawn white on green and all others black on white.
			if (checkedPosition == position) {
				vHoldProvince.tvProvinceName
						.setTextColor(ProvinceSchoolList.this.getResources()
								.getColor(R.color.white));
				vHoldProvince.tvProvinceName
						.setBackgroundColor(ProvinceSchoolList.this
								.getResources().getColor(R.color.green));
			} else {
				vHoldProvince.tvProvinceName
						.setTextColor(ProvinceSchoolList.this.getResources()
								.getColor(R.color.black));
				vHoldProvince.tvProvinceName
						.setBackgroundColor(ProvinceSchoolList.this
								.getResources().getColor(R.color.white));
			}

			vHoldProvince.tvProvinceName.setText(province.getProvinceName());
			// The tag lets the click handler find this entry's index through provinces.indexOf.
			vHoldProvince.tvProvinceName.setTag(province);
			vHoldProvince.tvProvinceName.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The footer and pull-to-load are reset, because a previous selection may have
					// set the "no more data" hint.
					listView.setFootHint("查看更多");
					listView.setPullLoadEnable(true);
					Province mProvince = (Province) v.getTag();
					checkedPosition = provinces.indexOf(mProvince);
					if (checkedPosition ==0) {
						isHotSchool = true;
					} else {
						isHotSchool = false;
					}
					provinceName = mProvince.getProvinceName();
					// Redraws the column so the highlight moves to the tapped entry.
					notifyDataSetInvalidated();
					// pageIndex must be reset before the request, since getProvinceSchoolList
					// reads the field.
					pageIndex=1;
					getProvinceSchoolList(mProvince.getProvinceName(), false,isHotSchool);
					// Keeps a tapped entry low in the column in view; for example, tapping
					// position 10 scrolls so that entry 4 is at the top.
					if (position > 6) {
						listview_province.setSelection(position - 6);
					}
				}
			});

			return convertView;
		}

	}

}
