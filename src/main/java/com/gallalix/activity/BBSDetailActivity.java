/*
 * Shows one forum post with its paged comments, and lets the user like, share, comment on, reply
 * to, report or delete it. findViewById reads bbsId, type and position from the intent, adds an
 * inflated header to the comment list and calls getDetail. The parsed PostInfo fills postData,
 * imgList and commentList, and handler message 1 binds the header. Each later action builds a
 * RequestVo with a parser and passes a DataCallback to getDataFromServer. Success updates the
 * local counters and copies them into bbsItem, which is the same object as postData and is
 * broadcast back when the user leaves. A receiver registered in processLogic turns the
 * comment_detail_del and comment_detail_add broadcasts into a delete or a reply, each for a
 * position in commentList, and an emoji pager built from ExpressionParser inserts image spans into
 * the reply box.
 */
package com.gallalix.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallalix.Engine;
import com.gallalix.R;
import com.gallalix.adapter.CommentAdapter;
import com.gallalix.adapter.ExpressionImageAdapter;
import com.gallalix.adapter.MyPagerAdapter;
import com.gallalix.constant.GlobalConstant;
import com.gallalix.listener.MyOnPageChangeListener;
import com.gallalix.model.Expression;
import com.gallalix.model.PostData;
import com.gallalix.model.PostInfo;
import com.gallalix.model.StudyInfo;
import com.gallalix.parser.CommentParser;
import com.gallalix.parser.CommonParser;
import com.gallalix.parser.ExpressionParser;
import com.gallalix.parser.PostDataParser;
import com.gallalix.photoview.image.ImagePagerActivity;
import com.gallalix.utils.CommUtil;
import com.gallalix.utils.DateUtil;
import com.gallalix.utils.DialogUtils;
import com.gallalix.utils.ShareUtil;
import com.gallalix.utils.StringUtil;
import com.gallalix.utils.Utils;
import com.gallalix.view.CircularImage;
import com.gallalix.view.CustomImageView;
import com.gallalix.view.NineGridlayout;
import com.gallalix.view.XListView;
import com.gallalix.vo.Comment;
import com.gallalix.vo.Common;
import com.gallalix.vo.Image;
import com.gallalix.vo.RequestVo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements the XListView refresh and load-more callbacks through onRefresh and onLoadMore. It is
 * also the click listener for the title, send, share, like, back and emoji views.
 */
public class BBSDetailActivity extends BaseActivity implements GlobalConstant,XListView.IXListViewListener{

	private TextView tv_title,tv_receive,tv_transmit,tv_zan,tv_nickName,tv_time,tv_phone,tv_content,tv_btitle;
	private CircularImage iv_user;
	private CustomImageView ivOne;
	private NineGridlayout ivMore;
	private ImageView iv_back,iv_share,iv_good,iv_expresion,iv_sex;
	private EditText et_reply;
	private TextView tv_right,tv_send;
	private RelativeLayout rl_empty;
	private XListView lv_comment;
	private CommentAdapter commentAdapter;
	private LinearLayout ll_oper,ll_expression,ll_selected_index;
	private ViewPager vp_expression;
	
	/**
	 * Replaced by the post's own image list in getDetail. Its size selects between the
	 * single-image view and the nine-grid.
	 */
	private List<Image> imgList = new ArrayList<Image>();
	/**
	 * Starts empty and is handed to the adapter. getDetail then replaces the reference with the
	 * post's list, and getComment clears it and appends pages to it. Delete and reply broadcasts
	 * index into this list by position.
	 */
	private List<Comment> commentList = new ArrayList<Comment>();
	private BBSBroadcastReceiver bbsBroadcastReceiver;
	private Engine engine;
	/**
	 * type is "" when the intent has none, so the equals checks on exit never see null. It also
	 * serves as the broadcast action when a post is deleted.
	 */
	private String type,bbsId;
	/**
	 * Id of the comment being replied to. The reply broadcast sets it, newBBSComment sends it as
	 * parentId, and it is cleared after a comment posts successfully.
	 */
	String parentId;
	/**
	 * position is the caller's row index, -1 when absent, and is echoed back in broadcasts.
	 * pageIndex is 1-based and pageSize is the number of comments requested per page.
	 */
	private int position,pageIndex=1,pageSize=10;
	/**
	 * Parsed from postData's string fields in handler message 1, then adjusted locally after each
	 * successful like, unlike, share, comment or delete.
	 */
	int commentCount,praiseCount,shareCount;
	/**
	 * After getDetail both fields point to the same PostData, so updates made through bbsItem also
	 * show through postData.
	 */
	private PostData postData,bbsItem;
	/**
	 * Static, so it is shared by every instance. It holds the modify time of the last comment in
	 * the most recent full page.
	 */
	public static String recentTime ="";
	/**
	 * True while the server may still hold another page. onLoadMore checks it before requesting.
	 */
	boolean hasMore=false;
	/**
	 * The report dialog. It is closed by its cancel button or by a successful report; a failed
	 * report leaves it open so another reason can be picked.
	 */
	private static Dialog dialog;
	/**
	 * True when the first page came back empty. While true, the footer hint is not updated.
	 */
	private boolean isEmpty=false;
	/**
	 * Each emoji page holds 17 expressions plus one backspace cell, giving 18 cells, which fill 6
	 * columns by 3 rows.
	 */
	int columns=6, rows=3,pageExpressionCount=17;
	ExpressionParser expressionParser;
	ArrayList<GridView> grids;
	MyPagerAdapter myPagerAdapter;
	/**
	 * Filled from ExpressionParser in processLogic and cleared in onDestroy.
	 */
	public List<Expression> expressionList=new ArrayList<Expression>();
	
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_bbs_detail);
	}

	@Override
	protected void findViewById() {
		// Reads the intent extras before any request, because getDetail below sends bbsId.
		engine=Engine.getInstance();
		bbsId=getIntent().getStringExtra("bbsId");
		type=getIntent().getStringExtra("type");
		if(type==null){
			type="";
		}
		// -1 means the caller passed no row index. The value is only echoed back in broadcasts.
		position=getIntent().getIntExtra("position",-1);
		iv_back=(ImageView) findViewById(R.id.back_img);
		iv_back.setVisibility(View.VISIBLE);
		
		tv_title=(TextView) findViewById(R.id.title_tv);
		tv_title.setText("帖子详情");
		
		tv_right=(TextView) findViewById(R.id.tvTitleRight);
		lv_comment=(XListView) findViewById(R.id.lv_bbs_detail);	
		iv_share=(ImageView) findViewById(R.id.iv_share);
		iv_good=(ImageView) findViewById(R.id.iv_good);
		et_reply=(EditText) findViewById(R.id.et_reply);
		tv_send=(TextView) findViewById(R.id.tv_send);
		iv_expresion=(ImageView) findViewById(R.id.iv_expresion);
		ll_oper=(LinearLayout) findViewById(R.id.ll_oper);
		ll_expression=(LinearLayout) findViewById(R.id.ll_expression);
		ll_selected_index=(LinearLayout) findViewById(R.id.ll_selected_index);
		vp_expression=(ViewPager) findViewById(R.id.vp_expression);

		// The header is inflated without a parent and added as the list's first row. Comment i
		// therefore sits at list row i+1.
		View headView=LayoutInflater.from(this).inflate(R.layout.activity_bbs_details_head,null);
		iv_user=(CircularImage)headView.findViewById(R.id.user_img);
		tv_nickName=(TextView) headView.findViewById(R.id.tv_nickname);
		tv_time=(TextView) headView.findViewById(R.id.tv_time);
		tv_phone=(TextView) headView.findViewById(R.id.tv_phonetype);
		tv_content=(TextView) headView.findViewById(R.id.tv_content);
		tv_btitle=(TextView) headView.findViewById(R.id.tv_title);
		tv_receive=(TextView) headView.findViewById(R.id.tv_receive);
		tv_transmit=(TextView) headView.findViewById(R.id.tv_transmit);
		tv_zan=(TextView) headView.findViewById(R.id.tv_good);
		iv_sex=(ImageView) headView.findViewById(R.id.iv_sex);
		rl_empty=(RelativeLayout) headView.findViewById(R.id.rl_empty);
		ivMore=(NineGridlayout) headView.findViewById(R.id.iv_ngrid_layout);
		ivOne=(CustomImageView) headView.findViewById(R.id.iv_oneimage);
		lv_comment.addHeaderView(headView);
		getDetail();
		// The adapter starts on the initial empty list; later results reach it through setList.
		commentAdapter=new CommentAdapter(this, commentList);
		lv_comment.setAdapter(commentAdapter);
		int keyboard= getResources().getConfiguration().keyboard;
	}

	/**
	 * Keeps every emoji bitmap decoded in the picker, one entry per successful tap.
	 */
	private List<Bitmap> bitUserList = new ArrayList<Bitmap>();
	
	/**
	 * Shows a single image as a wrap-content thumbnail. A tap opens ImagePagerActivity on a
	 * one-item list of the full-size URL at index 0.
	 */
	private void handlerOneImage(final Image image) {

		ViewGroup.LayoutParams layoutparams = ivOne.getLayoutParams();
		layoutparams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		layoutparams.width = ViewGroup.LayoutParams.WRAP_CONTENT;

		ivOne.setLayoutParams(layoutparams);
		ivOne.setClickable(true);
		ivOne.setScaleType(ImageView.ScaleType.FIT_XY);
		ivOne.setImageUrl(image.getThumbUrl());
		ivOne.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String subOrientUrl = image.getOrientUrl();
				ArrayList<String> imageUrlList = new ArrayList<String>();
				imageUrlList.add(subOrientUrl);
				Intent intent = new Intent(BBSDetailActivity.this, ImagePagerActivity.class);
				intent.putExtra("position", 0);
				intent.putExtra("picList", imageUrlList);
				BBSDetailActivity.this.startActivity(intent);
			}
		});

	}
	/**
	 * Loads the post from common/getPostDetail. userId and token are added only when both are
	 * present, and bbsId is always sent.
	 */
	private void getDetail(){
		RequestVo requestVo=new RequestVo();
		requestVo.requestUrl="common/getPostDetail";
		requestVo.context=context;
		requestVo.jsonParser = new PostDataParser();
		requestVo. requestDataMap = new HashMap<String,String>();
		
		String userId=engine.getUserId(context);
		String token=engine.getToken(context);
		if(userId!=null&&token!=null){
			requestVo.requestDataMap.put("userId", userId);
			requestVo.requestDataMap.put("token", token);
		}
		requestVo.requestDataMap.put("bbsId", bbsId);

		showProgressDialog(getString(R.string.LoadContent));

		getDataFromServer(requestVo, new DataCallback<Object>(){

			@Override
			public void processData(Object object, boolean paramBoolean) {
				// Any result other than a PostInfo is treated as an error message: its text is
				// shown and the activity closes.
				if(object instanceof PostInfo){
					postData =((PostInfo)object).getPostInfo();
					bbsItem=postData;
					imgList=postData.getImgList();
					commentList=postData.getCommentList();
				
	  				// The empty-state view inside the header appears only when the first page has
	  				// no comments.
	  				if(commentList.size()==0&&pageIndex==1){
	  					rl_empty.setVisibility(View.VISIBLE);
	  					isEmpty=true;
	  				}else{
	  					rl_empty.setVisibility(View.GONE);
	  					isEmpty=false;
	  				}
	  				// The post author's id is passed along with the list to the adapter.
	  				commentAdapter.setList(commentList,postData.getUserInfo().getUserId());
	  				// The comment count arrives as a string. For example, "25" exceeds pageSize 10
	  				// and enables pull-to-load, while "10" disables it.
	  				if(Integer.valueOf(postData.getCommentCount())>pageSize){
	  					lv_comment.setPullLoadEnable(true);
	  					hasMore=true;
	  				}else{
	  					lv_comment.setPullLoadEnable(false);
	  					hasMore=false;
	  				}
		  			// Header binding is deferred to message 1 on mHandler, which reads postData
		  			// and imgList set above.
		  			mHandler.sendEmptyMessage(1);
		  			closeProgressDialog();
	  				// The footer hint is refreshed only when there is at least one comment.
	  				if(!isEmpty){
	  					onRefleshFinish();
	  				}
					
					
				}else{
					CommUtil.showToastMessage(context,object.toString());
					finish();
				}
				
			}

			@Override
			public void processView() {
				closeProgressDialog();
				
			}
			
		});
	}
	
	/**
	 * Created without a Looper, so it runs on the thread that constructed the activity. It also
	 * schedules the delayed refresh and load-more work. Message 1 fills the header from postData.
	 */
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case 1:
				tv_right.setVisibility(View.VISIBLE);
				// The label chosen here later drives onClick: "删除" for the viewer's own post, "举报"
				// otherwise. When no user is signed in, equals receives null and returns false, so
				// "举报" is shown.
				if(bbsItem.getUserInfo().getUserId().equals(engine.getUserId(BBSDetailActivity.this))){
					tv_right.setText("删除");
				}else{
					tv_right.setText("举报");
				}
				
				StudyInfo user=postData.getUserInfo();
				if(user!=null){
					ImageLoader.getInstance().displayImage(user.getHeadImg(),iv_user);
					tv_nickName.setText(user.getNickName());
					// Sex 1 shows the boy drawable; any other value shows the girl drawable.
					iv_sex.setImageBitmap(user.getSex()==1?BitmapFactory.decodeResource(context.getResources(),R.drawable.boy):BitmapFactory.decodeResource(context.getResources(),R.drawable.girl));
				}
				
				// isPraised 0 shows the outline like icon; any other value shows the filled one.
				if(postData.getIsPraised()==0){
					iv_good.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.icon_bbs_good));
				}else{
					iv_good.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.icon_bbs_goodok));
				}
				tv_time.setText(DateUtil.getStandardDate(postData.getModifyTime()));
				tv_phone.setText("来自"+postData.getPhoneType());
				tv_btitle.setText(postData.getTitle());
				tv_content.setText(postData.getTopicContent());
				// Integer.valueOf throws NumberFormatException if a count string is not numeric.
				commentCount=Integer.valueOf(postData.getCommentCount());
				tv_receive.setText("帖子回复 ("+commentCount+")");
				shareCount=Integer.valueOf(postData.getShareCount());
				tv_transmit.setText("分享 "+shareCount);
				praiseCount=Integer.valueOf(postData.getPraiseCount());
				tv_zan.setText("赞 "+praiseCount);
				// One image goes to ivOne and two or more go to the nine-grid. A null or empty
				// list makes neither visible here.
				if (imgList != null && imgList.size() == 1)
				{
					ivOne.setVisibility(View.VISIBLE);
					handlerOneImage(imgList.get(0));
				}
				else if (imgList != null && imgList.size() > 1)
				{
					ivMore.setVisibility(View.VISIBLE);
					ivMore.setImagesData(imgList);
					
				}
				break;
			
			default:
				break;
			}
		}
	};
	
	/**
	 * Requests page pageIndex of size pageSize from common/getPostComments. Page 1 clears
	 * commentList first, so a refresh replaces the list while later pages append to it.
	 */
	private void getComment(){
		RequestVo requestVo=new RequestVo();
		requestVo.requestUrl="common/getPostComments";
		requestVo.context=context;
		requestVo.jsonParser = new CommentParser();
		requestVo. requestDataMap = new HashMap<String,String>();
		
		String userId=engine.getUserId(context);
		String token=engine.getToken(context);
		if(userId!=null&&token!=null){
			requestVo.requestDataMap.put("userId", userId);
			requestVo.requestDataMap.put("token", token);
		}
		requestVo.requestDataMap.put("bbsId", bbsId);
		requestVo.requestDataMap.put("pageIndex", pageIndex+"");
		requestVo.requestDataMap.put("pageSize", pageSize+"");

		getDataFromServer(requestVo, new DataCallback<Object>(){

			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				if(paramObject instanceof ArrayList<?>){
					ArrayList<Comment> commentlist=(ArrayList<Comment>) paramObject;
					
					if(pageIndex==1){
						commentList.clear();
					}
					
	  				// The empty state depends only on the first page.
	  				if(commentlist.size()==0&&pageIndex==1){
	  					rl_empty.setVisibility(View.VISIBLE);
	  					isEmpty=true;
	  				}else{
	  					rl_empty.setVisibility(View.GONE);
	  					isEmpty=false;
	  				}
	  				
	  				if(commentlist!=null){
	  					commentList.addAll(commentlist);
	  					commentAdapter.setList(commentList,postData.getUserInfo().getUserId());
		  				
		  				// A short page marks the end. For example, 7 of 10 sets hasMore to false,
		  				// while a full 10 keeps loading enabled and records the last comment's
		  				// time.
		  				if(commentlist.size()<pageSize){
		  					hasMore=false;
		  					lv_comment.setPullLoadEnable(false);
		  				}else{
		  					recentTime=commentlist.get( commentlist.size()-1).getModifyTime();
		  					lv_comment.setPullLoadEnable(true);
		  					hasMore=true;
		  				}
		  				if(!isEmpty){
		  					onRefleshFinish();
		  				}
	  				}
				}else{
					// On failure, pageIndex is rolled back from the increment made in onLoadMore,
					// so the next pull retries the same page; page 1 stays at 1.
					if (pageIndex > 1) {
						pageIndex--;
					}
					CommUtil.showToastMessage(context, paramObject.toString());
				}
			}

			@Override
			public void processView() {
				
			}
			
		});
	}
	
	@Override
	public void onClick(View paramView) {
		// Every case except the share button checks login or reads fields that getDetail has set.
		Intent intent;
		switch (paramView.getId()) {
		case R.id.iv_good:
			// The user counts as signed out only when both userId and token are null.
			if(engine.getUserId(BBSDetailActivity.this)==null&&engine.getToken(BBSDetailActivity.this)==null){
				showLoginDialog(BBSDetailActivity.this);
				return;
			}else{
				closeLoginDialog();
				// The icon switches immediately. praisePost and unPraisePost flip postData's flag
				// before the request and restore it through setPraisedState if the request fails.
				if(postData.getIsPraised()==1){
					unPraisePost();
					iv_good.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.icon_bbs_good));
				}else{
					praisePost();
					iv_good.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.icon_bbs_goodok));	
				}
			}
			break;
		case R.id.iv_share://分享
			ShareUtil shareUtil=new ShareUtil(BBSDetailActivity.this);	
			// Spaces and line breaks in the content are converted to HTML entities and tags before
			// the content is handed to the share dialog.
			shareUtil.showShareDialog(BBSDetailActivity.this, replaceSpaceToCode(bbsItem.getTopicContent()), bbsItem, 6, bbsItem.getId(), false);
			break;
		case R.id.back_img:
			// For these two caller types, the updated bbsItem and the row position are sent back
			// with action "bbs_comment" before closing.
			if(type.equals("bbs_delete")||type.equals("my_bbs_list")){
				intent=new Intent();
				intent.putExtra("bbsItem", bbsItem);
				intent.putExtra("position", position);
				intent.setAction("bbs_comment");
				context.sendBroadcast(intent);
			}
			finish();
			break;
		case R.id.tv_send://发送评论
			if(engine.getUserId(BBSDetailActivity.this)==null&&engine.getToken(BBSDetailActivity.this)==null){
				showLoginDialog(BBSDetailActivity.this);
			}else{
				closeLoginDialog();
				// Trimmed input; input that is empty or only whitespace only shows a prompt.
				String comment=et_reply.getText().toString().trim();
				if(StringUtil.isEmpty(comment)){
					CommUtil.showToastMessage(context, "说点什么吧");
				}else{
					// The hint resets to replying to the poster, but parentId stays set until the
					// comment posts successfully.
					et_reply.setText(null);
					et_reply.setHint("回复 楼主");  //评论楼主
					CommUtil.hideSoftKeybord(BBSDetailActivity.this);
					ll_expression.setVisibility(View.GONE);
					newBBSComment(comment);
				}
			}
			// Clearing focus fires FocusChangeListener, which hides the send and emoji buttons
			// unless text remains.
			et_reply.clearFocus();
			break;
		case R.id.tvTitleRight://举报（作者）或删除（本人）
			// Branches on the label set by handler message 1.
			if(tv_right.getText().toString().equals("删除")){
				//删除
				DialogUtils.showDialog(context, "是否删除该帖子？", "",new DialogUtils.DialogCallback(){

					@Override
					public void doDismiss() {
						
					}

					@Override
					public void doSure() {
						// Confirming broadcasts the intent's type as the action with the row
						// position, then closes; no delete request is sent from this code.
						Intent intent = new Intent();
						intent.putExtra("position", position);
						intent.setAction(type);
						context.sendBroadcast(intent);
						finish();
					}
					
				}, false);
			}else{
				reportBBS();
			}
			break;
		case R.id.iv_expresion:
			// Hides the keyboard before toggling the emoji panel so the two do not overlap.
			CommUtil.hideSoftKeybord(BBSDetailActivity.this);
			if(ll_expression.getVisibility()==View.GONE){
				ll_expression.setVisibility(View.VISIBLE);
			}else{
				ll_expression.setVisibility(View.GONE);
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * The hardware back key sends the same bbs_comment broadcast as the back button. The key event
	 * then still goes to super, which handles back as usual.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Intent intent;
		if(keyCode==KeyEvent.KEYCODE_BACK){
			if(type.equals("bbs_delete")||type.equals("my_bbs_list")){
				intent=new Intent();
				intent.putExtra("bbsItem", bbsItem);
				intent.putExtra("position", position);
				intent.setAction("bbs_comment");
				context.sendBroadcast(intent);
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Requires sign-in, then opens the report dialog for the post and its author.
	 */
	public void reportBBS() {
		if(engine.getUserId(BBSDetailActivity.this)==null&&engine.getToken(BBSDetailActivity.this)==null){
			showLoginDialog(BBSDetailActivity.this);
		}else{
			closeLoginDialog();
			reportSomeBodyDialog(bbsItem.getUserInfo().getNickName(),bbsId,bbsItem.getUserInfo().getUserId());
		}
		
	}
	
	
	/**
	 * 举报弹窗
	 */
	public void reportSomeBodyDialog(String userName,final String targetId,final String targetUserId){
		// Builds the report dialog. Each of the five reason buttons sends the shared prefix
		// followed by that button's own text, and cancel only dismisses.
		View ppLayout=LayoutInflater.from(context).inflate(R.layout.layout_reportbody_dialog,null);
		dialog = new Dialog(context, R.style.Custom_Progress);
		dialog.setContentView(ppLayout);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		// The prefix embeds the post id, the author's user id and the nickname; the chosen reason
		// text completes the sentence.
		final String pre = "举报了帖子id："+targetId+"，(用户id:"+targetUserId+"，用户名:"+userName+")的帖子涉嫌";
		final TextView  btn_descover =(TextView) ppLayout.findViewById(R.id.btn_descover);
		btn_descover.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View paramView) {
				reportSomeBody(pre+btn_descover.getText().toString(), targetUserId,targetId);
			}
		});
		final TextView  btn_yanlun =(TextView) ppLayout.findViewById(R.id.btn_yanlun);
		btn_yanlun.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View paramView) {
				reportSomeBody(pre+btn_yanlun.getText().toString(),targetUserId,targetId);
			}
		});
		final TextView  btn_feifa =(TextView) ppLayout.findViewById(R.id.btn_feifa);
		btn_feifa.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View paramView) {
				reportSomeBody(pre+btn_feifa.getText().toString(),targetUserId,targetId);
			}
		});
		final TextView  btn_chuanbo =(TextView) ppLayout.findViewById(R.id.btn_chuanbo);
		btn_chuanbo.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View paramView) {
				reportSomeBody(pre+btn_chuanbo.getText().toString(),targetUserId,targetId);
			}
		});
	
		final TextView  btn_lajiguanggao =(TextView) ppLayout.findViewById(R.id.btn_lajiguanggao);
		btn_lajiguanggao.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View paramView) {
				reportSomeBody(pre+btn_lajiguanggao.getText().toString(),targetUserId,targetId);
			}
		});
		TextView btn_cancel=(TextView) ppLayout.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View paramView) {
				if(dialog!=null){
					dialog.dismiss();
				}
			}
		});
	}
	
	/**
	 * 举报
	 * @param content       举报内容
	 * @param targetUserId  举报用户ID
	 * @param id            话题ID
	 */
	public void reportSomeBody(String content,String targetUserId,String id) {
		// Posts to report/reportSomeBody. Ack "200" closes the dialog and confirms; another ack
		// shows a failure toast; a non-Common result shows its text.
		RequestVo requestVo = new RequestVo();
		requestVo.requestUrl ="report/reportSomeBody";
		requestVo.context = context;
		requestVo.jsonParser = new CommonParser();
		requestVo.requestDataMap = new HashMap<String, String>();
		requestVo.requestDataMap.put("userId", Engine.getInstance().getUserId(context));
		requestVo.requestDataMap.put("token", Engine.getInstance().getToken(context));
		requestVo.requestDataMap.put("targetUserId", targetUserId);
		requestVo.requestDataMap.put("content", content);

		getDataFromServer(requestVo, new DataCallback<Object>() {

			@Override
			public void processData(Object object, boolean paramBoolean) {
				if(object instanceof Common){
					if(!"200".equals(((Common)object).getAck())){
						CommUtil.showToastMessage(context, "举报失败");
						return;
					}else{
						if(dialog!=null){
							dialog.dismiss();
						}
						CommUtil.showToastMessage(context, "已举报");
					}
				}else{
					CommUtil.showToastMessage(context,object.toString());
				}
				
			}

			@Override
			public void processView() {

			}

		});
	}
	
	/**
	 * The flag is set before the request, so a quick second tap takes the unlike path. On ack
	 * "200", for example, a count of 5 becomes 6 and is copied into bbsItem.
	 */
	private void praisePost(){		
		postData.setIsPraised(1);
		RequestVo requestVo=new RequestVo();
		requestVo.requestUrl="bbs/praisePost";
		requestVo.context=context;
		requestVo.jsonParser = new CommonParser();
		requestVo. requestDataMap = new HashMap<String,String>();
		
		String userId=engine.getUserId(context);
		String token=engine.getToken(context);
		if(userId!=null&&token!=null){
			requestVo.requestDataMap.put("userId", userId);
			requestVo.requestDataMap.put("token", token);
		}
		requestVo.requestDataMap.put("bbsId", bbsId);
		
		getDataFromServer(requestVo, new DataCallback<Object>(){

			@Override
			public void processData(Object object, boolean paramBoolean) {
				if(object instanceof Common){
					if("200".equals(((Common)object).getAck())){
						praiseCount+=1;
						bbsItem.setPraiseCount(String.valueOf(praiseCount));
						bbsItem.setIsPraised(1);
						tv_zan.setText("赞"+praiseCount);		
						CommUtil.showToastMessage(context, "赞+1");
					}else{
						// A rejected like restores the not-liked flag and icon; the count is left
						// unchanged.
						setPraisedState(0);
					}
				}else{
					setPraisedState(0);
					CommUtil.showToastMessage(context,object.toString());
				}

			}
			@Override
			public void processView() {
				
			}
		});
	}
		
	/**
	 * The mirror of praisePost. The flag is cleared first, the count is decremented on ack "200",
	 * and the liked state is restored on failure.
	 */
	private void unPraisePost(){		
		postData.setIsPraised(0);
		RequestVo requestVo=new RequestVo();
		requestVo.requestUrl="bbs/unpraisePost";
		requestVo.context=context;
		requestVo.jsonParser = new CommonParser();
		requestVo. requestDataMap = new HashMap<String,String>();
		
		String userId=engine.getUserId(context);
		String token=engine.getToken(context);
		if(userId!=null&&token!=null){
			requestVo.requestDataMap.put("userId", userId);
			requestVo.requestDataMap.put("token", token);
		}
		requestVo.requestDataMap.put("bbsId", bbsId);
		
		getDataFromServer(requestVo, new DataCallback<Object>(){

			@Override
			public void processData(Object object, boolean paramBoolean) {
				if(object instanceof Common){
					if("200".equals(((Common)object).getAck())){
						praiseCount-=1;
						bbsItem.setPraiseCount(String.valueOf(praiseCount));
						tv_zan.setText("赞"+praiseCount);		
						bbsItem.setIsPraised(0);
						CommUtil.showToastMessage(context, "取消赞");
					}else{
						setPraisedState(1);
					}
				}else{
					setPraisedState(1);
					CommUtil.showToastMessage(context,object.toString());
				}
			}

			@Override
			public void processView() {
				
			}
		});
	}
	
	/**
	 * Keeps the flag and the icon in step: 1 shows the filled icon and 0 shows the outline.
	 */
	private void setPraisedState(int praised){
		postData.setIsPraised(praised);
		iv_good.setImageBitmap(BitmapFactory.decodeResource(getResources(),praised==1?R.drawable.icon_bbs_goodok:R.drawable.icon_bbs_good));
	}
	
	/**
	 * Reports a share on platform platType to bbs/sharePost. Only ack "200" increments shareCount;
	 * any other Common ack is ignored without a message.
	 */
	public void sharePost(int platType){
		RequestVo requestVo=new RequestVo();
		requestVo.requestUrl="bbs/sharePost";
		requestVo.context=context;
		requestVo.jsonParser = new CommonParser();
		requestVo. requestDataMap = new HashMap<String,String>();
		
		String userId=engine.getUserId(context);
		String token=engine.getToken(context);
		if(userId!=null&&token!=null){
			requestVo.requestDataMap.put("userId", userId);
			requestVo.requestDataMap.put("token", token);
		}

		requestVo.requestDataMap.put("bbsId", bbsId);
		requestVo.requestDataMap.put("platType", platType+"");
		
		getDataFromServer(requestVo, new DataCallback<Object>(){

			@Override
			public void processData(Object object, boolean paramBoolean) {
				if(object instanceof Common){
					if("200".equals(((Common)object).getAck())){
						shareCount+=1;
						bbsItem.setShareCount(String.valueOf(shareCount));
						tv_transmit.setText("分享"+shareCount);
						CommUtil.showToastMessage(context,"分享成功");
					}
				}else{
					CommUtil.showToastMessage(context,object.toString());
				}

			}
			@Override
			public void processView() {
				
			}
		});
	}
	
	/**
	 * Posts the comment to comment/newBbsComment, adding parentId only when a reply target is set.
	 */
	public void newBBSComment(String comment)
	{
		RequestVo requestVo = new RequestVo();
		requestVo.requestUrl = "comment/newBbsComment";
		requestVo.context = context;
		requestVo.jsonParser = new CommonParser();
		requestVo.requestDataMap = new HashMap<String, String>();
		
		String userId=engine.getUserId(context);
		String token=engine.getToken(context);
		if(userId!=null&&token!=null){
			requestVo.requestDataMap.put("userId", userId);
			requestVo.requestDataMap.put("token", token);
		}
		requestVo.requestDataMap.put("bbsId", bbsId);
		if(StringUtil.isNotEmpty(parentId)){
			requestVo.requestDataMap.put("parentId", parentId);
		}
		requestVo.requestDataMap.put("comment", comment);

		getDataFromServer(requestVo, new DataCallback<Object>()
		{

			@Override
			public void processData(Object paramObject, boolean paramBoolean)
			{
				if(paramObject instanceof Common){
					if ("200".equals(((Common) paramObject).getAck()))
					{
						// Success reloads from page 1 so the new comment appears in server order,
						// bumps the count, and clears parentId so the next comment goes to the
						// poster.
						CommUtil.showToastMessage(context, "评论成功");
						pageIndex = 1;
						commentCount+=1;
						bbsItem.setCommentCount(String.valueOf(commentCount));
						bbsItem.setCommentList(commentList);
						getComment();
						parentId="";
						tv_receive.setText("帖子回复 ("+commentCount+")");
					}
				}else{
					CommUtil.showToastMessage(context, paramObject.toString());
				}
				
			}

			@Override
			public void processView()
			{
			}

		});

	}

	/**
	 * position indexes commentList. The comment id is read before the request, and the same index
	 * is removed on success.
	 */
	public void delBBSComment(final int position) {
		RequestVo requestVo = new RequestVo();
		requestVo.requestUrl = "comment/delBbsComment";
		requestVo.context = this;
		requestVo.jsonParser = new CommonParser();
		requestVo.requestDataMap = new HashMap<String, String>();
		requestVo.requestDataMap.put("userId", Engine.getInstance().getUserId(this));
		requestVo.requestDataMap.put("token", Engine.getInstance().getToken(this));
		requestVo.requestDataMap.put("commentId", commentList.get(position).getCommentId());

		getDataFromServer(requestVo, new DataCallback<Object>()
		{
			@Override
			public void processData(Object paramObject, boolean paramBoolean)
			{
				
				// Only a Common with ack "200" counts as success; any other result shows the
				// failure toast.
				if (paramObject instanceof Common && ("200").equals(((Common) paramObject).getAck()))
				{
					CommUtil.showToastMessage(BBSDetailActivity.this, "删除成功");
					commentCount-=1;
					bbsItem.setCommentCount(String.valueOf(commentCount));
					commentList.remove(position);
					bbsItem.setCommentList(commentList);
					tv_receive.setText("帖子回复 ("+commentCount+")");
					commentAdapter.setList(commentList,postData.getUserInfo().getUserId());
					// Because the header occupies row 0, row position+1 now holds the comment that
					// followed the deleted one. For example, deleting index 3 selects row 4.
					lv_comment.setSelection(position+1);
				}
				else
				{
					CommUtil.showToastMessage(BBSDetailActivity.this, "删除失败");
				}
			}
			@Override
			public void processView()
			{
				closeProgressDialog();
			}
		});
	}
	/**
	 * Registers the receiver for the two comment actions, loads the expressions, and builds the
	 * emoji pager once, since myPagerAdapter is null on the first call.
	 */
	@Override
	protected void processLogic() {
		bbsBroadcastReceiver=new BBSBroadcastReceiver();
		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction("comment_detail_del");
		intentFilter.addAction("comment_detail_add");
		CommUtil.registerAppReceiver(this, bbsBroadcastReceiver, intentFilter);
		
		expressionParser=new ExpressionParser(this);
		// Appends rather than replaces; onDestroy clears the list.
		expressionList.addAll(expressionParser.expressionList);
		if(myPagerAdapter==null){
			InitViewPager();
		}else{
			vp_expression.setCurrentItem(0);
		}
		vp_expression.setAdapter(myPagerAdapter);
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		expressionList.clear();
		unregisterReceiver(bbsBroadcastReceiver);
	}
	
	@Override
	protected void setListener() {
		tv_right.setOnClickListener(this);
		lv_comment.setXListViewListener(this,22);
		et_reply.setOnFocusChangeListener(new FocusChangeListener());
		et_reply.addTextChangedListener(new TextChangeListener());
		// Touching the reply box hides the emoji panel. Returning false lets the EditText still
		// handle the touch for focus and cursor.
		et_reply.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View paramView, MotionEvent paramMotionEvent) {
				if(ll_expression.getVisibility()==View.VISIBLE){
					ll_expression.setVisibility(View.GONE);
				}
				return false;
			}
		});
		iv_back.setOnClickListener(this);
		iv_share.setOnClickListener(this);
		iv_good.setOnClickListener(this);
		tv_send.setOnClickListener(this);
		iv_expresion.setOnClickListener(this);
		vp_expression.setOnPageChangeListener(new MyOnPageChangeListener(ll_selected_index));
	}

	/**
	 * Resets to page 1, then after 1000 ms requests it. The refresh indicator stops right after
	 * the request is issued, not when it completes.
	 */
	@Override
	public void onRefresh() {
		pageIndex=1;
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getComment();
				lv_comment.setRefreshTime("刚刚更新");
				lv_comment.stopRefresh();
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		// Advances the page before the delayed check. For example, after the first page, pageIndex
		// becomes 2 and page 2 is requested only if hasMore is true.
		pageIndex++;
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(hasMore){
					getComment();
				}else{
					CommUtil.showToastIdMessage(context, R.string.no_more_data);
				}
				lv_comment.stopLoadMore();
			}
		}, 1000);
	}
	
	/**
	 * Shows the footer with the normal hint while more pages may exist, and the no-more hint
	 * otherwise.
	 */
	protected void onRefleshFinish() {
		lv_comment.toShowFooView();
		if (hasMore) {
			lv_comment.setFootHint(getResources().getString(R.string.xlistview_footer_hint_normal));
		} else {
			lv_comment.setFootHint(getResources().getString(R.string.xlistview_footer_hint_no_more));
		}
	}
	/**
	 * Converts a string for HTML sharing. For example, "a b\nc" becomes "a&nbsp;b<br/>c", "\r\n"
	 * yields two "<br/>", and null is returned unchanged.
	 */
	public String replaceSpaceToCode(String paramString){
		if (paramString != null) 
	     return paramString.replace(" ", "&nbsp;").replace("\n", "<br/>").replace("\r", "<br/>");
	   return paramString;
	}
	/**
	 * Receives the delete and reply requests. Position defaults to 0 when the extra is missing.
	 */
	class BBSBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			int position = intent.getIntExtra("position", 0);
			if (action.equals("comment_detail_del")) {
					delBBSComment(position);
			}else if(action.equals("comment_detail_add")){
				// Replying requires sign-in. It then retargets the hint to the comment's author,
				// focuses the box to show the send controls, and records parentId for
				// newBBSComment.
				if(engine.getUserId(context)==null&&engine.getToken(context)==null){
					showLoginDialog(context);
				}else{
					closeLoginDialog();
					Comment comment=commentList.get(position);
					et_reply.setHint("回复 "+comment.getCommentNickName()+"："); //评论某人
					et_reply.requestFocus();
					parentId=comment.getCommentId();
				}
				
			}

		}
	}
	/**
	 * While the reply box is focused, the emoji and send buttons replace the ll_oper bar; losing
	 * focus swaps them back.
	 */
	private class FocusChangeListener implements View.OnFocusChangeListener {

		@Override
		public void onFocusChange(View view, boolean hasFocus) {
			if (hasFocus) {
				iv_expresion.setVisibility(View.VISIBLE);
				tv_send.setVisibility(View.VISIBLE);
				ll_oper.setVisibility(View.GONE);
			} else {
				iv_expresion.setVisibility(View.GONE);
				tv_send.setVisibility(View.GONE);
				ll_oper.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * Makes the same swap based on content: any text that is not blank shows the send controls,
	 * and blank text restores ll_oper.
	 */
	private class TextChangeListener implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (s.toString().trim().length() != 0) {
				iv_expresion.setVisibility(View.VISIBLE);
				tv_send.setVisibility(View.VISIBLE);
				ll_oper.setVisibility(View.GONE);
			} else {
				iv_expresion.setVisibility(View.GONE);
				tv_send.setVisibility(View.GONE);
				ll_oper.setVisibility(View.VISIBLE);
			}
		}

	}
	/**
	 * Builds one GridView and one indicator dot per emoji page from initGridViewData, then wraps
	 * the grids in myPagerAdapter. The first dot gets page_unfocused and the rest get
	 * page_focused.
	 */
	private void InitViewPager() {
		List<List<Expression>> viewPagerList = initGridViewData();
		grids = new ArrayList<GridView>();
		int gv_padding_lr = (int) getResources().getDimension(R.dimen.chat_gv_padding_lr);
		int gv_padding_bt = (int) getResources().getDimension(R.dimen.chat_gv_padding_bt);
		int gv_spacing = (int) getResources().getDimension(R.dimen.chat_gv_spacing);
		int chat_dot_margin_lr = (int) getResources().getDimension(R.dimen.chat_dot_margin_lr);
		int chat_dot_wh = (int) getResources().getDimension(R.dimen.chat_dot_wh);
		for (int i = 0; i < viewPagerList.size(); i++) {
			List<Expression> pageList = viewPagerList.get(i);
			if (null != pageList) {
				final GridView gv = new GridView(this);
				gv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
				gv.setNumColumns(columns);
				gv.setGravity(Gravity.CENTER);
				gv.setPadding(gv_padding_lr, gv_padding_bt, gv_padding_lr, 0);
				gv.setHorizontalSpacing(gv_spacing);
				gv.setVerticalSpacing(gv_spacing);
				ExpressionImageAdapter expressionImageAdapter = new ExpressionImageAdapter(this, pageList);
				gv.setAdapter(expressionImageAdapter);
				gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int pos, long id) {
						Expression e = (Expression) gv
								.getItemAtPosition(pos);
						// A negative drawable id marks the backspace cell added by
						// initGridViewData. If the character before the cursor is ']', the whole
						// bracketed code is removed: "hi[x]" with the cursor at 5 deletes indexes
						// 2 to 5, leaving "hi". Otherwise one character is removed.
						if (e.getDrableId() < 0) {
							int selection = et_reply.getSelectionStart();
							String text = et_reply.getEditableText().toString();
							// With the cursor at the start there is nothing to delete.
							if (selection > 0) {
								String lastChar = text.substring(selection - 1, selection);
								if ("]".equals(lastChar)) {
									int start = text.lastIndexOf("[", selection - 1);
									int end = selection;
									et_reply.getText().delete(start, end);
								} else {
									et_reply.getText().delete(selection - 1,
											selection);
								}
							}
						} else {
							BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
							bitmapOptions.inPurgeable = true;// 同时设置才会有效
							bitmapOptions.inInputShareable = true;// 当系统内存不够时候图片自动被回收

							Bitmap bitmap = BitmapFactory.decodeResource(getResources(),e.getDrableId(), bitmapOptions);
							if(bitmap!=null){
								bitUserList.add(bitmap);
								
								// Scales the bitmap to a 20dp square. For example, a 60×60 px
								// bitmap on a 2.0 density screen becomes 40×40 px, a scale of
								// about 0.67.
								int rawHeigh = bitmap.getHeight();
								int rawWidth = bitmap.getWidth();
								int newHeight = Utils.dip2px(BBSDetailActivity.this, 20);
								int newWidth = Utils.dip2px(BBSDetailActivity.this, 20);
								float heightScale = (float) newHeight / rawHeigh;
								float widthScale = (float) newWidth / rawWidth;
								Matrix matrix = new Matrix();
								matrix.postScale(widthScale, heightScale);
								Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, rawWidth,rawHeigh, matrix, true);
								ImageSpan imageSpan = new ImageSpan(BBSDetailActivity.this, newBitmap);
								String code=e.getCode();
								SpannableString spannableString = new SpannableString(code);
								// The image span covers the code from its first '[' through its
								// first ']'. It is inserted at the cursor, or appended when there
								// is no cursor or the cursor is at the end.
								spannableString.setSpan(imageSpan,code.indexOf('['), code.indexOf(']') + 1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								int index = et_reply.getSelectionStart();
								Editable edit = et_reply.getEditableText();// 获取EditText的文本
								if (index < 0 || index >= edit.length()) {
									edit.append(spannableString);
								} else
									edit.insert(index, spannableString);
							}else{
								// If decoding fails, the code is inserted as plain text at the
								// cursor, and the cursor moves past it.
								String ori = et_reply.getText().toString();
								int cursorPos = et_reply.getSelectionStart();
								StringBuilder stringBuilder = new StringBuilder(ori);
								stringBuilder.insert(cursorPos,e.getCode());
								et_reply.setText(stringBuilder.toString());
								et_reply.setSelection(cursorPos+ e.getCode().length());
							}
						}
					}
				});
				grids.add(gv);
				
				// One dot per page is added to ll_selected_index.
				ImageView iv = new ImageView(this);
				LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(chat_dot_wh,chat_dot_wh);
				lp.leftMargin=chat_dot_margin_lr;
				lp.rightMargin=chat_dot_margin_lr;
				iv.setLayoutParams(lp);
				if(i==0){
					iv.setBackgroundResource(R.drawable.page_unfocused);
				}else{
					iv.setBackgroundResource(R.drawable.page_focused);
				}
				ll_selected_index.addView(iv);
			}
		}
		myPagerAdapter = new MyPagerAdapter(grids);
	}
	
	/**
	 * Splits expressionList into pages of 17 and ends each page with a backspace item. For
	 * example, 40 expressions give pages of 18, 18 and 7 items, while an empty list gives no
	 * pages.
	 */
	private List<List<Expression>> initGridViewData(){
		List<List<Expression>> viewsList = new ArrayList<List<Expression>>();
		List<Expression> list = null;
		for (int i = 0; i < expressionList.size(); i++) {
			if (i % pageExpressionCount == 0) {
				if (list != null) {
					list.add(new Expression(-1, "backSpace"));
					viewsList.add(list);
				}
				list = new ArrayList<Expression>();
			}
			list.add(expressionList.get(i));
			
			// The last expression closes the final page. When the count is an exact multiple of
			// 17, this check still runs only once, so no empty page is added.
			if (i >= expressionList.size() - 1) {
				list.add(new Expression(-1, "backSpace"));
				viewsList.add(list);
			}
		}
		return viewsList;
	}
	
	
}
