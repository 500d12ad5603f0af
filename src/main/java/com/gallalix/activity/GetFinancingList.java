/*
 * Lists tuition-installment financing offers fetched from "getFinancingList" in a pull-to-refresh
 * list. Each load merges two server arrays into the shared list `all`: "apply" items first, then
 * "intent" items. Every item is flagged so the adapter picks the matching row layout. A view-less
 * DiscoverFragment, tagged "discover", is added once so that intent buttons can reuse its
 * showIntentDialog. Refresh reloads the list after a one-second delay, and paging is turned off.
 */
package com.gallalix.activity;

import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.gallalix.Engine;
import com.gallalix.R;
import com.gallalix.constant.GlobalConstant;
import com.gallalix.fragment.DiscoverFragment;
import com.gallalix.model.Financing;
import com.gallalix.parser.FindInfoParser;
import com.gallalix.view.XListView;
import com.gallalix.vo.RequestVo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetFinancingList extends BaseActivity implements  XListView.IXListViewListener, GlobalConstant{
	private ImageView back_img;
	private TextView title_tv;
	/**
	 * Created with the activity on its thread, so the delayed refresh runs on the UI thread.
	 */
	private Handler mHandler=new Handler();
	private XListView lv_getFinancingList;
	/**
	 * Backing data for the adapter. Its contents are replaced in one pass on each successful load
	 * and read by position in getView.
	 */
	private List<Financing> all;
	private GetFinancingListAdapter adapter;
	private ImageLoader imageLoader;
	private String userId;
	private String token;
	private Engine engine;
	/**
	 * Reassigned for every intent row inflated, so it refers to the most recently built row's
	 * button.
	 */
	Button btn_intent_study_abroad;
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_getfinancinglist);
	}

	@Override
	protected void findViewById() {
		back_img = (ImageView) findViewById(R.id.back_img);
		title_tv = (TextView) findViewById(R.id.title_tv);
		lv_getFinancingList = (XListView) findViewById(R.id.lv_getFinancingList);
		// Pull-up loading is off, which matches the empty onLoadMore.
		lv_getFinancingList.setPullLoadEnable(false);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_img:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void processLogic() {
		title_tv.setText("学费分期预订");
		title_tv.setVisibility(View.VISIBLE);
		engine = Engine.getInstance();
		userId = engine.getUserId(this);
		token = engine.getToken(this);
		imageLoader = ImageLoader.getInstance();
		all = new ArrayList<Financing>();
		adapter = new GetFinancingListAdapter();
		lv_getFinancingList.setAdapter(adapter);
		lv_getFinancingList.setXListViewListener(this, 301);
		// Adding the fragment without a container lets the adapter find it later by the "discover"
		// tag. The add is committed asynchronously, before the list loads.
		getSupportFragmentManager().beginTransaction().add(new DiscoverFragment(), "discover").commit();
		getFinancingList();
	}

	@Override
	protected void setListener() {
		back_img.setOnClickListener(this);
		back_img.setVisibility(View.VISIBLE);
	}

	private void getFinancingList() {
		RequestVo vo = new RequestVo();
		vo.requestUrl = "getFinancingList";
		vo.context = this;
		vo.requestDataMap = new HashMap<String, String>();
		// Credentials are attached only when both are present; otherwise the request is sent
		// without them.
		if (engine != null && engine.getUserId(this) != null && engine.getToken(this) != null) {
			vo.requestDataMap.put("userId", engine.getUserId(this));
			vo.requestDataMap.put("token", engine.getToken(this));
		}
		vo.jsonParser = new FindInfoParser();
		getDataFromServer(vo, new com.gallalix.activity.BaseActivity.DataCallback<Object>() {
			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				// The parsed result is treated as raw JSON text and parsed again here.
				String msg =(String)paramObject;
				try {
					if (msg!=null){
					JSONObject jso = new JSONObject(msg);
						{
							// A "msg" key marks a reply without list data. In that case the list
							// and screen are left unchanged.
							if (!jso.has("msg")) {
								// Both arrays arrive as JSON strings inside the "financingList"
								// object and are turned into Financing objects.
								JSONObject jsoF = jso.getJSONObject("financingList");
								String financingApplyList = jsoF.getString("financingApplyList");
								List<Financing> applyList = JSON.parseArray(financingApplyList, Financing.class);
								for (Financing financing : applyList) {
									financing.setIsFinancingAppList(true);
								}
								String financingIntentList = jsoF.getString("financingIntentList");
								List<Financing> intentList = JSON.parseArray(financingIntentList, Financing.class);
								for (Financing financing : intentList) {
									financing.setIsFinancingAppList(false);
								}
								// Clearing first makes a refresh replace the list instead of
								// appending duplicates.
								all.clear();
								all.addAll(applyList);
								all.addAll(intentList);
								adapter.notifyDataSetChanged();
							}
						}
					}
				} catch (JSONException e) {
					// Malformed JSON is only logged; the previous list stays on screen.
					e.printStackTrace();
				}
			}
				@Override
				public void processView() {
				}
		});
	}

	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run(){
				lv_getFinancingList.setRefreshTime("刚刚更新");
				// The refresh indicator stops before the new request returns, and the list updates
				// later when data arrives.
				lv_getFinancingList.stopRefresh();
				getFinancingList();
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
	}
	private class GetFinancingListAdapter extends BaseAdapter{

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
		public View getView(int position, View convertView, ViewGroup parent) {
			Financing financing = all.get(position);
			View itemView = null;
			if (financing.getIsFinancingAppList()){
				itemView = LayoutInflater.from(GetFinancingList.this).inflate(
						R.layout.layout_discover_item_app, null);
				ImageView iv_logoUrl = (ImageView) itemView.findViewById(R.id.iv_drive_license);
				TextView tv_title = (TextView) itemView.findViewById(R.id.tv_title);
				RelativeLayout rl_drive_license = (RelativeLayout) itemView.findViewById(R.id.rl_drive_license);
				imageLoader.displayImage(financing.getLogoUrl(), iv_logoUrl);
				TextView tv_deal = (TextView) itemView.findViewById(R.id.tv_deal);
				tv_title.setText(financing.getTitle());
				// The tag carries the item to the click handler, which opens
				// DrivingReserveActivity with its financingId.
				rl_drive_license.setTag(financing);
				tv_deal.setText(financing.getAppliedCount());
				rl_drive_license.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Financing financing = (Financing) v.getTag();
						String financingId = financing.getFinancingId();
						Intent intent = new Intent(GetFinancingList.this, DrivingReserveActivity.class);
						intent.putExtra("financingId", financingId);
						startActivity(intent);
					}
				});
			}else {
				itemView = LayoutInflater.from(GetFinancingList.this).inflate(
						R.layout.layout_discover_item_intent, null);
				ImageView iv_logoUrl = (ImageView) itemView.findViewById(R.id.iv_study_abroad);
				TextView tv_title = (TextView) itemView.findViewById(R.id.tv_study_abroad);
				btn_intent_study_abroad = (Button) itemView.findViewById(R.id.btn_intent_study_abroad);
				TextView tv_min_apply_count = (TextView) itemView.findViewById(R.id.tv_min_apply_count);
				TextView tv_intentedCount = (TextView) itemView.findViewById(R.id.tv_intentedCount);
				TextView tv_study_abroad_percent = (TextView) itemView.findViewById(R.id.tv_study_abroad_percent);
				ProgressBar progressBar_study_abroad = (ProgressBar) itemView.findViewById(R.id.progressBar_study_abroad);
				imageLoader.displayImage(financing.getLogoUrl(), iv_logoUrl);
				tv_title.setText(financing.getTitle());
				// An intent value of "0" means the user has not yet expressed interest. Only then
				// does the button get press feedback and open the intent dialog; otherwise it
				// shows the "already interested" state with no click handler.
				if (financing.getIsIntented().equals("0")){
					btn_intent_study_abroad.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							// Dims the background while pressed and restores it on release or
							// cancel. Returning false lets the click still fire.
							if (event.getAction() == MotionEvent.ACTION_DOWN) {
								v.getBackground().setAlpha(100);
							} else if (event.getAction() == MotionEvent.ACTION_UP) {
								v.getBackground().setAlpha(255);
							} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
								v.getBackground().setAlpha(255);
							}
							return false;
						}
					});
					btn_intent_study_abroad.setText("我有意向");
					btn_intent_study_abroad.setBackgroundResource(R.drawable.intent_unchecked);
					btn_intent_study_abroad.setTag(financing);
					btn_intent_study_abroad.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Financing tag= (Financing)v.getTag();
							((DiscoverFragment) getSupportFragmentManager().findFragmentByTag("discover")).showIntentDialog(tag, (Button) v);
						}
					});
				}else {
					btn_intent_study_abroad.setText("已有意向");
					btn_intent_study_abroad.setBackgroundResource(R.drawable.intent_checked);
				}
				tv_min_apply_count.setText("(当有意向者达到"+financing.getMinApplyCount()+"人时，正式接受预定)");
				tv_intentedCount.setText(financing.getIntentedCount()+"人");
				// Progress is the share of interested users against the minimum. For example, 3 of
				// 8 gives 37.5: "#.###" shows it as "37.5%", and the int cast sets the bar to 37.
				float percent = Float.parseFloat(financing.getIntentedCount())/Float.parseFloat(financing.getMinApplyCount())*100;
				DecimalFormat df = new DecimalFormat("#.###");
				tv_study_abroad_percent.setText(df.format(percent) + "%");
				progressBar_study_abroad.setProgress((int)percent);
			}
			return itemView;
		}
	}
}
