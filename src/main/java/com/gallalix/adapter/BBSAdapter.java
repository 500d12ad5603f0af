/*
 * Binds forum posts to rows: author avatar, nickname and sex icon, time, phone type, title,
 * like/share/comment counts, and up to three images. Delete and report are not carried out here.
 * Instead the row sends a broadcast carrying the post's position, and the delete action is chosen
 * by the aType string given at construction. A single image opens ImagePagerActivity when tapped.
 * Rows are recycled through a ViewHolder kept as the view's tag, so each toggled view is set on
 * every branch of each bind.
 */
package com.gallalix.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallalix.Engine;
import com.gallalix.R;
import com.gallalix.constant.GlobalConstant;
import com.gallalix.model.PostData;
import com.gallalix.model.StudyInfo;
import com.gallalix.photoview.image.ImagePagerActivity;
import com.gallalix.utils.DateUtil;
import com.gallalix.utils.DialogUtils;
import com.gallalix.view.CircularImage;
import com.gallalix.view.CustomImageView;
import com.gallalix.view.NineGridlayout;
import com.gallalix.vo.Image;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class BBSAdapter extends BaseAdapter implements GlobalConstant {

	private List<PostData> postList;
	/**
	 * Scratch reference overwritten with the current post's images on each getView call; it
	 * carries nothing between rows.
	 */
	private List<Image> imgList;
	private Context context;
	/**
	 * Picks the delete broadcast action: "bbs_delete" when equal to that string, "my_bbs_list"
	 * otherwise. It must be non-null, because equals is called on it.
	 */
	private String aType;
	private ImageLoader imageLoader ;

	public BBSAdapter(Context context, List<PostData> postList, String aType) {
		this.context = context;
		this.postList = postList;
		this. imgList =new ArrayList<Image>();
		this.aType =aType;
		imageLoader = ImageLoader.getInstance();
	}

	public void update(List<PostData> postList) {
		this.postList = postList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return postList.size();
	}

	@Override
	public Object getItem(int position) {
		return postList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
        // With no posts, a placeholder layout is returned instead of a post row.
        if(postList.size()==0){
               return LayoutInflater.from(context).inflate(R.layout.listview_empty_view,null);
        }

			final PostData data = postList.get(position);
			final ViewHolder mHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.activity_bbs_item, parent, false);
				mHolder = new ViewHolder(convertView);
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}

			final StudyInfo user = data.getUserInfo();
			imageLoader.displayImage(user.getHeadImg(),mHolder.iv_user);
			mHolder.tv_nickName.setText(user.getNickName());
			// A sex value of 1 shows the boy icon; every other value, including 0, shows the girl
			// icon. Bitmaps are decoded from resources on each bind.
			mHolder.iv_sex
					.setImageBitmap(user.getSex() == 1 ? BitmapFactory
							.decodeResource(context.getResources(),
									R.drawable.boy) : BitmapFactory
							.decodeResource(context.getResources(),
									R.drawable.girl));

			if (data.getIsPraised() == 0) {
				mHolder.iv_good.setImageBitmap(BitmapFactory.decodeResource(
						context.getResources(), R.drawable.icon_bbs_good));
			} else {
				mHolder.iv_good.setImageBitmap(BitmapFactory.decodeResource(
						context.getResources(), R.drawable.icon_bbs_goodok));
			}
			// The position is stored on the view, so the click handler reads the row it is bound
			// to at click time.
			mHolder.tv_oper.setTag(position);
			// Own posts get the delete label and others' posts get the report label. The click
			// handler later branches on this exact text, so the two must stay in sync.
			if (user.getUserId().equals(
					Engine.getInstance().getUserId(
							context))) {
				mHolder.tv_oper.setText("删除");
			} else {
				mHolder.tv_oper.setText("举报");
			}

			mHolder.tv_oper.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
				    int position =(Integer)view.getTag();
					TextView tv = (TextView) view;
					// Deleting first asks for confirmation; reporting broadcasts at once with
					// action "bbs_report".
					if (tv.getText().toString().equals("删除")) {
						DialogUtils.showDialog(context, "是否删除该帖子？", "",
								new DialogUtils.DialogCallback() {

									@Override
									public void doSure() {
										Intent intent = new Intent();
										intent.putExtra("position", position);

										if (aType.equals("bbs_delete")) {
											intent.setAction("bbs_delete");
										}else{
										    intent.setAction("my_bbs_list");
										}

										context.sendBroadcast(intent);
									}

									@Override
									public void doDismiss() {

									}
								}, false);

					} else {
						Intent intent = new Intent();
						intent.putExtra("position", position);
						intent.setAction("bbs_report");
						context.sendBroadcast(intent);
					}
				}
			});

			// The time is shown only when the post has a modify time; the text, counters and images
			// are always bound.
			{

				mHolder.tv_time.setText(data.getModifyTime() != null ? DateUtil
						.getStandardDate(data.getModifyTime()) : "");
				mHolder.tv_phone.setText("来自" + data.getPhoneType());
				mHolder.tv_content.setText(data.getTitle());
				// Each counter fills the bbs_num format string with the count as text.
				mHolder.tv_good.setText(context.getResources().getString(
						R.string.bbs_num,
						String.valueOf(data.getPraiseCount())));
				mHolder.tv_share.setText(context.getResources().getString(
						R.string.bbs_num, String.valueOf(data.getShareCount())));
				mHolder.tv_talk.setText(context.getResources().getString(
						R.string.bbs_num,
						String.valueOf(data.getCommentCount())));
				imgList = data.getImgList();


				// One image uses the single-image view; two or more use the grid; none or null
				// hides both. Example: five images are cut to the first three by subList, a view
				// over the post's own list, before being handed to the grid.
				if(imgList!=null&&imgList.size()==1){
				    mHolder.ivOne.setVisibility(View.VISIBLE);
				    mHolder.ivMore.setVisibility(View.GONE);
					   handlerOneImage(imgList.get(0),mHolder.ivOne);
				}else if(imgList!=null&&imgList.size()>1){
				    mHolder.ivOne.setVisibility(View.GONE);
				    mHolder.ivMore.setVisibility(View.VISIBLE);

				    if(imgList.size()>3){
				    	imgList = imgList.subList(0, 3);
				    }

				    mHolder.ivMore.setImagesData(imgList,mHolder.ivMore.getWidth());

				}else{
				    mHolder.ivOne.setVisibility(View.GONE);
				    mHolder.ivMore.setVisibility(View.GONE);
				}

			}
		return convertView;

	}

	class ViewHolder {
		private CircularImage iv_user;
		private TextView tv_nickName;
		private TextView tv_time;
		private TextView tv_phone;
		private TextView tv_content;
		private ImageView iv_sex;
		private ImageView iv_good;
		private TextView tv_share, tv_good, tv_talk, tv_oper;
		private NineGridlayout ivMore;

		private CustomImageView ivOne;

		public ViewHolder(View view) {
			iv_user = (CircularImage) view.findViewById(R.id.user_img);
			tv_nickName = (TextView) view.findViewById(R.id.tv_nickname);
			tv_oper = (TextView) view.findViewById(R.id.tv_oper);
			tv_time = (TextView) view.findViewById(R.id.tv_time);
			tv_phone = (TextView) view.findViewById(R.id.tv_phonetype);
			tv_content = (TextView) view.findViewById(R.id.tv_content);
			tv_share = (TextView) view.findViewById(R.id.tv_sharenum);
			tv_good = (TextView) view.findViewById(R.id.tv_goodnum);
			tv_talk = (TextView) view.findViewById(R.id.tv_talknum);
			iv_sex = (ImageView) view.findViewById(R.id.iv_sex);
			iv_good = (ImageView) view.findViewById(R.id.iv_good);
			ivMore = (NineGridlayout) view.findViewById(R.id.iv_ngrid_layout);
			ivOne = (CustomImageView) view.findViewById(R.id.iv_oneimage);
		}
	}

	/**
	 * Resets the single-image view to wrap its content and stretch the bitmap, then shows the
	 * thumbnail URL. On tap it opens the pager on a one-item list holding the getOrientUrl address
	 * at index 0.
	 */
	private void handlerOneImage(final Image image,CustomImageView ivOne){

	    android.view.ViewGroup.LayoutParams layoutparams = ivOne.getLayoutParams();
	    layoutparams.height =ViewGroup.LayoutParams.WRAP_CONTENT;
	    layoutparams.width =ViewGroup.LayoutParams.WRAP_CONTENT;
	    ivOne.setLayoutParams(layoutparams);
	    ivOne.setClickable(true);
	    ivOne.setScaleType(ImageView.ScaleType.FIT_XY);

	    ivOne.setImageUrl(image.getThumbUrl());

	    ivOne.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	String subOrientUrl = image.getOrientUrl();
                ArrayList<String> imageUrlList = new ArrayList<String>();
                imageUrlList.add(subOrientUrl);
                Intent intent = new Intent(context, ImagePagerActivity.class);
                intent.putExtra("position", 0);
                intent.putExtra("picList", imageUrlList);
                context.startActivity(intent);

            }

        });
	}
}
