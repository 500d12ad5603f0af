/*
 * Shows a two-page screen of instalments: the first page holds StartingFragment (in progress) and
 * the second holds OverFragment (ended). A cursor image under the two tab headers slides to mark
 * the current page. onCreate sets the layout and then calls initViews, which finds the views and
 * builds TabPagerAdapter. It then calls initDisplay, which sizes the cursor and attaches the
 * adapter. Tab clicks and swipes both end in onPageSelected, which recolours the tab labels and
 * animates the cursor. onPageSelected uses currIndex to remember which page the cursor last moved
 * to.
 */
package com.gallalix.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallalix.R;
import com.gallalix.fragment.OverFragment;
import com.gallalix.fragment.StartingFragment;
import com.gallalix.utils.CommUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 我的分期页面
 * 默认显示进行中,点击可切换
 */
public class MyStagingActivity extends FragmentActivity {
	
	/**
	 * Moved only by TranslateAnimation in onPageSelected; its width is set to half the screen in
	 * initDisplay.
	 */
	private ImageView cursor;
	private RelativeLayout rlStarting;
	private RelativeLayout rlOver;
	
	private TextView tvStarting;
	private TextView tvOver;
	
	private TextView tvTitle;
	private ImageView back_img;
	
	private ViewPager mViewPager;
	private FragmentManager mFragmentManager;     //Fragment管理器
	private TabPagerAdapter mPagerAdapter;        //Pager适配器
	
	/**
	 * The decoded image width is replaced by the tab width in initDisplay, so this ends up equal
	 * to tabWidth.
	 */
	private int bmpW;        //游标图片宽度
	private int offset = 0;  //游标移动的偏移量
	/**
	 * onPageSelected reads this to pick where the animation starts, then overwrites it with the
	 * new page.
	 */
	private int currIndex = 0;  //游标前一页索引
	
	private String activityId;
	private String circleId;
	private Boolean isCircleId = true;
	Context context;  //上下文
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_staging);
		context = this;
		// Must be set before initViews, because TabPagerAdapter is built there with this manager.
		mFragmentManager = getSupportFragmentManager();
		initViews();
		initDisplay();
	}
	
	private void initViews() {
		back_img = (ImageView) findViewById(R.id.back_img);
		back_img.setVisibility(View.VISIBLE);
		back_img.setOnClickListener(new View.OnClickListener()
		{
		    @Override
		    public void onClick(View view)
		    {
		        CommUtil.hideSoftKeybord(MyStagingActivity.this);
		        finish();
		    }
		});
		
		//标题
		rlStarting = (RelativeLayout) findViewById(R.id.rlStarting);
		// The argument is the ViewPager page index this header switches to.
		rlStarting.setOnClickListener(new MyOnClickListener(0));
		rlOver = (RelativeLayout) findViewById(R.id.rlOver);
		rlOver.setOnClickListener(new MyOnClickListener(1));
		
		tvStarting = (TextView) findViewById(R.id.tvStarting);
		tvOver = (TextView) findViewById(R.id.tvOver);
		
		tvTitle = (TextView)findViewById(R.id.title_tv);
		tvTitle.setText("我的分期");
		
		cursor = (ImageView)findViewById(R.id.cursor);
		// mViewPager must be assigned before TabPagerAdapter is constructed, since the constructor
		// registers the adapter as mViewPager's page listener.
		mViewPager = (ViewPager)findViewById(R.id.view_pager);
		mPagerAdapter = new TabPagerAdapter(mFragmentManager);
	}
	
	/**初始化UI显示*/
	private void initDisplay() {
		BitmapFactory.Options options =  new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		options.inPurgeable=true;
		options.inInputShareable=true;
		Bitmap bit = BitmapFactory.decodeResource(getResources(), R.drawable.background_donate_top_holo_light, options);
		bmpW = bit.getWidth(); //获取图片宽度

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels; //获取屏幕宽度
		int tabWidth = screenW / 2;   //头部tab宽度

		cursor.getLayoutParams().width = tabWidth;   //游标宽度与tab一致

		// With screenW 1080, tabWidth and bmpW are both 540, so offset below is (540 - 540) / 2 =
		// 0.
		bmpW = tabWidth;                        //重新设置游标宽度
		offset = (tabWidth - bmpW) / 2;      //计算移动的偏移量

		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.invalidate();
		// The first tab's selected colour is set directly on the next line, and the cursor starts
		// in its laid-out position at the left.
		mViewPager.setCurrentItem(currIndex);    //设置当前页
		tvStarting.setTextColor(getResources().getColor(R.color.text_donate_selected_color));
		mPagerAdapter.notifyDataSetChanged();      //数据更新
	}
	
	/**顶部tab包括进行中和已结束设置监听*/
	public class MyOnClickListener implements View.OnClickListener{
		
		private int index = 0;
		
		public MyOnClickListener(int i){
			index = i;
		}

		@Override
		public void onClick(View v) {
			// Changing the page makes the pager call onPageSelected, which does the recolouring
			// and the cursor animation.
			mViewPager.setCurrentItem(index);	
		}
	}
	
	/**
	 * ViewPager适配器
	 */
    private class TabPagerAdapter extends FragmentStatePagerAdapter
    		implements ViewPager.OnPageChangeListener{
    	
        public TabPagerAdapter(FragmentManager fm){
        		super(fm);
        		// The adapter doubles as the page listener, so page changes from swipes and clicks
        		// share one handler.
        		mViewPager.setOnPageChangeListener(this);
        }

		@Override
		public Fragment getItem(int arg0) {
			// Each call creates a new fragment instance for the position; positions other than 0
			// and 1 get null.
			Fragment fragment = null;
			switch (arg0) {
			case 0:
				fragment = (StartingFragment)Fragment.instantiate(context,
						StartingFragment.class.getName());
				
				break;
				
			case 1:
				fragment = (OverFragment)Fragment.instantiate(context,
						OverFragment.class.getName());
				break;

			default:
				break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
		    // Fixed at two pages, one per header tab.
		    return 2;
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		@Override
		public void onPageSelected(int arg0) {
			Animation animation = null;
			
			// One tab width between adjacent cursor positions: with offset 0 and bmpW 540, one =
			// 540 and two = 1080.
			int one = offset * 2 + bmpW;  //两个相邻页面的偏移量
			int two = one * 2;
			
			switch (arg0) {
			case 0:
				mViewPager.setCurrentItem(0);
				tvStarting.setTextColor(getResources().getColor(R.color.text_donate_selected_color));
				tvOver.setTextColor(getResources().getColor(R.color.text_color));
				
				if (currIndex == 1) {
                    // Coming back from page 1 slides the cursor from x = 540 to 0.
                    animation = new TranslateAnimation(one, 0, 0, 0);
                } else if (currIndex == 2) {
                    animation = new TranslateAnimation(two, 0, 0, 0);
                }
			break;

			case 1:
				mViewPager.setCurrentItem(1);
				tvStarting.setTextColor(getResources().getColor(R.color.text_color));
				tvOver.setTextColor(getResources().getColor(R.color.text_donate_selected_color));
				
				if (currIndex == 0) {
                    // From page 0 the cursor slides from offset (0) to one (540).
                    animation = new TranslateAnimation(offset, one, 0, 0);
                } else if (currIndex == 2) {
                    animation = new TranslateAnimation(two, one, 0, 0);
                }
				break;

			default:
				break;
			}
			// Updated before the animation starts so the next selection measures from this page.
			currIndex = arg0;
			// Without fillAfter the cursor would jump back to its layout position when the 300 ms
			// animation ends.
			animation.setFillAfter(true);//True:图片停在动画结束位置
			animation.setDuration(300);
			cursor.startAnimation(animation);
		}
    }
    
    @Override
    protected void onResume(){
    	super.onResume();
    	// Paired with MobclickAgent.onPause in onPause so the analytics library can time the
    	// visit.
    	MobclickAgent.onResume(this);       //统计时长
    }
    
    @Override
    protected void onPause(){
    	super.onPause();
    	MobclickAgent.onPause(this);
    }
}
