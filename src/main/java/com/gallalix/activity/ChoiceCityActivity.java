/*
 * Lets the user pick a city and hands it back to the caller. Provinces and their cities are parsed
 * from the bundled city.json asset into `all`, which MyAdapter shows as an expandable list. Above
 * that list sits a header view holding the GPS-located city and a row of hot cities fetched from
 * the server. Picking the located city, a listed city or a header hot city saves the city (and its
 * province where known) through Engine, sends the HOME_FRAGMENT broadcast, sets result code 50
 * with a "cityName" extra and finishes. Check marks compare rows against the city and province
 * saved in Engine, or against the GPS values in MyApplication.
 */
package com.gallalix.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallalix.Engine;
import com.gallalix.MyApplication;
import com.gallalix.R;
import com.gallalix.fragment.HomeFragment;
import com.gallalix.model.City;
import com.gallalix.model.HotCity;
import com.gallalix.model.ProvinceItem;
import com.gallalix.parser.HotCityParser;
import com.gallalix.utils.CommUtil;
import com.gallalix.vo.RequestVo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChoiceCityActivity extends BaseActivity {

	private ImageView back_img,location_checked;
	private TextView title_tv;
	private ExpandableListView expandableListView;
	private MyAdapter adapter;
	private List<ProvinceItem> all = new ArrayList<ProvinceItem>();
	private LayoutInflater inflater;
	private RelativeLayout rl_location;
	private TextView locationCity,locationCityTitle,hotCityTitle;
	/**
	 * cityName starts as the "selCity" extra and is overwritten when a listed city is tapped;
	 * provinceName is written by the group-expand listener.
	 */
	private String provinceName,cityName;
	private ListView hotCityList;
	/**
	 * Backs hotCityAdapter only; server results go into hotCities and hotCityLayout, so this list
	 * stays empty unless addMoreData is called.
	 */
	private List<HotCity> list;
	private SelectHotCityAdapter hotCityAdapter;
	private Engine engine;
	private LinearLayout hotCityLayout;
	private View hotCityView;
	/**
	 * Shown in place of a missing GPS city; the locationCity click handler compares against it so
	 * this text is never saved as a city.
	 */
	private String unkonwLoaction = "获取不到您的位置";
	/**
	 * Filled by the getHotCityDate callback and rendered by initListViewHeader as item views
	 * inside hotCityLayout.
	 */
	private List<HotCity> hotCities = new ArrayList<HotCity>();

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_choice_city);
	}

	@Override
	protected void findViewById() {
		engine = Engine.getInstance();
		inflater=getLayoutInflater();
		// The header is inflated without a parent, so its children are looked up on hotCityView
		// rather than on the activity layout.
		hotCityView = inflater.inflate(R.layout.activity_hot_city, null);
		rl_location = (RelativeLayout) hotCityView.findViewById(R.id.rl_location);
		hotCityLayout = (LinearLayout)hotCityView.findViewById(R.id.hot_city_layout);

		back_img = (ImageView) findViewById(R.id.back_img);
		back_img.setVisibility(View.VISIBLE);
		title_tv = (TextView) findViewById(R.id.title_tv);
		locationCity = (TextView)hotCityView.findViewById(R.id.locationCity);
		locationCityTitle = (TextView)hotCityView.findViewById(R.id.locationCityTitle);
		hotCityTitle = (TextView)hotCityView.findViewById(R.id.hotCityTitle);
		title_tv.setVisibility(View.VISIBLE);
		title_tv.setText(R.string.choice_district);

		expandableListView = (ExpandableListView)findViewById(R.id.expandableListView);
		hotCityList = (ListView)hotCityView.findViewById(R.id. hotCityList);
		// The header is added here, before initListView calls setAdapter, an order older Android
		// versions require for list headers.
		expandableListView.addHeaderView(hotCityView);

		location_checked = (ImageView)hotCityView.findViewById(R.id.iv_checked);
		cityName = getIntent().getStringExtra("selCity");
		//判断是否为当前定位城市，是则显示对号，不是则不显示
		if(cityName!=null&&MyApplication.gpsCity!=null&&MyApplication.gpsCity.equals(cityName)){
			location_checked.setVisibility(View.VISIBLE);
		}else{
			location_checked.setVisibility(View.INVISIBLE);
		}

		locationCity.setVisibility(View.VISIBLE);
		locationCityTitle.setVisibility(View.VISIBLE);
		hotCityTitle.setVisibility(View.VISIBLE);
		hotCityList.setVisibility(View.VISIBLE);

		if(MyApplication.gpsCity.isEmpty()){
			locationCity.setText(unkonwLoaction);
		}else{
			locationCity.setText(MyApplication.gpsCity);
		}

		// The shown text is trimmed and checked against the placeholder, so a tap with no GPS city
		// does nothing; otherwise the GPS province is saved alongside the city.
		locationCity.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TextView gpsCity = (TextView)v;
				String cityName = gpsCity.getText().toString().trim();
				if(!cityName.equals(unkonwLoaction)){
					engine.setLocationCity(ChoiceCityActivity.this, cityName );
					engine.setLocationProvince(ChoiceCityActivity.this, MyApplication.gpsProvince);
					sendBroadcast(new Intent(HomeFragment.HOME_FRAGMENT));
					Intent intent=new Intent();
					intent.putExtra("cityName", cityName);
					setResult(50, intent);
					finish();
				}
			}
		});


		// initListView fills `all` synchronously from the asset, while getHotCityDate only starts
		// a request whose callback later builds the hot-city row; those rows look provinces up in
		// `all`.
		initListView();
		getHotCityDate();
		list = new ArrayList<HotCity>();
		hotCityAdapter = new SelectHotCityAdapter(list);
		hotCityList.setAdapter(hotCityAdapter);

	}

	@Override
	protected void processLogic() {
		
	}

	@Override
	protected void setListener() {
		back_img.setOnClickListener(this);

		rl_location.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:
			
			finish();
			break;
		case R.id.rl_location:
			String gpsCity = MyApplication.gpsCity;
			String gpsProvince = MyApplication.gpsProvince;
			// Both GPS values must be non-null, otherwise the tap is ignored and the screen stays
			// open.
			if(gpsCity!=null&&gpsProvince!=null){
				engine.setLocationCity(ChoiceCityActivity.this, gpsCity);
				engine.setLocationProvince(ChoiceCityActivity.this, gpsProvince);
				sendBroadcast(new Intent(HomeFragment.HOME_FRAGMENT));
				
				//设置选中状态
				location_checked.setVisibility(View.VISIBLE);
				adapter.notifyDataSetChanged();		//刷新
				Intent intent=new Intent();
				intent.putExtra("cityName", gpsCity);
				setResult(50, intent);
				finish();
			}
			break;
		default:
			break;
		}
	}

//	获取热门城市
	private void getHotCityDate(){
		// Sends userId and token. A list replaces hotCities; a msg or failure text is shown as a toast.
		RequestVo vo = new RequestVo();
		vo.requestUrl ="common/getHotCityList";
		vo.context = context;
		vo.jsonParser = new HotCityParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("userId",engine.getUserId(this));
		vo.requestDataMap.put("token", engine.getToken(this));
		super.getDataFromServer(vo, new DataCallback<Object>() {
			
			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				if(paramObject instanceof List){//请求到热门城市数据,填充列表
					hotCities.clear();
					hotCities.addAll((List<HotCity>) paramObject);			
					// Runs once per successful response, adding one inflated item per city to
					// hotCityLayout.
					initListViewHeader();
				}else {
					CommUtil.showToastMessage(context, paramObject.toString());
				}
			}
			
			@Override
			public void processView() {
				
			}
		});	
	}
	protected void initListViewHeader() {
		// An empty result adds nothing, leaving hotCityLayout as inflated.
		if (hotCities.size()!=0) {
		for (int i = 0; i < hotCities.size(); i++) {
			final View hotCityItem = getLayoutInflater().inflate(R.layout.hot_city_item,null);
			HotCity item = hotCities.get(i);
			String cityName = item.getCity();
			TextView hotCityNameTv = (TextView)hotCityItem.findViewById(R.id.hot_city_name);
			hotCityNameTv.setText(cityName);
			// The city name is stored as the view's tag and read back when the item is tapped.
			hotCityItem.setTag(cityName);
			hotCityItem.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View paramView) {
				// The intent that started this activity is reused to carry the result extra.
				Intent intent=getIntent();
				intent.putExtra("cityName",hotCityItem.getTag().toString());
				// 与其他选择方式一样：保存城市、通知首页，以 50 返回（MainActivity 只收 50）
				engine.setLocationCity(ChoiceCityActivity.this, hotCityItem.getTag().toString());
				// The province comes from the city.json data; if the hot city is not listed there,
				// the null result leaves the previously saved province unchanged.
				String hotProvince = findProvinceOfCity(hotCityItem.getTag().toString());
				if (hotProvince != null) {
					engine.setLocationProvince(ChoiceCityActivity.this, hotProvince);
				}
				sendBroadcast(new Intent(HomeFragment.HOME_FRAGMENT));
				setResult(50, intent);
				finish();
					
				}});
				
			hotCityLayout.addView(hotCityItem);
		}
		}
		
	}
	private void initListView() {
		adapter = new MyAdapter();
		expandableListView.setGroupIndicator(null);
		// The adapter is attached while `all` is still empty; the notifyDataSetChanged after
		// parsing makes the provinces appear.
		expandableListView.setAdapter(adapter);
		inflater=LayoutInflater.from(this);

		// Expects a JSON array of province objects, each with a "name" string and a "city" array
		// of objects that each carry a "name".
		String text = getJson(this, "city.json");
		try {
			JSONArray jsoa = new JSONArray(text);//城市列表
			for (int i = 0; i < jsoa.length(); i++) {
				JSONObject jso = (JSONObject)jsoa.get(i);//省份
				ProvinceItem provinceItem = new ProvinceItem();
				provinceItem.setName(jso.getString("name"));
				// false means the group's arrow is at 0 degrees; getGroupView flips this when it
				// animates the arrow.
				provinceItem.setFlagChecked(false);
				JSONArray jsoa2 = jso.getJSONArray("city");
				List<City> city = new ArrayList<City>();
				for (int j = 0; j < jsoa2.length(); j++) {
					JSONObject cityJso = jsoa2.getJSONObject(j);//城市
					City ci = new City();
					String n = cityJso.getString("name");
					cityJso.getString("name");
					ci.setName(n);
					city.add(ci);
				}
				provinceItem.setCitys(city);
				// A province is appended only after all its cities parse, so a JSONException keeps
				// the earlier provinces but skips the refresh below.
				all.add(provinceItem);
			}
			adapter.notifyDataSetChanged();	//刷新			

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// provinceName tracks the most recently expanded group. A city click saves its own group's
		// name as the province.
		expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				//打开groupPosition的时候也就是是打开列表的时候执行，关闭列表的时候不执行。
				Log.d("campusgang", "onGroupExpand--->"+groupPosition);
				provinceName = all.get(groupPosition).getName();
			}
		}); 
	}

	/**
	 * Groups are the ProvinceItem entries of `all` and children are their City lists; ids are
	 * simply the positions.
	 */
	class MyAdapter extends BaseExpandableListAdapter{

		@Override//子view
		public Object getChild(int groupPosition, int childPosition) {
			return all.get(groupPosition).getCitys().get(childPosition);
		}

		@Override//子view Id
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent) {
			// A new row is inflated on every call; convertView is not reused.
			View view = inflater.inflate(R.layout.layout_city_child, null);
			TextView tvTitle = (TextView) view.findViewById(R.id.tv_city_child);
			ImageView iv_checkedchild = (ImageView) view.findViewById(R.id.iv_checked);
			City child = (City) all.get(groupPosition).getCitys().get(childPosition);
			//当前选中的城市显示对号
			if(child.getName().equals(engine.getLocationCity(context))){
				iv_checkedchild.setVisibility(View.VISIBLE);
			}else{
				iv_checkedchild.setVisibility(View.INVISIBLE);
			}
			tvTitle.setText(((City) all.get(groupPosition).getCitys().get(childPosition)).getName());
			// The City itself is kept as the tag so the click handler can read its name back.
			tvTitle.setTag(getChild(groupPosition, childPosition));
			// Captured per row, so the province saved on a tap is the row's own group, not the
			// last expanded one.
			final String groupName = all.get(groupPosition).getName();
			tvTitle.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					City city = (City) v.getTag();
					cityName = city.getName();
					if(cityName!=null&&MyApplication.gpsCity!=null&&MyApplication.gpsCity.equals(cityName)){
						location_checked.setVisibility(View.VISIBLE);
					}else{
						location_checked.setVisibility(View.INVISIBLE);
					}
					engine.setLocationCity(ChoiceCityActivity.this, cityName);
					engine.setLocationProvince(ChoiceCityActivity.this, groupName);
					sendBroadcast(new Intent(HomeFragment.HOME_FRAGMENT));
					adapter.notifyDataSetChanged();		//刷新
					Intent intent=new Intent();
					intent.putExtra("cityName", cityName);
					setResult(50, intent);
					finish();
				}
			});
			return view;
		}

		@Override//子view 拥有的总数
		public int getChildrenCount(int groupPosition) {
			return all.get(groupPosition).getCitys().size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return all.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return all.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			ProvinceItem item = all.get(groupPosition);
			convertView=inflater.inflate(R.layout.layout_city_title, null);
			TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_city_title);
			final ImageView iv = (ImageView) convertView.findViewById(R.id.ivIndicate);
			ImageView location_checked = (ImageView)convertView.findViewById(R.id.iv_checked);
			// A substring match: a saved province "Abc Province" contains the group name "Abc", so
			// that group shows the mark.
			if(engine.getLocationProvince(context)!=null&&engine.getLocationProvince(context).indexOf(item.getName())>=0){
				location_checked.setVisibility(View.VISIBLE);
			}else{
				location_checked.setVisibility(View.INVISIBLE);
			}
			tvTitle.setText(item.getName());

			// getGroupView runs on every redraw, so the flag records the arrow's current direction
			// and an animation starts only when expansion differs from it: expanding an unflagged
			// group turns 0 to 90 and sets the flag, collapsing a flagged group turns back and
			// clears it.
			if(!item.getFlagChecked()&&isExpanded){
				item.setFlagChecked(true);
				//图标从0->90度的旋转动画
				RotateAnimation rotateAnima=new RotateAnimation(0, 90, RotateAnimation.RELATIVE_TO_SELF, 0.5f,RotateAnimation.RELATIVE_TO_SELF, 0.5f);
				rotateAnima.setDuration(200);
				// Keeps the arrow at its end angle once the 200 ms animation finishes.
				rotateAnima.setFillAfter(true);
				rotateAnima.setFillEnabled(true);
				iv.startAnimation(rotateAnima);
			}else if(item.getFlagChecked()&&!isExpanded){
				item.setFlagChecked(false);
				//图标从90->0度的旋转动画
				RotateAnimation rotateAnima=new RotateAnimation(90, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,RotateAnimation.RELATIVE_TO_SELF, 0.5f);
				rotateAnima.setDuration(200);
				rotateAnima.setFillAfter(true);
				iv.startAnimation(rotateAnima);
			}
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Children are not selectable by the list itself, so taps are handled by the TextView
			// listener set in getChildView.
			return false;
		}

	}

	/**
	 * Scans provinces in asset order and returns the first one holding an exact name match, or
	 * null when no province lists the city.
	 */
	private String findProvinceOfCity(String city) {
		for (ProvinceItem p : all) {
			for (City c : p.getCitys()) {
				if (city.equals(c.getName())) {
					return p.getName();
				}
			}
		}
		return null;
	}

	//读取assets下文件的全部内容
	public String getJson(Context context, String fileName) {

		// Reads the whole asset with lines joined without line breaks, decoded in
		// InputStreamReader's default charset; after an IOException it returns whatever was read
		// so far, possibly an empty string.
		StringBuilder stringBuilder = new StringBuilder();
		BufferedReader bf = null;
		try {
			AssetManager assetManager = context.getAssets();
			bf = new BufferedReader(new InputStreamReader(assetManager.open(fileName)));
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

	//热门城市adapter
	public class SelectHotCityAdapter extends BaseAdapter{

		/**
		 * Holds the very list passed to the constructor (the reference is assigned), so
		 * addMoreData also grows the caller's list.
		 */
		private List<HotCity> hotCities;

		public SelectHotCityAdapter(List<HotCity> list){
			this.hotCities=list;
		}
		@Override
		public int getCount() {
			return this.hotCities.size();
		}

		@Override
		public Object getItem(int position) {
			return this.hotCities.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}		

		public void addMoreData(List<HotCity> beans){
			this.hotCities.addAll(beans);
			this.notifyDataSetChanged();
		}	

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HotCity item = hotCities.get(position);
			final String cityName = item.getCity();
			// Inflates a fresh row on each call instead of reusing convertView.
			convertView = LayoutInflater.from(ChoiceCityActivity.this).inflate(R.layout.hot_city_item, null);
			TextView hotCityNameTv = (TextView)convertView.findViewById(R.id.hot_city_name);
			hotCityNameTv.setText(cityName);

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = getIntent();
					intent.putExtra("cityName", cityName);
					// Returns result code 10 through the launching intent, without saving to
					// Engine or broadcasting, unlike the other pick paths, which use 50.
					setResult(10, intent);
					finish();
				}
			});

			return convertView;
		}
	}
}
