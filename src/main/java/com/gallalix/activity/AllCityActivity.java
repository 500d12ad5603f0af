/*
 * Lets the user pick a province, a city and an area from the bundled city.json asset and hands the
 * three names back to the launching screen. processLogic reads the asset through getJson, parses
 * it into ProvinceItem and City objects in the shared list all, and binds that list to an
 * expandable list of provinces with their cities as children. Tapping a city swaps the areas shown
 * by the second list, and tapping an area returns province, city and area with result code 20. The
 * views looked up in findViewById must exist before processLogic and setListener use them.
 */
package com.gallalix.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gallalix.Engine;
import com.gallalix.R;
import com.gallalix.model.City;
import com.gallalix.model.ProvinceItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllCityActivity extends BaseActivity {
  private ExpandableListView elProvince;
  private ListView lvDistrict;
  MyAdapter adapter = new MyAdapter();
  private Engine engine;
  /**
   * Parsed provinces in file order; group positions of the expandable list index straight into
   * this list.
   */
  private List<ProvinceItem> all = new ArrayList<ProvinceItem>();
  /**
   * Areas shown by lvDistrict; the field is replaced, not refilled, when a city is tapped, so
   * DistricAdapter reads it through the field on every call.
   */
  private List<String> areas = new ArrayList<String>();
  private DistricAdapter districtAdapter;
  /**
   * The selected names; cityChecked is always set before any area can be tapped, because areas
   * stays empty until a city is tapped.
   */
  private String provinceChecked;
  private String cityChecked;
  private String areaChecked;
  private LayoutInflater inflater;
  private ImageView back_img;
  private TextView title_tv;

  @Override
  protected void loadViewLayout() {
    setContentView(R.layout.activity_all_city);
  }

  @Override
  protected void findViewById() {
    back_img = (ImageView) findViewById(R.id.back_img);
    back_img.setVisibility(View.VISIBLE);
    title_tv = (TextView) findViewById(R.id.title_tv);
    title_tv.setText("新建地址");

    elProvince = (ExpandableListView) findViewById(R.id.elProvince);
    lvDistrict = (ListView) findViewById(R.id.lvDistrict);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.back_img:
        finish();
        break;

      default:
        break;
    }
  }

  @Override
  protected void processLogic() {
    engine = Engine.getInstance();
    districtAdapter = new DistricAdapter();
    lvDistrict.setAdapter(districtAdapter);
    adapter = new MyAdapter();
    elProvince.setGroupIndicator(null);
    elProvince.setAdapter(adapter);
    inflater = LayoutInflater.from(AllCityActivity.this);
    // getJson returns an empty or partial string if the asset cannot be read, and parsing that
    // throws JSONException, which leaves all empty.
    String text = getJson(AllCityActivity.this, "city.json");
    try {
      // Expected shape is an array of {name, city: [{name, area: [strings]}]}; a missing key
      // throws, stops parsing, and keeps only the provinces added before it.
      JSONArray jsoa = new JSONArray(text);
      for (int i = 0; i < jsoa.length(); i++) {
        JSONObject jsoItem = (JSONObject) jsoa.get(i);
        ProvinceItem provinceItem = new ProvinceItem();
        provinceItem.setName(jsoItem.getString("name"));
        // The flag records whether the province's arrow is currently drawn rotated; it starts
        // unrotated.
        provinceItem.setFlagChecked(false);
        JSONArray jsoaCity = jsoItem.getJSONArray("city");
        List<City> citys = new ArrayList<City>();
        for (int j = 0; j < jsoaCity.length(); j++) {
          JSONObject jsoCityItem = jsoaCity.getJSONObject(j);
          City cityItem = new City();
          String name = jsoCityItem.getString("name");
          cityItem.setName(name);
          citys.add(cityItem);
          JSONArray jsoaArea = jsoCityItem.getJSONArray("area");
          // This local list shadows the areas field and belongs only to the city being built.
          List<String> areas = new ArrayList<String>();
          for (int m = 0; m < jsoaArea.length(); m++) {
            String areaName = jsoaArea.getString(m);
            areas.add(areaName);
          }
          cityItem.setAreas(areas);
        }
        provinceItem.setCitys(citys);
        all.add(provinceItem);
      }
      // The adapter is notified once, after the whole file is parsed, so the list redraws a single
      // time.
      adapter.notifyDataSetChanged();
    } catch (JSONException e) {
      e.printStackTrace();
    }

    elProvince.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
      @Override
      public void onGroupExpand(int groupPosition) {
        // Keeps at most one province open: expanding group 2 collapses groups 0, 1, 3 and so on.
        for (int m = 0; m < adapter.getGroupCount(); m++) {
          if (groupPosition != m) {
            elProvince.collapseGroup(m);
          }
        }
        provinceChecked = all.get(groupPosition).getName();
        if (areas.size() > 0) {
          areas.clear();
          districtAdapter.notifyDataSetChanged();
        }
      }
    });

    lvDistrict.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the areas list as it was last shown, which is the copy taken from the
        // tapped city.
        areaChecked = areas.get(position);
        // The launching intent is reused to carry the result back with code 20.
        Intent intent=getIntent();
        intent.putExtra("province", provinceChecked);
        intent.putExtra("city", cityChecked);
        intent.putExtra("area", areaChecked);
        setResult(20,intent);
        finish();
      }
    });

  }

  @Override
  protected void setListener() {
    back_img.setOnClickListener(this);
  }

  class MyAdapter extends BaseExpandableListAdapter {

    @Override
    public Object getChild(int groupPosition, int childPosition) {
      // Returns the City object, which getChildView stores as the tag of the child's text view.
      return all.get(groupPosition).getCitys().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
      return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
        ViewGroup parent) {
      // A new view is inflated on every call and convertView is ignored, so each child gets a
      // fresh click listener bound to its own City.
      View view = inflater.inflate(R.layout.layout_city_child, null);
      TextView tvTitle = (TextView) view.findViewById(R.id.tv_city_child);
      tvTitle.setText(all.get(groupPosition).getCitys().get(childPosition).getName());
      tvTitle.setTag(getChild(groupPosition, childPosition));

      // Cities are chosen through this click listener rather than list selection, since
      // isChildSelectable returns false.
      tvTitle.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          City city = (City) v.getTag();
          cityChecked = city.getName();
          // copy so that clearing the shown list does not empty the city's own areas
          areas = new ArrayList<String>(city.getAreas());
          districtAdapter.notifyDataSetChanged();
        }
      });
      return view;
    }

    @Override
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
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
      ProvinceItem provinceItem = all.get(groupPosition);
      View view = inflater.inflate(R.layout.layout_city_title, null);
      TextView tvTitle = (TextView) view.findViewById(R.id.tv_city_title);
      ImageView ivIndicate = (ImageView) view.findViewById(R.id.ivIndicate);

      tvTitle.setText(provinceItem.getName());

      // Views are rebuilt on every redraw, so the flag decides the arrow. If the group is expanded
      // and unflagged, it animates 0 to 90 degrees and sets the flag. If it is collapsed and
      // flagged, it animates back and clears the flag. If it is expanded and already flagged, the
      // arrow is set to 90 with no animation.
      if (provinceItem.getFlagChecked() == false && isExpanded) {
        provinceItem.setFlagChecked(true);
        RotateAnimation rotateAnima =
            new RotateAnimation(0.0f, 90.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnima.setDuration(200);
        rotateAnima.setFillAfter(true);
        rotateAnima.setFillEnabled(true);
        ivIndicate.startAnimation(rotateAnima);
      } else if (provinceItem.getFlagChecked() == true && isExpanded == false) {
        provinceItem.setFlagChecked(false);
        RotateAnimation rotateAnima =
            new RotateAnimation(90.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnima.setDuration(200);
        rotateAnima.setFillAfter(true);
        ivIndicate.startAnimation(rotateAnima);
      } else if (isExpanded) {
        ivIndicate.setRotation(90.0f);
      }
      return view;
    }

    @Override
    public boolean hasStableIds() {
      // Ids are positions, which stay fixed because all is not changed after parsing.
      return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
      return false;
    }

  }

  class DistricAdapter extends BaseAdapter {

    @Override
    public int getCount() {
      // Reading the field each time picks up the new list assigned when a city is tapped.
      return areas.size();
    }

    @Override
    public Object getItem(int position) {
      return areas.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      String areaItem = areas.get(position);
      View view = inflater.inflate(R.layout.layout_eare_item, null);
      TextView tvAreaName = (TextView) view.findViewById(R.id.tv_area_item);
      tvAreaName.setText(areaItem);
      return view;
    }

  }

  /**
   * Reads an asset file line by line and joins the lines with no separator. An IOException is
   * printed and whatever was read so far is returned, possibly an empty string.
   */
  public String getJson(Context context, String fileName) {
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
      // bf is null if opening the asset failed, so there is nothing to close.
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

}
