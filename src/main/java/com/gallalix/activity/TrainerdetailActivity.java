/*
 * Shows one trainer's profile: getTrainerInfo fetches the trainer record once and fills the
 * header, the car photo strip, the class list and two tabs, student comments and student signups.
 * Each tab is paged by a recentTime cursor, which is the modifyTime of the last item loaded; a
 * footer view asks for the next page while fewer items are loaded than the server's total. onClick
 * switches tabs and slides the cursor between positions derived from offset and bmpW.
 * ClassesAdapter sends enroll taps to the order screen or, for hourly classes, to a dialog that
 * picks a day and hour slots and passes them on as JSON. A REFRESH_TRAINERDETAIL broadcast updates
 * bonus and reloads through mhandler.
 */
package com.gallalix.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.gallalix.Engine;
import com.gallalix.R;
import com.gallalix.constant.Constant;
import com.gallalix.parser.CommentParser;
import com.gallalix.parser.SignupAboutUserParser;
import com.gallalix.parser.TrainerInfoParser;
import com.gallalix.photoview.image.ImagePagerActivity;
import com.gallalix.utils.CommUtil;
import com.gallalix.utils.DateUtil;
import com.gallalix.utils.JsonUtil;
import com.gallalix.utils.ShareUtil;
import com.gallalix.utils.Utils;
import com.gallalix.view.CircularImage;
import com.gallalix.view.ListViewForScrollView;
import com.gallalix.view.StrokeTextView;
import com.gallalix.view.XListView;
import com.gallalix.vo.ClassInfo;
import com.gallalix.vo.Comment;
import com.gallalix.vo.Friend;
import com.gallalix.vo.Pic;
import com.gallalix.vo.RequestVo;
import com.gallalix.vo.Signup;
import com.gallalix.vo.Trainer;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrainerdetailActivity extends BaseActivity implements OnClickListener, XListView.IXListViewListener {
    private Engine engine;
    private String token;
    private String userId;
    private ImageView ivBack;
    private TextView title_tv;
    private ImageView sexView;
    private ImageView store_bg;
    private CircularImage rl_store_icon;
    private LinearLayout home_image_list;
    TextView tv_trainStar;
    RatingBar headratingbar;
    private ListViewForScrollView xl_class_list;
    TextView user_name;
    TextView tv_coach_age;
    TextView tv_pass_rate;
    TextView trainer_detail_introduce;
    TextView tvphoto;
    ImageView iv_go_o;
    private ImageView cursor;
    RelativeLayout container;
    ScrollView ll_middle;
    LinearLayout ll_comment, ll_signup;
    LinearLayout ll_empty;
    private TextView tvTitleRight;
    private TextView tvAge;
    private StrokeTextView tv_usecash;
    private ImageView iv_close;
    private Button btn_share;
    private FrameLayout ll_share;
    private TextView tvcomment, tvcomment_num, tvenroll, tvenroll_num;
    private RelativeLayout rlcomment, rlenroll;
    TextView tvTips;
    private RelativeLayout rl_chattosb;
    private ClassesAdapter classesAdapter;

    private ImageLoader imageLoader;

    private Trainer trainer;
    private ArrayList<ClassInfo> classList;
    private ArrayList<Pic> carImgList;
    private ArrayList<Comment> commentList;
    private ArrayList<Signup> signupList;

    /**
     * Sent as pageSize on every comment and signup page request; showMoreCommentList and
     * showMoreSignupList compare each returned batch with the same figure, 25, to decide whether a
     * further page may exist.
     */
    private int pageSize = 25;
    private int pageIndex = 1;
    /**
     * Left x of the tab cursor in pixels; processLogic sets it to 30, and onClick and onRefresh
     * use it with bmpW to work out where each tab's cursor position lies.
     */
    private int offset = 0;
    /**
     * Index of the tab the cursor sits on: 0 for comments, 1 for signups. It changes only when a
     * slide animation is actually started.
     */
    private int currIndex = 0;
    /**
     * Holds only the newest comment page. It is cleared before each fill, so showMoreCommentList
     * appends just the new rows and does not redraw the ones already on screen.
     */
    private ArrayList<Comment> loadcommentList;
    /**
     * Holds only the newest signup page, filled and used in the same way as loadcommentList.
     */
    private ArrayList<Signup> loadsignupList;
    private String targetUserId;
    /**
     * Static handle to the live screen. processLogic sets it, and onDestroy clears it only if it
     * still points at the instance being destroyed.
     */
    private static TrainerdetailActivity instance = null;
    private boolean showll = false;
    /**
     * Bonus amount as text, taken from the launch intent or from a refresh broadcast. The share
     * text and the handler parse it as an integer, and the handler also parses it as a double.
     */
    private String bonus = "0";
    private String trainTypename = "";
    private String phone = "";
    /**
     * Paging cursor for comments. It is seeded from the last comment in the trainer record and
     * moved to the last item of each later page, then sent as recentTime with the next request.
     */
    private String recentTimecomment;
    private String recentTimesignup;
    /**
     * Cursor width minus its 60 px of padding. Together with offset it sets the x positions that
     * tab animations slide between.
     */
    private int bmpW;
    /**
     * Server totals for signups and comments. They are compared with the loaded list sizes to
     * decide whether a load-more footer belongs under the list.
     */
    private int totalsignCount = 0;
    private int totalcommentCount = 0;

    /**
     * 获取全局对象
     */
    public static TrainerdetailActivity getInstance() {
        // Null until processLogic has run and again after the instance that set it is destroyed,
        // so callers must check for null.
        return instance;
    }

    /**
     * 加载布局
     */
    @Override
    protected void loadViewLayout() {

        // The layout has to be set before findViewById runs, because every lookup there resolves
        // against it. The image loader is the library's shared singleton.
        setContentView(R.layout.activity_trainerdetail);
        imageLoader = ImageLoader.getInstance();
    }

    /**
     * 查找布局视图
     */
    @Override
    protected void findViewById() {
        ivBack = (ImageView) findViewById(R.id.back_img);
        tvTitleRight = (TextView) findViewById(R.id.tvTitleRight);
        // The right-hand title text serves as the complaint button; tapping it opens
        // telshowMyDialog.
        tvTitleRight.setText(R.string.complain);
        tvTitleRight.setVisibility(View.VISIBLE);
        title_tv = (TextView) findViewById(R.id.title_tv);
        ivBack.setVisibility(View.VISIBLE);
        title_tv.setVisibility(View.VISIBLE);
        title_tv.setText(R.string.title_trainerdetail);
        rl_chattosb = (RelativeLayout) findViewById(R.id.rl_chattosb);
        rl_chattosb.setVisibility(View.VISIBLE);
        sexView = (ImageView) findViewById(R.id.tv_sexView);
        tvAge = (TextView) findViewById(R.id.tv_Age);
        store_bg = (ImageView) findViewById(R.id.store_bg);
        rl_store_icon = (CircularImage) findViewById(R.id.rl_store_icon);
        home_image_list = (LinearLayout) findViewById(R.id.home_image_list);
        tv_trainStar = (TextView) findViewById(R.id.tv_trainStar);
        headratingbar = (RatingBar) findViewById(R.id.ratingbar);
        xl_class_list = (ListViewForScrollView) findViewById(R.id.xl_class_list);
        // Keeps the embedded class list from taking focus inside the surrounding ScrollView.
        xl_class_list.setFocusable(false);
        user_name = (TextView) findViewById(R.id.user_name);
        tv_coach_age = (TextView) findViewById(R.id.tv_coach_age);
        tv_pass_rate = (TextView) findViewById(R.id.tv_pass_rate);
        trainer_detail_introduce = (TextView) findViewById(R.id.trainer_detail_introduce);
        tvphoto = (TextView) findViewById(R.id.tvphoto);
        iv_go_o = (ImageView) findViewById(R.id.iv_go_o);
        cursor = (ImageView) findViewById(R.id.cursor);
        rlcomment = (RelativeLayout) findViewById(R.id.rlcomment);
        rlenroll = (RelativeLayout) findViewById(R.id.rlenroll);
        tvcomment = (TextView) findViewById(R.id.tvcomment);
        tvcomment_num = (TextView) findViewById(R.id.tvcomment_num);
        tvenroll = (TextView) findViewById(R.id.tvenroll);
        tvenroll_num = (TextView) findViewById(R.id.tvenroll_num);
        ll_empty = (LinearLayout) findViewById(R.id.ll_empty);
        tvTips = (TextView) findViewById(R.id.tvTips);
        container = (RelativeLayout) findViewById(R.id.container);
        container.setVisibility(View.VISIBLE);
        // The comments container starts visible and the signups container hidden, which matches
        // currIndex 0.
        ll_comment = (LinearLayout) findViewById(R.id.comment_container);
        ll_comment.setVisibility(View.VISIBLE);
        ll_signup = (LinearLayout) findViewById(R.id.signup_container);
        ll_signup.setVisibility(View.GONE);
        ll_middle = (ScrollView) findViewById(R.id.ll_middle);
        /**********微信分享******************************************************/
        tv_usecash = (StrokeTextView) findViewById(R.id.tv_usecash);
        iv_close = (ImageView) findViewById(R.id.iv_close);
        btn_share = (Button) findViewById(R.id.btn_share);
        ll_share = (FrameLayout) findViewById(R.id.ll_share);

    }

    /**
     * Requests the full trainer record and fills the screen from it. It also resets both tab lists
     * from the record, so onRefresh and the broadcast handler reuse it as a full reload.
     */
    public void getTrainerInfo() {

        // 获取微教练信息
        RequestVo vo = new RequestVo();
        vo.requestUrl = "common/getTrainerInfo";
        vo.context = context;
        vo.jsonParser = new TrainerInfoParser();
        vo.requestDataMap = new HashMap<String, String>();
        // userId and token are sent only when both exist, so a viewer who is not logged in still
        // gets the profile. LocateCity and targetUserId are always sent.
        if ((engine.getUserId(context) != null) && (engine.getToken(context) != null)) {
            vo.requestDataMap.put("userId", engine.getUserId(context));
            vo.requestDataMap.put("token", engine.getToken(context));
        }
        vo.requestDataMap.put("LocateCity", engine.getLocationCity(context));
        vo.requestDataMap.put("targetUserId",targetUserId);
        super.getDataFromServer(vo, new DataCallback<Object>() {
            @Override
            public void processData(Object result, boolean flag) {
                // getTrainerInfo opens no progress dialog of its own; closing here dismisses
                // whatever dialog a caller left open.
                closeProgressDialog();
                if (result instanceof Trainer) {
                    Trainer trainerinfo = (Trainer) result;
                    trainer = trainerinfo;
                    tvAge.setText(trainerinfo.getAge() + "岁");
                    user_name.setText(trainerinfo.getNickName());
                    tv_coach_age.setText("教龄：" + trainerinfo.getTrainAge() + "年");
                    imageLoader.displayImage(trainerinfo.getBackGroupImg(), store_bg);
                    imageLoader.displayImage(trainerinfo.getHeadImg(), rl_store_icon);
                    // The rate is multiplied by 100 as a BigDecimal. If it arrives as the decimal
                    // text 0.85, the product keeps scale 2 and the label reads 85.00%.
                    tv_pass_rate.setText("通过率：" + new BigDecimal(trainerinfo.getPassrate()).multiply(BigDecimal.valueOf(100)) + "%");
                    tv_trainStar.setText(trainerinfo.getTrainStar());
                    headratingbar.setRating(Utils.showStar(trainerinfo.getTrainStar()));
                    // Train type 1 and 2 map to C1 manual and C2 automatic. Any other value leaves
                    // trainTypename unchanged, which is empty on the first load.
                    switch (trainerinfo.getTrainType()) {
                        case 1:
                            trainTypename = "C1手动挡";
                            break;
                        case 2:
                            trainTypename = "C2自动挡";
                            break;
                        default:
                            break;
                    }
                    // showstr turns a null or blank field into an empty string, so missing parts
                    // leave an empty slot after their label instead of the word null.
                    String xmlString = "· 执教类型：" + showstr(trainTypename) + "\n" + "· 简介：" + showstr(trainerinfo.getTrainDes()) + "\n" + "· 车型：" + showstr(trainerinfo.getCarDes()) + "\n" + "· 培训基地：" + showstr(trainerinfo.getTrainPlace());
                    trainer_detail_introduce.setText(xmlString);
                    // Lists start out non-null, and each is replaced below only when the record
                    // carries that list; a missing list in a later reply keeps the earlier
                    // contents.
                    if (carImgList == null) {
                        carImgList = new ArrayList<Pic>();
                    }
                    if (classList == null) {
                        classList = new ArrayList<ClassInfo>();
                    }
                    if (commentList == null) {
                        commentList = new ArrayList<Comment>();
                    }
                    if (signupList == null) {
                        signupList = new ArrayList<Signup>();
                    }
                    if (trainerinfo.getCarImgList() != null) {
                        carImgList = (ArrayList<Pic>) trainerinfo.getCarImgList();
                    }
                    if (trainerinfo.getClassList() != null) {
                        classList = (ArrayList<ClassInfo>) trainerinfo.getClassList();
                    }
                    // The comment list is replaced by the record's first page, and the paging
                    // cursor is seeded from that page's last item.
                    if (trainerinfo.getCommentList() != null) {
                        commentList = (ArrayList<Comment>) trainerinfo.getCommentList();
                        if (commentList.size() > 0) {
                            recentTimecomment = commentList.get(commentList.size() - 1).getModifyTime();
                        }
                    }

                    if (trainerinfo.getSignupList() != null) {
                        signupList = (ArrayList<Signup>) trainerinfo.getSignupList();
                        if (signupList.size() > 0) {
                            recentTimesignup = signupList.get(signupList.size() - 1).getModifyTime();
                        }
                    }

                    // Sex 0 shows the girl icon and -1 makes the icon visible without setting an
                    // image; every other value shows the man icon.
                    if (trainerinfo.getSex() == 0) {
                        sexView.setImageResource(R.drawable.girl);
                    } else if (trainerinfo.getSex() == -1) {
                        sexView.setVisibility(View.VISIBLE);
                    } else {
                        sexView.setImageResource(R.drawable.man);
                    }
                    // The photo strip is built from the record itself, not from carImgList.
                    showCarImage(trainerinfo);
                    // The adapter is rebuilt only when classes exist. If a reply has no classes,
                    // the list keeps its earlier adapter.
                    if ((classList != null) && (classList.size() > 0)) {
                        classesAdapter = new ClassesAdapter(context, classList,1);
                        xl_class_list.setAdapter(classesAdapter);
                        classesAdapter.notifyDataSetChanged();

                    }
                    container.setVisibility(View.VISIBLE);
                    // Whether the comments tab shows rows or the empty tip depends on the server
                    // total, not on how many comments came with the record.
                    totalcommentCount = trainerinfo.getCommentCount();
                    if (totalcommentCount > 0) {
                        tvcomment_num.setText("(" + totalcommentCount + ")");
                        showCommentList();
                        ll_empty.setVisibility(View.GONE);
                    } else {
                        container.setVisibility(View.GONE);
                        tvcomment_num.setText("(0)");
                        ll_empty.setVisibility(View.VISIBLE);
                        String text = "<font color=\"#FFBB77\">" + "还没有学员评价哦" + "</font>";
                        tvTips.setText(Html.fromHtml(text));
                    }
                    // The signup total only sets the tab label here; signup rows are built when
                    // that tab is opened.
                    totalsignCount = trainerinfo.getSignCount();
                    if (totalsignCount > 0) {
                        tvenroll_num.setText("(" + totalsignCount + ")");
                    } else {
                        tvenroll_num.setText("(" + "0" + ")");
                    }
                } else {
                    // Any reply that is not a Trainer is shown to the user through its toString,
                    // for example an error message from the parser.
                    CommUtil.showToastMessage(TrainerdetailActivity.this, result.toString());
                }
            }

            @Override
            public void processView() {

            }
        });
    }

    /**
     * Rebuilds the horizontal photo strip. Each picture becomes a 72 dp tile with a 5 dp left
     * margin, and tapping a tile opens the image pager at that tile's index with every picture's
     * getOrientHeadImg URL. For three pictures, tapping the second sends position 1 and a list of
     * three URLs.
     */
    private void showCarImage(Trainer info) {
        List<Pic> carList = info.getCarImgList();
        final LinearLayout llImage = (LinearLayout) findViewById(R.id.home_image_list);
        // Clearing first keeps repeated reloads from stacking duplicate tiles.
        llImage.removeAllViews();
        if (carList != null && carList.size() != 0) {
            for (int i = 0; i < carList.size(); i++) {
                final Pic item = carList.get(i);
                final int pos = i;
                String imgUrl = item.getHeadImg();
                RelativeLayout ll = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.layout_img_item, null);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(CommUtil.dip2px(context, 72),
                        CommUtil.dip2px(context, 72));
                params.setMargins(CommUtil.dip2px(context, 5), 0, 0, 0);
                ll.setLayoutParams(params);
                llImage.addView(ll);
                ImageView img = (ImageView) ll.findViewById(R.id.ivImg);
                ImageLoader.getInstance().displayImage(imgUrl, img);
                // The full URL list is built again for every tile, so each click listener carries
                // the whole gallery as well as its own pos.
                final ArrayList<String> list = new ArrayList<String>();
                for (int k = 0; k < carList.size(); k++) {
                    String url = carList.get(k).getOrientHeadImg();
                    list.add(url);
                }
                img.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (list != null) {
                            Intent i = new Intent(TrainerdetailActivity.this, ImagePagerActivity.class);
                            i.putExtra("position", pos);
                            i.putExtra("picList", list);
                            startActivity(i);
                        }
                    }
                });
            }
        }
    }

    /**
     * Loads the next page of comments after recentTimecomment. A non-empty page moves the cursor
     * to the page's last modifyTime, is appended to commentList, and is drawn through
     * showMoreCommentList. An empty page changes nothing and shows no message.
     */
    public void getCommentAboutUser() {

        // 获取学员评价
        RequestVo vo = new RequestVo();
        vo.requestUrl = "common/getCommentAboutUser";
        vo.context = context;
        vo.jsonParser = new CommentParser();
        vo.requestDataMap = new HashMap<String, String>();
        if ((engine.getUserId(context) != null) && (engine.getToken(context) != null)) {
            vo.requestDataMap.put("userId", engine.getUserId(context));
            vo.requestDataMap.put("token", engine.getToken(context));
        }
        vo.requestDataMap.put("targetUserId", targetUserId);
        vo.requestDataMap.put("pageSize", pageSize + "");
        // On the first call this is the cursor seeded by getTrainerInfo; a null cursor is still
        // put into the map.
        vo.requestDataMap.put("recentTime", recentTimecomment);
        showProgressDialog(getString(R.string.LoadContent));
        super.getDataFromServer(vo, new DataCallback<Object>() {
            @Override
            public void processData(Object result, boolean flag) {
                closeProgressDialog();
                if (result instanceof ArrayList) {
                    ArrayList<Comment> commentlistevery = (ArrayList<Comment>) result;
                    if (commentlistevery.size() > 0) {
                        recentTimecomment = commentlistevery.get(commentlistevery.size() - 1).getModifyTime();
                        // The page buffer is reused and cleared, so it holds only this page and
                        // showMoreCommentList draws only these rows.
                        if (loadcommentList == null) {
                            loadcommentList = new ArrayList<Comment>();
                        } else {
                            loadcommentList.clear();
                        }
                        loadcommentList.addAll(commentlistevery);
                        commentList.addAll(loadcommentList);
                        showMoreCommentList();
                    }
                } else {
                    CommUtil.showToastMessage(TrainerdetailActivity.this, result.toString());
                }
            }

            @Override
            public void processView() {
                closeProgressDialog();
            }
        });
    }

    /**
     * Loads the next page of signups after recentTimesignup in the same way as
     * getCommentAboutUser. Unlike that method, an empty page shows the no-more toast.
     */
    public void getSignupAboutUser() {
        // 获取学员报名
        RequestVo vo = new RequestVo();
        vo.requestUrl = "common/getSignupAboutUser";
        vo.context = context;
        vo.jsonParser = new SignupAboutUserParser();
        vo.requestDataMap = new HashMap<String, String>();
        if ((engine.getUserId(context) != null) && (engine.getToken(context) != null)) {
            vo.requestDataMap.put("userId", engine.getUserId(context));
            vo.requestDataMap.put("token", engine.getToken(context));
        }
        vo.requestDataMap.put("targetUserId", targetUserId);
        vo.requestDataMap.put("pageSize", pageSize + "");
        vo.requestDataMap.put("recentTime", recentTimesignup);
        showProgressDialog(getString(R.string.LoadContent));
        super.getDataFromServer(vo, new DataCallback<Object>() {
            @Override
            public void processData(Object result, boolean flag) {
                closeProgressDialog();
                if (result instanceof ArrayList) {
                    ArrayList<Signup> Signuplistevery = (ArrayList<Signup>) result;
                    if (Signuplistevery.size() > 0) {
                        recentTimesignup = Signuplistevery.get(Signuplistevery.size() - 1).getModifyTime();
                        if (loadsignupList == null) {
                            loadsignupList = new ArrayList<Signup>();
                        } else {
                            loadsignupList.clear();
                        }
                        loadsignupList.addAll(Signuplistevery);
                        signupList.addAll(loadsignupList);
                        showMoreSignupList();
                    } else {
                        // An empty page means the end has been reached; the cursor is left as it
                        // was.
                        CommUtil.showToastMessage(TrainerdetailActivity.this, getString(R.string.xlistview_footer_hint_no_more));
                    }
                } else {
                    CommUtil.showToastMessage(TrainerdetailActivity.this, result.toString());
                }
            }

            @Override
            public void processView() {
                closeProgressDialog();
            }
        });
    }

    /**
     * Returns the trimmed text, or an empty string for null or whitespace-only input; for example
     * "  C1 " becomes "C1".
     */
    private static String showstr(String str) {
        return str != null && str.trim().length() > 0 ? str.trim() : "";
    }

    /**
     * Redraws the whole comment tab from commentList and switches the visible container to
     * comments. When the list is empty it only switches containers and returns, leaving any old
     * rows in place.
     */
    private void showCommentList() {
        ll_comment.setVisibility(View.VISIBLE);
        ll_signup.setVisibility(View.GONE);
        if (commentList == null || commentList.size() == 0) {
            return;
        }
        ll_comment.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(context);
        for (Comment commentItem : commentList) {
            View view = inflater.inflate(R.layout.service_comment_item, null);
            showCommentItem(view, commentItem);
            ll_comment.addView(view);
        }
        // A fresh footer is inflated on every rebuild, and it is added only when fewer comments
        // are loaded than the server total. With a total of 40 and 25 loaded, the footer appears
        // and a tap fetches the next page.
        morecommentview = inflater.inflate(R.layout.xlistview_footer, null);
        if (commentList.size() < totalcommentCount) {
            ll_comment.addView(morecommentview);
            TextView textview = (TextView) morecommentview.findViewById(R.id.xlistview_footer_hint_textview);
            textview.setText(R.string.xlistview_footer_hint_normal);
            morecommentview.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    getCommentAboutUser();
                }
            });
        } else {
            if (morecommentview != null)
                ll_comment.removeViewInLayout(morecommentview);
        }
    }

    /**
     * Load-more footer currently attached to whichever tab was built last. Both the comment and
     * the signup methods store their footer here, so only one footer is tracked at a time.
     */
    View morecommentview;
    View moresignview;

    /**
     * Appends the newest comment page under the existing rows. The old footer is taken off first
     * so the new rows land above it, and a new footer is added only if the page was full.
     */
    private void showMoreCommentList() {
        ll_comment.setVisibility(View.VISIBLE);
        ll_signup.setVisibility(View.GONE);
        if (loadcommentList == null || loadcommentList.size() == 0) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        if (morecommentview != null)
            ll_comment.removeView(morecommentview);
        for (Comment commentItem : loadcommentList) {
            View view = inflater.inflate(R.layout.service_comment_item, null);
            showCommentItem(view, commentItem);
            ll_comment.addView(view);
        }
        // A page shorter than 25 is taken as the last one; for example 12 rows leave no footer,
        // while 25 rows add one.
        if (loadcommentList.size() < 25) {
            if (morecommentview != null)
                ll_comment.removeViewInLayout(morecommentview);
            return;
        } else {
            morecommentview = inflater.inflate(R.layout.xlistview_footer, null);
            TextView textview = (TextView) morecommentview.findViewById(R.id.xlistview_footer_hint_textview);
            textview.setText(R.string.xlistview_footer_hint_normal);
            ll_comment.addView(morecommentview);
            morecommentview.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    getCommentAboutUser();
                }
            });
        }
    }

    @SuppressWarnings("deprecation")
    private void showCommentItem(View view, Comment comment) {
        CircularImage head_img = (CircularImage) view.findViewById(R.id.head_img);
        RatingBar ratingbar = (RatingBar) view.findViewById(R.id.ratingbar);
        TextView commentName = (TextView) view.findViewById(R.id.commentName);
        TextView commentTxt = (TextView) view.findViewById(R.id.commentTxt);
        TextView commentTime = (TextView) view.findViewById(R.id.commentTime);

        ImageLoader.getInstance().displayImage(comment.getHeadImg(), head_img);
        String StarGiveStr = comment.getStarGive();
        float StarGiveStr1 = Float.valueOf(StarGiveStr);
        ratingbar.setRating(Utils.showStar(comment.getStarGive()));
        commentName.setText(comment.getCommentNickName());
        commentTxt.setText(comment.getComment());
        String date = DateUtil.getMindFormatDate(new Date(Long.parseLong(comment.getModifyTime()) * 1000));
        commentTime.setText(date);
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int screenWidth = width - Utils.dip2px(context, 76);
        ArrayList<String> urls = new ArrayList<String>();
    }

    /**
     * Redraws the signup tab from signupList using the conversation row layout. It follows the
     * same footer rule as showCommentList, so the footer appears while fewer signups are loaded
     * than totalsignCount.
     */
    private void showSignupList() {
        ll_comment.setVisibility(View.GONE);
        ll_signup.setVisibility(View.VISIBLE);
        if (signupList == null || signupList.size() == 0) {
            return;
        }
        ll_signup.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(context);
        for (Signup signupitem : signupList) {
            View view = inflater.inflate(R.layout.layout_conversation_item, null);
            showSignupItem(view, signupitem);
            ll_signup.addView(view);
        }
        if (signupList.size() < totalsignCount) {
            morecommentview = inflater.inflate(R.layout.xlistview_footer, null);
            ll_signup.addView(morecommentview);
            TextView textview = (TextView) morecommentview.findViewById(R.id.xlistview_footer_hint_textview);
            textview.setText(R.string.xlistview_footer_hint_normal);
            morecommentview.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    getSignupAboutUser();
                }
            });
        } else {
            if (morecommentview != null)
                ll_signup.removeViewInLayout(morecommentview);
        }
    }

    /**
     * Appends the newest signup page under the existing rows. It follows the same rule as
     * showMoreCommentList: the footer stays only after a full page of 25.
     */
    private void showMoreSignupList() {
        ll_comment.setVisibility(View.GONE);
        ll_signup.setVisibility(View.VISIBLE);
        if (loadsignupList == null || loadsignupList.size() == 0) {
            if (morecommentview != null)
                ll_signup.removeViewInLayout(morecommentview);
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        if (morecommentview != null)
            ll_signup.removeView(morecommentview);
        for (Signup signupitem : loadsignupList) {
            View view = inflater.inflate(R.layout.layout_conversation_item, null);
            showSignupItem(view, signupitem);
            ll_signup.addView(view);
        }
        if (loadsignupList.size() < 25) {
            if (morecommentview != null)
                ll_signup.removeViewInLayout(morecommentview);
            return;
        } else {
            morecommentview = inflater.inflate(R.layout.xlistview_footer, null);
            ll_signup.addView(morecommentview);
            TextView textview = (TextView) morecommentview.findViewById(R.id.xlistview_footer_hint_textview);
            textview.setText(R.string.xlistview_footer_hint_normal);
            morecommentview.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    getSignupAboutUser();
                }
            });
        }
    }

    /**
     * Reuses a conversation row to show one signup. Only the avatar, the title line and the time
     * are visible. The title is parsed as HTML with imageGetter_resource, so img tags whose source
     * is a numeric resource id are drawn inline.
     */
    private void showSignupItem(View view, Signup info) {
        ImageView ivHead = (ImageView) view.findViewById(R.id.ivHead);
        ivHead.setVisibility(View.VISIBLE);
        View v_line = view.findViewById(R.id.v_line);
        v_line.setVisibility(View.VISIBLE);
        TextView tvUnreadCount = (TextView) view.findViewById(R.id.tvUnreadCount);
        TextView tvNickName = (TextView) view.findViewById(R.id.tvNickName);
        TextView tvChatDate = (TextView) view.findViewById(R.id.tvChatDate);
        TextView tvContent = (TextView) view.findViewById(R.id.tvContent);
        TextView tvContentTitle = (TextView) view.findViewById(R.id.tvContentTitle);
        ImageLoader.getInstance().displayImage(info.getHeadImg(), ivHead);
        String sentTime = "";
        tvContentTitle.setVisibility(View.VISIBLE);
        tvContent.setVisibility(View.GONE);
        tvNickName.setVisibility(View.GONE);
        tvContentTitle.setText(Html.fromHtml(info.getNickName(), imageGetter_resource, null));
        // modifyTime is parsed with Integer.parseInt, so a value above 2147483647 or text that is
        // not a number throws NumberFormatException.
        if (info.getModifyTime() != null)
            sentTime = JsonUtil.getImMessageSendTime(Integer.parseInt(info.getModifyTime()));
        tvChatDate.setText(sentTime);
        tvUnreadCount.setVisibility(View.INVISIBLE);
    }

    /**
     * Builds the complaint call dialog from a custom layout. The call button dials phone with
     * ACTION_CALL, which Android allows only with the CALL_PHONE permission; the cancel button and
     * a touch outside the dialog both dismiss it.
     */
    private void telshowMyDialog() {
        final AlertDialog dlg = new AlertDialog.Builder(context).create();
        dlg.setCanceledOnTouchOutside(true);
        // The dialog is shown before its window content is replaced, because AlertDialog installs
        // its own content when it is first shown and would cover a layout set earlier.
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(R.layout.alert_teldialog);
        Button btn_cancel = (Button) window.findViewById(R.id.btn_cancel);
        btn_cancel.setText("取消");
        Button btn_isok = (Button) window.findViewById(R.id.isok);
        btn_isok.setText("呼叫");
        TextView alert_message = (TextView) window.findViewById(R.id.alert_message);
        alert_message.setVisibility(View.VISIBLE);
        String text = "<font color=\"#4d4f59\">" + phone + "</font>";
        alert_message.setText(Html.fromHtml(text));
        TextView titlezf = (TextView) window.findViewById(R.id.title);
        titlezf.setVisibility(View.VISIBLE);
        titlezf.setText("电话投诉");
        // 为呼叫按钮添加事件,拨打投诉电话
        btn_isok.setOnClickListener(new OnClickListener() {
            @SuppressLint("SdCardPath")
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                startActivity(intent);
            }
        });
        btn_cancel.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dlg.cancel();
            }
        });
    }

    /**
     * Handles every click registered in setListener. one and two are the cursor x positions of
     * tabs 1 and 2: on a 1080 px screen, tabWidth is 270, bmpW is 210 and offset is 30, so one =
     * 30+210+30 = 270 and two = 30+420+90 = 540, which are the multiples of the tab width.
     */
    @Override
    public void onClick(View view) {
        Animation animation = null;
        int one = offset * 1 + bmpW + 30;
        int two = offset + bmpW * 2 + 90;
        int position = 0;
        int i = 0;
        ArrayList<String> imageUrlList = null;
        switch (view.getId()) {
            case R.id.back_img:
                finish();
                break;
            case R.id.btn_share:
                // Shares through the ShareSDK WeChat platform. If the WeChat client is missing, it
                // shows a toast and opens a download page in the browser instead.
                Platform wechat = ShareSDK.getPlatform(context, Wechat.NAME);
                if (!wechat.isClientValid()) {
                    CommUtil.showToastMessage(context, "您还没安装微信客户端，请自行下载");
                    Uri uri = Uri.parse("http://weixin.qq.com/m");
                    Intent wintent = new Intent(Intent.ACTION_VIEW, uri);
                    context.startActivity(wintent);
                } else {
                    ShareUtil share = new ShareUtil(this);
                    // bonus must be integer text here, since Integer.parseInt throws for null or
                    // decimal values; the absolute value goes into the share message.
                    share.showWechatComment(context, getString(R.string.share_content1, "" + Math.abs(Integer.parseInt(bonus))), null, 9, engine.getUserId(context), false);
                }
                break;
            case R.id.iv_close:
                ll_share.setVisibility(View.GONE);
                break;
            case R.id.tvTitleRight:
                telshowMyDialog();
                break;
            case R.id.iv_go_o:
                // Opens the image pager with every car photo URL but no position extra. Nothing
                // happens until the trainer has loaded with at least one photo.
                Intent intentImageall = new Intent(this, ImagePagerActivity.class);
                if (i == 0)
                    imageUrlList = new ArrayList<String>();
                if (trainer != null && trainer.getCarImgList() != null && trainer.getCarImgList().size() > 0) {
                    for (i = 0; i < trainer.getCarImgList().size(); i++) {
                        imageUrlList.add(trainer.getCarImgList().get(i).getOrientHeadImg());
                    }
                    intentImageall.putExtra("picList", imageUrlList);
                    startActivity(intentImageall);
                }
                break;
            case R.id.rl_chattosb:
                // The login dialog appears only when both userId and token are missing. The chat
                // screen opens only once the trainer record, with a nickname, has loaded.
                if (((engine.getUserId(context) == null) && (engine.getToken(context) == null))) {
                    showLoginDialog(context);
                    return;
                } else {
                    closeLoginDialog();
                    Intent intent = new Intent(context, ChatActivity.class);
                    Friend friend = new Friend();
                    if (trainer != null && trainer.getNickName() != null) {
                        friend.setUserId(trainer.getUserId() + "");
                        friend.setNickName(trainer.getNickName());
                        friend.setHeadImg(trainer.getHeadImg());
                        intent.putExtra("friend", friend);
                        startActivity(intent);
                    }
                }
                break;
            case R.id.rlcomment:
                position = 0;
                tvcomment.setTextColor(getResources().getColor(R.color.home_tab_text_selected_color));
                tvcomment_num.setTextColor(getResources().getColor(R.color.home_tab_text_selected_color));
                tvenroll.setTextColor(getResources().getColor(R.color.text_color));
                tvenroll_num.setTextColor(getResources().getColor(R.color.text_color));
                // The slide starts from wherever the cursor currently sits and ends at x 0, the
                // comments tab.
                if (currIndex == 0) {
                    animation = new TranslateAnimation(offset, 0, 0, 0);
                } else if (currIndex == 1) {
                    animation = new TranslateAnimation(one, 0, 0, 0);
                } else if (currIndex == 2) {
                    animation = new TranslateAnimation(two, 0, 0, 0);
                }
                // The tab shows its rows when comments are loaded, or the empty tip otherwise.
                if (commentList != null && commentList.size() > 0) {
                    container.setVisibility(View.VISIBLE);
                    ll_empty.setVisibility(View.GONE);
                    showCommentList();
                } else {
                    container.setVisibility(View.GONE);
                    ll_empty.setVisibility(View.VISIBLE);
                    String text = "<font color=\"#FFBB77\">" + "还没有学员评价哦" + "</font>";
                    tvTips.setText(Html.fromHtml(text));
                }
                break;
            case R.id.rlenroll:
                position = 1;
                tvcomment.setTextColor(getResources().getColor(R.color.text_color));
                tvcomment_num.setTextColor(getResources().getColor(R.color.text_color));
                tvenroll.setTextColor(getResources().getColor(R.color.home_tab_text_selected_color));
                tvenroll_num.setTextColor(getResources().getColor(R.color.home_tab_text_selected_color));
                // There is no branch for currIndex 1, so tapping the signup tab while it is
                // already selected starts no slide and leaves currIndex as it is.
                if (currIndex == 0) {
                    animation = new TranslateAnimation(offset, one, 0, 0);
                } else if (currIndex == 2) {
                    animation = new TranslateAnimation(two, one, 0, 0);
                }
                // The signup rows are built here on first view, from the list that came with the
                // trainer record.
                if (signupList != null && signupList.size() > 0) {
                    container.setVisibility(View.VISIBLE);
                    ll_empty.setVisibility(View.GONE);
                    showSignupList();
                } else {
                    container.setVisibility(View.GONE);
                    ll_empty.setVisibility(View.VISIBLE);
                    String text = "<font color=\"#FFBB77\">" + "还没有学员报名哦" + "</font>";
                    tvTips.setText(Html.fromHtml(text));
                }
                break;
            default:
                break;
        }
        // fillAfter keeps the cursor at its end position after the 300 ms slide. currIndex is
        // updated only when a slide ran, so it always matches where the cursor is drawn.
        if (animation != null) {
            currIndex = position;
            animation.setFillAfter(true);
            animation.setDuration(300);
            cursor.startAnimation(animation);
        }
    }

    /**
     * Hides the share panel and confirms the share. It is public so that code outside this screen
     * can call it.
     */
    public void shareResult() {
        ll_share.setVisibility(View.GONE);
        CommUtil.showToastMessage(this, "分享成功");
    }

    @Override
    /**
     * 页面业务逻辑处理
     */
    protected void processLogic() {
        phone = "400-000-0000";
        // The user id and token are read once here; later login checks query the engine again.
        engine = Engine.getInstance();
        userId = engine.getUserId(context);
        token = engine.getToken(context);
        instance = this;
        if (carImgList == null) {
            carImgList = new ArrayList<Pic>();
        }
        if (classList == null) {
            classList = new ArrayList<ClassInfo>();
        }
        if (commentList == null) {
            commentList = new ArrayList<Comment>();
        }
        if (signupList == null) {
            signupList = new ArrayList<Signup>();
        }
        // The launch intent supplies the trainer to show and the bonus. showll asks for the share
        // panel, and that path goes through the same handler message as a refresh broadcast.
        targetUserId = getIntent().getStringExtra("targetUserId");
        bonus = getIntent().getStringExtra("bonus");
        showll = getIntent().getBooleanExtra("showll", false);
        if (showll) {
            mhandler.sendEmptyMessage(1);
        }
        // 初始化宽度
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inPurgeable = true;
        options.inInputShareable = true;
        // 获取图片资源
        Bitmap bit = BitmapFactory.decodeResource(getResources(), R.drawable.background_donate_top_holo_light, options);
        // bmpW first takes the width of the drawable, then is replaced below by a value derived
        // from the screen width.
        bmpW = bit.getWidth();
        // 计算偏移量
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;// 获取分辨率宽度
        // The cursor spans a quarter of the screen width. Setting bmpW to tabWidth - 60 and offset
        // to 30 makes the tab positions computed in onClick land on multiples of tabWidth.
        int tabWidth = screenW / 4;
        cursor.getLayoutParams().width = tabWidth;
        bmpW = tabWidth - 60;
        offset = 30;
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) cursor.getLayoutParams();
        params.setMargins(0, 0, 0, 0);
        cursor.setLayoutParams(params);

        // The comments tab starts highlighted, to match the visible comments container and
        // currIndex 0.
        tvcomment.setTextColor(getResources().getColor(R.color.home_tab_text_selected_color));
        tvcomment_num.setTextColor(getResources().getColor(R.color.home_tab_text_selected_color));
        tvenroll.setTextColor(getResources().getColor(R.color.text_color));
        tvenroll_num.setTextColor(getResources().getColor(R.color.text_color));
        getTrainerInfo();
        // The receiver is registered last, after the first info request has been sent; onDestroy
        // unregisters it.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constant.REFRESH_TRAINERDETAIL);
        CommUtil.registerAppReceiver(this, Trainerdetailreceiver, intentFilter);
    }

    @Override
    /**
     * 绑定事件监听器
     */
    protected void setListener() {
        ivBack.setOnClickListener(this);
        rlcomment.setOnClickListener(this);
        tvTitleRight.setOnClickListener(this);
        rlenroll.setOnClickListener(this);
        rl_chattosb.setOnClickListener(this);
        iv_go_o.setOnClickListener(this);
        // Giving the share panel a click listener makes it clickable, so taps on the panel are
        // handled by it. onClick has no case for its id and does nothing with them.
        ll_share.setOnClickListener(this);
        btn_share.setOnClickListener(this);
        iv_close.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // A newer instance may already have replaced the static handle, so it is cleared only
        // while it still points here.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
        unregisterReceiver(Trainerdetailreceiver);
    }

    /**
     * Message 1 decides whether to show the share panel and then reloads the trainer record. It is
     * posted at start-up when showll is set and whenever the refresh broadcast arrives.
     */
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // The panel appears when bonus is at least 500 or contains a minus sign. For
                    // example, "-3" shows the use_yiyuan text with 3, "600" shows use_cash with
                    // 600, and "100" shows nothing. The text must parse as a number, and for
                    // display also as an integer.
                    if (bonus != null && (Double.parseDouble(bonus) >= 500.0 || bonus.contains("-"))) {
                        ll_share.setVisibility(View.VISIBLE);
                        if (bonus.contains("-")) {
                            tv_usecash.setText(getString(R.string.use_yiyuan, Math.abs(Integer.parseInt(bonus)) + ""));
                        } else {
                            tv_usecash.setText(getString(R.string.use_cash, Math.abs(Integer.parseInt(bonus)) + ""));
                        }

                    }
                    getTrainerInfo();
                    break;
            }
        }
    };

    /**
     * Used by showSignupItem to turn img tags in a nickname into drawables.
     */
    final Html.ImageGetter imageGetter_resource = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            // source is expected to be a decimal resource id; any other source, or an unknown id,
            // yields no drawable. The drawable is bounded to a 15 dp square so it sits inline with the text.
            try {
                int rId = Integer.parseInt(source);
                Drawable drawable = context.getResources().getDrawable(rId);
                drawable.setBounds(0, 0, Utils.dip2px(context, 15), Utils.dip2px(context, 15));
                return drawable;
            } catch (NumberFormatException e) {
                return null;
            } catch (Resources.NotFoundException e) {
                return null;
            }
        }
    };

    private BroadcastReceiver Trainerdetailreceiver = new BroadcastReceiver() {
        public void onReceive(Context content, Intent intent) {
            String action = intent.getAction();
            // bonus is taken from every broadcast this receiver gets, before the action is
            // checked.
            bonus = intent.getStringExtra("bonus");
            if (Constant.REFRESH_TRAINERDETAIL.equals(action)) {
                // The refresh runs through mhandler, so it takes the same path as the showll
                // start-up case.
                mhandler.obtainMessage(1).sendToTarget();
            }
        }
    };

    /**
     * Pull-to-refresh handler. It returns the highlight and the cursor to the comments tab, shows
     * the comments container, and reloads the whole trainer record. From tab 1 the cursor slides
     * from one back to 0.
     */
    @Override
    public void onRefresh() {
        Animation animation = null;
        int one = offset * 1 + bmpW + 30;
        int two = offset + bmpW * 2 + 90;
        int position = 0;
        tvcomment.setTextColor(getResources().getColor(R.color.home_tab_text_selected_color));
        tvcomment_num.setTextColor(getResources().getColor(R.color.home_tab_text_selected_color));
        tvenroll.setTextColor(getResources().getColor(R.color.text_color));
        tvenroll_num.setTextColor(getResources().getColor(R.color.text_color));
        if (currIndex == 0) {
            animation = new TranslateAnimation(offset, 0, 0, 0);
        } else if (currIndex == 1) {
            animation = new TranslateAnimation(one, 0, 0, 0);
        } else if (currIndex == 2) {
            animation = new TranslateAnimation(two, 0, 0, 0);
        }
        container.setVisibility(View.VISIBLE);
        ll_comment.setVisibility(View.VISIBLE);
        ll_signup.setVisibility(View.GONE);
        if (animation != null) {
            currIndex = position;
            animation.setFillAfter(true);
            animation.setDuration(300);
            cursor.startAnimation(animation);
        }
        pageIndex = 1;
        getTrainerInfo();
    }

    /**
     * Paging is driven by the footer views that the show methods add, not by this callback.
     */
    @Override
    public void onLoadMore() {
    }

    /**
     * Adapter for the trainer's classes. Each row shows a type label, a price and an enrollment
     * count, plus an enroll or book button that is disabled when the class is full or, for hourly
     * classes, when no slot is free. The adapter also owns the booking dialog state: the chosen
     * day, the chosen hour cells and the grid views.
     */
    class ClassesAdapter extends BaseAdapter {
        private Context mContext;
        private int more;
        ClassViewHolder holder;
        private ImageLoader mImageLoader = null;
        private List<ClassInfo> classInfo = null;
        private Boolean isHour = true;
        private List<Long> allTimes = new ArrayList<Long>();
        private List<String> listdate;
        private List<String> listHour;
        private Boolean flagIsToady = true;
        private LinearLayout ll_date, ll_time;
        private TextView confirmdate, tv_subjects;
        private LinearLayout lLDayChecked;
        private LinearLayout lLDayCheckedlast;
        private List<TextView> listTvChecked;
        private String myDay;
        int year = 0;
        private DisplayMetrics dMetrice;

        public ClassesAdapter(Context context, ArrayList<ClassInfo> list, int status) {
            mContext = context;
            // The list is kept by reference, so addMoreData appends into the same list object the
            // activity passed in.
            classInfo = list;
            more = status;
            mImageLoader = ImageLoader.getInstance();
        }

        @Override
        public int getCount() {
            if ((classInfo != null) && (classInfo.size() > 0)) {
                return classInfo.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the ClassInfo; callers have to index the
            // list themselves.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public void refreshList(ArrayList<ClassInfo> ClassInfos) {
            classInfo = ClassInfos;
            notifyDataSetChanged();
        }

        public void addMoreData(List<ClassInfo> beans) {
            classInfo.addAll(beans);
            notifyDataSetChanged();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new holder is created on every call but is replaced by the cached one when the row
            // is recycled.
            holder = new ClassViewHolder();
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.class_detail_item, null);
                holder.tvCommentDetail = (LinearLayout) convertView.findViewById(R.id.tvCommentDetail);
                holder.commentName = (TextView) convertView.findViewById(R.id.commentName);
                holder.iv_go_o = (ImageView) convertView.findViewById(R.id.iv_go_o);
                holder.tv_classname = (TextView) convertView.findViewById(R.id.tv_classname);
                holder.bt_enroll = (Button) convertView.findViewById(R.id.bt_enrollorder);
                holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
                holder.enrollment_situation = (TextView) convertView.findViewById(R.id.enrollment_situation);
                holder.tv_price_hour = (TextView) convertView.findViewById(R.id.tv_price_hour);
                convertView.setTag(holder);
            } else {
                holder = (ClassViewHolder) convertView.getTag();
            }
            // Defaults are restored on every bind, because a recycled row may still carry the
            // hourly-class layout.
            holder.bt_enroll.setText("报名");
            holder.tv_price.setVisibility(View.VISIBLE);
            holder.enrollment_situation.setVisibility(View.VISIBLE);
            holder.tv_price_hour.setVisibility(View.GONE);
            final ClassInfo info = classInfo.get(position);
            // serviceType must be integer text. 0 and 100 are self-study classes, 200 to 500 are
            // all-inclusive local or out-of-town classes, and 600 and 700 are hourly classes for
            // subject two and subject three.
            final int serviceType = Integer.parseInt(info.getServiceType());
            switch (serviceType) {
                case 0:
                    holder.commentName.setText("自学直考");
                    holder.tv_classname.setText("普通班");
                    break;
                case 100:
                    holder.commentName.setText("自学直考");
                    holder.tv_classname.setText("VIP班");
                    break;
                case 200:
                    holder.commentName.setText("全包");
                    holder.tv_classname.setText("本地普通班");
                    break;
                case 300:
                    holder.commentName.setText("全包");
                    holder.tv_classname.setText("本地VIP班");
                    break;
                case 400:
                    holder.commentName.setText("全包");
                    holder.tv_classname.setText("外地普通班");
                    break;
                case 500:
                    holder.commentName.setText("全包");
                    holder.tv_classname.setText("外地VIP班");
                    break;
                // Hourly classes hide the flat price and the enrollment count, show a per-hour
                // price built from HTML, and relabel the button as a booking.
                case 600:
                    holder.commentName.setText("小时班");
                    holder.tv_classname.setText("科目二");
                    holder.tv_price.setVisibility(View.GONE);
                    holder.enrollment_situation.setVisibility(View.GONE);
                    holder.tv_price_hour.setVisibility(View.VISIBLE);
                    String text = "<font color=\"#F95F5F\">" + "¥" + info.getPrice() + "</font><font color=\"#616161\">" + "/小时" + "</font>";
                    holder.tv_price_hour.setText(Html.fromHtml(text));
                    holder.bt_enroll.setText("预约");
                    break;
                case 700:
                    holder.commentName.setText("小时班");
                    holder.tv_classname.setText("科目三");
                    holder.tv_price.setVisibility(View.GONE);
                    holder.enrollment_situation.setVisibility(View.GONE);
                    holder.tv_price_hour.setVisibility(View.VISIBLE);
                    String text1 = "<font color=\"#F95F5F\">" + "¥" + info.getPrice() + "</font><font color=\"#616161\">" + "/小时" + "</font>";
                    holder.tv_price_hour.setText(Html.fromHtml(text1));
                    holder.bt_enroll.setText("预约");
                    break;
                default:
                    break;
            }
            holder.tv_price.setText("¥" + info.getPrice());
            holder.enrollment_situation.setText("报名：" + info.getTrainingCount() + "/" + info.getMaxTrainCount());
            // An hourly class counts as bookable when at least one of its class times has busy
            // "0".
            boolean enabled = false;
            if (info.getClassTimeList() != null && info.getClassTimeList().size() > 0) {
                for (int i = 0; i < info.getClassTimeList().size(); i++) {
                    String Busy = info.getClassTimeList().get(i).getBusy();
                    if ("0".equals(Busy)) {
                        enabled = true;
                    }
                }
            }
            // A class is full when trainingCount reaches maxTrainCount; for example 10/10 disables
            // the button and labels it full. An hourly class with no free slot is disabled and
            // labelled the same way. Both counts must be integer text when present.
            if (info.getTrainingCount() != null && info.getMaxTrainCount() != null && Integer.parseInt(info.getTrainingCount()) >= Integer.parseInt(info.getMaxTrainCount())) {
                holder.bt_enroll.setBackgroundDrawable(getResources().getDrawable(R.drawable.enroll_click_disable));
                holder.bt_enroll.setText("满额");
                holder.bt_enroll.setEnabled(false);
            } else if ((!enabled) && (serviceType == 700 || serviceType == 600)) {
                holder.bt_enroll.setBackgroundDrawable(getResources().getDrawable(R.drawable.enroll_click_disable));
                holder.bt_enroll.setText("满额");
                holder.bt_enroll.setEnabled(false);
            } else {
                holder.bt_enroll.setBackgroundDrawable(getResources().getDrawable(R.drawable.enroll_click_on));
                holder.bt_enroll.setEnabled(true);
            }
            holder.tvCommentDetail.setId(info.getClassId());
            // Before the details screen opens, the trainer's display fields are copied into the
            // ClassInfo. trainer is already set by then, because the adapter is built only inside
            // the trainer reply.
            holder.tvCommentDetail.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, ClassDetailsActivity.class);
                    info.setHeadImg(trainer.getHeadImg());
                    info.setOrientHeadImg(trainer.getOrientHeadImg());
                    info.setNickName(trainer.getNickName());
                    info.setTrainPlace(trainer.getTrainPlace());
                    info.setDistance(trainer.getDistance());
                    info.setTrainStar(trainer.getTrainStar());
                    intent.putExtra("ClassInfo", info);
                    intent.putExtra("targetUserId", targetUserId);
                    mContext.startActivity(intent);
                }
            });
            holder.bt_enroll.setId(info.getClassId());
            holder.bt_enroll.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Enrolling needs a login, tested the same way as for chat: the dialog appears
                    // only when both userId and token are missing.
                    if (((engine.getUserId(context) == null) && (engine.getToken(context) == null))) {
                        showLoginDialog(context);
                        return;
                    } else {
                        closeLoginDialog();
                    }
                    // Hourly classes go through the day and hour picker; every other class opens
                    // the order screen directly. The who extra carries this screen's refresh
                    // action name.
                    if (serviceType == 600 || serviceType == 700) {
                        bookdatetime(info);
                    } else {
                        Intent intent = new Intent(mContext, EnrollOrderActivity.class);
                        info.setHeadImg(trainer.getHeadImg());
                        info.setOrientHeadImg(trainer.getOrientHeadImg());
                        info.setNickName(trainer.getNickName());
                        info.setTrainPlace(trainer.getTrainPlace());
                        info.setDistance(trainer.getDistance());
                        info.setTrainStar(trainer.getTrainStar());
                        intent.putExtra("ClassInfo", info);
                        intent.putExtra("targetUserId", targetUserId);
                        intent.putExtra("who", Constant.REFRESH_TRAINERDETAIL);
                        mContext.startActivity(intent);
                    }
                }
            });
            return convertView;
        }

        private void bookdatetime(final ClassInfo info) {
            // Opens the booking sheet at the bottom of the screen and builds its day strip through
            // addHourLayout. The hour grid is built only after a day is tapped.
            final AlertDialog dlg = new AlertDialog.Builder(context).create();
            dlg.show();
            Window window = dlg.getWindow();
            window.setContentView(R.layout.activity_bookdatetime);
            ll_date = (LinearLayout) window.findViewById(R.id.ll_date);
            ll_time = (LinearLayout) window.findViewById(R.id.ll_time);
            confirmdate = (TextView) window.findViewById(R.id.confirmdate);
            tv_subjects = (TextView) window.findViewById(R.id.tv_subjects);
            window.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
            if ("600".equals(info.getServiceType())) {
                tv_subjects.setText("科目二");
            } else if ("700".equals(info.getServiceType())) {
                tv_subjects.setText("科目三");
            }
            confirmdate.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, EnrollOrderActivity.class);
                    info.setHeadImg(trainer.getHeadImg());
                    info.setOrientHeadImg(trainer.getOrientHeadImg());
                    info.setNickName(trainer.getNickName());
                    info.setTrainPlace(trainer.getTrainPlace());
                    info.setDistance(trainer.getDistance());
                    info.setTrainStar(trainer.getTrainStar());
                    intent.putExtra("ClassInfo", info);
                    intent.putExtra("targetUserId", targetUserId);
                    intent.putExtra("who", Constant.REFRESH_TRAINERDETAIL);
                    // Confirming needs a day and at least one hour cell.
                    if (myDay == null) {
                        CommUtil.showToastMessage(mContext, "请选择日期");
                    } else {
                        if (listTvChecked == null || listTvChecked.size() == 0) {
                            CommUtil.showToastMessage(mContext, "请选择时间");
                        } else {
                            JSONObject jData = new JSONObject();
                            JSONObject object = new JSONObject();
                            JSONArray jsonArray = new JSONArray();
                            for (int i = 0; i < listTvChecked.size(); i++) {
                                // Each cell's tag is its grid index k, and the slot starts at hour
                                // k+8, matching listHour: tag 0 is 8:00-9:00 and tag 13 is
                                // 21:00-22:00.
                                int position = (Integer) listTvChecked.get(i).getTag();
                                int hour = position + 1 + 7;
                                Long d = getLongDate(myDay, hour);
                                JSONObject objectItem = new JSONObject();
                                try {
                                    // getLongDate returns milliseconds. A 13-digit value keeps
                                    // only its first 10 digits, which is whole seconds, so
                                    // startTime is sent in seconds.
                                    objectItem.put("startTime", (String.valueOf(d) != null && String.valueOf(d).toString().length() > 10) ? String.valueOf(d).substring(0, 10) : String.valueOf(d));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                jsonArray.put(objectItem);
                            }
                            try {
                                // The order screen receives the slots as a JSON string of the form
                                // {"classTimeList":[{"startTime":...}]}.
                                object.put("classTimeList", jsonArray);
                                intent.putExtra("classTimeList", object.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            mContext.startActivity(intent);
                            dlg.cancel();
                        }
                    }
                }
            });
            addHourLayout(info);
        }

        /**
         * Combines a yyyy-MM-dd day and an hour into a yyyy-MM-dd-HH string and parses it in the
         * device's time zone. Hour 9 gives that day's 09:00 local time in milliseconds. It returns
         * null if the text does not parse.
         */
        public Long getLongDate(String year_month_day, int hour) {
            SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd-HH", Locale.CHINA);
            Long ss = null;
            try {
                final String year_month_day_hour = year_month_day + "-" + hour;
                Date date = sdr.parse(year_month_day_hour);
                ss = date.getTime();
                Log.d("msg", "" + date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return ss;
        }

        @SuppressLint("NewApi")
        private void addHourLayout(final ClassInfo info) {
            // isHour is never set to false here, so the strip is built each time this runs.
            if (isHour) {
                listdate = new ArrayList<String>();
                listdate.add("今天");
                listdate.add("明天");
                listdate.add("后天");
                dMetrice = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dMetrice);
                int displayWidth = dMetrice.widthPixels;
                // Spacing unit equal to 1/55 of the screen width. Each day cell is 10 units wide
                // with one unit of margin on each side; on a 1080 px screen the unit is 19 px, so
                // a cell is 190 px wide.
                int itemWidth = displayWidth / 55;
                LinearLayout.LayoutParams lp = null;
                LinearLayout.LayoutParams lp1 = null;
                listTvChecked = new ArrayList<TextView>();
                long currentLong = System.currentTimeMillis();
                Date currentDate = new Date(currentLong);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                // 获取日历
                Calendar calendar = Calendar.getInstance();
                String xingqi = null;
                // Seven day cells starting today. The first three are labelled today, tomorrow and
                // the day after; the rest use weekday names. Each cell also shows its MM-dd date.
                for (int i = 0; i < 7; i++) {
                    LinearLayout ll_item = new LinearLayout(context);
                    ll_item.setBackgroundResource(R.drawable.iv_bg_date);
                    ll_item.setOrientation(LinearLayout.VERTICAL);
                    ll_item.setGravity(Gravity.CENTER);
                    if (lp == null) {
                        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        lp.setMargins(itemWidth, 0, itemWidth, 0);
                        lp.width = itemWidth * 10;
                    }
                    ll_item.setLayoutParams(lp);
                    TextView tvItem1 = new TextView(context);
                    if (lp1 == null) {
                        lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    }
                    // Days are added in milliseconds. The largest step, 86,400,000 × 6 =
                    // 518,400,000, still fits in int arithmetic.
                    Long date = currentLong + 1000 * 60 * 60 * 24 * i;
                    calendar.setTimeInMillis(date);
                    switch (calendar.get(Calendar.DAY_OF_WEEK)) {
                        case 1:
                            xingqi = "星期天";
                            break;
                        case 2:
                            xingqi = "星期一";
                            break;
                        case 3:
                            xingqi = "星期二";
                            break;
                        case 4:
                            xingqi = "星期三";
                            break;
                        case 5:
                            xingqi = "星期四";
                            break;
                        case 6:
                            xingqi = "星期五";
                            break;
                        case 7:
                            xingqi = "星期六";
                            break;
                    }
                    if (i < 3) {
                        tvItem1.setText(listdate.get(i));
                    } else {
                        tvItem1.setText(xingqi);
                    }
                    tvItem1.setTag(date);
                    tvItem1.setTextSize(13);
                    tvItem1.setLayoutParams(lp1);
                    tvItem1.setTextColor(Color.parseColor("#C5C5C5"));
                    TextView tvItem2 = new TextView(context);
                    String da = sdf.format(date);
                    // Cuts the yyyy- prefix from the formatted date, leaving MM-dd.
                    tvItem2.setText(da.substring(5, da.length()));
                    tvItem2.setTextSize(12);
                    tvItem2.setLayoutParams(lp1);
                    tvItem2.setTextColor(Color.parseColor("#C5C5C5"));
                    ll_item.addView(tvItem1);
                    ll_item.addView(tvItem2);
                    ll_date.addView(ll_item);
                    // The cell's yyyy-MM-dd tag becomes myDay when the cell is tapped, and
                    // getLongDate parses it.
                    ll_item.setTag(da);
                    ll_item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // There are three cases: tapping the selected day clears the selection
                            // and myDay; tapping a different day moves the highlight to it and
                            // clears allTimes; the first tap just highlights. The hour grid is
                            // rebuilt in every case.
                            LinearLayout ll = (LinearLayout) v;
                            lLDayChecked = ll;
                            if (lLDayCheckedlast != null && lLDayChecked.equals(lLDayCheckedlast)) {
                                TextView tv01 = (TextView) ll.getChildAt(0);
                                TextView tv02 = (TextView) ll.getChildAt(1);
                                tv01.setTextColor(Color.parseColor("#C5C5C5"));
                                tv02.setTextColor(Color.parseColor("#C5C5C5"));
                                lLDayChecked.setBackgroundResource(R.drawable.iv_bg_date);
                                lLDayChecked = null;
                                lLDayCheckedlast = null;
                                allTimes.clear();
                                myDay = "";
                            } else if (lLDayCheckedlast != null && !lLDayChecked.equals(lLDayCheckedlast)) {
                                TextView tv01 = (TextView) lLDayCheckedlast.getChildAt(0);
                                TextView tv02 = (TextView) lLDayCheckedlast.getChildAt(1);
                                tv01.setTextColor(Color.parseColor("#C5C5C5"));
                                tv02.setTextColor(Color.parseColor("#C5C5C5"));
                                lLDayCheckedlast.setBackgroundResource(R.drawable.iv_bg_date);
                                TextView tv03 = (TextView) ll.getChildAt(0);
                                TextView tv04 = (TextView) ll.getChildAt(1);
                                tv03.setTextColor(Color.parseColor("#FF6767"));
                                tv04.setTextColor(Color.parseColor("#FF6767"));
                                lLDayChecked.setBackgroundResource(R.drawable.iv_bg_date_ok);
                                lLDayChecked = ll;
                                lLDayCheckedlast = ll;
                                allTimes.clear();
                                myDay = (String) v.getTag();
                            } else {
                                TextView tv01 = (TextView) ll.getChildAt(0);
                                TextView tv02 = (TextView) ll.getChildAt(1);
                                tv01.setTextColor(Color.parseColor("#FF6767"));
                                tv02.setTextColor(Color.parseColor("#FF6767"));
                                lLDayChecked.setBackgroundResource(R.drawable.iv_bg_date_ok);
                                lLDayChecked = ll;
                                lLDayCheckedlast = ll;
                                myDay = (String) v.getTag();
                            }
                            initHourViews(info);
                        }
                    });
                }
            }
        }

        /**
         * Rebuilds a 4×4 grid of hour cells for myDay. A cell is enabled only if some class time's
         * startTime text appears in the cell's millisecond timestamp with busy "0", and, when the
         * day is today, only if its start hour is later than the current hour. Earlier selections
         * are dropped first, because the old cells are discarded.
         */
        void initHourViews(ClassInfo info) {
            listTvChecked.clear();
            if (listHour == null) {
                listHour = new ArrayList<String>();
                // Builds 16 labels from 8:00-9:00 up to 23:00-24:00; the list is built once and
                // kept for later dialogs.
                for (int i = 1; i < 17; i++) {
                    listHour.add(7 + i + ":00" + "-" + (8 + i) + ":00");
                }
            }
            int k = 0;
            // Today is recognised by the selected cell's first label, and only today's cells are
            // checked against the clock.
            if (lLDayChecked != null) {
                TextView tv01 = (TextView) lLDayChecked.getChildAt(0);
                if (tv01.getText().equals("今天")) {
                    flagIsToady = true;
                } else {
                    flagIsToady = false;
                }
            }
            Long currentday = System.currentTimeMillis();
            Date date = new Date(currentday);
            String savedate = myDay;
            // 获取当日小时数
            int hour = date.getHours();
            if (ll_time.getChildCount() > 0) {
                ll_time.removeAllViews();
            }
            for (int i = 0; i < 4; i++) {
                LinearLayout lin = new LinearLayout(context);
                LinearLayout.LayoutParams linParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                for (int j = 0; j < 4; j++) {
                    TextView tv = new TextView(context);
                    LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(0, (int) Utils.dip2px(context, 40));
                    tvParams.setMargins((int) Utils.dip2px(context, 0.5f), (int) Utils.dip2px(context, 0.5f), 0, 0);
                    tvParams.weight = 1;
                    tv.setGravity(Gravity.CENTER);
                    tv.setText(listHour.get(k));
                    final String dataStr = listHour.get(k);
                    String textHour = listHour.get(k).substring(0, dataStr.indexOf(":"));
                    // Start time of this cell in milliseconds. A start time in seconds is the
                    // first ten digits of this number, so the indexOf test finds it.
                    Long d = getLongDate(savedate, Integer.parseInt(textHour));
                    for (int l = 0; l < info.getClassTimeList().size(); l++) {
                        if (flagIsToady) {
                            if (Integer.parseInt(textHour) <= hour) {
                                tv.setTextSize(12f);
                                tv.setTextColor(Color.parseColor("#C5C5C5"));
                                tv.setBackgroundColor(Color.parseColor("#F5F5F5"));
                                tv.setEnabled(false);
                            }
                        }
                        // The loop stops at the first free matching class time. When no entry
                        // matches, the last pass leaves the cell grey and disabled.
                        if (String.valueOf(d).indexOf(info.getClassTimeList().get(l).getStartTime()) >= 0 && "0".equals(info.getClassTimeList().get(l).getBusy())
                                && !(flagIsToady && Integer.parseInt(textHour) <= hour)) {
                            tv.setTextSize(13f);
                            tv.setTextColor(Color.parseColor("#898989"));
                            tv.setBackgroundColor(Color.WHITE);
                            tv.setEnabled(true);
                            break;
                        } else {
                            tv.setTextSize(12f);
                            tv.setTextColor(Color.parseColor("#C5C5C5"));
                            tv.setBackgroundColor(Color.parseColor("#F5F5F5"));
                            tv.setEnabled(false);
                        }
                    }
                    tv.setLayoutParams(tvParams);
                    lin.addView(tv);
                    // The index tag lets the confirm handler turn a selected cell back into its
                    // hour (k + 8).
                    tv.setTag(k);
                    k++;
                    // The last two cells of the bottom row are hidden, so the visible slots start
                    // from 8:00 through 21:00.
                    if (i == 3) {
                        if (j >= 2) {
                            tv.setVisibility(View.INVISIBLE);
                        }
                    }
                    tv.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping a cell toggles its selection and its colours. Disabled cells
                            // never reach this listener, because Android does not dispatch clicks
                            // to disabled views.
                            if (listTvChecked.contains(v)) {
                                listTvChecked.remove(v);
                                v.setBackgroundColor(Color.WHITE);
                                ((TextView) v).setTextColor(Color.parseColor("#898989"));
                            } else {
                                listTvChecked.add((TextView) v);
                                v.setBackgroundColor(Color.parseColor("#FF7B7B"));
                                ((TextView) v).setTextColor(Color.WHITE);
                            }
                        }
                    });
                }
                ll_time.addView(lin);
            }

        }

        /**
         * Caches one class row's child views so recycled rows skip the findViewById lookups.
         */
        class ClassViewHolder {
            LinearLayout tvCommentDetail;
            TextView commentName;
            TextView tv_classname;
            TextView tv_price;
            TextView enrollment_situation;
            ImageView iv_go_o;
            Button bt_enroll;
            TextView tv_price_hour;
        }
    }
}
