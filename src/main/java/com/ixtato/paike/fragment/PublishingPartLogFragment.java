/*
 * Shows the user's participation records in a list with pull-to-refresh and load-more, fetching
 * pages through PlayLogRetrofit and then fetching a count for every loaded row through
 * ActivityRetrofit. Rows build up in adapterDataList, which the paging code, the uuid collection
 * and the share popup all read, while current holds the 1-based page last requested. Refresh goes
 * back to page 1, and load-more moves to the next page only while the row count reaches limit
 * times current. A failed or unsuccessful response hides the list behind a tappable error view
 * that retries. A row's share callback opens a centered popup that shares that row through WeChat,
 * WeChat Moments or Sina Weibo via ShareSDK.
 */
package com.ixtato.paike.fragment;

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
 * 参与记录列表页面，支持刷新、加载更多和分享
 */
public class PublishingPartLogFragment extends Fragment implements OnLoadMoreListener,
        OnRefreshListener, OnItemClickListener, PartLogAdapter.Callback {
    /**
     * Inflated only once and kept in this field, so later onCreateView calls reuse the same layout
     * while initView and initData still run every time.
     */
    private View view;
    private LRecyclerView mLRecyclerView;
    private PartLogAdapter mAdapter;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    private LoginResponse userDataList;
    private String verifycode;
    private String userSeqId;
    private ShareMethod method = new ShareMethod();
    /**
     * Every row loaded so far, in page order. A page-1 response replaces it and later pages append
     * to it, and showShare receives it together with the tapped position.
     */
    private List<MyPartEntity> adapterDataList;
    private PlayLogRetrofit playLogRetrofit;
    private LinearLayout loading_error;
    /**
     * Page size sent with each request, also passed to refreshComplete and used by the onLoadMore
     * threshold.
     */
    private int limit=40;
    /**
     * 1-based number of the page last requested.
     */
    private int current=1;
    /**
     * Created on the first share tap and reused after that with fresh content, and cleared in
     * onDestroyView.
     */
    private PopupWindow mPopupWindow;
    private ActivityRetrofit activityRetrofit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.all_part_log_fragment, null, false);
        }
        // initView must run first, because the get_PartLog callbacks use mAdapter, mLRecyclerView
        // and loading_error, which it assigns.
        initView();
        initData();
        return view;
    }

    private void initData() {
        // Starting from an empty list means a load-more before the first response sees 0 rows,
        // which is below 40, so it sends no request.
        adapterDataList = new ArrayList<>();
        current = 1;
        Common.init();
        String userId = Common.USER_ID;
        Common.init();
        // Requests page "1" with the same fixed column and filter arguments that every other call
        // here uses.
        get_PartLog(current + "", "2815", "1", limit, userId, Common.verifycode);
    }

    private void initView() {
        playLogRetrofit = PlayLogRetrofit.getInstance();
        activityRetrofit=ActivityRetrofit.getInstance();
        mLRecyclerView = (LRecyclerView) view.findViewById(R.id.recycler_view);
        loading_error = (LinearLayout) view.findViewById(R.id.loading_error);
        mLRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Passing this fragment as the PartLogAdapter.Callback routes a row's share action to
        // click.
        mAdapter = new PartLogAdapter(getActivity(), 1, this);
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(mAdapter);
        mLRecyclerView.setAdapter(mLRecyclerViewAdapter);
        mLRecyclerView.setOnLoadMoreListener(this);
        mLRecyclerView.setOnRefreshListener(this);
        // The retry reloads the page held in current, so after a failed load-more it asks for that
        // later page again, not page 1.
        loading_error.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Common.init();
                String userId = Common.USER_ID;
                Common.init();
                get_PartLog(current+"", "2815", "1", limit, userId, Common.verifycode);
            }
        });
    }

    /**
     * 分页获取参与记录
     */
    private void get_PartLog(final String page, String column, String filter, final int limit, String userSeqId, String verifycode) {
        // Each branch of both callbacks calls refreshComplete(limit), so the refresh or load-more
        // indicator stops whether or not data arrived.
        playLogRetrofit.get_PartLog(page, column, filter, limit, userSeqId, verifycode, new NetInterface.NetStringListener() {
            @Override
            public void onResponse(String response) {
                MyPartAcResponse myPartLogResponse=new Gson().fromJson(response,MyPartAcResponse.class);
                if("success".equals(myPartLogResponse.getMsg())){
                    mLRecyclerView.setVisibility(View.VISIBLE);
                    // The page is compared as a string, and callers build it with current+"", so
                    // page 1 arrives as "1".
                    if ("1".equals(page)) {
                        // The response list itself becomes the backing list. The adapter is either
                        // new from initView or was cleared by onRefresh, so addData shows only
                        // this page.
                        adapterDataList = myPartLogResponse.getData();
                        mAdapter.addData(adapterDataList);
                        mLRecyclerView.refreshComplete(limit);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        // Later pages rebuild the adapter: clear it, append the new page to the
                        // accumulated list, then add the whole list back. For example, 40 rows
                        // plus a page of 10 gives a cleared adapter refilled with 50.
                        mAdapter.clear();
                        adapterDataList.addAll(myPartLogResponse.getData());
                        mAdapter.addData(adapterDataList);
                        mLRecyclerView.refreshComplete(limit);
                        mAdapter.notifyDataSetChanged();
                    }
                    // Uuids are taken from every loaded row, not only the new page, so each count
                    // request covers the whole list.
                    String[] uuids = new String[adapterDataList.size()];
                    for (int i = 0; i < adapterDataList.size(); i++) {
                        uuids[i] = adapterDataList.get(i).getVideo().getUuid();
                    }
                    getAllGiveUpNum(uuids);
                    loading_error.setVisibility(View.GONE);
                }else {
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

    }

    @Override
    public void onLoadMore() {
        // Compares the total rows accumulated so far with the rows every loaded page would hold if
        // full. With limit 40, a full first page gives 40 and page 2 is requested; if page 2
        // returns 10 rows, 50 is below 80, so paging stops.
        if (adapterDataList.size() >= limit * current) {
            current++;
            Common.init();
            String userId = Common.USER_ID;
            Common.init();
            get_PartLog(current + "", "2815", "1", limit, userId, Common.verifycode);
        } else {
            // The last page came back short, so only the load-more indicator is stopped and no
            // request is made.
            mLRecyclerView.refreshComplete(limit);
        }
    }

    @Override
    public void onRefresh() {
        // The adapter is cleared here because the page-1 branch of get_PartLog adds rows without
        // clearing first.
        mAdapter.clear();
        mLRecyclerViewAdapter.notifyDataSetChanged();
        current = 1;
        Common.init();
        String userId = Common.USER_ID;
        Common.init();
        get_PartLog(current + "", "2815", "1", limit, userId, Common.verifycode);
    }

    @Override
    public void onDestroyView() {
        // The popup is dismissed and dropped as the view goes away, so the next share tap builds a
        // new PopupWindow.
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
        super.onDestroyView();
    }

    @Override
    public void click(int position) {
        // The adapter supplies this position, and the share buttons pass it to showShare along
        // with adapterDataList.
        popwindow(position);
    }

    /**
     * 显示分享的popwindow
     */
    private void popwindow(final int position) {
        // Each tap inflates a new layout, so the share listeners below capture this tap's
        // position.
        View popView = LayoutInflater.from(getActivity()).inflate(R.layout.details_share_pop, null);
        popView.setFocusable(true);
        popView.setFocusableInTouchMode(true);
        if (mPopupWindow == null) {
            mPopupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
        } else {
            // 使用新布局，使分享按钮对应当前点击的条目
            mPopupWindow.setContentView(popView);
        }
        // The popup fills the screen and does not close on outside touches, so only its buttons
        // dismiss it.
        mPopupWindow.setFocusable(false);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(false);
        LinearLayout share_wx = (LinearLayout) popView.findViewById(R.id.details_share_wx);
        share_wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each share button checks the network first, then that the client app is
                // installed, and only then calls showShare. The popup is dismissed in every case,
                // including after a warning toast.
                if (NetWorkUtils.isNetworkAvailable(getActivity())) {
                    if (method.isWeiXinInstalled(getActivity())) {
                        Platform plat = ShareSDK.getPlatform(Wechat.NAME);
                        method.showShare(getActivity(), plat.getName(), position, adapterDataList);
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
        LinearLayout share_pyq = (LinearLayout) popView.findViewById(R.id.details_share_pyq);
        share_pyq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetWorkUtils.isNetworkAvailable(getActivity())) {
                    if (method.isWeiXinInstalled(getActivity())) {
                        Platform plat = ShareSDK.getPlatform(WechatMoments.NAME);
                        method.showShare(getActivity(), plat.getName(), position, adapterDataList);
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
        LinearLayout share_sina = (LinearLayout) popView.findViewById(R.id.details_share_sina);
        share_sina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetWorkUtils.isNetworkAvailable(getActivity())) {
                    // Weibo is gated on isWeiboInstalled, while both WeChat targets use
                    // isWeiXinInstalled.
                    if (method.isWeiboInstalled(getActivity())) {
                        Platform plat = ShareSDK.getPlatform(SinaWeibo.NAME);
                        method.showShare(getActivity(), plat.getName(), position, adapterDataList);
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
        TextView cancel = (TextView) popView.findViewById(R.id.details_share_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the popup without sharing. The popup stays in mPopupWindow for
                // reuse.
                mPopupWindow.dismiss();
            }
        });
        //居中弹出PopWindow
        mPopupWindow.showAtLocation(getActivity().getWindow()
                .getDecorView(), Gravity.CENTER, 0, 0);
    }


    /**
     * 按视频uuid批量获取计数并交给适配器显示
     * @param uuids 视频uuid
     */
    private void getAllGiveUpNum(String[] uuids) {
        // Sends all collected uuids in one request, with a fixed first argument.
        activityRetrofit.getAllGiveUpNum("aixiu", uuids, new NetInterface.NetStringListener() {
            @Override
            public void onResponse(String response) {
                GiveUpDatas giveUpDatas = MyApplication.getGson().fromJson(response, GiveUpDatas.class);
                // Counts are applied only when code is 0. The data field is itself JSON text,
                // which is parsed a second time into a map from string keys to integer counts.
                if (giveUpDatas.getCode() == 0) {
                    Map<String, Integer> map = MyApplication.getGson().fromJson(giveUpDatas.getData(), new TypeToken<Map<String, Integer>>() {
                    }.getType());
                    mAdapter.setData(map);
                    mAdapter.notifyDataSetChanged();
                }
            }

            // Failures are ignored: the adapter keeps whatever counts it had and the list stays
            // visible.
            @Override
            public void onErrorResponse() {

            }
        });
    }
}
