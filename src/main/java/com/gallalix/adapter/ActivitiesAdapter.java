/*
 * Fills each list row in HomeTabThreeFragment with one ActivitiesItem: poster name, avatar,
 * formatted modify time, and the labelled title and description. The fragment supplies the list
 * and also the host Activity used to inflate rows and start screens. Tapping a row opens
 * GetActivityDetailActivity for that item's activityId. Tapping the avatar opens UserInfoActivity2
 * only when the poster is not the signed-in user, as reported by the shared Engine singleton.
 */
package com.gallalix.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gallalix.Engine;
import com.gallalix.R;
import com.gallalix.activity.GetActivityDetailActivity;
import com.gallalix.activity.UserInfoActivity2;
import com.gallalix.fragment.HomeTabThreeFragment;
import com.gallalix.model.ActivitiesItem;
import com.gallalix.utils.Utils;
import com.gallalix.view.CircularImage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;

public class ActivitiesAdapter extends BaseAdapter{

    /**
     * Kept by reference, not copied; getCount reports zero rows when it is null.
     */
    private ArrayList<ActivitiesItem> activitiesArray;
    private HomeTabThreeFragment context;
    private Engine engine;

    public ActivitiesAdapter(HomeTabThreeFragment context,ArrayList<ActivitiesItem> activitiesArray) {
        this.activitiesArray = activitiesArray;
        this.context=context;
        engine =Engine.getInstance();
    }

    @Override
    public int getCount() {
        return activitiesArray == null ? 0 : activitiesArray.size();
    }

    @Override
    public Object getItem(int position) {
        return activitiesArray.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView( final int position, View convertView, ViewGroup parent) {
        final ActivitiesItem item = activitiesArray.get(position);
        // Each call inflates a new row and never reads convertView, so no text or listener from an
        // earlier position can remain on it.
        View view = LayoutInflater.from(context.getActivity()).inflate(R.layout.activities_item,null);
        CircularImage headImg = (CircularImage) view.findViewById(R.id.ivHeadimg);
        TextView tvUserName = (TextView) view.findViewById(R.id.tvUserName);
        TextView tvTime = (TextView) view.findViewById(R.id.tvTime);
        TextView tvTopic = (TextView) view.findViewById(R.id.tvTopic);
        TextView tvDescription = (TextView) view.findViewById(R.id.tvDescription);
        tvUserName.setText(item.getUserName());
        // Modify time is read as whole seconds and scaled to milliseconds for Date, e.g.
        // "1500000000" becomes 1500000000000; a non-numeric value throws NumberFormatException.
        long longTime=Long.valueOf(item.getModifyTime())*1000;
        String time= Utils.getFormatDate(new Date(longTime));
        tvTime.setText(time);
        tvTopic.setText("主题："+item.getActivityTitle());
        tvDescription.setText("活动简介："+item.getActivityContent());
        ImageLoader.getInstance().displayImage(item.getHeadImg(), headImg);
        // The avatar gets a click handler only on other users' items, so tapping your own avatar
        // does nothing.
        if(!engine.getUserId(context.getActivity()).equals(item.getUserId())){
            headImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent =new Intent(context.getActivity(), UserInfoActivity2.class);
                    intent.putExtra("targetUserId",item.getUserId());
                    context.startActivity(intent);
                }
            });
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context.getActivity(),GetActivityDetailActivity.class);
                i.putExtra("activityId",item.getActivityId());
                context.getActivity().startActivity(i);
            }
        });
        return view;
    }



}
