/*
 * Adapts a list of Comment objects to rows built from the activity_user_img_item layout. The row's
 * date, image, title, content and count views are cached in a ViewHold stored as the view's tag.
 * Rows are reused through convertView, and Update swaps the backing list and asks the list view to
 * redraw.
 */
package com.gallalix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallalix.R;
import com.gallalix.vo.Comment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ActivityCommentAdapter extends BaseAdapter{
	
	private Context context;
	ViewHold vh;
	private List<Comment> all;
	private LayoutInflater inflater;
	SimpleDateFormat sdf;
    String date,dateToday,dateYestoday;
    private String sysTime;
	public ActivityCommentAdapter(List<Comment> list,Context context){
		all = list;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}
	
	/**
	 * Replaces the list reference rather than its contents, so the caller's list becomes the
	 * backing data.
	 */
	public void Update(List<Comment> list){
		all = list;
		this.sysTime = sysTime;
		this.notifyDataSetChanged();
	}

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
		// A row is inflated only when the ListView offers none to recycle; otherwise the holder
		// saved as its tag is reused.
		if(convertView ==null){
			vh = new ViewHold();
			convertView = inflater.inflate(R.layout.activity_user_img_item,null);
			vh.tvDate =(TextView)convertView.findViewById(R.id.tvDate);
			vh.ivImg =(ImageView)convertView.findViewById(R.id.ivImg);
			vh.tvTitle =(TextView)convertView.findViewById(R.id.tvTitle);
			vh.tvContext =(TextView)convertView.findViewById(R.id.tvContent);
			vh.tvNum =(TextView)convertView.findViewById(R.id.tvNum);
			convertView.setTag(vh);
		}else{
			vh = (ViewHold)convertView.getTag();
		}
		return convertView;
	}


	class ViewHold{
		private TextView tvDate,tvTitle,tvContext,tvNum;
		private ImageView ivImg;
	}
    /**
     * 将长时间格式时间转换为字符串 yyyy-MM-dd，昨天和今天分别显示为“昨天”“今天”
     */
    private String getDate(long dateLong){
        // Both sysTime and dateLong are seconds and are multiplied by 1000 for Date. sysTime must
        // already hold a decimal string, or Long.parseLong throws. Yesterday is sysTime minus
        // 86,400,000 ms, and yesterday is checked before today.
        if(sdf==null){
            sdf  = new SimpleDateFormat("yyyy-MM-dd");
        }
        dateToday = sdf.format(new Date(Long.parseLong(sysTime)*1000));// 当前日期
        dateYestoday = sdf.format(new Date(Long.parseLong(sysTime)*1000-1 * 24 * 60 * 60 * 1000l));//昨日日期
        date = sdf.format(new Date(dateLong*1000));
        if(date.equals(dateYestoday)){
            return "昨天";
        }else if(date.equals(dateToday)){
            return "今天";
        }else{
            return date;
        }
    }

}
