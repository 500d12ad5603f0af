/*
 * Binds a list of Comment records to the rows of a ListView. Each row's layout is inflated once,
 * and its child views are cached in a ViewHolder stored as the row's tag. setList must run with
 * the poster's userId before rows are drawn, because getView calls equals on that id for every
 * comment. Comment text is HTML-escaped, its spaces and newlines become entities and tags, and
 * ExpressionParser converts the result. Html.fromHtml then renders it, with imageGetter_resource
 * supplying the images. Delete and reply taps never change the list; they send the broadcasts
 * "comment_detail_del" and "comment_detail_add" carrying the row position.
 */
package com.gallalix.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.gallalix.parser.ExpressionParser;
import com.gallalix.utils.DateUtil;
import com.gallalix.utils.DialogUtils;
import com.gallalix.utils.StringUtil;
import com.gallalix.utils.Utils;
import com.gallalix.view.CircularImage;
import com.gallalix.vo.Comment;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CommentAdapter extends BaseAdapter {

    /**
     * Replaced wholesale by the constructor and by setList. The adapter only reads it by position,
     * so getCount and getItem follow whichever list was assigned last.
     */
    private List<Comment> commentList = new ArrayList<Comment>();
    private Context context;
    private ExpressionParser expressionParser; // 表情转换
    private Engine engine;
    private ImageLoader imageLoader;
    /**
     * Id of the thread's original poster, set only by setList. getView compares each comment's
     * author and reply target against it to choose between tv_who and tv_towho.
     */
    private String userId;
    private int commentCount;

    public CommentAdapter(Context context, List<Comment> commentList) {
        this.context = context;
        this.commentList = commentList;
        expressionParser = new ExpressionParser(context);
        engine = Engine.getInstance();
        imageLoader = ImageLoader.getInstance();
    }

    /**
     * Swaps the list and the poster id together, then notifies observers so the ListView
     * re-queries getCount and rebinds every visible row with the new owner markers.
     */
    public void setList(List<Comment> commentList, String userId) {
        this.commentList = commentList;
        this.userId = userId;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {

        return commentList.size();
    }

    @Override
    public Object getItem(int position) {

        return commentList.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Comment data = commentList.get(position);
        ViewHolder mHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.activity_bbs_details_item, parent, false);
            mHolder = new ViewHolder(convertView);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        imageLoader.displayImage(data.getHeadImg(), mHolder.iv_user);
        String commentUserId = data.getCommentUserId();
        String toUserId = data.getToUserId();

        // 判断当前用户是否评论是自己的，是则显示删除
        if(engine.getUserId(context)!=null){
            if (engine.getUserId(context).equals(commentUserId)) {
                mHolder.tv_del.setVisibility(View.VISIBLE);
                mHolder.tv_del.setText("\u522a\u9664");
            } else {
                mHolder.tv_del.setVisibility(View.GONE);
            }
        } else{
            mHolder.tv_del.setVisibility(View.GONE);
        }

        // 判断是否是楼主
        if (userId.equals(commentUserId)) {
            mHolder.tv_who.setVisibility(View.VISIBLE);
            mHolder.tv_towho.setVisibility(View.GONE);
        } else if (userId.equals(toUserId)) {
            mHolder.tv_who.setVisibility(View.GONE);
            mHolder.tv_towho.setVisibility(View.VISIBLE);
        } else {
            mHolder.tv_who.setVisibility(View.GONE);
            mHolder.tv_towho.setVisibility(View.GONE);
        }

        // An empty target id marks a top-level comment, shown with the author name alone;
        // otherwise the row reads "author 回复 target". Names are HTML-escaped before being wrapped
        // in font tags, so markup in a nickname shows as plain text. String.valueOf turns a null
        // name into "null".
        if (StringUtil.isEmpty(toUserId)) { // 代表评论
            String nickname = "<font color=\"#71bb44\">"
                    + TextUtils.htmlEncode(String.valueOf(data.getCommentNickName())) + "</font>";
            mHolder.tv_nickName.setText(Html.fromHtml(nickname)); // 回复人姓名
            mHolder.tv_tonickname.setVisibility(View.GONE);
        } else { // 代表回复
            String nickname = "<font color=\"#71bb44\">"
                    + TextUtils.htmlEncode(String.valueOf(data.getCommentNickName())) + "</font>";
            String reply = "<font color=\"#b2b2b2\"> 回复 </font>";
            String toNickname = "<font color=\"#71bb44\">"
                    + TextUtils.htmlEncode(String.valueOf(data.getToNickName())) + "</font>";
            mHolder.tv_nickName.setText(Html.fromHtml(nickname)); // 回复人姓名
            mHolder.tv_tonickname.setVisibility(View.VISIBLE);
            mHolder.tv_tonickname.setText(Html
                    .fromHtml(reply + "" + toNickname)); // 被回复人姓名
        }

        // The order matters: escape, then convert spaces and newlines, then parse expressions.
        // Escaping after replaceSpaceToCode would turn the inserted &nbsp; and <br/> into literal
        // text. A null comment is passed on as null to msgConvert.
        String comment = data.getComment();
        String content = expressionParser.msgConvert(replaceSpaceToCode(
                comment == null ? null : TextUtils.htmlEncode(comment)));
        mHolder.tv_content.setText(Html.fromHtml(content, imageGetter_resource,
                null)); // 评论内容
        // modifyTime holds seconds since the epoch, so it is multiplied by 1000 for Date; for
        // example "1500000000" becomes 1500000000000 ms. substring(5, 16) keeps characters 5
        // through 15 of the formatted date, dropping the first five.
        String date = DateUtil.date2Str(new Date(
                Long.parseLong(data.getModifyTime()) * 1000));
        mHolder.tv_phonetype.setText(date.substring(5, 16) + " 来自"
                + data.getPhoneType()); // 时间
        // Floors count down from the top of the list: with 10 comments, position 0 shows 10楼 and
        // position 9 shows 1楼.
        int floorCount = (getCount() - position);
        mHolder.tv_floor.setText(floorCount + "楼"); // 楼层
        // The click handler reads the position back from this tag. Each bind rewrites the tag, so
        // a recycled row reports its current position.
        mHolder.tv_del.setTag(position);
        // 删除按钮
        mHolder.tv_del.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                final int position = (Integer) view.getTag();
                // Only a confirmation in the dialog broadcasts comment_detail_del with the
                // position; dismissing does nothing. The adapter never removes the comment itself.
                DialogUtils.showDialog(context, "是否删除该评论？", "",
                        new DialogUtils.DialogCallback() {

                            @Override
                            public void doSure() {

                                Intent intent = new Intent();
                                intent.putExtra("position", position);
                                intent.setAction("comment_detail_del");
                                context.sendBroadcast(intent);
                            }

                            @Override
                            public void doDismiss() {
                            }
                        }, false);

            }
        });
        // 回复按钮
        mHolder.iv_reply.setTag(position);
        // Reply is visible on every row and broadcasts comment_detail_add with the row position
        // immediately, without a confirmation step.
        mHolder.iv_reply.setVisibility(View.VISIBLE);
        mHolder.iv_reply.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("position", (Integer) v.getTag());
                intent.setAction("comment_detail_add");
                context.sendBroadcast(intent);
            }
        });
        return convertView;
    }

    // 回车符、空格转HTML标签
    public String replaceSpaceToCode(String s) {
        String result = null;
        if (s != null) {
            result = s.replace(" ", "&nbsp;").replace("\n", "<br/>");
        }
        return result;
    }

    // 按资源id加载表情图片
    final Html.ImageGetter imageGetter_resource = new Html.ImageGetter() {
        @SuppressWarnings({ "deprecation" })
        @Override
        public Drawable getDrawable(String source) {
            int rId = Integer.parseInt(source);
            Drawable drawable = context.getResources().getDrawable(rId);
            drawable.setBounds(0, 0, Utils.dip2px(context, 15),
                    Utils.dip2px(context, 15));
            return drawable;
        }
    };

    /**
     * Holds the row's child views, looked up once at inflation, so that rebinding a recycled row
     * needs no findViewById calls.
     */
    class ViewHolder {
        private CircularImage iv_user;
        private TextView tv_nickName;
        private TextView tv_tonickname;
        private TextView tv_del;
        private TextView tv_content;
        private TextView tv_phonetype;
        private TextView tv_floor;
        private TextView tv_who;
        private TextView tv_towho;
        private ImageView iv_reply;

        public ViewHolder(View itemView) {
            iv_user = (CircularImage) itemView.findViewById(R.id.user_img);
            tv_nickName = (TextView) itemView.findViewById(R.id.tv_nickname);
            tv_tonickname = (TextView) itemView.findViewById(R.id.tv_tonickname);
            tv_del = (TextView) itemView.findViewById(R.id.tv_del);
            tv_content = (TextView) itemView.findViewById(R.id.tv_content);
            tv_phonetype = (TextView) itemView.findViewById(R.id.tv_phonetype);
            tv_floor = (TextView) itemView.findViewById(R.id.tv_floor);
            tv_who = (TextView) itemView.findViewById(R.id.tv_who);
            tv_towho = (TextView) itemView.findViewById(R.id.tv_towho);
            iv_reply = (ImageView) itemView.findViewById(R.id.iv_reply);

        }

    }

}
