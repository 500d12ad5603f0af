/*
 * Shows eight category tabs above a ViewPager of eight AdFragmentItem pages and keeps the
 * highlighted tab in step with the current page. initView builds the tab map, from index 0–7 to
 * TextView, and then the pager adapter. Tapping a tab moves the pager through
 * AdPageOnClickListener. Swiping reports back through the adapter's onPageSelected. Both paths end
 * in setIsSelected. adViewPager and fragmentMap are static, so they are shared by every instance
 * of this class and can be reached from other classes.
 */
package com.gallalix.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallalix.R;

import java.util.HashMap;
import java.util.Iterator;

public class DonateAdFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = DonateAdFragment.class.getSimpleName();
    private TextView tv_study, tv_digital, tv_clothing, tv_shoe, tv_bag,
            tv_fitting, tv_makeup, tv_food;
    /**
     * Static field, assigned in initView and cleared in onDestroyView only when it still holds
     * this fragment's adapter.
     */
    public static ViewPager adViewPager;
    private TabPagerAdapter mPagerAdapter;
    private FragmentManager mFragmentManager;
    // fragmentItem与索引map
    public static HashMap<AdFragmentItem, Integer> fragmentMap;
    /**
     * Keys 0–7 match pager positions, so a page index selects its tab directly.
     */
    private HashMap<Integer, TextView> tvMap;

    @Override
    public String getFragmentName() {
        return TAG;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_donate_ad, container,
                false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    private void initView(View view) {
        // The child manager is used because the pages are nested inside this fragment.
        mFragmentManager=getChildFragmentManager();
        tv_study = (TextView) view.findViewById(R.id.tv_study);
        tv_digital = (TextView) view.findViewById(R.id.tv_digital);
        tv_clothing = (TextView) view.findViewById(R.id.tv_clothing);
        tv_shoe = (TextView) view.findViewById(R.id.tv_shoe);
        tv_bag = (TextView) view.findViewById(R.id.tv_bag);
        tv_fitting = (TextView) view.findViewById(R.id.tv_fitting);
        tv_makeup = (TextView) view.findViewById(R.id.tv_makeup);
        tv_food = (TextView) view.findViewById(R.id.tv_food);
        // Recreated on each view creation, so entries recorded for an earlier view are dropped.
        fragmentMap = new HashMap<AdFragmentItem, Integer>();
        tvMap = new HashMap<Integer, TextView>();
        tvMap.put(0, tv_study);
        tvMap.put(1, tv_digital);
        tvMap.put(2, tv_clothing);
        tvMap.put(3, tv_shoe);
        tvMap.put(4, tv_bag);
        tvMap.put(5, tv_fitting);
        tvMap.put(6, tv_makeup);
        tvMap.put(7, tv_food);
        // The pager must be assigned before the adapter is built, because the TabPagerAdapter
        // constructor registers itself on adViewPager.
        adViewPager = (ViewPager) view.findViewById(R.id.ad_view_pager);
        mPagerAdapter = new TabPagerAdapter(mFragmentManager);// 将adapter绑定view
        adViewPager.setAdapter(mPagerAdapter);
        adViewPager.setCurrentItem(0);
        // Highlights the first tab to match item 0; tvMap is already filled at this point, as
        // setIsSelected requires.
        setIsSelected(0);
        adViewPager.invalidate();
        mPagerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Listeners are attached here, after onViewCreated has found the tabs; each listener
        // carries the page index it opens.
        tv_study.setOnClickListener(new AdPageOnClickListener(0));//new打开监听器
        tv_digital.setOnClickListener(new AdPageOnClickListener(1));
        tv_clothing.setOnClickListener(new AdPageOnClickListener(2));
        tv_shoe.setOnClickListener(new AdPageOnClickListener(3));
        tv_bag.setOnClickListener(new AdPageOnClickListener(4));
        tv_fitting.setOnClickListener(new AdPageOnClickListener(5));
        tv_makeup.setOnClickListener(new AdPageOnClickListener(6));
        tv_food.setOnClickListener(new AdPageOnClickListener(7));
    }

    @Override
    public void onDestroyView() {
        // Clears the shared static pager only if it still holds this fragment's adapter, so a
        // pager set by another instance is left in place.
        if (adViewPager != null && adViewPager.getAdapter() == mPagerAdapter) {
            adViewPager = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {

    }

    /*
     * viewpager适配器
     */
    private class TabPagerAdapter extends FragmentStatePagerAdapter implements
            ViewPager.OnPageChangeListener {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
            // Serves as the pager's page-change listener as well as its adapter, so swipes reach
            // onPageSelected.
            adViewPager.setOnPageChangeListener(this);//监听器放到了内部类里面
        }

        @Override
        public Fragment getItem(int position) {
            // 记录fragment与其页码
            AdFragmentItem fragment = (AdFragmentItem) AdFragmentItem
                    .instantiate(context, AdFragmentItem.class.getName());
            // Records the page as position + 1, so position 0 is stored as 1; an entry already
            // present for the same fragment is left unchanged.
            if (!fragmentMap.containsKey(fragment))
                fragmentMap.put(fragment, position + 1);
            return fragment;
        }

        @Override
        public int getCount() {
            // Fixed at eight, one page for each tab in tvMap.
            return 8;
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int position) {

            // Positions 0–7 each set the pager to that same position and highlight the matching
            // tab; any other value does nothing.
            switch (position) {
                case 0:
                    adViewPager.setCurrentItem(0);
                    setIsSelected(position);
                    break;
                case 1:
                    adViewPager.setCurrentItem(1);
                    setIsSelected(position);
                    break;
                case 2:
                    adViewPager.setCurrentItem(2);
                    setIsSelected(position);
                    break;
                case 3:
                    adViewPager.setCurrentItem(3);
                    setIsSelected(position);
                    break;
                case 4:
                    adViewPager.setCurrentItem(4);
                    setIsSelected(position);
                    break;
                case 5:
                    adViewPager.setCurrentItem(5);
                    setIsSelected(position);
                    break;
                case 6:
                    adViewPager.setCurrentItem(6);
                    setIsSelected(position);
                    break;
                case 7:
                    adViewPager.setCurrentItem(7);
                    setIsSelected(position);
                    break;
                default:
                    break;
            }

        }

    }

    /*
     * 设置页面上学历教育、数码电器等按钮是否被选中
     */
    private void setIsSelected(int position) {
        // Visits every key, so at most one tab ends up selected; for example, position 3 selects
        // tv_shoe and clears the other seven, and a position outside 0–7 clears every tab.
        Iterator<Integer> ite = tvMap.keySet().iterator();
        while (ite.hasNext()) {
            int key = ite.next();
            if (position != key) {
                tvMap.get(key).setSelected(false);

            } else
                tvMap.get(key).setSelected(true);
        }
    }

    /*
     * 按钮监听器，定义监听器的时候加了一个int型的int变量
     */
    public class AdPageOnClickListener implements View.OnClickListener {

        /**
         * The page index fixed when the listener is built in onActivityCreated, from 0 for
         * tv_study to 7 for tv_food.
         */
        private int index = 0;

        public AdPageOnClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            // Highlights the tab directly as well, so the tab updates even when the pager is
            // already on that page.
            adViewPager.setCurrentItem(index);
            setIsSelected(index);
        }

    }
}
