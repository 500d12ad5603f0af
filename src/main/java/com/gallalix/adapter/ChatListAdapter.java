package com.gallalix.adapter;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallalix.Engine;
import com.gallalix.R;
import com.gallalix.fragment.ChatListFragment;
import com.gallalix.manager.NoticeManager;
import com.gallalix.model.ConversionModleChat;
import com.gallalix.parser.ExpressionSchoolFellowParser;
import com.gallalix.utils.JsonUtil;
import com.gallalix.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * @Description: 聊天列表适配器
 */
public class ChatListAdapter extends BaseAdapter{
	 private ArrayList<ConversionModleChat> chatList = new ArrayList<ConversionModleChat>();
	 private LayoutInflater mInflater;
     private ChatListFragment mContext;
	 private ImageLoader imageLoader ;//图片异步加载
	 private ExpressionSchoolFellowParser expressionSchoolFellowParser;
	 /**
	  * Turns spaces into &nbsp; and newlines into <br/> so Html.fromHtml keeps them. For example
	  * "a b\nc" becomes "a&nbsp;b<br/>c". Null comes back as null.
	  */
	 public String replaceSpaceToCode(String str){
			 if(str !=null){
				     return str.replace(" ", "&nbsp;").replace("\n", "<br/>");
			 }
			 return str; 
	 }
	 /**
	  * A null list leaves the empty list from the field. A non-null list is kept by reference, not
	  * copied. The fragment must already be attached, because getActivity() is used here.
	  */
	 public ChatListAdapter(final ChatListFragment context, ArrayList<ConversionModleChat> chatList){
		 super();
		 this.mContext = context;
		 if(chatList != null){
		  this.chatList = chatList;			 
		 }
		 this.mInflater = (LayoutInflater)mContext.getActivity().getSystemService("layout_inflater");
		 imageLoader = ImageLoader.getInstance();
		 expressionSchoolFellowParser = new ExpressionSchoolFellowParser(
					 mContext.getActivity());
	 }
	 Engine engine = Engine.getInstance();
	 @Override
	 public int getCount() {
		 return chatList.size();
	 }
	
	 @Override
	 public ConversionModleChat getItem(int position) {
		 return chatList.get(position);
	 }
	
	 @Override
	 public long getItemId(int position) {
		 // Ids are just positions, so they are not stable when the list changes.
		 return position;
	 }
	 
	 @SuppressLint("SimpleDateFormat") 
	 @Override
	 public View getView(int position, View convertView, ViewGroup parent) {
		 // Rows are recycled, so every branch below must set visibility and text again, or values
		 // from an earlier row stay on screen.
		 ViewHolder holder = null;
		 if(convertView == null){
			 holder = new ViewHolder();
			 convertView = mInflater.inflate(R.layout.layout_conversation_item, null);
			 holder.ivHead = (ImageView) convertView.findViewById(R.id.ivHead);
			 holder.ivHead.setVisibility(View.VISIBLE);
			 holder.tvUnreadCount = (TextView) convertView.findViewById(R.id.tvUnreadCount);
			 holder.tvNickName = (TextView) convertView.findViewById(R.id.tvNickName);
			 holder.tvChatDate = (TextView) convertView.findViewById(R.id.tvChatDate);
			 holder.tvContent = (TextView)convertView.findViewById(R.id.tvContent);
			 holder.tvContentTitle = (TextView)convertView.findViewById(R.id.tvContentTitle);
			 convertView.setTag(holder);
		 }else{
			 holder = (ViewHolder)convertView.getTag();
		 }
		 ConversionModleChat chatModel=getItem(position);
		 int unReadCount = 0;
		 imageLoader.displayImage(chatModel.getHeadImg(), holder.ivHead);
		 String sentTime = "";
		 if(chatModel.getChatDate()!=null){
			 // The chat date must be a decimal int string, because parseInt throws on anything
			 // else. A null date leaves the time empty.
			 sentTime = JsonUtil.getImMessageSendTime(chatModel.getChatContent(), Integer.parseInt(chatModel.getChatDate()));
		 }
		 holder.tvChatDate.setText(sentTime);
		 // The content is decoded first and then escaped for HTML before the expression
		 // conversion, because the result is passed to Html.fromHtml.
		 String content = expressionSchoolFellowParser.msgConvert(replaceSpaceToCode(Utils.decodeText(chatModel.getChatContent())));
		 // For these two system accounts only the title line is shown, built from the nickname as
		 // HTML. Unread count is looked up by sender id.
		 if(chatModel.getFromId()!=null&&(mContext.getString(R.string.youfenqi_system_account).equals(chatModel.getFromId())||
				 mContext.getString(R.string.xiaoyou_system_account).equals(chatModel.getFromId()))){
			 holder.tvContentTitle.setVisibility(View.VISIBLE);
			 holder.tvContent.setVisibility(View.GONE);
			 holder.tvNickName.setVisibility(View.GONE);
			 holder.tvContentTitle.setText(Html.fromHtml(chatModel.getNickName(),imageGetter_resource,null));
			 unReadCount = NoticeManager.getInstance(mContext.getActivity()).getUnReadNoticeCountByFrom(chatModel.getFromId()); 
		 }else{
			 holder.tvContent.setVisibility(View.VISIBLE);
			 holder.tvNickName.setVisibility(View.VISIBLE);
			 holder.tvContentTitle.setVisibility(View.GONE);
			 // For these conversation types the unread count is keyed by conversation id, not
			 // sender id. A room name over 16 chars is cut, so a 20-char name shows its first 16
			 // plus "...".
			 if("1".equals(chatModel.getConverType())||"2".equals(chatModel.getConverType())||"3".equals(chatModel.getConverType())){
				 holder.tvNickName.setTextColor(Color.parseColor("#77858d"));
				 holder.tvContent.setTextColor(Color.parseColor("#b2b2b2")); 
				 if(chatModel.getRoom_name()!=null){
					 holder.tvNickName.setText(chatModel.getRoom_name().length()>16?(chatModel.getRoom_name().substring(0, 16) + "..."):chatModel.getRoom_name());
				 }
				 unReadCount = NoticeManager.getInstance(mContext.getActivity()).getUnReadNoticeCountByFrom(chatModel.getConversation_id()); 
				 // When the nickname equals Engine's nickname, no "name:" prefix is shown.
				 if(chatModel.getNickName()!=null && chatModel.getNickName().equals(engine.getNickname(mContext.getActivity()))){
					 holder.tvContent.setText(Html.fromHtml(content,imageGetter_resource,null));
				 }else{
					 // The nickname is HTML-encoded so its characters are not read as markup by
					 // fromHtml.
					 String nickName = chatModel.getNickName() != null ? TextUtils.htmlEncode(chatModel.getNickName()) : null;
					 holder.tvContent.setText(Html.fromHtml(nickName + ":" + content,imageGetter_resource,null));
				 }
			 }else{
				 holder.tvNickName.setTextColor(Color.parseColor("#71bb44"));
				 holder.tvContent.setTextColor(Color.parseColor("#4a4a4a")); 
				 holder.tvNickName.setText(chatModel.getNickName());
				 unReadCount = NoticeManager.getInstance(mContext.getActivity()).getUnReadNoticeCountByFrom(chatModel.getFromId());  
				 holder.tvContent.setText(Html.fromHtml(content,imageGetter_resource,null));
			 }
		 }
		 // A count of 1–99 is shown as is and 100 or more as "99+". INVISIBLE keeps the badge's
		 // space when there is nothing unread.
		 if(unReadCount > 0){
			 holder.tvUnreadCount.setVisibility(View.VISIBLE);
				 if(unReadCount<100){
					 holder.tvUnreadCount.setText(String.valueOf(unReadCount));
				 }else{
					 holder.tvUnreadCount.setText("99+");
				 }
		 }else{
			 holder.tvUnreadCount.setVisibility(View.INVISIBLE);
		 }
		 return convertView;
	 }
	 
	 static class ViewHolder{
		ImageView ivHead;//头像
		TextView tvNickName;//昵称
		TextView tvChatDate;//聊天时间
		TextView tvContent;//聊天内容
		TextView tvUnreadCount;//未读消息数量
		TextView tvContentTitle;//通知题目
	 }
	 
	 /**
	  * The source must be a decimal drawable resource id. A non-numeric or unknown id returns
	  * null, so no image is drawn. Images are bounded to 15dp square.
	  */
	 final Html.ImageGetter imageGetter_resource = new Html.ImageGetter() {

          @Override
          public Drawable getDrawable(String source) {
              Drawable drawable = null;
             try {
                 int rId = Integer.parseInt(source);
                 drawable = mContext.getActivity().getResources().getDrawable(rId);
             } catch (NumberFormatException e) {
                 return null;
             } catch (Resources.NotFoundException e) {
                 return null;
             }
             if (drawable == null) {
                 return null;
             }
             drawable.setBounds(0, 0, Utils.dip2px(mContext.getActivity(), 15),
            		                               Utils.dip2px(mContext.getActivity(), 15));
            return drawable;
          }
   };
}
