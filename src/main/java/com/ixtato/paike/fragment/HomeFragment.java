/*
 * Builds a home screen from four network requests: a banner of up to six activities with their
 * join and follow counts, cards for the seventh and eighth activities, a flipping feed of recent
 * events, counters for not-started and finished activities, and a two-column video grid. initView
 * binds views and listeners, then initData sends the requests, and each callback fills its own
 * part of the screen; onRefresh clears the banner state and sends the same four requests again.
 * Shared fields link the parts: the banner's page listener writes iid, which two click handlers
 * read, and noticeBoard writes contentIid1 and contentIid2 for the two cards.
 */
package com.ixtato.paike.fragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.ixtato.paike.R;
import com.ixtato.paike.activity.ActivityDetailsActivity;
import com.ixtato.paike.activity.MainActivity;
import com.ixtato.paike.activity.QualityAgencyActivity;
import com.ixtato.paike.activity.ShootActivity;
import com.ixtato.paike.activity.VideoPlayActivity;
import com.ixtato.paike.adapter.HomeRecyclerViewAdapter;
import com.ixtato.paike.adapter.MyViewPagerAdapter;
import com.ixtato.paike.entity.ActivityEntity;
import com.ixtato.paike.entity.ActivityNumEntity;
import com.ixtato.paike.entity.ActivtyListResponse;
import com.ixtato.paike.entity.HomeFeedEntity;
import com.ixtato.paike.entity.NumEntity;
import com.ixtato.paike.entity.VedioEntity;
import com.ixtato.paike.entity.VedioListResponse;
import com.ixtato.paike.service.Common;
import com.ixtato.paike.util.NetWorkUtils;
import com.ixtato.paike.util.NoDoubleClickUtil;
import com.ixtato.paike.util.PreferencesService;
import com.ixtato.paike.view.AllShowLRecyclerView;
import com.ixtato.paike.view.FullyGridLayoutManager;
import com.ixtato.paike.view.GlideImageLoader;
import com.ixtato.paike.view.MyScrollView;
import com.ixtato.paike.volley.ActivityRetrofit;
import com.ixtato.paike.volley.NetInterface;
import com.facebook.drawee.view.SimpleDraweeView;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.google.gson.Gson;
import com.tencent.bugly.crashreport.BuglyLog;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

@SuppressLint({"NewApi", "InflateParams"})
public class HomeFragment extends Fragment implements View.OnClickListener, OnItemClickListener,
        SwipeRefreshLayout.OnRefreshListener {

    private TextView home_text_nostart;
    private TextView home_text_over;
    private RelativeLayout rlOutStandingMedia;
    private RelativeLayout rlAiXiuMaster;
    private LinearLayout main_ll_begin;
    private TextView text_banner_follownum;
    private TextView text_banner_joinnum;
    private ViewFlipper viewFlipper;
    private ActivityRetrofit mActivityRetrofit;
    private LinearLayout main_ll_review;
    private AllShowLRecyclerView mRecyclerView;
    private MyScrollView mScrollView;
    // Page number for the activity-list request; onRefresh resets it to 1 and nothing here moves
    // it past 1.
    private int mCurrentPage = 1;
    // Page size sent with the activity-list request and passed to refreshComplete when the first
    // video page arrives.
    private int limit = 20;
    // Passed unchanged as the state filter of every activity-list request.
    private int state = 2;
    private MainActivity mainActivity;
    private RelativeLayout upload_rl;
    private TextView upload_text_title;
    private SimpleDraweeView upload_img;
    private ProgressBar upload_pro;
    private TextView upload_text_rate;
    private RelativeLayout main_rl_activity2;
    private RelativeLayout main_rl_activity3;
    private SimpleDraweeView main_img_title1;
    private SimpleDraweeView main_img_title2;
    private ImageView main_img_num;
    private ImageView main_img_join;
    private LinearLayout main_ll_activity2;
    private LinearLayout main_ll_activity3;
    private TextView home_content1_title1;
    private TextView home_content2_title1;
    private TextView home_content1_mainbody;
    private TextView home_content2_mainbody;
    private TextView home_content1_join;
    private TextView home_content1_follow;
    private TextView home_content2_join;
    private TextView home_content2_follow;
    private LinearLayout include_ll;
    // Activity id behind the first card, written by noticeBoard from entry 6 of activityEntityList
    // and read when main_ll_activity2 is clicked.
    private String contentIid1;
    // Activity id behind the second card, written by noticeBoard from entry 7 only when the list
    // holds more than seven entries.
    private String contentIid2;
    // Id of the activity on the banner page last selected, written in onPageSelected; both the
    // banner click and the main_img_join click open this id rather than the clicked position.
    private String iid;

    private Button home_bt_join;
    private RelativeLayout home_rl_title;
    private SwipeRefreshLayout home_swipe_layout;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    private HomeRecyclerViewAdapter homeRecyclerViewAdapter;
    // Feed entries behind the ViewFlipper; getHomePage replaces the list and rebuilds one child
    // view per entry in the same order, so the displayed child index can be used as a list index.
    private List<HomeFeedEntity.HomeFeedData> homeFeedDataList;
    private AppBarLayout appBar;//折叠导航栏
    private RelativeLayout homefragment_collapsing_rl;
    // Last app bar state seen by the offset listener; it is null until the first callback, so the
    // first offset always applies its branch.
    private CollapsingToolbarLayoutState homeFragmentState;
    // Stays empty and is sent as the type argument of every activity-count request.
    private String type = "";

    private NumEntity numEntity;
    private VedioEntity vedioEntity;
    private Banner mBanner;
    // Banner image URLs, one per shown activity in list order; get_ActivityList appends to it
    // without clearing, so onRefresh clears it before asking again.
    private List<String> imageUrls;
    // Raw activity list from the last successful response; entries 0 to 5 feed the banner and
    // entries 6 and 7 feed the cards.
    private List<ActivityEntity> activityEntityList;
    private List<VedioEntity> vedioEntityList;
    private List<NumEntity> numEntityList;
    private LinearLayout home_banner_dot;
    // One indicator dot per banner image, rebuilt by bannerDot each time the banner is configured.
    private List<ImageView> mDots;
    private PopupWindow popupWindow;

    // Root view kept across onCreateView calls, so the layout is inflated only once per fragment
    // instance.
    private View view;
    private PreferencesService pre;
    // Scratch holder for the flipper item being built in getHomePage; each loop pass overwrites it
    // after the previous item was added.
    private View flipperView;

    private MyViewPagerAdapter myViewPagerAdapter;

    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Reuses the cached root if the fragment's view is created again; initView and initData
        // still run each time, so views are re-bound, listeners re-attached and all four requests
        // sent again.
        if (view == null) {
            view = inflater.inflate(R.layout.home_fragment, null, false);
        }
        initView();
        initData();
        return view;
    }

    @Override
    public void onResume() {
        // Resumes the banner and feed auto-play that onPause stops; the null checks cover a banner
        // or flipper that was never bound or was released.
        if (mBanner != null) {
            mBanner.start();
        }
        if (viewFlipper != null) {
            viewFlipper.startFlipping();
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Releases the data lists and the flipper before the fragment goes away; getHomePage
        // checks viewFlipper for null so a late feed response does nothing after this point.
        numEntityList = null;
        imageUrls = null;
        vedioEntityList = null;
        activityEntityList = null;
        numEntity = null;
        vedioEntity = null;
        homeFeedDataList = null;
        // 结束轮播
        mBanner.stopAutoPlay();
        mBanner.destroyDrawingCache();
        viewFlipper.stopFlipping();
        viewFlipper = null;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Stops both auto-scrolling views while the screen is hidden; onResume starts them again.
        viewFlipper.stopFlipping();
        mBanner.stopAutoPlay();
        super.onPause();
    }

    // Sends the four requests without waiting on each other, so their callbacks may arrive in any
    // order and each one updates only its own views.
    private void initData() {
        get_ActivityList(mCurrentPage);
        getActivityNum(type);

        getVideoList("1", "");
        getHomePage(1, 20);

    }

    private void initView() {
        // Creates the lists the callbacks append to or read before any request can answer;
        // activityEntityList is left unset until the activity list arrives.
        mainActivity = (MainActivity) getActivity();
        homeFeedDataList = new ArrayList<>();
        vedioEntityList = new ArrayList<>();
        imageUrls = new ArrayList<String>();
        numEntityList = new ArrayList<NumEntity>();
        // Shared request helper used by all four loaders.
        mActivityRetrofit = ActivityRetrofit.getInstance();
        pre = new PreferencesService(getActivity());

        home_swipe_layout = (SwipeRefreshLayout) view.findViewById(R.id.home_swipe_layout);
        appBar = (AppBarLayout) view.findViewById(R.id.homefragmet_app_bar);
        home_rl_title = (RelativeLayout) view.findViewById(R.id.home_rl_title);
        home_banner_dot = (LinearLayout) view.findViewById(R.id.home_banner_dot);
        homefragment_collapsing_rl = (RelativeLayout) view.findViewById(R.id.homefragment_collapsing_rl);

        mScrollView = (MyScrollView) view.findViewById(R.id.scrollview);
        mBanner = (Banner) view.findViewById(R.id.home_fragment_banner);
        home_bt_join = (Button) view.findViewById(R.id.home_bt_join);
        include_ll = (LinearLayout) view.findViewById(R.id.home_fragment_activity_content);

        main_rl_activity2 = (RelativeLayout) view.findViewById(R.id.main_rl_activity2);
        main_ll_activity2 = (LinearLayout) view.findViewById(R.id.main_ll_activity2);
        main_rl_activity3 = (RelativeLayout) view.findViewById(R.id.main_rl_activity3);
        main_ll_activity3 = (LinearLayout) view.findViewById(R.id.main_ll_activity3);
        main_img_title1 = (SimpleDraweeView) view.findViewById(R.id.main_img_title1);
        main_img_title2 = (SimpleDraweeView) view.findViewById(R.id.main_img_title2);

        home_content1_title1 = (TextView) view.findViewById(R.id.home_content1_title1);
        home_content2_title1 = (TextView) view.findViewById(R.id.home_content2_title1);
        home_content1_mainbody = (TextView) view.findViewById(R.id.home_content1_mainbody);
        home_content2_mainbody = (TextView) view.findViewById(R.id.home_content2_mainbody);

        home_content1_join = (TextView) view.findViewById(R.id.home_content1_join);
        home_content1_follow = (TextView) view.findViewById(R.id.home_content1_follow);
        home_content2_join = (TextView) view.findViewById(R.id.home_content2_join);
        home_content2_follow = (TextView) view.findViewById(R.id.home_content2_follow);

        rlOutStandingMedia = (RelativeLayout) view.findViewById(R.id.rl_outstanding_media);
        rlAiXiuMaster = (RelativeLayout) view.findViewById(R.id.rl_aixiu_master);
        viewFlipper = (ViewFlipper) view.findViewById(R.id.home_fragmet_vf);

        main_img_num = (ImageView) view.findViewById(R.id.main_img_num);
        main_img_join = (ImageView) view.findViewById(R.id.main_img_join);


        text_banner_joinnum = (TextView) view.findViewById(R.id.text_banner_joinnum);
        text_banner_follownum = (TextView) view.findViewById(R.id.text_banner_follownum);

        home_text_over = (TextView) view.findViewById(R.id.home_text_over);
        home_text_nostart = (TextView) view.findViewById(R.id.home_text_nostart);
        main_ll_begin = (LinearLayout) view.findViewById(R.id.main_ll_begin);
        main_ll_review = (LinearLayout) view.findViewById(R.id.main_ll_review);

        mRecyclerView = (AllShowLRecyclerView) view.findViewById(R.id.main_recyclerview_work);
        /**
         * 界面显示布局；
         */
        mRecyclerView.setLayoutManager(new FullyGridLayoutManager(getActivity(), 2));
        // Turns off nested scrolling for the list so it does not drive the collapsing app bar on
        // its own.
        mRecyclerView.setNestedScrollingEnabled(false);
        homeRecyclerViewAdapter = new HomeRecyclerViewAdapter(getActivity());
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(homeRecyclerViewAdapter);
        mRecyclerView.setAdapter(mLRecyclerViewAdapter);

        // Pull-to-refresh is handled by the surrounding SwipeRefreshLayout, so the list's own pull
        // refresh stays off while load-more stays on.
        mRecyclerView.setPullRefreshEnabled(false);
        mRecyclerView.setLoadMoreEnabled(true);

        main_ll_activity2.setOnClickListener(this);
        main_ll_activity3.setOnClickListener(this);
        main_img_num.setOnClickListener(this);
        main_img_join.setOnClickListener(this);
        main_ll_begin.setOnClickListener(this);
        main_ll_review.setOnClickListener(this);
        mLRecyclerViewAdapter.setOnItemClickListener(this);
        home_swipe_layout.setOnRefreshListener(this);
        viewFlipper.setOnClickListener(this);
        rlOutStandingMedia.setOnClickListener(this);
        rlAiXiuMaster.setOnClickListener(this);


        home_bt_join.setOnClickListener(this);

        // The flipper stays unclickable until getHomePage has filled it, so a tap cannot index an
        // empty feed; it is made clickable again after the items are added.
        viewFlipper.setClickable(false);

        // Scales the refresh spinner in and moves its start and end positions so it shows below
        // the top edge.
        home_swipe_layout.setProgressViewOffset(true, -20, 100);
        // Shows the compact title bar and disables pull-to-refresh while the app bar is fully
        // collapsed, and reverses both on the way back. Example with a total scroll range of 300:
        // offset 0 gives EXPANDED, offset -300 gives COLLAPSED, offset -150 gives INTERNEDIATE.
        // The state checks make each change happen once per transition rather than on every scroll
        // pixel.
        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (verticalOffset == 0) {
                    //verticalOffset为0时，表明完全展开
                    if (homeFragmentState != CollapsingToolbarLayoutState.EXPANDED) {
                        homeFragmentState = CollapsingToolbarLayoutState.EXPANDED;
                        home_rl_title.setVisibility(View.GONE);
                        home_swipe_layout.setEnabled(true);
                    }
                } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                    if (homeFragmentState != CollapsingToolbarLayoutState.COLLAPSED) {
                        homeFragmentState = CollapsingToolbarLayoutState.COLLAPSED;
                        home_rl_title.setVisibility(View.VISIBLE);
                        home_swipe_layout.setEnabled(false);

                    }
                } else {
                    // The title bar and swipe refresh are restored only when leaving COLLAPSED;
                    // moving from EXPANDED into the middle range only updates the state.
                    if (homeFragmentState != CollapsingToolbarLayoutState.INTERNEDIATE) {
                        if (homeFragmentState == CollapsingToolbarLayoutState.COLLAPSED) {
                            home_rl_title.setVisibility(View.GONE);
                            home_swipe_layout.setEnabled(true);
                        }
                        homeFragmentState = CollapsingToolbarLayoutState.INTERNEDIATE;//修改状态标记为中间
                    }
                }
            }
        });
    }

    /**
     * 轮播
     */
    private void bannerConfig(final List<String> imgUrls) {
        // Dots are built before the page listener is set, because onPageSelected indexes mDots for
        // every selected page.
        bannerDot(imgUrls);

        //设置显示样式
        mBanner.setBannerStyle(0);
        //设置图片加载
        mBanner.setImageLoader(new GlideImageLoader());
        //设置图片地址
        mBanner.setImages(imgUrls);
        //设置显示动画
        mBanner.setBannerAnimation(Transformer.DepthPage);
        //设置是否自动轮播
        mBanner.isAutoPlay(true);
        //设置轮播时间
        mBanner.setDelayTime(2500);
        //轮播显示的位置
        mBanner.setIndicatorGravity(6);
        // Copies the selected activity's id and counts into the banner widgets and moves the
        // highlighted dot. Counts above 10000 are divided by 10000 and formatted with one decimal
        // followed by 万: 25000 becomes 2.5 and shows as 2.5万, while 9800 shows as 9800.
        mBanner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The banner's page index is one ahead of activityEntityList. Index 0 is clamped
                // to 1 and indexes past the last image to the last image before position - 1 is
                // read. Example: page 3 reads entry 2 and lights dot 2.
                if (position > imgUrls.size()) {
                    position = imgUrls.size();
                }
                if (position == 0) {
                    position = 1;
                }
                iid = activityEntityList.get(position - 1).getIid() + "";
                // The pattern keeps one fraction digit and no leading zero, which is enough
                // because only values above 10000 reach it, so the quotient is always above 1.
                DecimalFormat df = new DecimalFormat(".0");
                if (activityEntityList.get(position - 1).getPart_count() > 10000) {
                    float prat_count = activityEntityList.get(position - 1).getPart_count() / 10000f;
                    text_banner_joinnum.setText(df.format(prat_count) + "万");
                } else {
                    text_banner_joinnum.setText(activityEntityList.get(position -1).getPart_count() + "");
                }
                if (activityEntityList.get(position - 1).getFollow_count() > 10000) {
                    float follow_count = activityEntityList.get(position - 1).getFollow_count() / 10000f;
                    text_banner_follownum.setText(df.format(follow_count) + "万");
                } else {
                    text_banner_follownum.setText(activityEntityList.get(position - 1).getFollow_count() + "");
                }
                // Resets every dot first, so exactly one dot is highlighted after each page
                // change.
                for (int i = 0; i < imgUrls.size(); i++) {
                    mDots.get(i).setImageResource(R.drawable.dot_nor);
                }
                mDots.get(position - 1).setImageResource(R.drawable.dot_cur);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // A banner click ignores the clicked position and opens iid, the id stored by the last
        // onPageSelected.
        mBanner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                // Rapid repeated clicks are ignored before the network check.
                if (NoDoubleClickUtil.isNotFastClick()) {
                    if (NetWorkUtils.isNetworkAvailable(getActivity())) {
                        Intent intent = new Intent(getActivity(),
                                ActivityDetailsActivity.class);
                        intent.putExtra("activityId", iid);
                        startActivity(intent);
                        // Auto-play is paused when leaving for the details screen; onResume starts
                        // it again on return.
                        mBanner.stopAutoPlay();
                    } else {
                        Toast.makeText(getActivity(), "网络不给力，请检查网络设置！", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        // Started after the page listener is set, so the first page shown sets iid and the counters.
        mBanner.start();

    }

    @Override
    public void onClick(View view) {
        // Every branch checks the network first and shows a toast instead of navigating when it is
        // missing.
        if (NoDoubleClickUtil.isNotFastClick()) {
            switch (view.getId()) {
                case R.id.main_img_join:
                    if (NetWorkUtils.isNetworkAvailable(getActivity())) {
                        Intent intent = new Intent(getActivity(),
                                ActivityDetailsActivity.class);
                        intent.putExtra("activityId", iid);
                        startActivity(intent);
                        mBanner.stopAutoPlay();
                    } else {
                        Toast.makeText(getActivity(), "网络不给力，请检查网络设置！", Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Joining is blocked while the preferences report an upload in progress; otherwise
                // setDialog lets the user choose how to take part.
                case R.id.home_bt_join:
                    if (NetWorkUtils.isNetworkAvailable(getContext())) {
                        if (pre.isUpload()) {
                            Toast.makeText(getActivity(), "正在有音频或视频正在上传中，无法进入", Toast.LENGTH_SHORT).show();
                        } else {
                            setDialog();
                        }
                    } else {
                        Toast.makeText(getActivity(), "网络不给力，请检查网络设置！", Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Switches MainActivity to another tab; the two list shortcuts differ only in the
                // second argument, 1 here and 2 below.
                case R.id.main_ll_begin:
                    if (NetWorkUtils.isNetworkAvailable(getActivity())) {
                        mainActivity.gotoFragment(1, 1);
                    } else {
                        Toast.makeText(getActivity(), "网络不给力，请检查网络设置！", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.main_ll_review:
                    if (NetWorkUtils.isNetworkAvailable(getActivity())) {
                        mainActivity.gotoFragment(1, 2);
                    } else {
                        Toast.makeText(getActivity(), "网络不给力，请检查网络设置！", Toast.LENGTH_SHORT).show();
                    }
                    break;
                // The displayed child index selects the matching feed entry, which holds because
                // getHomePage adds one child per entry in list order. A recommend entry opens the
                // video player with its id as both uuid and iid and its name as both titles; any
                // other type opens the activity details for that id.
                case R.id.home_fragmet_vf:
                    if (NetWorkUtils.isNetworkAvailable(getActivity())) {
                        // An empty feed makes the tap do nothing.
                        if (homeFeedDataList.size() > 0) {
                            if ("recommend".equals(homeFeedDataList.get(viewFlipper.getDisplayedChild()).getType())) {
                                Intent intent = new Intent(getActivity(), VideoPlayActivity.class);
                                intent.putExtra("uuid", homeFeedDataList.get(viewFlipper.getDisplayedChild()).getId());
                                intent.putExtra("title", homeFeedDataList.get(viewFlipper.getDisplayedChild()).getName());
                                intent.putExtra("activity_title", homeFeedDataList.get(viewFlipper.getDisplayedChild()).getName());
                                intent.putExtra("iid", homeFeedDataList.get(viewFlipper.getDisplayedChild()).getId());
                                intent.putExtra("flag", "home_vf");
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(getActivity(), ActivityDetailsActivity.class);
                                intent.putExtra("activityId", homeFeedDataList.get(viewFlipper.getDisplayedChild()).getId());
                                startActivity(intent);
                            }
                        }
                    } else {
                        Toast.makeText(getActivity(), "网络不给力，请检查网络设置！", Toast.LENGTH_SHORT).show();
                    }
                    break;
                // The two cards open the ids that noticeBoard stored; if the list had fewer than
                // eight entries the related id stays unset.
                case R.id.main_ll_activity2:
                    if (NetWorkUtils.isNetworkAvailable(getActivity())) {
                        Intent intent1 = new Intent(getActivity(),
                                ActivityDetailsActivity.class);
                        intent1.putExtra("activityId", contentIid1);
                        startActivity(intent1);
                        mBanner.stopAutoPlay();
                    } else {
                        Toast.makeText(getActivity(), "网络不给力，请检查网络设置！", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.main_ll_activity3:
                    if (NetWorkUtils.isNetworkAvailable(getActivity())) {
                        Intent intent2 = new Intent(getActivity(),
                                ActivityDetailsActivity.class);
                        intent2.putExtra("activityId", contentIid2);
                        startActivity(intent2);
                        mBanner.stopAutoPlay();
                    } else {
                        Toast.makeText(getActivity(), "网络不给力，请检查网络设置！", Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Both shortcuts open QualityAgencyActivity and differ only in the media value
                // passed.
                case R.id.rl_outstanding_media:
                    if (NetWorkUtils.isNetworkAvailable(getContext())) {
                        Intent outstandingIntent = new Intent(getActivity(),
                                QualityAgencyActivity.class);
                        outstandingIntent.putExtra("media", "132");
                        startActivity(outstandingIntent);
                    } else {
                        Toast.makeText(getContext(), "网络不给力，请检查网络设置！", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.rl_aixiu_master:
                    if (NetWorkUtils.isNetworkAvailable(getContext())) {
                        Intent aixiuIntent = new Intent(getActivity(),
                                QualityAgencyActivity.class);
                        aixiuIntent.putExtra("media", "131");
                        startActivity(aixiuIntent);
                    } else {
                        Toast.makeText(getContext(), "网络不给力，请检查网络设置！", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }


    // Loads one page of videos; only page "1" is handled, and it replaces the grid contents and
    // the shared Common.vedioEntityList copy. The response code is compared as the string "0"
    // together with the message "success", and parse failures are printed and ignored, which still
    // stops the spinner.
    private void getVideoList(final String page, String iid) {
        try {
            mActivityRetrofit.get_videoPlay_ac_VedioList2(page, iid, new NetInterface.NetStringListener() {
                @Override
                public void onResponse(String response) {
                    // The pull-to-refresh spinner is stopped whenever the video request answers or
                    // fails. The no-network branch of onRefresh stops it otherwise.
                    home_swipe_layout.setRefreshing(false);
                    try {
                        VedioListResponse vedioListResponse = new Gson().fromJson(response, VedioListResponse.class);
                        if (vedioListResponse.getCode().equals("0")
                                && vedioListResponse.getMsg().equals("success")) {

                            if (page.equals("1")) {
                                homeRecyclerViewAdapter.clearData();
                                vedioEntityList.clear();
                                // The field now points at the response list, and onItemClick
                                // indexes this same list, so grid positions match the entries
                                // passed to the adapter.
                                vedioEntityList = vedioListResponse.getData();
                                homeRecyclerViewAdapter.addData(vedioEntityList);
                                // Tells the list that a load finished, passing the page size.
                                mRecyclerView.refreshComplete(limit);
                                homeRecyclerViewAdapter.notifyDataSetChanged();
                                // Common.vedioEntityList is filled with the same videos so other
                                // screens can read the list shown in the grid.
                                Common.init();
                                Common.vedioEntityList.clear();
                                Common.init();
                                Common.vedioEntityList.addAll(vedioListResponse.getData());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onErrorResponse() {
                    home_swipe_layout.setRefreshing(false);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Loads activities, builds the banner from the first six and the cards from the seventh and
    // eighth. Each banner image is the poster when it is neither null nor empty, otherwise the
    // plain image. Example with nine entries: six URLs go to the banner, entries 6 and 7 go to the
    // cards and entry 8 is not shown.
    private void get_ActivityList(int page) {
        try {
            mActivityRetrofit.activityList(page, limit, state, "", new NetInterface.NetStringListener() {
                @Override
                public void onResponse(String response) {
                    try {
                        ActivtyListResponse activtyListResponse = new Gson().fromJson(response, ActivtyListResponse.class);
                        if (activtyListResponse.getCode() == 0
                                && activtyListResponse.getMsg().equals("success")) {
                            if (activtyListResponse.getData() != null) {
                                activityEntityList = activtyListResponse.getData();
                                // Both loops differ only in their bound, which is the smaller of 6
                                // and the list size.
                                if (activityEntityList.size() >= 6) {
                                    for (int i = 0; i < 6; i++) {
                                        if (activityEntityList.get(i).getPosters() != null && !"".equals(activityEntityList.get(i).getPosters())) {
                                            imageUrls.add(activityEntityList.get(i).getPosters());
                                        } else {
                                            imageUrls.add(activityEntityList.get(i).getImg());
                                        }
                                    }
                                } else {
                                    for (int i = 0; i < activityEntityList.size(); i++) {

                                        if (activityEntityList.get(i).getPosters() != null && !"".equals(activityEntityList.get(i).getPosters())) {
                                            imageUrls.add(activityEntityList.get(i).getPosters());
                                        } else {
                                            imageUrls.add(activityEntityList.get(i).getImg());
                                        }

                                    }
                                }
                                // The banner and the cards are set up only after a successful,
                                // non-null response; on failure the previous banner stays as it
                                // was.
                                bannerConfig(imageUrls);

                                noticeBoard();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onErrorResponse() {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Fills the two cards below the banner from entries 6 and 7. Six or fewer entries hide the
    // whole block, exactly seven show only the first card, and more than seven show both; counts
    // above 10000 use the same one-decimal 万 format as the banner.
    private void noticeBoard() {
        DecimalFormat df = new DecimalFormat(".0");
        if (activityEntityList.size() <= 6) {
            include_ll.setVisibility(View.GONE);
        } else if (activityEntityList.size() == 7) {
            include_ll.setVisibility(View.VISIBLE);
            main_rl_activity3.setVisibility(View.GONE);
            home_content1_title1.setText(activityEntityList.get(6).getTitle());
            home_content1_mainbody.setText(activityEntityList.get(6).getDescription());
            if (activityEntityList.get(6).getPart_count() > 10000) {
                float part_count = activityEntityList.get(6).getPart_count() / 10000f;
                home_content1_join.setText("  参与：" + df.format(part_count) + "万");
            } else {
                home_content1_join.setText("  参与：" + activityEntityList.get(6).getPart_count());
            }

            if (activityEntityList.get(6).getFollow_count() > 10000) {
                float follow_count = activityEntityList.get(6).getFollow_count() / 10000f;
                home_content1_follow.setText(" 关注：" + df.format(follow_count) + "万");
            } else {
                home_content1_follow.setText(" 关注：" + activityEntityList.get(6).getFollow_count());
            }
            Uri uri1 = Uri.parse(activityEntityList.get(6).getImg());
            main_img_title1.setImageURI(uri1);
            // Stored as text so the card click can pass it as the activityId extra.
            contentIid1 = activityEntityList.get(6).getIid() + "";
        } else if (activityEntityList.size() > 7) {
            include_ll.setVisibility(View.VISIBLE);
            main_rl_activity3.setVisibility(View.VISIBLE);
            home_content1_title1.setText(activityEntityList.get(6).getTitle());
            home_content2_title1.setText(activityEntityList.get(7).getTitle());
            home_content1_mainbody.setText(activityEntityList.get(6).getDescription());
            home_content2_mainbody.setText(activityEntityList.get(7).getDescription());
            if (activityEntityList.get(6).getPart_count() > 10000) {
                float part_count = activityEntityList.get(6).getPart_count() / 10000f;
                home_content1_join.setText("  参与：" + df.format(part_count) + "万");
            } else {
                home_content1_join.setText("  参与：" + activityEntityList.get(6).getPart_count());
            }

            if (activityEntityList.get(6).getFollow_count() > 10000) {
                float follow_count = activityEntityList.get(6).getFollow_count() / 10000f;
                home_content1_follow.setText(" 关注：" + df.format(follow_count) + "万");
            } else {
                home_content1_follow.setText(" 关注：" + activityEntityList.get(6).getFollow_count());
            }
            if (activityEntityList.get(7).getPart_count() > 10000) {
                float part_count = activityEntityList.get(7).getPart_count() / 10000f;
                home_content2_join.setText("  参与：" + df.format(part_count) + "万");
            } else {
                home_content2_join.setText("  参与：" + activityEntityList.get(7).getPart_count());
            }
            if (activityEntityList.get(7).getFollow_count() > 10000) {
                float follow_count = activityEntityList.get(7).getFollow_count() / 10000f;
                home_content2_follow.setText(" 关注：" + df.format(follow_count) + "万");
            } else {
                home_content2_follow.setText(" 关注：" + activityEntityList.get(7).getFollow_count());
            }
            Uri uri1 = Uri.parse(activityEntityList.get(6).getImg());
            Uri uri2 = Uri.parse(activityEntityList.get(7).getImg());
            main_img_title1.setImageURI(uri1);
            main_img_title2.setImageURI(uri2);
            contentIid1 = activityEntityList.get(6).getIid() + "";
            contentIid2 = activityEntityList.get(7).getIid() + "";
        }
    }

    // Log tag under which the raw activity-count response is recorded.
    public static final String BugTag = "HomeFragmentRes";

    // Loads the event feed and rebuilds the ViewFlipper with one colored line per entry. A
    // non-zero code or an empty list keeps the previous feed and its children.
    private void getHomePage(int page, int limit) {
        mActivityRetrofit.getHomePage(page, limit, new NetInterface.NetStringListener() {
            @Override
            public void onResponse(String response) {
                // The flipper is null after onDestroy, so a response that arrives after the
                // fragment is gone is dropped.
                if (viewFlipper == null) {
                    return;
                }
                HomeFeedEntity homeFeedEntity = new Gson().fromJson(response, HomeFeedEntity.class);
                if (homeFeedEntity.getCode() == 0) {
                    if (homeFeedEntity.getData().size() > 0) {
                        homeFeedDataList = homeFeedEntity.getData();
                        // 刷新时清除旧的条目，保持与数据一致
                        viewFlipper.removeAllViews();
                        for (int i = 0; i < homeFeedDataList.size(); i++) {
                            flipperView = View.inflate(getActivity(), R.layout.home_fragment_viewfilpper_item, null);
                            TextView first_paragraph = (TextView) flipperView.findViewById(R.id.first_paragraph);
                            // Colors are applied by character ranges that follow the concatenation
                            // order. Example for recommend with nickname Ann and name Cat:
                            // nickname [0,3), connector text of length 5 [3,8), name [8,11),
                            // closing text of length 6 [11,17). ("" + name) matches how the name
                            // was concatenated, so a null name is measured as the four characters
                            // of "null".
                            if ("recommend".equals(homeFeedDataList.get(i).getType())) {
                                SpannableString tss = new SpannableString(homeFeedDataList.get(i).getNickname() + " 的视频：" + homeFeedDataList.get(i).getName() + " 被推荐了！");
                                tss.setSpan(new ForegroundColorSpan(Color.parseColor("#efaa5f")), 0, homeFeedDataList.get(i).getNickname().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                tss.setSpan(new ForegroundColorSpan(Color.parseColor("#8d8e90")), homeFeedDataList.get(i).getNickname().length(), (homeFeedDataList.get(i).getNickname().length() + " 的视频：".length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                tss.setSpan(new ForegroundColorSpan(Color.parseColor("#9591f6")), (homeFeedDataList.get(i).getNickname().length() + " 的视频：".length()), (homeFeedDataList.get(i).getNickname().length() + " 的视频：".length() + ("" + homeFeedDataList.get(i).getName()).length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                tss.setSpan(new ForegroundColorSpan(Color.parseColor("#8d8e90")), (homeFeedDataList.get(i).getNickname().length() + " 的视频：".length() + ("" + homeFeedDataList.get(i).getName()).length()), (homeFeedDataList.get(i).getNickname().length() + " 的视频：".length() + ("" + homeFeedDataList.get(i).getName()).length() + " 被推荐了！".length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                first_paragraph.setText(tss);
                            } else if ("part".equals(homeFeedDataList.get(i).getType())) {
                                SpannableString tss = new SpannableString(homeFeedDataList.get(i).getNickname() + " 参与了活动：" + homeFeedDataList.get(i).getName());
                                tss.setSpan(new ForegroundColorSpan(Color.parseColor("#efaa5f")), 0, homeFeedDataList.get(i).getNickname().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                tss.setSpan(new ForegroundColorSpan(Color.parseColor("#8d8e90")), homeFeedDataList.get(i).getNickname().length(), (homeFeedDataList.get(i).getNickname().length() + " 参与了活动：".length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                tss.setSpan(new ForegroundColorSpan(Color.parseColor("#f0426d")), (homeFeedDataList.get(i).getNickname().length() + " 参与了活动：".length()), (homeFeedDataList.get(i).getNickname().length() + " 参与了活动：".length() + ("" + homeFeedDataList.get(i).getName()).length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                first_paragraph.setText(tss);
                            } else {

                                SpannableString tss = new SpannableString(homeFeedDataList.get(i).getNickname() + " 关注了活动：" + homeFeedDataList.get(i).getName());
                                tss.setSpan(new ForegroundColorSpan(Color.parseColor("#efaa5f")), 0, homeFeedDataList.get(i).getNickname().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                tss.setSpan(new ForegroundColorSpan(Color.parseColor("#8d8e90")), homeFeedDataList.get(i).getNickname().length(), (homeFeedDataList.get(i).getNickname().length() + " 关注了活动：".length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                tss.setSpan(new ForegroundColorSpan(Color.parseColor("#f0426d")), (homeFeedDataList.get(i).getNickname().length() + " 关注了活动：".length()), (homeFeedDataList.get(i).getNickname().length() + " 关注了活动：".length() + ("" + homeFeedDataList.get(i).getName()).length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                first_paragraph.setText(tss);
                            }
                            viewFlipper.addView(flipperView);
                        }
                        // Enables taps and automatic flipping only after all children exist.
                        viewFlipper.setClickable(true);
                        viewFlipper.setAutoStart(true);
                        viewFlipper.startFlipping();
                    }
                }
            }

            @Override
            public void onErrorResponse() {

            }
        });
    }

    // Loads the counters for not-started and finished activities; the raw response is logged first
    // and the counters change only when the code is 0 and data is present.
    private void getActivityNum(String type) {
        mActivityRetrofit.getActivityNum(type, new NetInterface.NetStringListener() {
            @Override
            public void onResponse(String response) {
                BuglyLog.v(BugTag, response);
                ActivityNumEntity activityNumEntity = new Gson().fromJson(response, ActivityNumEntity.class);
                if (activityNumEntity.getCode() == 0) {
                    if (activityNumEntity.getData() != null) {
                        numEntity = activityNumEntity.getData();
                        home_text_nostart.setText(numEntity.getNostart() + "");
                        home_text_over.setText(numEntity.getOver() + "");
                    }
                }
            }

            @Override
            public void onErrorResponse() {

            }
        });
    }

    // With a network it stops the banner, clears the banner URLs and dots so the reloaded list
    // does not append to the old one, and sends the same four requests as initData. The spinner
    // stays visible until the video request answers; without a network it is stopped here at once.
    @Override
    public void onRefresh() {
        if (NetWorkUtils.isNetworkAvailable(getActivity())) {
            mBanner.stopAutoPlay();
            mCurrentPage = 1;
            imageUrls.clear();
            home_banner_dot.removeAllViews();
            get_ActivityList(mCurrentPage);
            getActivityNum(type);
            getVideoList("1", "");
            getHomePage(1, 20);
            mBanner.start();
        } else {
            Toast.makeText(getActivity(), "网络不给力，请检查网络设置", Toast.LENGTH_LONG).show();
            home_swipe_layout.setRefreshing(false);
        }
    }

    // Opens the video at the tapped grid position with its uuid, titles and activity id, marking
    // the launch with both origin flags and the position.
    @Override
    public void onItemClick(View view, int position) {
        if (NetWorkUtils.isNetworkAvailable(getActivity())) {
            // An empty list means the videos have not loaded, so the user is asked to refresh
            // instead.
            if (vedioEntityList.size() > 0) {
                Intent intent = new Intent(getActivity(), VideoPlayActivity.class);
                intent.putExtra("uuid", vedioEntityList.get(position).getUuid());
                intent.putExtra("title", vedioEntityList.get(position).getTitle());
                intent.putExtra("iid", vedioEntityList.get(position).getIid());
                intent.putExtra("activity_title", vedioEntityList.get(position).getActive_title());
                intent.putExtra("isFromCall", true);
                intent.putExtra("isFromDetail", true);
                intent.putExtra("currentPosition", position);
                startActivity(intent);
            } else {
                Toast.makeText(getActivity(), "网络不给力，请刷新后重试！", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getActivity(), "网络不给力，请检查网络设置！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 轮播dot
     *
     * @param imgUrls
     */
    private void bannerDot(List<String> imgUrls) {
        // A new list replaces the old dots and their views are removed, so the dot count always
        // equals the number of image URLs passed in.
        mDots = new ArrayList<ImageView>();
        home_banner_dot.removeAllViews();
        for (int i = 0; i < imgUrls.size(); i++) {
            ImageView imageView = new ImageView(getActivity());
            // Each dot is a fixed 25 by 25 pixel view with 5 pixels of padding on every side.
            imageView.setLayoutParams(new ViewGroup.LayoutParams(25, 25));
            imageView.setPadding(5, 5, 5, 5);
            imageView.setImageResource(R.drawable.dot_nor);
            mDots.add(imageView);
            home_banner_dot.addView(imageView);
        }
        // The first dot is highlighted only when there are at least two; with a single image none
        // is lit until onPageSelected runs.
        if (mDots.size() > 1) {
            mDots.get(0).setImageResource(R.drawable.dot_cur);
        }
    }

    /**
     * 参与方式选择对话框：拍摄或本地上传
     */
    private void setDialog() {
        // Offers three choices: shoot, local upload, or cancel. Both non-cancel buttons open
        // ShootActivity, and only local upload adds the flag extra bt_join.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setPositiveButton("拍摄", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(getActivity(), ShootActivity.class);
                startActivity(intent);
            }
        });
        builder.setNegativeButton("本地上传", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(getActivity(), ShootActivity.class);
                intent.putExtra("flag", "bt_join");
                startActivity(intent);
            }
        });
        builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                //关闭dialog
                dialog.dismiss();
            }
        });
        builder.create().show();
    }


    // States tracked by the app bar offset listener so the title bar and refresh toggle run once
    // per transition.
    private enum CollapsingToolbarLayoutState {
        //展开后   折叠后   折叠展开中间
        EXPANDED, COLLAPSED, INTERNEDIATE
    }
}
