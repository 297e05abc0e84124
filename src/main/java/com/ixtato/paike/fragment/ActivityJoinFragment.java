/*
 * Shows three child fragments in a ViewPager tied to a row of radio buttons, with a cursor image
 * sliding under the chosen tab. Tab clicks move the pager through onCheckedChanged, while swipes
 * slide the cursor and check the matching button through myOnPageChangeListener. Other code
 * switches pages either by sending messages to the handler that onAttach gives MainActivity, or by
 * setting Common.INDEX before the fragment is shown again. initView must set offset and bmpW
 * before the page listener is built, since the listener reads them once when it is created.
 */
package com.ixtato.paike.fragment;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ixtato.paike.R;
import com.ixtato.paike.activity.MainActivity;
import com.ixtato.paike.adapter.ViewPagerAdapter;
import com.ixtato.paike.service.Common;

import java.util.ArrayList;
import java.util.List;

public class ActivityJoinFragment extends Fragment implements RadioGroup.OnCheckedChangeListener {
    private View view;
    private RadioGroup join_navigation_rg;
    private RadioButton join_rb_collecting;
    private RadioButton join_rb_coming;
    private RadioButton join_rb_end;
    private ViewPager mJoinViewpager;
    private List<Fragment> pagerList;
    private JoinCollectingFragment collectingFragment;
    private JoinComingFragment comingFragment;
    private JoinEndFragment endFragment;

    private ImageView image;
    private static int offset;//动画图片偏移量
    private int currIndex;//当前页卡编号
    private static int bmpW;//动画图片宽度

    public static int COMMIMG=1;

    @Override
    public void onAttach(Context context) {
        // The host must be a MainActivity; any other Context makes this cast throw.
        MainActivity activity= (MainActivity) context;
        activity.setHandler(handler);
        super.onAttach(context);
    }

    public Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // what 1 and 2 select the second and third pages; other values are ignored.
            switch (msg.what){
                case 1:
                    mJoinViewpager.setCurrentItem(1);
                    break;
                case 2:

                    mJoinViewpager.setCurrentItem(2);
                    break;
            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is kept across calls, but initView still runs each time, building new child
        // fragments and a new adapter.
        if (view==null){
            view=inflater.inflate(R.layout.activity_join_fragment, null, false);
        }
        initView();
        initData();

        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // RadioGroup.check fires onCheckedChanged, which moves the pager. INDEX is reset to 0 so a
        // later show does not switch again, and other values leave the tab unchanged.
        if (!hidden&&join_navigation_rg!=null){
            if (Common.INDEX==1){
                join_navigation_rg.check(join_navigation_rg.getChildAt(1).getId());
            }else if (Common.INDEX==2) {
                join_navigation_rg.check(join_navigation_rg.getChildAt(2).getId());
            }
            Common.INDEX=0;
        }
    }

    private void initData() {

    }

    private void initView() {
        pagerList=new ArrayList<>();
        collectingFragment=new JoinCollectingFragment();
        comingFragment=new JoinComingFragment();
        endFragment=new JoinEndFragment();

        pagerList.add(collectingFragment);
        pagerList.add(comingFragment);
        pagerList.add(endFragment);


        image = (ImageView) view.findViewById(R.id.cursor);
        ViewGroup.LayoutParams para = image.getLayoutParams();
        // Each tab is a third of the screen with the bitmap centred in it. For a 1080 px screen
        // and a 120 px bitmap, the width is 360 and the offset is (360 - 120) / 2 = 120.
        bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.bg_title).getWidth();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;
        para.width=screenW/3;
        image.setLayoutParams(para);
        offset = ((screenW/3) - bmpW) / 2;
        Matrix matrix = new Matrix();
        matrix.postTranslate(offset, 0);
        image.setImageMatrix(matrix);// 设置动画初始位置

        join_navigation_rg = (RadioGroup) view.findViewById(R.id.join_navigation_rg);
        join_rb_collecting = (RadioButton) view.findViewById(R.id.join_rb_collecting);
        join_rb_coming = (RadioButton) view.findViewById(R.id.join_rb_coming);
        join_rb_end = (RadioButton) view.findViewById(R.id.join_rb_end);
        mJoinViewpager = (ViewPager) view.findViewById(R.id.join_viewpager);
        // With three pages, a limit of 1 keeps all three created while the middle page is shown.
        mJoinViewpager.setOffscreenPageLimit(1);
        mJoinViewpager.setAdapter(new ViewPagerAdapter(getChildFragmentManager(), pagerList));
        join_navigation_rg.setOnCheckedChangeListener(this);
        // Clearing first stops listeners piling up when initView reruns on the kept view.
        mJoinViewpager.clearOnPageChangeListeners();
        mJoinViewpager.addOnPageChangeListener(new myOnPageChangeListener());
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        switch (i) {
            case R.id.join_rb_collecting:
                mJoinViewpager.setCurrentItem(0);
                break;
            case R.id.join_rb_coming:
                mJoinViewpager.setCurrentItem(1);
                break;
            case R.id.join_rb_end:
                mJoinViewpager.setCurrentItem(2);
                break;
        }
    }

    public class myOnPageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * Step between adjacent tab positions: with offset 120 and bmpW 120 it is 360, one third
         * of the screen.
         */
        private int one = offset * 2 + bmpW;

        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int position) {
            // Going from page 0 to 2 with one = 360 slides the cursor from 0 to 720. setFillAfter
            // holds the end position, and currIndex is updated so the next slide starts there.
            Animation animation = new TranslateAnimation(one * currIndex, one * position, 0, 0);
            currIndex = position;
            animation.setFillAfter(true);
            animation.setDuration(200);
            image.startAnimation(animation);
            // Keeps the radio row in step with swipes; setChecked (unlike RadioGroup.check) reports
            // only this button, so the resulting onCheckedChanged asks for the page already shown.
            ((RadioButton) join_navigation_rg.getChildAt(position)).setChecked(true);
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    }
}
