/*
 * Shows the details page for one activity, whose id arrives in the "activityId" extra. Online, it
 * requests the activity details, the server time and the first page of submitted works; offline,
 * it fills the page from rows stored locally with LitePal under the same iid. Works appear in a
 * two-column grid. Touching up at the bottom of the outer scroll view requests the next page, and
 * each page is added to vedioEntityList and mirrored into Common.ac_VedioEntityList. Follow state
 * lives in isConcerned and followNum: logged-out users follow through a local ActivityEntity row,
 * and logged-in users through server requests. The upload entry turns on only after the details
 * load, and only inside the activity's start and finish window.
 */
package com.ixtato.paike.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.ixtato.paike.R;
import com.ixtato.paike.adapter.DetailsViewAdapter;
import com.ixtato.paike.entity.AcStateResponse;
import com.ixtato.paike.entity.ActivityDetailsResponse;
import com.ixtato.paike.entity.ActivityEntity;
import com.ixtato.paike.entity.AddAttentionEntity;
import com.ixtato.paike.entity.NetTimeEntity;
import com.ixtato.paike.entity.VedioEntity;
import com.ixtato.paike.entity.VedioListResponse;
import com.ixtato.paike.service.Common;
import com.ixtato.paike.util.NetWorkUtils;
import com.ixtato.paike.util.PreferencesService;
import com.ixtato.paike.util.ShareMethod;
import com.ixtato.paike.volley.ActivityRetrofit;
import com.ixtato.paike.volley.AttentionRetrofit;
import com.ixtato.paike.volley.NetInterface;
import com.ixtato.paike.volley.NetTimeRetrofit;
import com.ixtato.paike.volley.PlayLogRetrofit;
import com.facebook.drawee.view.SimpleDraweeView;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * Function:活动详情界面，从活动界面进入时带活动ID，"isEnd"表示该活动为往期活动，"isComing"表示该活动为即将开始的活动
 */
public class ActivityDetailsActivity extends BaseActivity implements View.OnClickListener, OnItemClickListener, View.OnTouchListener, SwipeRefreshLayout.OnRefreshListener {
    /***
     * 往期活动
     */
    private String isEnd;
    /****
     * 即将开始的活动
     */
    private String isComing;
    /****
     * 从其他界面传来的活动id
     */
    private String iid;
    /**
     * title1 sits in the collapsed toolbar and title2 in the page body; both show the same title.
     * The other views show the description, the join and follow counts and the host name.
     */
    private TextView details_text_title1, details_text_title2, details_text_all, details_text_joinnum, details_text_follownum, details_text_hostname;
    /**
     * Shows how many days are left. It is set only while the finish time has not passed and is
     * hidden once it has.
     */
    private TextView details_activity_endnum;
    private SwipeRefreshLayout details_activity_swip;
    /**
     * Pattern ".0" is used only for counts above 10000 after they are divided by 10000. For
     * example, 25000 becomes 2.5, shown as "2.5万".
     */
    private DecimalFormat df;
    private NetTimeRetrofit netTimeRetrofit;
    private ActivityRetrofit activityRetrofit;
    private AttentionRetrofit mAttentionRetrofit;
    private PlayLogRetrofit mPlayLogCookieRetrofit;
    /**
     * Created once in onResume and reused. It is registered on every resume and unregistered on
     * every pause, so it is never registered twice.
     */
    BaseActivity.NetWorkStateReceiver netWorkStateReceiver;
    private NestedScrollView details_nested_scrollview;
    private PopupWindow mPopupWindow;
    /**
     * True while the description is expanded. Each click on details_text_all flips it.
     */
    private boolean check;
    /***
     * 活动的图片
     */
    private SimpleDraweeView simpleDraweeView;
    private LRecyclerView mRecyclerView;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    private DetailsViewAdapter mAdapter;
    private LinearLayout details_title_ll, details_join_work, details_ll_upload, details_audio_ll;
    private ShareMethod method;
    private AppBarLayout appBar;
    /**
     * Millisecond time used to check the activity window. getNetTime sets it from the server or
     * the device clock, and the details response also sets it from the device clock just before
     * its checks.
     */
    private long currentMills;
    /**
     * The last app bar state the offset listener acted on. The listener changes views only when
     * the state differs from this value, so repeated offsets in the same state do nothing.
     */
    private CollapsingToolbarLayoutState activityDetailsActivityState;
    private CollapsingToolbarLayout collapsingToolbarLayout;
    private ImageView details_img_back1, details_img_share1, details_img_follow1, details_img_follow2;
    /**
     * Counts copied from the details response. followNum then moves by one on each follow or
     * unfollow without a refetch; joinNUm is only stored.
     */
    private int followNum, joinNUm;
    /**
     * Decides whether a follow icon click calls add_concern or cancle_concern. It starts false and
     * is set by getAcState or by a successful follow or unfollow.
     */
    private boolean isConcerned;
    private String str;
    private VedioEntity vedioEntity;
    /**
     * Stays null until a details response succeeds; offline loading never sets it. The upload and
     * record clicks, sharing and the local follow path all read it.
     */
    private ActivityEntity activityEntity;
    /**
     * Backs the grid. onItemClick indexes it by position, so it must keep the same order as the
     * adapter, which is filled from it.
     */
    private List<VedioEntity> vedioEntityList;
    /**
     * Cached activity rows read only in offline mode. Only the first row is used.
     */
    private List<ActivityEntity> activityEntityList;
    private PreferencesService pre;
    private ImageView details_video_img;
    private TextView details_video_text;
    /**
     * One-based page number. onRefresh resets it to 1, and each bottom-of-scroll touch increments
     * it before a request.
     */
    private int mCurrentPage = 1;
    /**
     * Passed to refreshComplete as the page size the list reports.
     */
    private int limit = 20;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);
        // initView must run first because initData uses the adapter, the list, df and the text
        // views that initView creates.
        initView();
        initData();
    }

    @Override
    protected void handler(Message msg) {

    }

    @Override
    protected void onResume() {
        // Created lazily once; later resumes reuse the same instance.
        if (netWorkStateReceiver == null) {
            netWorkStateReceiver = new NetWorkStateReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Listens for connectivity changes while the screen is in the foreground. The matching
        // unregister is in onPause.
        registerReceiver(netWorkStateReceiver, filter);
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Pairs with the registration in onResume. Unregistering a receiver that is not registered
        // throws IllegalArgumentException, so this relies on onResume always coming first.
        unregisterReceiver(netWorkStateReceiver);
        super.onPause();
    }

    /***
     * 初始化控件
     */
    private void initView() {
        // Both flags are compared as literal strings. A missing extra gives null, which the
        // literal-first equals calls below handle.
        isEnd = getIntent().getStringExtra("isEnd");
        isComing = getIntent().getStringExtra("isComing");
        df = new DecimalFormat(".0");
        pre = new PreferencesService(this);
        // Each network helper is a shared instance taken from getInstance.
        activityRetrofit = ActivityRetrofit.getInstance();
        mAttentionRetrofit = AttentionRetrofit.getInstance();
        mPlayLogCookieRetrofit = PlayLogRetrofit.getInstance();
        netTimeRetrofit = NetTimeRetrofit.getInstance();
        method = new ShareMethod();
        details_nested_scrollview = (NestedScrollView) findViewById(R.id.details_nested_scrollview);
        details_activity_swip = (SwipeRefreshLayout) findViewById(R.id.details_activity_swip);
        details_img_back1 = (ImageView) findViewById(R.id.details_img_back1);
        details_img_share1 = (ImageView) findViewById(R.id.details_img_share1);
        details_img_follow1 = (ImageView) findViewById(R.id.details_img_follow1);
        details_img_follow2 = (ImageView) findViewById(R.id.details_img_follow2);
        details_text_joinnum = (TextView) findViewById(R.id.details_text_joinnum);
        details_text_follownum = (TextView) findViewById(R.id.details_text_follownum);
        details_activity_endnum = (TextView) findViewById(R.id.details_activity_endnum);
        details_text_title1 = (TextView) findViewById(R.id.details_text_title1);
        details_text_title2 = (TextView) findViewById(R.id.details_text_title2);
        details_text_all = (TextView) findViewById(R.id.details_text_all);
        details_text_hostname = (TextView) findViewById(R.id.details_text_hostname);
        simpleDraweeView = (SimpleDraweeView) findViewById(R.id.details_img);
        details_title_ll = (LinearLayout) findViewById(R.id.details_title_ll);
        details_join_work = (LinearLayout) findViewById(R.id.details_join_work);
        details_ll_upload = (LinearLayout) findViewById(R.id.details_ll_upload);
        details_audio_ll = (LinearLayout) findViewById(R.id.details_audio_ll);
        details_video_text = (TextView) findViewById(R.id.details_video_text);
        details_video_img = (ImageView) findViewById(R.id.details_video_img);
        collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.details_activity_collapsing);
        appBar = (AppBarLayout) findViewById(R.id.details_activity_app_bar);
        mRecyclerView = (LRecyclerView) findViewById(R.id.details_activity_recyclerView);
        // Two columns. Nested scrolling is turned off so the grid scrolls with the
        // NestedScrollView page; paging is therefore detected from the outer scroll view in
        // onTouch.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        mRecyclerView.setNestedScrollingEnabled(false);
        mAdapter = new DetailsViewAdapter(this);
        // The LRecyclerViewAdapter wraps DetailsViewAdapter. The item click listener is set on the
        // wrapper, which reports positions to onItemClick.
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(mAdapter);
        mRecyclerView.setAdapter(mLRecyclerViewAdapter);
        // The list's own pull-to-refresh is off because the surrounding SwipeRefreshLayout calls
        // onRefresh.
        mRecyclerView.setPullRefreshEnabled(false);
        mRecyclerView.setLoadMoreEnabled(true);
        mLRecyclerViewAdapter.setOnItemClickListener(this);
        // Must run after simpleDraweeView is found, since it edits that view's layout params.
        changeImgWidthAndHeight();
        details_nested_scrollview.setOnTouchListener(this);
        details_img_back1.setOnClickListener(this);
        details_img_share1.setOnClickListener(this);
        details_img_follow1.setOnClickListener(this);
        details_img_follow2.setOnClickListener(this);
        details_text_all.setOnClickListener(this);
        details_ll_upload.setOnClickListener(this);
        details_audio_ll.setOnClickListener(this);
        details_activity_swip.setOnRefreshListener(this);
        // setOnClickListener above makes the view clickable, so it has to be turned off after that
        // call. It stays off until a successful details response enables it.
        details_ll_upload.setClickable(false);
        // Past or upcoming activities disable both upload and record and grey the upload button. A
        // later details response re-enables upload clicks and then decides again from the start
        // and finish times, so these flags decide clickability only until that response arrives.
        if ("isEnd".equals(isEnd) || "isComing".equals(isComing)) {
            details_ll_upload.setClickable(false);
            details_audio_ll.setClickable(false);
            details_ll_upload.setBackgroundResource(R.drawable.solid_shape);
        }
        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // An offset of 0 means the app bar is fully expanded.
                if (verticalOffset == 0) {
                    // Views change only when the state actually changes.
                    if (activityDetailsActivityState != CollapsingToolbarLayoutState.EXPANDED) {
                        activityDetailsActivityState = CollapsingToolbarLayoutState.EXPANDED;
                        details_img_back1.setBackgroundResource(R.drawable.icon_back1);
                        details_img_share1.setBackgroundResource(R.drawable.icon_share1);
                        details_text_title1.setVisibility(View.GONE);
                        details_img_follow2.setVisibility(View.GONE);
                        // Pull-to-refresh is disabled only in the collapsed state and switched
                        // back on here and when leaving the collapsed state.
                        details_activity_swip.setEnabled(true);
                    }
                } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                    if (activityDetailsActivityState != CollapsingToolbarLayoutState.COLLAPSED) {
                        activityDetailsActivityState = CollapsingToolbarLayoutState.COLLAPSED;
                        details_img_back1.setBackgroundResource(R.drawable.icon_back2);
                        details_img_share1.setBackgroundResource(R.drawable.icon_share2);
                        details_text_title1.setVisibility(View.VISIBLE);
                        details_img_follow2.setVisibility(View.VISIBLE);
                        details_activity_swip.setEnabled(false);
                    }
                } else {
                    // Partly expanded. The expanded look is restored only when coming from the
                    // collapsed state; coming from expanded, the views already match.
                    if (activityDetailsActivityState != CollapsingToolbarLayoutState.INTERNEDIATE) {
                        if (activityDetailsActivityState == CollapsingToolbarLayoutState.COLLAPSED) {
                            details_img_back1.setBackgroundResource(R.drawable.icon_back1);
                            details_img_share1.setBackgroundResource(R.drawable.icon_share1);
                            details_text_title1.setVisibility(View.GONE);
                            details_img_follow2.setVisibility(View.GONE);
                            details_activity_swip.setEnabled(true);
                        }
                        activityDetailsActivityState = CollapsingToolbarLayoutState.INTERNEDIATE;
                    }
                }
            }
        });
    }

    private void initData() {
        // Starts empty. A page 1 response later replaces it with the server list.
        vedioEntityList = new ArrayList<>();
        iid = getIntent().getStringExtra("activityId");
        // The three requests are independent, and their responses can arrive in any order.
        if (NetWorkUtils.isNetworkAvailable(this)) {
            getNetTime();
            getActivityDetails(iid);
            getVideoList("" + mCurrentPage, "" + iid);
        } else {
            // Offline: works previously stored locally whose iid column matches this activity.
            vedioEntityList = DataSupport.where("iid = ?", String.valueOf(iid)).find(VedioEntity.class);
            if (vedioEntityList.size() > 0) {
                mAdapter.addData(vedioEntityList);
                // Tells the list that a load of up to limit items finished, then redraws.
                mRecyclerView.refreshComplete(limit);
                mAdapter.notifyDataSetChanged();
            } else {
                // With no cached works, the works section is hidden.
                details_join_work.setVisibility(View.GONE);
            }
            // add_concern saves such a row when a logged-out user follows, so this finds data only
            // for activities followed locally.
            activityEntityList = DataSupport.where("iid = ?", String.valueOf(iid)).find(ActivityEntity.class);
            if (activityEntityList.size() > 0) {
                Uri uri = Uri.parse(activityEntityList.get(0).getImg());
                simpleDraweeView.setImageURI(uri);
                // Counts above 10000 are divided by 10000 and shown with one decimal and the 万
                // suffix. Exactly 10000 falls to the else branch and shows "10000".
                if (activityEntityList.get(0).getPart_count() > 10000) {
                    float part_count = (float) activityEntityList.get(0).getPart_count() / 10000;
                    details_text_joinnum.setText(df.format(part_count) + "万");
                } else {
                    details_text_joinnum.setText("" + activityEntityList.get(0).getPart_count());
                }
                if (activityEntityList.get(0).getFollow_count() > 10000) {
                    float follow_count = (float) activityEntityList.get(0).getFollow_count() / 10000;
                    details_text_follownum.setText(df.format(follow_count) + "万");
                } else {
                    details_text_follownum.setText("" + activityEntityList.get(0).getFollow_count());
                }
                details_text_all.setText(activityEntityList.get(0).getDescription());
                details_text_title1.setText(activityEntityList.get(0).getTitle());
                details_text_title2.setText(activityEntityList.get(0).getTitle());
                details_text_hostname.setText(activityEntityList.get(0).getHostname());
            }
        }
    }

    /**
     * 获取活动详情
     *
     * @param iid 活动Id
     */
    private void getActivityDetails(String iid) {
        activityRetrofit.getActivityDetails(iid, new NetInterface.NetStringListener() {
            @Override
            public void onResponse(String response) {
                // The page is filled only when code is 0, msg is "success" and data is present;
                // otherwise the response is ignored.
                ActivityDetailsResponse activtyDetailsResponse = new Gson().fromJson(response, ActivityDetailsResponse.class);
                if (activtyDetailsResponse.getCode() == 0 && activtyDetailsResponse.getMsg().equals("success") && activtyDetailsResponse.getData() != null) {
                    // Kept for the click, share and follow handlers, which all read this instance.
                    activityEntity = activtyDetailsResponse.getData();
                    Uri uri = Uri.parse(activityEntity.getImg());
                    simpleDraweeView.setImageURI(uri);
                    // Server counts become the base that follow and unfollow adjust.
                    joinNUm = activityEntity.getPart_count();
                    followNum = activityEntity.getFollow_count();
                    // The only place the upload entry becomes clickable. The checks below may turn
                    // it off again.
                    details_ll_upload.setClickable(true);
                    if (activityEntity.getPart_count() > 10000) {
                        float part_count = (float) activityEntity.getPart_count() / 10000;
                        details_text_joinnum.setText(df.format(part_count) + "万");
                    } else {
                        details_text_joinnum.setText("" + activityEntity.getPart_count());
                    }
                    if (activityEntity.getFollow_count() > 10000) {
                        float follow_count = (float) activityEntity.getFollow_count() / 10000;
                        details_text_follownum.setText(df.format(follow_count) + "万");
                    } else {
                        details_text_follownum.setText("" + activityEntity.getFollow_count());
                    }
                    /****
                     * 判断当前的时间是否在结束时间内
                     */
                    long end_time = activityEntity.getFinish_time() * 1000L;
                    // finish_time and start_time are in seconds, so both are multiplied by 1000
                    // before being compared with this millisecond value.
                    currentMills = System.currentTimeMillis();
                    if (end_time >= currentMills) {
                        double timeLine = Math.ceil((end_time - currentMills) / (1000.0 * 60 * 60 * 24));
                        // Example: exactly 3 whole days left gives timeLine 3.0, so the text says
                        // 3 days. Any part of a day left counts as a whole day.
                        details_activity_endnum.setText("距离结束还有" + (int) timeLine + "天");
                    }
                    /***
                     * 判断当前的时间是否在活动时间内
                     */
                    if (activityEntity.getStart_time() * 1000L > currentMills || end_time < currentMills) {
                        // Before the start time or after the finish time, upload and record are
                        // disabled and the upload button is greyed.
                        details_ll_upload.setClickable(false);
                        details_audio_ll.setClickable(false);
                        details_ll_upload.setBackgroundResource(R.drawable.solid_shape);
                    }
                    if (end_time < currentMills) {
                        // After the finish time the countdown is hidden; before it, the text set
                        // above shows.
                        details_activity_endnum.setVisibility(View.GONE);
                    }
                    details_text_all.setText(activityEntity.getDescription());
                    details_text_title1.setText(activityEntity.getTitle());
                    details_text_title2.setText(activityEntity.getTitle());
                    details_text_hostname.setText(activityEntity.getHostname());
                    // "video" hides the separate record entry. "audio" relabels the upload button
                    // for audio, swaps its icon and also hides the record entry. Any other type,
                    // empty included, leaves both entries visible.
                    if ("video".equals(activityEntity.getCollection_type())) {
                        details_audio_ll.setVisibility(View.GONE);
                    } else if ("audio".equals(activityEntity.getCollection_type())) {
                        details_video_text.setText("上传音频作品");
                        details_video_img.setBackgroundResource(R.drawable.icon_upaudio);
                        details_audio_ll.setVisibility(View.GONE);
                    }
                    // Runs only after activityEntity is set, because the logged-out branch of
                    // getAcState reads its iid.
                    getAcState();
                }
            }

            // Failures are ignored, so the page keeps whatever it already shows.
            @Override
            public void onErrorResponse() {

            }
        });
    }

    @Override
    public void onRefresh() {
        // Restarts paging at 1 and empties the adapter so the page 1 response is not added on top
        // of old items.
        mCurrentPage = 1;
        mAdapter.clearData();
        getActivityDetails(iid);
        getVideoList("" + mCurrentPage, "" + iid);
        // The spinner stops at once rather than waiting for the two requests to answer.
        details_activity_swip.setRefreshing(false);
    }

    /**
     * 设置img的宽高
     */
    private void changeImgWidthAndHeight() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;
        // Three-to-two aspect ratio, with integer division first. For example, a width of 1080
        // gives 360 × 2 = 720, and 1000 gives 333 × 2 = 666.
        int height = (screenW / 3) * 2;
        ViewGroup.LayoutParams para = simpleDraweeView.getLayoutParams();
        para.width = screenW;
        para.height = height;
        simpleDraweeView.setLayoutParams(para);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Both follow icons, the one in the body and the one in the collapsed bar, share one
            // toggle based on isConcerned.
            case R.id.details_img_follow1://关注
            case R.id.details_img_follow2:
                if (!isConcerned) {
                    add_concern();
                } else {
                    cancle_concern();
                }
                break;
            case R.id.details_text_all:
                // Switches between six visible lines and an effectively unlimited 10000 lines.
                if (!check) {
                    details_text_all.setMaxLines(10000);
                    details_text_all.requestLayout();
                    check = true;
                } else {
                    details_text_all.setMaxLines(6);
                    details_text_all.requestLayout();
                    check = false;
                }
                break;
            case R.id.details_img_back1: //返回
                finish();
                break;
            case R.id.details_img_share1: //分享
                popwindow();
                break;
            // This button becomes clickable only in the details response, after activityEntity is
            // set. It needs a network connection and no upload already running (pre.isUpload). An
            // empty or "video" type opens ShootActivity; "audio" opens RecordActivity with the
            // activity image; any other type does nothing.
            case R.id.details_ll_upload:  //上传作品
                if (NetWorkUtils.isNetworkAvailable(this)) {
                    if (pre.isUpload()) {
                        Toast.makeText(this, "正在有音频或视频正在上传中，无法进入", Toast.LENGTH_SHORT).show();
                    } else {
                        if ("".equals(activityEntity.getCollection_type()) || "video".equals(activityEntity.getCollection_type())) {
                            Intent intent = new Intent(this, ShootActivity.class);
                            intent.putExtra("flag", "activityDetails");
                            intent.putExtra("iid", "" + activityEntity.getIid());
                            startActivity(intent);
                        } else if ("audio".equals(activityEntity.getCollection_type())) {
                            Intent intent = new Intent(this, RecordActivity.class);
                            intent.putExtra("uri", activityEntity.getImg());
                            intent.putExtra("iid", "" + activityEntity.getIid());
                            startActivity(intent);
                        }
                    }
                } else {
                    Toast.makeText(this, "网络不给力，请检查网络设置", Toast.LENGTH_SHORT).show();
                }

                break;
            // Unlike upload, this entry is clickable from the start unless the flags disable it,
            // so it checks activityEntity itself and shows the network toast when it is null.
            case R.id.details_audio_ll://录音
                if (NetWorkUtils.isNetworkAvailable(this)) {
                    if (pre.isUpload()) {
                        Toast.makeText(this, "正在有音频或视频正在上传中，无法进入", Toast.LENGTH_SHORT).show();
                    } else {
                        if (activityEntity != null) {
                            Intent intent = new Intent(this, RecordActivity.class);
                            intent.putExtra("uri", activityEntity.getImg());
                            intent.putExtra("iid", "" + activityEntity.getIid());
                            startActivity(intent);
                        } else {
                            Toast.makeText(this, "网络不给力，请检查网络设置！", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Toast.makeText(this, "网络不给力，请检查网络设置", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    private void getVideoList(final String page, String iid) {
        try {
            // The try only catches exceptions thrown while the request is being issued; the
            // callbacks run later, outside it.
            activityRetrofit.get_videoPlay_ac_VedioList2(page, iid, new NetInterface.NetStringListener() {
                @Override
                public void onResponse(String response) {
                    VedioListResponse vedioListResponse = new Gson().fromJson(response, VedioListResponse.class);
                    // Here code is compared as the string "0", while the details response compares
                    // an int. Each comparison follows its own response type.
                    if (vedioListResponse.getCode().equals("0") && vedioListResponse.getMsg().equals("success")) {
                        if (vedioListResponse.getData() != null) {
                            details_join_work.setVisibility(View.VISIBLE);
                            // Page 1 replaces the backing list. The adapter is only added to here,
                            // which relies on it being empty, as on first load and after onRefresh
                            // clears it.
                            if (page.equals("1")) {
                                vedioEntityList = vedioListResponse.getData();
                                mAdapter.addData(vedioEntityList);
                                mRecyclerView.refreshComplete(limit);
                                mAdapter.notifyDataSetChanged();
                                /***
                                 * 保存当前活动的总数集合
                                 */
                                Common.init();
                                // Page 1 resets the shared copy to exactly this page.
                                Common.ac_VedioEntityList.clear();
                                Common.init();
                                Common.ac_VedioEntityList.addAll(vedioListResponse.getData());
                            } else {
                                // Later pages clear the adapter, append the new items to the
                                // accumulated list, then re-add the whole list. For example, a
                                // second page of 20 after a first of 20 leaves 40 items in order,
                                // matching onItemClick positions.
                                mAdapter.clearData();
                                vedioEntityList.addAll(vedioListResponse.getData());
                                mAdapter.addData(vedioEntityList);
                                mRecyclerView.refreshComplete(limit);
                                mAdapter.notifyDataSetChanged();
                                /***
                                 * 保存当前活动的总数集合
                                 */
                                Common.init();
                                // The shared copy grows page by page in the same order as
                                // vedioEntityList.
                                Common.ac_VedioEntityList.addAll(vedioListResponse.getData());
                            }
                        } else if ("1".equals(page)) {
                            // With no data on page 1 the section is hidden. On later pages an
                            // empty answer changes nothing.
                            details_join_work.setVisibility(View.GONE);
                        }
                    } else if ("1".equals(page)) {
                        details_join_work.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onErrorResponse() {
                    // A failed first-page request hides the works section. Later pages keep
                    // what is already showing.
                    if ("1".equals(page)) {
                        details_join_work.setVisibility(View.GONE);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        if (NetWorkUtils.isNetworkAvailable(this)) {
            Intent intent = new Intent(this, VideoPlayActivity.class);
            // Position indexes vedioEntityList, which holds the same items in the same order as
            // the adapter.
            intent.putExtra("uuid", vedioEntityList.get(position).getUuid());
            intent.putExtra("title", vedioEntityList.get(position).getTitle());
            intent.putExtra("iid", vedioEntityList.get(position).getIid());
            intent.putExtra("activity_title", vedioEntityList.get(position).getActive_title());
            // The grid position is passed on together with isFromDetail set to true.
            intent.putExtra("currentPosition", position);
            intent.putExtra("isFromCall", false);
            intent.putExtra("isFromDetail", true);
            startActivity(intent);
        } else {
            Toast.makeText(this, "网络不给力，请检查网络设置！", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_UP://监听什么时候到底部了
                // The bottom is reached when the content height is no more than the scroll offset
                // plus the viewport. For example, content 3000, viewport 1800 and scroll 1200 give
                // 3000 ≤ 3000, so the next page is requested.
                if (details_nested_scrollview.getChildAt(0).getMeasuredHeight() <= details_nested_scrollview.getScrollY()
                        + details_nested_scrollview.getHeight()) {
                    //有网络时加载下一页
                    if (NetWorkUtils.isNetworkAvailable(this)) {
                        // Each touch-up at the bottom with a network connection moves to the next
                        // page and requests it.
                        mCurrentPage++;
                        getVideoList("" + mCurrentPage, "" + iid);
                    }
                }
                break;
        }
        // Returning false lets the scroll view handle the touch as usual.
        return false;
    }

    /***
     * 关注
     */
    private void add_concern() {
        Common.init();
        // Logged out: following is purely local. It needs activityEntity, which is null until the
        // details response succeeds.
        if (!Common.isLogin) {
            if (activityEntity == null) {
                Toast.makeText(this, "网络不给力，请检查网络设置！", Toast.LENGTH_SHORT).show();
                return;
            }
            Toast.makeText(this, "关注成功", Toast.LENGTH_SHORT).show();
            isConcerned = true;
            details_img_follow1.setBackgroundResource(R.drawable.icon_follow4);
            details_img_follow2.setBackgroundResource(R.drawable.icon_follow4);
            // After a local follow the count is shown as a raw number, without the 万 formatting
            // used for server counts.
            followNum++;
            details_text_follownum.setText("" + followNum);
            /***
             * 本地存储
             */
            activityEntity.setIid(activityEntity.getIid());
            activityEntity.setTitle(activityEntity.getTitle());
            activityEntity.setImg(activityEntity.getImg());
            activityEntity.setHostname(activityEntity.getHostname());
            activityEntity.setDescription(activityEntity.getDescription());
            activityEntity.setStart_time(activityEntity.getStart_time());
            activityEntity.setFinish_time(activityEntity.getFinish_time());
            activityEntity.setPart_count(activityEntity.getPart_count());//本地存储参加的个数
            activityEntity.setFollow_count(activityEntity.getFollow_count());
            activityEntity.setPosters(activityEntity.getPosters());
            activityEntity.setCollection_type(activityEntity.getCollection_type());
            // LitePal save stores the entity. getAcState and offline initData later find the row
            // by iid.
            activityEntity.save();
        } else {
            Common.init();
            String userId = Common.USER_ID;
            Common.init();
            // Logged in: sends the activity id, user id and verify code from Common. The icon and
            // count change only when the response reports success.
            mAttentionRetrofit.add_attention(String.valueOf(iid), "form", "YOUR_APP_ID", userId, Common.verifycode, new NetInterface.NetStringListener() {
                @Override
                public void onResponse(String response) {
                    AddAttentionEntity addAttentionEntity = new Gson().fromJson(response, AddAttentionEntity.class);
                    // Either code "0" or msg "success" is enough to count as success.
                    if (addAttentionEntity.getCode().equals("0") || addAttentionEntity.getMsg().equals("success")) {
                        Toast.makeText(ActivityDetailsActivity.this, "关注成功", Toast.LENGTH_SHORT).show();
                        isConcerned = true;
                        details_img_follow1.setBackgroundResource(R.drawable.icon_follow4);
                        details_img_follow2.setBackgroundResource(R.drawable.icon_follow4);
                        followNum++;
                        details_text_follownum.setText("" + followNum);
                    } else {
                        Toast.makeText(ActivityDetailsActivity.this, "关注失败", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onErrorResponse() {
                    Toast.makeText(ActivityDetailsActivity.this, "关注失败", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /***
     * 取消关注
     */
    private void cancle_concern() {
        Common.init();
        if (!Common.isLogin) {
            isConcerned = false;
            // Logged out: unfollowing is local. The count drops and every stored row with this iid
            // is deleted.
            followNum--;
            details_img_follow1.setBackgroundResource(R.drawable.icon_follow2);
            details_img_follow2.setBackgroundResource(R.drawable.icon_follow2);
            details_text_follownum.setText("" + followNum);
            Toast.makeText(this, "取消关注成功", Toast.LENGTH_SHORT).show();
            // Reads activityEntity's iid, so this branch also depends on the details response
            // having succeeded.
            DataSupport.deleteAll(ActivityEntity.class, "iid = ?", String.valueOf(activityEntity.getIid()));
        } else {
            Common.init();
            String userId = Common.USER_ID;
            Common.init();
            // Logged in: the same parameters as add_concern; the state and count change only on
            // success.
            mAttentionRetrofit.cancle_attention(String.valueOf(iid), "form", "YOUR_APP_ID", userId, Common.verifycode, new NetInterface.NetStringListener() {
                @Override
                public void onResponse(String response) {
                    AddAttentionEntity addAttentionEntity = new Gson().fromJson(response, AddAttentionEntity.class);
                    if (addAttentionEntity.getCode().equals("0") || addAttentionEntity.getMsg().equals("success")) {
                        Toast.makeText(ActivityDetailsActivity.this, "取消关注成功", Toast.LENGTH_SHORT).show();
                        isConcerned = false;
                        followNum--;
                        details_img_follow1.setBackgroundResource(R.drawable.icon_follow2);
                        details_img_follow2.setBackgroundResource(R.drawable.icon_follow2);
                        details_text_follownum.setText("" + followNum);
                    } else {
                        Toast.makeText(ActivityDetailsActivity.this, "取消关注失败", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onErrorResponse() {
                    Toast.makeText(ActivityDetailsActivity.this, "取消关注失败", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /***
     * 判断是否取消关注，是否关注
     */
    private void getAcState() {
        Common.init();
        if (!Common.isLogin) {
            // Logged out: any stored row with this iid means the activity is followed.
            if (DataSupport.where("iid = ?", String.valueOf(activityEntity.getIid())).find(ActivityEntity.class).size() > 0) {
                isConcerned = true;
                details_img_follow1.setBackgroundResource(R.drawable.icon_follow4);
                details_img_follow2.setBackgroundResource(R.drawable.icon_follow4);
            }
        } else {
            Common.init();
            String userId = Common.USER_ID;
            Common.init();
            mPlayLogCookieRetrofit.Get_Ac_state(String.valueOf(iid), "YOUR_APP_ID", "form", userId, Common.verifycode, new NetInterface.NetStringListener() {
                @Override
                public void onResponse(String response) {
                    AcStateResponse acStateResponse = new Gson().fromJson(response, AcStateResponse.class);
                    // Only msg "1" marks the activity as followed. Other msg values, or a failed
                    // call, leave isConcerned false.
                    if (acStateResponse.getCode().equals("0") && !acStateResponse.getMsg().equals("0")) {
                        if (acStateResponse.getMsg().equals("1")) {
                            isConcerned = true;
                            details_img_follow1.setBackgroundResource(R.drawable.icon_follow4);
                            details_img_follow2.setBackgroundResource(R.drawable.icon_follow4);
                        }
                    }
                }

                @Override
                public void onErrorResponse() {
                }
            });
        }
    }

    private void getNetTime() {
        netTimeRetrofit.get_NetTime(new NetInterface.NetStringListener() {
            @Override
            public void onResponse(String response) {
                NetTimeEntity netTimeEntity = new Gson().fromJson(response, NetTimeEntity.class);
                // success 1 takes the server timestamp; any other result or an error falls back to
                // the device clock.
                if (netTimeEntity.getSuccess() == 1) {
                    currentMills = netTimeEntity.getResult().getTimestamp();
                } else {
                    currentMills = System.currentTimeMillis();
                }
            }

            @Override
            public void onErrorResponse() {
                currentMills = System.currentTimeMillis();
            }
        });
    }

    /***
     * 弹出分享的窗口方法
     */
    private void popwindow() {
        // A fresh view is inflated on every call, and the listeners below are attached to that
        // view.
        View view = LayoutInflater.from(this).inflate(R.layout.details_share_pop, null);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        // The PopupWindow is created on the first call only; later calls reuse it.
        if (mPopupWindow == null) {
            mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
        }
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(false);
        // A non-null background lets the window be dismissed by the back key on older Android
        // releases.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        LinearLayout share_wx = (LinearLayout) view.findViewById(R.id.details_share_wx);
        LinearLayout share_pyq = (LinearLayout) view.findViewById(R.id.details_share_pyq);
        LinearLayout share_sina = (LinearLayout) view.findViewById(R.id.details_share_sina);
        /*****
         * 三个判断
         */
        ImageView detailes_wx_img = (ImageView) view.findViewById(R.id.detailes_wx_img);
        // The image and label views are looked up in pairs; only the images are changed below.
        TextView wxText = (TextView) view.findViewById(R.id.detailes_wx_text);
        ImageView detailes_pyq_img = (ImageView) view.findViewById(R.id.detailes_pyq_img);
        TextView pyqText = (TextView) view.findViewById(R.id.detailes_pyq_text);
        ImageView detailes_sina_img = (ImageView) view.findViewById(R.id.detailes_sina_img);
        TextView sinaText = (TextView) view.findViewById(R.id.detailes_sina_text);
        // Icons are dimmed when the app is missing. The click handlers check again and show a
        // toast instead of sharing.
        if (!ShareMethod.isWeiXinInstalled(this)) {
            detailes_wx_img.setBackgroundResource(R.drawable.wx_unable);
            detailes_pyq_img.setBackgroundResource(R.drawable.pyq_unable);
        }
        if (!ShareMethod.isWeiboInstalled(this)) {
            detailes_sina_img.setBackgroundResource(R.drawable.sina_unable);
        }
        share_wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetWorkUtils.isNetworkAvailable(ActivityDetailsActivity.this)) {
                    if (ShareMethod.isWeiXinInstalled(ActivityDetailsActivity.this)) {
                        // Shares activityEntity through ShareMethod. Each of the three handlers
                        // dismisses the popup afterwards, whatever happened.
                        Platform plat = ShareSDK.getPlatform(Wechat.NAME);
                        method.showShareForObject(ActivityDetailsActivity.this, plat.getName(), activityEntity);
                    } else {
                        Toast.makeText(ActivityDetailsActivity.this, "该手机未安装微信", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(ActivityDetailsActivity.this, "网络不给力，请检查网络设置", Toast.LENGTH_LONG).show();
                }
                if (mPopupWindow != null)
                    mPopupWindow.dismiss();
            }
        });
        share_pyq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetWorkUtils.isNetworkAvailable(ActivityDetailsActivity.this)) {
                    if (ShareMethod.isWeiXinInstalled(ActivityDetailsActivity.this)) {
                        Platform plat = ShareSDK.getPlatform(WechatMoments.NAME);
                        method.showShareForObject(ActivityDetailsActivity.this, plat.getName(), activityEntity);
                    } else {
                        Toast.makeText(ActivityDetailsActivity.this, "该手机未安装微信", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(ActivityDetailsActivity.this, "网络不给力，请检查网络设置", Toast.LENGTH_LONG).show();
                }
                if (mPopupWindow != null)
                    mPopupWindow.dismiss();
            }
        });
        share_sina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetWorkUtils.isNetworkAvailable(ActivityDetailsActivity.this)) {
                    if (ShareMethod.isWeiboInstalled(ActivityDetailsActivity.this)) {
                        Platform plat = ShareSDK.getPlatform(SinaWeibo.NAME);
                        method.showShareForObject(ActivityDetailsActivity.this, plat.getName(), activityEntity);
                    } else {
                        Toast.makeText(ActivityDetailsActivity.this, "该手机未安装微博", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(ActivityDetailsActivity.this, "网络不给力，请检查网络设置", Toast.LENGTH_LONG).show();
                }
                if (mPopupWindow != null)
                    mPopupWindow.dismiss();
            }
        });
        TextView cancel = (TextView) view.findViewById(R.id.details_share_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPopupWindow.dismiss();
            }
        });
        // Shown centred over the whole window.
        mPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    /**
     * The three app bar states the offset listener tracks. The listener moves between them,
     * changing the views only when the state changes.
     */
    private enum CollapsingToolbarLayoutState {
        EXPANDED,
        COLLAPSED,
        INTERNEDIATE
    }

    private int stringToInt(String string) {
        int intgeo;
        if (Integer.valueOf(string.substring(string.indexOf(".") + 1, string.length())) <= 0) {
            str = string.substring(0, string.indexOf("."));
            intgeo = Integer.parseInt(str);
        } else {
            str = string.substring(0, string.indexOf("."));
            intgeo = Integer.parseInt(str) + 1;
        }
        return intgeo + 1;
    }
}
