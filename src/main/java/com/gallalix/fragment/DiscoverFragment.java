/*
 * Drives the discover screen, where four rows open news lists or the financing list and a dialog
 * collects school, name and ID-card number to apply for one Financing. Views are found and wired
 * in onViewCreated. A broadcast receiver is registered once in onActivityCreated and unregistered
 * in onDestroy. The dialog's school field is filled from ChoiceSchoolActivity through
 * onActivityResult with request code 10. A valid form goes to preIntent, which posts the data and
 * closes the dialog when the server's ack is "200". Engine supplies the userId and token that are
 * checked before navigation or before the dialog is shown.
 */
package com.gallalix.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallalix.Engine;
import com.gallalix.R;
import com.gallalix.activity.ChoiceSchoolActivity;
import com.gallalix.activity.GetFinancingList;
import com.gallalix.activity.NewsActivity;
import com.gallalix.constant.GlobalConstant;
import com.gallalix.model.Financing;
import com.gallalix.parser.CommonParser;
import com.gallalix.utils.CommUtil;
import com.gallalix.utils.IDCardUtil;
import com.gallalix.view.XListView;
import com.gallalix.vo.Common;
import com.gallalix.vo.RequestVo;

import java.util.HashMap;

/**
 * 发现页面的fragment
 */
public class DiscoverFragment extends BaseFragment implements
        View.OnClickListener, GlobalConstant, XListView.IXListViewListener {

    private XListView listView;
    private RelativeLayout rlFriendNews = null;
    private RelativeLayout rlSchoolNews = null;
    private RelativeLayout rlOtherSchoolNews = null;
    private RelativeLayout rlTuitionFee = null;
    private Activity mActivity;
    /**
     * Obtained in onAttach, so onClick, showIntentDialog and preIntent depend on the fragment
     * having been attached first.
     */
    private Engine engine;
    /**
     * Created at most once per fragment instance, because onActivityCreated checks it for null
     * before building and registering it.
     */
    private DescoverPageReciver descoverPageReciver;
    /**
     * Only passes each message to the base Handler; onRefresh uses it just to post a delayed task.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }

        ;
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept so that credential lookups, toasts, receiver registration and the request context
        // all use the host activity.
        mActivity = activity;
        engine = Engine.getInstance();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.discover_fragment, container,
                false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView has inflated the layout, so the row views can be looked up here.
        initViews(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The null check keeps a second onActivityCreated call from registering another receiver
        // for the same three actions.
        if (descoverPageReciver == null) {
            descoverPageReciver = new DescoverPageReciver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("new_wallet");
            intentFilter.addAction("new_today");
            // 清除未读标记通知...
            intentFilter.addAction("clear_unread_flag");
            CommUtil.registerAppReceiver(mActivity, descoverPageReciver, intentFilter);
        }

    }

    /**
     * 初始化控件
     */
    private void initViews(View view) {
        rlFriendNews = (RelativeLayout) view.findViewById(R.id.rl_friend);
        rlSchoolNews = (RelativeLayout) view
                .findViewById(R.id.rl_native_school_news);
        rlOtherSchoolNews = (RelativeLayout) view
                .findViewById(R.id.rl_other_school_news);
        rlTuitionFee = (RelativeLayout) view
                .findViewById(R.id.rl_tuition_fee);
        // Listeners are attached only after all four rows have been found, since
        // setOnClickListener dereferences each field.
        setOnClickListener();
    }

    /**
     * 对控件进行监听
     */
    private void setOnClickListener() {
        rlFriendNews.setOnClickListener(this);
        rlSchoolNews.setOnClickListener(this);
        rlOtherSchoolNews.setOnClickListener(this);
        rlTuitionFee.setOnClickListener(this);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made in onActivityCreated.
        mActivity.unregisterReceiver(descoverPageReciver);
    }

    @Override
    public String getFragmentName() {
        return "campusgang";
    }

    /**
     * 实现页面的点击事件
     */
    @Override
    public void onClick(View v) {
        // The login dialog appears only when both userId and token are null; if either one is
        // present, the click goes on to navigation.
        if (engine.getUserId(mActivity)== null && engine.getToken(mActivity) == null) {
            showLoginDialog(mActivity);
        } else {
            closeLoginDialog();
            Intent intent = null;
            // The three news rows all open NewsActivity and differ only in the fragment_flag value
            // passed: 1, 2 and 4.
            switch (v.getId()) {
                case R.id.rl_friend:
                    intent = new Intent(getActivity(),NewsActivity.class);
                    intent.putExtra("fragment_flag", 1);
                    break;
                case R.id.rl_native_school_news:
                    intent = new Intent(getActivity(),
                            NewsActivity.class);
                    intent.putExtra("fragment_flag", 2);
                    break;
                case R.id.rl_other_school_news:
                    intent = new Intent(getActivity(),
                            NewsActivity.class);
                    intent.putExtra("fragment_flag", 4);
                    break;
                // This case has no break and falls into default, which only breaks, so the intent
                // built here is kept and started.
                case R.id.rl_tuition_fee:
                    intent = new Intent(getActivity(),GetFinancingList.class);
                default:
                    break;
            }

            // intent stays null for any view id not listed in the switch, so nothing starts.
            if (null != intent)
                startActivity(intent);
        }
    }

    /**
     * 申请界面
     *
     * @param financing
     */
    Dialog intentDialog;
    /**
     * Points at the school field of the most recently built dialog; onActivityResult writes the
     * chosen school name into it.
     */
    TextView tvSchool;

    /**
     * This builds the application dialog for one Financing. It only opens when userId and
     * token are both present.
     */
    public void showIntentDialog(Financing financing, Button cheButton) {
        if (engine.getUserId(mActivity)== null || engine.getToken(mActivity) == null) {
            showLoginDialog(mActivity);
        } else {
            // Both credentials are present here, so any open login dialog is closed before the
            // application dialog is built.
            closeLoginDialog();

            View Layout = LayoutInflater.from(context).inflate(
                    R.layout.dialog_study_abroad, null);
            intentDialog = new Dialog(context, R.style.MyDialogStyle);
            intentDialog.setContentView(Layout);
            // Touches outside the dialog don't close it; only the cancel button or a successful
            // submit dismisses it.
            intentDialog.setCanceledOnTouchOutside(false);
            // 点击弹出选择学校
            tvSchool = (TextView) Layout.findViewById(R.id.etSchool);
            final EditText etName = (EditText) Layout.findViewById(R.id.etName);
            final EditText etId = (EditText) Layout.findViewById(R.id.etId);

            TextView tvTitle = (TextView) Layout.findViewById(R.id.tvTitle);
            tvTitle.setText(financing.getTitle());
            TextView tvWarn = (TextView) Layout.findViewById(R.id.tvWarn);
            tvWarn.setText(financing.getTips());

            final Button btnMakeSure = (Button) Layout
                    .findViewById(R.id.btnSure);
            Button btnCancle = (Button) Layout.findViewById(R.id.btnCancle);

            // 设置tag
            btnMakeSure.setTag(financing);

            // Request code 10 links the chooser's reply to the check in onActivityResult.
            tvSchool.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intentChoice = new Intent(
                            getActivity(), ChoiceSchoolActivity.class);
                    startActivityForResult(intentChoice, 10);
                }
            });

            // The financing travels as this button's tag and is read back with getTag in the
            // handler, so the handler needs no other reference to it.
            btnMakeSure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 获得数据
                    Financing mFinancing = (Financing) view.getTag();
                    String school = tvSchool.getText().toString().trim();
                    String name = etName.getText().toString().trim();
                    String id = etId.getText().toString().trim();
                    // 验证数据
                    if (id.equals("")) {
                        CommUtil.showToastMessage(getActivity(),
                                "请输入身份证号码");
                    } else {
                        // IDCardValidate returns a message for a bad number. Checks run in order
                        // ID, then name, then school, and only the first failure is shown as a
                        // toast.
                        String idToast = IDCardUtil.IDCardValidate(id);
                        if (idToast != "") {
                            CommUtil.showToastMessage(getActivity(),
                                    idToast);
                        } else if (name.equals("")) {
                            CommUtil.showToastMessage(getActivity(),
                                    "请输入姓名");
                        } else if (school.equals("")) {
                            CommUtil.showToastMessage(getActivity(),
                                    "请输入学校");
                        } else {
                            // Reached only when all three trimmed fields are non-empty and the ID
                            // passed validation.
                            preIntent(school, name, id, mFinancing);
                        }
                    }
                }
            });

            btnCancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (intentDialog != null) {
                        intentDialog.dismiss();
                    }
                }
            });
            // The dialog object stays in intentDialog after show, so the cancel button and the
            // success callback can dismiss it later.
            intentDialog.show();
        }
    }

    /**
     * 用于运行时更新ui
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only replies to request code 10 are handled; when data is null, the school field keeps
        // its current text.
        if (requestCode == 10 && data != null)
            tvSchool.setText(data.getStringExtra("schoolName"));
    }

    @Override
    public void onRefresh() {
        // The posted task has an empty body, so nothing happens when the 1000 ms delay ends.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {
    }

    /*
     * 发送请求
     */
    private void preIntent(String schoolName, String realName, String idCardNum,
                           final Financing financing) {

        // Builds one request object carrying the endpoint name, the activity context, the form
        // parameters and the parser for the reply.
        RequestVo vo = new RequestVo();
        vo.requestUrl = "preIntent";
        vo.context = mActivity;
        vo.requestDataMap = new HashMap<String, String>();
        // Parameters are added only when engine and both credentials exist; otherwise the request
        // is sent with an empty map.
        if (engine!=null&&engine.getUserId(mActivity) != null
                && engine.getToken(mActivity) != null) {
            vo.requestDataMap.put("userId", engine.getUserId(mActivity));
            vo.requestDataMap.put("token", engine.getToken(mActivity));
            vo.requestDataMap.put("schoolName", schoolName);
            vo.requestDataMap.put("realName", realName);
            vo.requestDataMap.put("idCardNum", idCardNum);
            vo.requestDataMap.put("financingId", financing.getFinancingId());
        }
        vo.jsonParser = new CommonParser();
        // The callback gets either a parsed Common or, for a non-Common result, an object that is
        // cast to String and shown as a toast.
        getDataFromServer(vo, new DataCallback<Object>() {

            @Override
            public void processData(Object paramObject, boolean paramBoolean) {
                // A Common with ack "200" closes the application dialog and shows a success toast;
                // a Common with any other ack shows nothing.
                if (paramObject instanceof Common) {
                    Common common = (Common) paramObject;
                    if (common.getAck().equals("200")) {
                        if (intentDialog != null)
                            intentDialog.dismiss();
                        CommUtil.showToastMessage(getActivity(),
                                "申请成功");
                    }
                } else
                    CommUtil.showToastMessage(getActivity(), (String) paramObject);
            }

            @Override
            public void processView() {

            }
        });
    }


    /**
     * Reads the action of each broadcast it receives but takes no further step with it.
     */
    private class DescoverPageReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
        }
    }

}
