/*
 * Lists contacts for ContactsFragment and implements SectionIndexer, so an alphabet index can jump
 * by each friend's sortLetters. A friend with a null id is rendered as a hidden title layout
 * instead of a normal row. Other rows show avatar and nickname, and tapping the avatar opens
 * UserInfoActivity2 for that friend's userId. addMoreData appends to the current list while
 * updataData replaces it; a null list passed to the constructor or to updataData leaves the
 * existing list in place.
 */
package com.gallalix.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.gallalix.Engine;
import com.gallalix.R;
import com.gallalix.activity.UserInfoActivity2;
import com.gallalix.fragment.ContactsFragment;
import com.gallalix.vo.Friend;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class FriendsLsitAdapter extends BaseAdapter implements SectionIndexer {
  /**
   * Starts as an empty list so getCount works before any data arrives. The field is public, so
   * outside code can change it without calling notifyDataSetChanged.
   */
  public ArrayList<Friend> friendsList = new ArrayList<Friend>();
  ContactsFragment mContext;
  LayoutInflater mInflater;
  ImageLoader imageLoader;
  Engine engine;


  public FriendsLsitAdapter(ContactsFragment context, ArrayList<Friend> friendsList) {
  	mContext = context;
  	if(friendsList!=null){
          this.friendsList = friendsList;
  	}
  	engine=Engine.getInstance();
      mInflater = (LayoutInflater) mContext.getActivity().getSystemService(
          Context.LAYOUT_INFLATER_SERVICE);
      imageLoader = ImageLoader.getInstance();
  }

  @Override
  public int getCount() {

    return friendsList.size();
  }

  @Override
  public Friend getItem(int position) {

    return friendsList.get(position);
  }

  @Override
  public long getItemId(int position) {

    return position;
  }

  public void addMoreData(List<Friend> beans)
  {
    // Appends to the current list object. After updataData that object is the caller's own list,
    // so the caller sees these additions too.
    friendsList.addAll(beans);
    notifyDataSetChanged();

  }

  // 数据更新
  public void updataData(ArrayList<Friend> friends){
  	if(friends!=null){
          friendsList = friends;
          notifyDataSetChanged();
  	}
  }


  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    final Friend friend = friendsList.get(position);
    
    ViewHolder holder ;
    // Title rows are returned without a tag, so a recycled title view fails the instanceof check
    // and a normal row is inflated in its place.
    if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
      holder = new ViewHolder();
    
      convertView = mInflater.inflate(R.layout.layout_friend_item, null);
     
     

      holder.ivHead = (ImageView) convertView.findViewById(R.id.ivHead);
      holder.tvName = (TextView) convertView.findViewById(R.id.tvNickName);
      holder.rlItem = (RelativeLayout) convertView.findViewById(R.id.rl_Item);
      convertView.setTag(holder);
     
    } else {
      holder = (ViewHolder) convertView.getTag();
    }
     String id =friend.getId();
     //如果id为空的话就用标题显示
    if(id != null ){
        // 赋值
        imageLoader.displayImage(friend.getHeadImg(), holder.ivHead);
        // The tag holds userId rather than id, and the click handler reads it back at tap time, so
        // the profile opened matches the friend most recently bound to this row.
        holder.ivHead.setTag(friend.getUserId());
        holder.ivHead.setOnClickListener(new View.OnClickListener() {
            
           
            @Override
            public void onClick(View v) {
                String idString=(String)v.getTag();
                Intent intent = new Intent(mContext.getActivity(), UserInfoActivity2.class);
                intent.putExtra("targetUserId",idString );
                mContext.getActivity().startActivity(intent);
                
            }
        });
        holder.tvName.setText(friend.getNickName());
        holder.rlItem.setTag(friend);
    }else{
        // For a null id, the recycled convertView is discarded and a freshly inflated title view,
        // hidden with GONE, is returned instead.
        View convertViewTitle = mInflater.inflate(R.layout.layout_friend_item_title, null);
        convertViewTitle.setVisibility(View.GONE);
        convertView=convertViewTitle;
       
    }

    return convertView;
   
  }

  /**
   * 根据ListView的当前位置获取分类的首字母的Char ascii值
   */
  public int getSectionForPosition(int position) {
    // Returns the first character of sortLetters as its char code, e.g. "B" gives 66. Unlike
    // getPositionForSection it does not upper-case, so "b" gives 98.
    return friendsList.get(position).getSortLetters().charAt(0);
  }

  /**
   * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
   */
  public int getPositionForSection(int sectionIndex) {
    // Scans from the top and returns the first friend whose upper-cased first sort letter has the
    // code sectionIndex; 66 finds the first "B" or "b". Returns -1 when none matches. An empty
    // sortLetters string would throw at charAt(0).
    for (int i = 0; i < getCount(); i++) {
        String sortStr=friendsList.get(i).getSortLetters();
      char firstChar = sortStr.toUpperCase().charAt(0);
      if (firstChar == sectionIndex) {
        return i;
      }
    }

    return -1;
  }

  @Override
  public Object[] getSections() {
    // No section objects are supplied, so indexing relies only on the char-code mappings above.
    return null;
  }

  static class ViewHolder {
    ImageView ivHead;
    TextView tvName;
    RelativeLayout rlItem;
  }
}
