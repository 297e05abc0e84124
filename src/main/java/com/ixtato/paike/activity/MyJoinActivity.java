/*
 * Shows the user's participation records as five fragment pages in a ViewPager, with a RadioGroup
 * as the tab bar. The two are kept in step both ways: checking a radio button moves the pager, and
 * swiping the pager checks the button at the same index. Creation resets a shared upload flag in
 * Common, builds the fragments, then wires the views. An underlined text link opens
 * MyWorkActivity, and the back view closes this screen.
 */
package com.ixtato.paike.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixtato.paike.R;
import com.ixtato.paike.adapter.ViewPagerAdapter;
import com.ixtato.paike.fragment.AllPartLogFragment;
import com.ixtato.paike.fragment.JoinSuccessPartLogFragment;
import com.ixtato.paike.fragment.PublishingPartLogFragment;
import com.ixtato.paike.fragment.RecommendedPartLogFragment;
import com.ixtato.paike.fragment.UploadPartLogFragment;
import com.ixtato.paike.service.Common;
import com.ixtato.paike.volley.PlayLogRetrofit;

import java.util.ArrayList;
import java.util.List;

/**
 * 我参与的作品
 */
public class MyJoinActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    /**
     * The order of this list sets the page indexes: 0 all, 1 uploading, 2 publishing, 3 joined
     * successfully, 4 recommended. onCheckedChanged and the RadioGroup's child order both depend
     * on it.
     */
    private List<Fragment> pagerList = new ArrayList<>();
    private ViewPager my_join_vp;
    private RadioGroup mRadioGroup;
    private FragmentTransaction transaction;
    private AllPartLogFragment allPartLogFragment;
    private UploadPartLogFragment uploadPartLogFragment;
    private PublishingPartLogFragment publishingPartLogFragment;
    private JoinSuccessPartLogFragment joinSuccessPartLogFragment;
    private RecommendedPartLogFragment recommendedPartLogFragment;
    private PlayLogRetrofit playLogRetrofit;
    private TextView my_join_text_mywork;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_join);
        // Common.init() runs before its static fields are written, so the upload flag below is
        // reset to false each time this screen is created.
        Common.init();
        Common.ISNOTCOMMIT_UPLOAD = false;
        // initFragment must run first, because initView builds the pager adapter from pagerList
        // and an empty list would give a pager with no pages.
        initFragment();
        initView();
    }

    @Override
    protected void handler(Message msg) {

    }

    private void initFragment() {
        allPartLogFragment = new AllPartLogFragment();
        uploadPartLogFragment = new UploadPartLogFragment();
        publishingPartLogFragment = new PublishingPartLogFragment();
        joinSuccessPartLogFragment = new JoinSuccessPartLogFragment();
        recommendedPartLogFragment = new RecommendedPartLogFragment();

        pagerList.add(allPartLogFragment);
        pagerList.add(uploadPartLogFragment);
        pagerList.add(publishingPartLogFragment);
        pagerList.add(joinSuccessPartLogFragment);
        pagerList.add(recommendedPartLogFragment);
    }

    private void initView() {
        playLogRetrofit = PlayLogRetrofit.getInstance();
        my_join_vp = (ViewPager) findViewById(R.id.my_join_vp);
        // A limit of 5 with five pages keeps every fragment attached while the user pages, so none
        // is rebuilt and reloaded when scrolled back to.
        my_join_vp.setOffscreenPageLimit(5);
        my_join_vp.setAdapter(new ViewPagerAdapter(getSupportFragmentManager(), pagerList));
        my_join_vp.addOnPageChangeListener(new myOnPageChangeListener());
        mRadioGroup = (RadioGroup) findViewById(R.id.my_join_rg);
        my_join_text_mywork = (TextView) findViewById(R.id.my_join_text_mywork);
        // setFlags replaces all paint flags with just the underline flag, which drops
        // anti-aliasing, so the next line turns it back on.
        my_join_text_mywork.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        my_join_text_mywork.getPaint().setAntiAlias(true);//抗锯齿
        my_join_text_mywork.setOnClickListener(this);
        mRadioGroup.setOnCheckedChangeListener(this);
        findViewById(R.id.my_join_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_join_text_mywork:
                Intent intent = new Intent(MyJoinActivity.this, MyWorkActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.my_join_rb_all://全部
                my_join_vp.setCurrentItem(0);
                break;
            case R.id.my_join_rb_upload://上传中
                my_join_vp.setCurrentItem(1);
                break;
            case R.id.my_join_rb_publishing://发布中
                my_join_vp.setCurrentItem(2);
                break;
            case R.id.my_join_rb_success://参选成功
                my_join_vp.setCurrentItem(3);
                break;
            case R.id.my_join_rb_recommend://推荐资格
                my_join_vp.setCurrentItem(4);
                break;
        }
    }

    public class myOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Assumes the RadioGroup's children are exactly the five buttons, in page order. For
            // example, swiping to page 2 checks child 2, the publishing button, whose
            // onCheckedChanged then asks for the page the pager is already on.
            mRadioGroup.check(mRadioGroup.getChildAt(position).getId());

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
}
