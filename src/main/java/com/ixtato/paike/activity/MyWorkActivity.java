/*
 * Lists video works page by page, either the current user's or, when started with flag
 * "qualityAgency", another user's, whose id and display name come from the intent. Results come in
 * through the AccessTokenRetrofit callbacks. They build up in list, feed MyWorkAdapter, and are
 * mirrored into the static Common.myWork_VedioEntityList. The counter current tracks the last page
 * asked for: load-more raises it, refresh resets it to 1, and a failed request rolls it back.
 * Tapping an item's share action opens a popup for WeChat, Moments or Weibo, and the scroll
 * listener and lifecycle methods stop or pause the inline video player.
 */
package com.ixtato.paike.activity;

import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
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
import com.ixtato.paike.adapter.MyWorkAdapter;
import com.ixtato.paike.entity.LoginResponse;
import com.ixtato.paike.entity.MyWorkData;
import com.ixtato.paike.entity.MyWorkResponse;
import com.ixtato.paike.service.Common;
import com.ixtato.paike.util.NetWorkUtils;
import com.ixtato.paike.util.ShareMethod;
import com.ixtato.paike.volley.AccessTokenRetrofit;
import com.ixtato.paike.volley.NetInterface;
import com.ixtato.paike.volley.PlayLogRetrofit;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.google.gson.Gson;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerManager;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的作品
 */
public class MyWorkActivity extends BaseActivity implements View.OnClickListener, OnLoadMoreListener, OnRefreshListener, MyWorkAdapter.Callback {
    private AccessTokenRetrofit accessTokenRetrofit;
    /**
     * current is the 1-based page number of the latest request; limit is the page size that
     * load-more compares against and that is passed to refreshComplete.
     */
    private LoginResponse userDataList;
    private List<MyWorkData> list = new ArrayList<>();
    private int current = 1;
    private int limit = 10;
    private String userid;
    /**
     * needPlay records whether the adapter reported a playing video when the share popup was asked
     * for, so that dismissing the popup can resume it.
     */
    private boolean needPlay = false;
    private MyWorkAdapter mAdapter;
    /**
     * flag decides both the title source and which endpoint each request uses; any value other
     * than "qualityAgency", including null, means the current user.
     */
    private String flag;
    private LRecyclerView mLRecyclerView;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    private PlayLogRetrofit playLogRetrofit;
    private TextView activity_title;
    private TextView activity_work_num;

    private ShareMethod method;
    private PopupWindow mPopupWindow;
    /**
     * The share click listeners read this field when clicked, so they always use the item most
     * recently passed to popwindow.
     */
    private int mPosition;

    final static private int REQUEST_FULL = 19;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_work);
        // initView must run before initData: it sets flag, userid and the adapter that the first
        // response fills.
        initView();
        initData();
    }

    @Override
    protected void handler(Message msg) {

    }

    private void initData() {
        // Loads page 1, since current starts at 1.
        if ("qualityAgency".equals(flag)) {
            getUserVideo(userid, current);
        } else {
            getMyVideo(userid, current);
        }
    }

    private void initView() {
        activity_title = (TextView) findViewById(R.id.activity_title);
        activity_work_num = (TextView) findViewById(R.id.activity_work_num);
        flag = getIntent().getStringExtra("flag");
        if ("qualityAgency".equals(flag)) {
            userid = getIntent().getStringExtra("userid");
            String name = getIntent().getStringExtra("name");
            activity_title.setText(name);
        } else {
            // For the current user, the id comes from Common.USER_ID after Common.init(), not from
            // the intent.
            Common.init();
            userid = Common.USER_ID;
        }
        method = new ShareMethod();
        playLogRetrofit = PlayLogRetrofit.getInstance();
        accessTokenRetrofit = AccessTokenRetrofit.getInstance();
        mLRecyclerView = (LRecyclerView) findViewById(R.id.activity_work_rv);
        mLRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new MyWorkAdapter(this, this, flag);
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(mAdapter);
        mLRecyclerView.setAdapter(mLRecyclerViewAdapter);
        mLRecyclerView.setOnLoadMoreListener(this);
        mLRecyclerView.setOnRefreshListener(this);
        findViewById(R.id.my_work_back).setOnClickListener(this);

        // The list's scroll state changes are watched so that a playing inline video stops once
        // its row is scrolled out of view.
        mLRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (JCVideoPlayerManager.getCurrentJcvd() != null) {
                    JCVideoPlayerStandard jcVideoPlayerStandard = (JCVideoPlayerStandard) JCVideoPlayerManager.getCurrentJcvd();
                    // 2: playing
                    if (jcVideoPlayerStandard.currentState == 2) {
                        // Uses the adapter position stored in the player. For example, with rows 3
                        // to 6 visible and the player at 8, 6 < 8 holds, so all videos are
                        // released and the adapter forgets its playing view.
                        LinearLayoutManager layoutManager = ((LinearLayoutManager) mLRecyclerView.getLayoutManager());
                        int firstItem = layoutManager.findFirstVisibleItemPosition();
                        int lastItem = layoutManager.findLastVisibleItemPosition();
                        if (firstItem > jcVideoPlayerStandard.getPosition() || lastItem < jcVideoPlayerStandard.getPosition()) {
                            JCVideoPlayer.releaseAllVideos();
                            mAdapter.clearNowPlayView();
                        }
                    }
                }
            }
        });
    }

    /**
     * 我的作品列表
     */
    private void getMyVideo(String userid, final int pagenum) {
        accessTokenRetrofit.getMyVideo("YOUR_APP_KEY", userid, "json", pagenum, new NetInterface.NetStringListener() {
            @Override
            public void onResponse(String response) {
                // Gson parses the whole body; the status must be exactly "success", otherwise the
                // request is handled like a network error.
                MyWorkResponse myWorkResponse = new Gson().fromJson(response, MyWorkResponse.class);
                if ("success".equals(myWorkResponse.getStatus())) {
                    mLRecyclerView.setVisibility(View.VISIBLE);
                    if (myWorkResponse.getData() != null) {
                        // Page 1 replaces list with the response and resets the shared Common
                        // list. Later pages append to both. refreshComplete(limit) is called on
                        // every path so the header or footer loading state ends.
                        if (pagenum == 1) {
                            list = myWorkResponse.getData();
                            mAdapter.addData(list);
                            mLRecyclerView.refreshComplete(limit);
                            mAdapter.notifyDataSetChanged();
                            Common.init();
                            Common.myWork_VedioEntityList.clear();
                            Common.init();
                            Common.myWork_VedioEntityList.addAll(myWorkResponse.getData());
                        } else {
                            // The adapter is cleared and refilled from the whole accumulated list
                            // rather than given only the new rows. For example, with 10 items held
                            // and 10 new ones, list reaches 20 and all 20 are added back.
                            mAdapter.clear();
                            list.addAll(myWorkResponse.getData());
                            mAdapter.addData(list);
                            mLRecyclerView.refreshComplete(limit);
                            mAdapter.notifyDataSetChanged();
                            Common.init();
                            Common.myWork_VedioEntityList.addAll(myWorkResponse.getData());
                        }
                    } else {
                        mLRecyclerView.refreshComplete(limit);
                        mAdapter.notifyDataSetChanged();
                    }

                    // The count shown is the server's total, not list.size().
                    activity_work_num.setText("共" + myWorkResponse.getTotal() + "个作品");
                } else {
                    // Page 1 is never rolled back, and current is decremented only if no later
                    // request has moved it since. This way a failed load-more for page 3 returns
                    // current to 2, and the next load-more asks for page 3 again.
                    if (pagenum > 1 && current == pagenum) {
                        current--;
                    }
                    mLRecyclerView.refreshComplete(limit);
                    mAdapter.notifyDataSetChanged();
                    Toast.makeText(MyWorkActivity.this, "网络不给力，请检查网络设置！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onErrorResponse() {
                if (pagenum > 1 && current == pagenum) {
                    current--;
                }
                mLRecyclerView.refreshComplete(limit);
                mAdapter.notifyDataSetChanged();
                Toast.makeText(MyWorkActivity.this, "网络不给力，请检查网络设置！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 其他用户作品列表
     *
     * @param userid 用户ID
     */
    private void getUserVideo(String userid, final int pagenum) {
        accessTokenRetrofit.getUserVideo("YOUR_APP_KEY", userid, "json", pagenum, new NetInterface.NetStringListener() {
            @Override
            public void onResponse(String response) {
                // Same handling as getMyVideo, but for the other user's endpoint: page 1 replaces
                // list and the shared Common list, later pages append, and failures roll back
                // current.
                MyWorkResponse myWorkResponse = new Gson().fromJson(response, MyWorkResponse.class);
                if ("success".equals(myWorkResponse.getStatus())) {
                    mLRecyclerView.setVisibility(View.VISIBLE);
                    if (myWorkResponse.getData() != null) {
                        if (pagenum == 1) {
                            list = myWorkResponse.getData();
                            mAdapter.addData(list);
                            mLRecyclerView.refreshComplete(limit);
                            mAdapter.notifyDataSetChanged();
                            Common.init();
                            Common.myWork_VedioEntityList.clear();
                            Common.init();
                            Common.myWork_VedioEntityList.addAll(myWorkResponse.getData());
                        } else {
                            mAdapter.clear();
                            list.addAll(myWorkResponse.getData());
                            mAdapter.addData(list);
                            mLRecyclerView.refreshComplete(limit);
                            mAdapter.notifyDataSetChanged();
                            Common.init();
                            Common.myWork_VedioEntityList.addAll(myWorkResponse.getData());
                        }
                    } else {
                        mLRecyclerView.refreshComplete(limit);
                        mAdapter.notifyDataSetChanged();
                    }

                    activity_work_num.setText("共" + myWorkResponse.getTotal() + "个作品");

                } else {
                    // Same rollback as in getMyVideo, so a failed page can be asked for again.
                    if (pagenum > 1 && current == pagenum) {
                        current--;
                    }
                    mLRecyclerView.refreshComplete(limit);
                    mAdapter.notifyDataSetChanged();
                    Toast.makeText(MyWorkActivity.this, "网络不给力，请检查网络设置！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onErrorResponse() {
                if (pagenum > 1 && current == pagenum) {
                    current--;
                }
                mLRecyclerView.refreshComplete(limit);
                mAdapter.notifyDataSetChanged();
                Toast.makeText(MyWorkActivity.this, "网络不给力，请检查网络设置！", Toast.LENGTH_SHORT).show();
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_work_back:
                finish();
                break;
        }
    }

    @Override
    public void onLoadMore() {
        // Another page is requested only when every page loaded so far was full. For example, a
        // first page of 7 ends loading with no further request.
        if (list.size() >= current * limit) {
            current++;
            if ("qualityAgency".equals(flag)) {
                getUserVideo(userid, current);
            } else {
                getMyVideo(userid, current);
            }
        } else {
            // Nothing more to fetch, so the footer is just told loading is done.
            mLRecyclerView.refreshComplete(limit);
        }
    }

    @Override
    public void onRefresh() {
        // Playback is stopped and the adapter emptied before current goes back to 1; the page-1
        // response then replaces list instead of appending to it.
        JCVideoPlayer.releaseAllVideos();
        mAdapter.clearNowPlayView();
        mAdapter.clear();
        mLRecyclerViewAdapter.notifyDataSetChanged();
        current = 1;
        if ("qualityAgency".equals(flag)) {
            getUserVideo(userid, current);
        } else {
            getMyVideo(userid, current);
        }
    }

    @Override
    public void click(int position) {
        // Read before the popup opens, because its dismiss listener uses this value to decide
        // whether to resume.
        needPlay = mAdapter.getPlayState();
        popwindow(position);
    }

    private void popwindow(int position) {
        View view = LayoutInflater.from(this).inflate(R.layout.details_share_pop, null);
        mPosition = position;
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        // The popup is created once, full screen, and reused on later calls; its settings and
        // dismiss listener are applied again each time.
        if (null == mPopupWindow) {
            mPopupWindow = new PopupWindow(view,
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
        }
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(false);
        // A non-null background drawable is set on the popup window here.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Resumes only if a video was playing when the popup was asked for and the adapter
                // still holds a play view.
                if (needPlay && mAdapter.getPlayView() != null) {
                    mAdapter.getPlayView().continueVideo();
                }
            }
        });
        LinearLayout share_wx = (LinearLayout) view.findViewById(R.id.details_share_wx);
        LinearLayout share_pyq = (LinearLayout) view.findViewById(R.id.details_share_pyq);
        LinearLayout share_sina = (LinearLayout) view.findViewById(R.id.details_share_sina);

        ImageView detailes_wx_img = (ImageView) view.findViewById(R.id.detailes_wx_img);
        TextView wxText = (TextView) view.findViewById(R.id.detailes_wx_text);

        ImageView detailes_pyq_img = (ImageView) view.findViewById(R.id.detailes_pyq_img);
        TextView pyqText = (TextView) view.findViewById(R.id.detailes_pyq_text);

        ImageView detailes_sina_img = (ImageView) view.findViewById(R.id.detailes_sina_img);
        TextView sinaText = (TextView) view.findViewById(R.id.detailes_sina_text);

        // Icons are greyed when the target app is missing; a single WeChat check covers both
        // friends and Moments.
        if (!ShareMethod.isWeiXinInstalled(this)) {
            detailes_wx_img.setBackgroundResource(R.drawable.wx_unable);
            detailes_pyq_img.setBackgroundResource(R.drawable.pyq_unable);
        }
        //sina
        if (!ShareMethod.isWeiboInstalled(this)) {
            detailes_sina_img.setBackgroundResource(R.drawable.sina_unable);
        }

        share_wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network is checked first, then whether the app is installed, and only then
                // is the item at mPosition in list shared. The popup is dismissed in every branch.
                if (NetWorkUtils.isNetworkAvailable(MyWorkActivity.this)) {
                    if (ShareMethod.isWeiXinInstalled(MyWorkActivity.this)) {
                        Platform plat = ShareSDK.getPlatform(Wechat.NAME);
                        method.showShareMyWork(MyWorkActivity.this, plat.getName(), mPosition, list);
                    } else {
                        Toast.makeText(MyWorkActivity.this, "该手机未安装微信", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(MyWorkActivity.this, "网络不给力，请检查网络设置", Toast.LENGTH_LONG).show();
                }
                if (mPopupWindow != null) {
                    mPopupWindow.dismiss();
                }
            }
        });
        share_pyq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same checks as the WeChat button, but it shares to the Moments platform.
                if (NetWorkUtils.isNetworkAvailable(MyWorkActivity.this)) {
                    if (ShareMethod.isWeiXinInstalled(MyWorkActivity.this)) {
                        Platform plat = ShareSDK.getPlatform(WechatMoments.NAME);
                        method.showShareMyWork(MyWorkActivity.this, plat.getName(), mPosition, list);
                    } else {
                        Toast.makeText(MyWorkActivity.this, "该手机未安装微信", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(MyWorkActivity.this, "网络不给力，请检查网络设置", Toast.LENGTH_LONG).show();
                }
                if (mPopupWindow != null) {
                    mPopupWindow.dismiss();
                }
            }
        });
        share_sina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same checks, but against Weibo being installed, and it shares to SinaWeibo.
                if (NetWorkUtils.isNetworkAvailable(MyWorkActivity.this)) {
                    if (ShareMethod.isWeiboInstalled(MyWorkActivity.this)) {
                        Platform plat = ShareSDK.getPlatform(SinaWeibo.NAME);
                        method.showShareMyWork(MyWorkActivity.this, plat.getName(), mPosition, list);
                    } else {
                        Toast.makeText(MyWorkActivity.this, "该手机未安装微博", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(MyWorkActivity.this, "网络不给力，请检查网络设置", Toast.LENGTH_LONG).show();
                }
                if (mPopupWindow != null) {
                    mPopupWindow.dismiss();
                }
            }
        });

        TextView cancel = (TextView) view.findViewById(R.id.details_share_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });
        // Shown centered over the decor view, so it covers the whole window.
        mPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    @Override
    public void onBackPressed() {
        // When the video player handles the back press itself, the activity stays open.
        if (JCVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the current inline video and marks the adapter as backgrounded; onResume clears
        // that mark.
        if (mAdapter != null) {
            if (mAdapter.getPlayView() != null) {
                mAdapter.getPlayView().pauseVideo();
            }
            mAdapter.setBackState(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mAdapter != null) {
            mAdapter.setBackState(false);
        }
        // Forces portrait orientation again if something changed it while the activity was away.
        if (MyWorkActivity.this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            MyWorkActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

}
