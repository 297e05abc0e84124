/*
 * Lists the activities the user joined successfully as a paged list with pull-to-refresh and
 * load-more, and lets each row open its video or be shared. Every load goes through get_PartLog
 * with the page number held in current and the user id and verify code read from Common. A page-1
 * response replaces adapterDataList; later pages are appended and the adapter is refilled from the
 * whole list. After each good page, the uuids of all loaded videos go to getAllGiveUpNum, whose
 * counts reach the adapter in a second, independent request. Row taps and share taps both index
 * adapterDataList by position, so that list must stay in adapter order.
 */
package com.ixtato.paike.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.ixtato.paike.activity.VideoPlayActivity;
import com.ixtato.paike.adapter.PartLogAdapter;
import com.ixtato.paike.entity.GiveUpDatas;
import com.ixtato.paike.entity.LoginResponse;
import com.ixtato.paike.entity.MyPartAcResponse;
import com.ixtato.paike.entity.MyPartEntity;
import com.ixtato.paike.service.Common;
import com.ixtato.paike.service.MyApplication;
import com.ixtato.paike.util.NetWorkUtils;
import com.ixtato.paike.util.ShareMethod;
import com.ixtato.paike.volley.ActivityRetrofit;
import com.ixtato.paike.volley.NetInterface;
import com.ixtato.paike.volley.PlayLogRetrofit;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 我参与的活动（参与成功）
 */

public class JoinSuccessPartLogFragment extends Fragment implements OnLoadMoreListener, OnRefreshListener,OnItemClickListener, PartLogAdapter.Callback {


    private ShareMethod method = new ShareMethod();
    private View view;
    /**
     * One popup is reused across share taps and only its content view is swapped; onDestroyView
     * dismisses it and clears it.
     */
    private PopupWindow mPopupWindow;
    private PartLogAdapter mAdapter;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    private LRecyclerView mLRecyclerView;
    private String userSeqId;
    private String verifycode;
    /**
     * Page size sent with every request and passed to refreshComplete; onLoadMore compares the
     * loaded count against current * limit to decide whether another page can exist.
     */
    private int limit = 40;
    /**
     * 1-based number of the last requested page; get_PartLog treats page "1" as a fresh load and
     * any other page as an append.
     */
    private int current = 1;
    /**
     * All rows loaded so far, in display order; click positions index straight into it. After a
     * page-1 response it is the response's own list object, and later pages are appended to that
     * object.
     */
    private List<MyPartEntity> adapterDataList;
    private LoginResponse userDataList;
    private LinearLayout loading_error;
    private PlayLogRetrofit playLogRetrofit;
    private ActivityRetrofit activityRetrofit;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreation, but initView and initData still run
        // every time, so a new adapter is built and page 1 is fetched again.
        if (view == null) {
            view = inflater.inflate(R.layout.all_part_log_fragment, null, false);
        }
        initView();
        initData();
        return view;
    }

    /*初始化初始值*/
    private void initData() {
        adapterDataList = new ArrayList<>();
        current = 1;
        Common.init();
        String userId = Common.USER_ID;
        Common.init();
        get_PartLog(current + "", "2815", "2", limit, userId, Common.verifycode);
    }

    private void initView() {
        playLogRetrofit = PlayLogRetrofit.getInstance();
        activityRetrofit = ActivityRetrofit.getInstance();
        mLRecyclerView = (LRecyclerView) view.findViewById(R.id.recycler_view);
        loading_error = (LinearLayout) view.findViewById(R.id.loading_error);
        mLRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The fragment registers itself as the adapter's Callback, so a row's share tap arrives in
        // click(position).
        mAdapter = new PartLogAdapter(getActivity(), 2, this);
        // LRecyclerView takes this wrapping adapter rather than mAdapter itself, and item clicks
        // are registered on the wrapper.
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(mAdapter);
        mLRecyclerView.setAdapter(mLRecyclerViewAdapter);

        mLRecyclerView.setOnLoadMoreListener(this);
        mLRecyclerView.setOnRefreshListener(this);
        mLRecyclerViewAdapter.setOnItemClickListener(this);

        //请求失败显示
        loading_error.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Common.init();
                String userId = Common.USER_ID;
                Common.init();
                get_PartLog(current + "", "2815", "2", limit, userId, Common.verifycode);
            }
        });

    }

    /**
     * 获取参与的活动列表
     */
    private void get_PartLog(final String page, String column, String filter, final int limit, String userSeqId, String verifycode) {
        // page and limit are final because the callback uses them: page picks replace versus
        // append, and limit is reported to refreshComplete to end the refresh or load-more
        // indicator.
        playLogRetrofit.get_PartLog(page, column, filter, limit, userSeqId, verifycode, new NetInterface.NetStringListener() {
            @Override
            public void onResponse(String response) {
                Gson gson = new Gson();
                MyPartAcResponse myPartAcResponse = gson.fromJson(response, MyPartAcResponse.class);
                // Only a msg of exactly "success" counts as a good page; any other msg is handled
                // the same way as a network error.
                if ("success".equals(myPartAcResponse.getMsg())) {
                    mLRecyclerView.setVisibility(View.VISIBLE);
                    // Page 1 comes from initData, onRefresh or a retry at page 1, and in each case
                    // the adapter is already empty, so adding the new list fills it from scratch.
                    if ("1".equals(page)) {
                        adapterDataList = myPartAcResponse.getData();
                        mAdapter.addData(adapterDataList);
                        mLRecyclerView.refreshComplete(limit);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        // Later pages clear the adapter and re-add the whole accumulated list, so
                        // no page is shown twice; with 40 rows loaded and a 40-row page 2, the
                        // adapter ends with 80 rows.
                        mAdapter.clear();
                        adapterDataList.addAll(myPartAcResponse.getData());
                        mAdapter.addData(adapterDataList);
                        mLRecyclerView.refreshComplete(limit);
                        mAdapter.notifyDataSetChanged();
                    }
                    // Counts are requested again for every loaded row, not just the new page; each
                    // entry must have a video, because its uuid is read without a check.
                    String[] strings = new String[adapterDataList.size()];
                    for (int i = 0; i < adapterDataList.size(); i++) {
                        strings[i] = adapterDataList.get(i).getVideo().getUuid();
                    }
                    getAllGiveUpNum(strings);
                    loading_error.setVisibility(View.GONE);
                } else {
                    // The indicator is still stopped here so the refresh header or load-more
                    // footer does not stay spinning while the error view replaces the list.
                    mLRecyclerView.refreshComplete(limit);
                    mAdapter.notifyDataSetChanged();
                    mLRecyclerView.setVisibility(View.GONE);
                    loading_error.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onErrorResponse() {
                mLRecyclerView.refreshComplete(limit);
                mAdapter.notifyDataSetChanged();
                mLRecyclerView.setVisibility(View.GONE);
                loading_error.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onItemClick(View view, int position) {
        // The player opens only when a network is available; the row's video uuid, video title,
        // iid and activity title are passed along with the clicked position.
        if (NetWorkUtils.isNetworkAvailable(getActivity())) {
            Intent intent_video = new Intent(getActivity(), VideoPlayActivity.class);
            intent_video.putExtra("uuid", adapterDataList.get(position).getVideo().getUuid());
            intent_video.putExtra("title", adapterDataList.get(position).getVideo().getTitle());
            intent_video.putExtra("iid", adapterDataList.get(position).getIid());
            intent_video.putExtra("activity_title", adapterDataList.get(position).getTitle());
            intent_video.putExtra("isFromCall", true);
            intent_video.putExtra("isInvisible", false);
            intent_video.putExtra("currentPosition", position);
            startActivity(intent_video);
        } else {
            Toast.makeText(getActivity(), "网络不给力，请检查网络设置！", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onLoadMore() {

        // Next page is requested only while every loaded page was full; with limit 40, a
        // first page of 39 just stops the footer and no further request is made.
        if (adapterDataList.size() >= current * limit) {
            // current advances before the request and is not rolled back on failure, so the error
            // view's retry asks for this same page.
            current++;
            Common.init();
            String userId = Common.USER_ID;
            Common.init();
            get_PartLog(current + "", "2815", "2", limit, userId, Common.verifycode);
        } else {
            mLRecyclerView.refreshComplete(limit);
        }
    }

    @Override
    public void onRefresh() {
        // The adapter is emptied and the wrapper notified at once, so old rows vanish while page 1
        // loads; adapterDataList itself is replaced only when that response arrives.
        mAdapter.clear();
        mLRecyclerViewAdapter.notifyDataSetChanged();
        current = 1;
        Common.init();
        String userId = Common.USER_ID;
        Common.init();
        get_PartLog(current + "", "2815", "2", limit, userId, Common.verifycode);
    }

    @Override
    public void onDestroyView() {
        // The popup is shown over the activity's decor view, so it is dismissed along with this
        // view and nulled so that the next share tap builds a fresh PopupWindow.
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
        super.onDestroyView();
    }

    @Override
    public void click(final int position) {
        // Adapter Callback for a row's share action; position is that row's index in
        // adapterDataList.
        popwindow(position);
    }

    //分享popwindow
    private void popwindow(final int position) {
        // New content is inflated on each call so that its listeners capture this position; an
        // existing PopupWindow just takes the new content.
        View pupview = LayoutInflater.from(getActivity()).inflate(R.layout.details_share_pop, null, false);
        pupview.setFocusable(true);
        pupview.setFocusableInTouchMode(true);
        if (mPopupWindow == null) {
            mPopupWindow = new PopupWindow(pupview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
        } else {
            mPopupWindow.setContentView(pupview);
        }
        // With outside touches disabled, the full-screen popup is closed by its own buttons, not
        // by tapping around it.
        mPopupWindow.setFocusable(false);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(false);
        LinearLayout share_wx = (LinearLayout) pupview.findViewById(R.id.details_share_wx);
        share_wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each share option checks the network first, then whether the target app is
                // installed, and dismisses the popup whatever the outcome.
                if (NetWorkUtils.isNetworkAvailable(getActivity())) {
                    if (ShareMethod.isWeiXinInstalled(getActivity())) {
                        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
                        method.showShare(getActivity(), wechat.getName(), position, adapterDataList);
                    } else {
                        Toast.makeText(getActivity(), "该手机未安装微信", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "网络不给力，请检查网络设置", Toast.LENGTH_LONG).show();
                }
                if (mPopupWindow != null) {
                    mPopupWindow.dismiss();
                }
            }
        });
        LinearLayout share_pyq = (LinearLayout) pupview.findViewById(R.id.details_share_pyq);
        share_pyq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetWorkUtils.isNetworkAvailable(getActivity())) {
                    if (ShareMethod.isWeiXinInstalled(getActivity())) {
                        // Moments shares through the same WeChat install check as the chat share,
                        // differing only in the platform name passed to showShare.
                        Platform pyq = ShareSDK.getPlatform(WechatMoments.NAME);
                        method.showShare(getActivity(), pyq.getName(), position, adapterDataList);
                    } else {
                        Toast.makeText(getActivity(), "该手机未安装微信", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "网络不给力，请检查网络设置", Toast.LENGTH_LONG).show();
                }
                if (mPopupWindow != null) {
                    mPopupWindow.dismiss();
                }
            }
        });
        LinearLayout share_sina = (LinearLayout) pupview.findViewById(R.id.details_share_sina);
        share_sina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetWorkUtils.isNetworkAvailable(getActivity())) {
                    if (ShareMethod.isWeiboInstalled(getActivity())) {
                        Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
                        // ShareMethod receives the whole list plus the position and builds the
                        // share content for that row.
                        method.showShare(getActivity(), weibo.getName(), position, adapterDataList);
                    } else {
                        Toast.makeText(getActivity(), "该手机未安装微博", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "网络不给力，请检查网络设置", Toast.LENGTH_LONG).show();
                }
                if (mPopupWindow != null) {
                    mPopupWindow.dismiss();
                }
            }
        });
        TextView cancel = (TextView) pupview.findViewById(R.id.details_share_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });
        // Centred on the decor view, with no offset, so the MATCH_PARENT popup covers the whole
        // window.
        mPopupWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    /*按视频uuid批量获取计数*/
    private void getAllGiveUpNum(String[] names) {
        // All uuids go out in one request, together with the fixed "aixiu" argument.
        activityRetrofit.getAllGiveUpNum("aixiu", names, new NetInterface.NetStringListener() {
            @Override
            public void onResponse(String response) {
                Gson gson = MyApplication.getGson();
                GiveUpDatas giveUpDatas = gson.fromJson(response, GiveUpDatas.class);
                // Code 0 marks success; the data payload is itself JSON and is decoded a second
                // time into a String-to-Integer map, which is handed to the adapter.
                if (giveUpDatas.getCode() == 0) {
                    Map<String, Integer> map = MyApplication.getGson().fromJson(giveUpDatas.getData(), new TypeToken<Map<String, Integer>>() {
                    }.getType());
                    mAdapter.setData(map);
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onErrorResponse() {

            }
        });
    }


}
