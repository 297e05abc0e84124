/*
 * Lists the current user's participation entries in a pull-to-refresh, load-more list that fetches
 * 40 rows per page. After each successful page it requests per-video counts for every loaded row.
 * adapterDataList holds all rows loaded so far and backs the adapter, item clicks, the share popup
 * and the upload broadcast, while current holds the last page requested. Tapping a row opens the
 * player unless its video is in one of four listed states, and the adapter's callback opens a
 * share popup for that row. A local broadcast receiver lives as long as the fragment and feeds
 * upload progress into the adapter.
 */
package com.ixtato.paike.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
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

public class AllPartLogFragment extends Fragment implements OnLoadMoreListener,
        OnRefreshListener,OnItemClickListener,PartLogAdapter.Callback{
    private LRecyclerView mLRecyclerView;
    private PartLogAdapter mAdapter;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    private PlayLogRetrofit playLogRetrofit;;
    private ActivityRetrofit activityRetrofit;
    private LoginResponse userDataList;
    /**
     * Single share popup reused across clicks; onDestroyView dismisses it and sets it to null, so
     * the next share builds a fresh window.
     */
    private PopupWindow mPopupWindow;
    private LinearLayout loading_error;
    private ShareMethod method = new ShareMethod();
    /**
     * Every row loaded so far across all pages, in display order. Click positions and share
     * positions index into it, and initData always replaces it before the first request.
     */
    private List<MyPartEntity> adapterDataList;
    /**
     * Page size sent to the server. It is also the threshold onLoadMore uses to decide whether
     * another page can exist, and the count passed to refreshComplete.
     */
    private int limit = 40;
    /**
     * One-based number of the last page requested; it is sent as a string, and the response
     * handler compares it with "1".
     */
    private int current = 1;
    private String userSeqId;
    private String verifycode;
    private View view;
    /**
     * Created with the fragment so the same instance is registered in onCreate and unregistered in
     * onDestroy.
     */
    private LoginBroadcastReceiver mReceiver = new LoginBroadcastReceiver();;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is kept across view recreation, but initView and initData still run
        // each time, so a new adapter is built and page 1 is fetched again.
        if (view == null) {
            view = inflater.inflate(R.layout.all_part_log_fragment, null, false);
        }
        initView();
        initData();
        return view;
    }
    /**
     * Starts with an empty list and requests the first page, resetting `current`.
     */
    private void initData() {
        adapterDataList = new ArrayList<>();
        current = 1;
        Common.init();
        Common.init();
        get_PartLog(current + "","2815","",limit,Common.USER_ID,Common.verifycode);
    }

    private void initView() {
        playLogRetrofit = PlayLogRetrofit.getInstance();
        activityRetrofit = ActivityRetrofit.getInstance();
        mLRecyclerView = view.findViewById(R.id.recycler_view);
        loading_error = view.findViewById(R.id.loading_error);
        mLRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new PartLogAdapter(getActivity(),0,this);
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(mAdapter);
        mLRecyclerView.setAdapter(mLRecyclerViewAdapter);
        mLRecyclerView.setOnLoadMoreListener(this);
        mLRecyclerView.setOnRefreshListener(this);
        mLRecyclerViewAdapter.setOnItemClickListener(this);
        // The retry panel re-requests the current page rather than page 1, so after a failed
        // load-more it retries that same page.
        loading_error.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Common.init();
                Common.init();
                get_PartLog(current + "","2815","",limit,Common.USER_ID,Common.verifycode);
            }
        });
    }
    //page页码，column默认传2815，filter默认传‘’，limit每次加载的条数，userSeqId 用户id，verifycode 与用户id关联值
    private void get_PartLog(final String page,String column, String filter, final int limit,final String userSeqId,final String verifycode) {
        // Both callbacks call refreshComplete, so the pull or load-more indicator is ended on
        // success, on a non-success message and on a network error alike.
        playLogRetrofit.get_PartLog(page, column, filter, limit, userSeqId, verifycode, new NetInterface.NetStringListener() {
            @Override
            public void onResponse(String response) {
                MyPartAcResponse myPartAcResponse = new Gson().fromJson(response, MyPartAcResponse.class);
                // Only the message "success" counts as success; any other message takes the same
                // path as a network error, hiding the list and showing the error panel.
                if ("success".equals(myPartAcResponse.getMsg())) {
                    mLRecyclerView.setVisibility(View.VISIBLE);
                    if ("1".equals(page)) {
                        // Page 1 takes the response's own list as adapterDataList, so later pages
                        // append into that same list object.
                        adapterDataList = myPartAcResponse.getData();
                        mAdapter.addData(adapterDataList);
                        mLRecyclerView.refreshComplete(limit);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        // Later pages clear the adapter and refill it from the whole accumulated
                        // list, not only the new rows; after 40 plus 25 rows the adapter receives
                        // all 65.
                        mAdapter.clear();
                        adapterDataList.addAll(myPartAcResponse.getData());
                        mAdapter.addData(adapterDataList);
                        mLRecyclerView.refreshComplete(limit);
                        mAdapter.notifyDataSetChanged();
                    }
                    // IDs are collected from every loaded row, so in the 65-row example counts are
                    // requested for all 65 videos, not just the newest 25.
                    String[] ids = new String[adapterDataList.size()];
                    for (int i = 0; i < adapterDataList.size(); i++) {
                        ids[i] = adapterDataList.get(i).getVideo().getUuid();
                    }
                    getAllGiveUpNum(ids);
                    // 隐藏加载失败提示
                    loading_error.setVisibility(View.GONE);
                } else {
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
        // A row whose video state is encoded, success, rejectvideo or upload does nothing on tap;
        // any other state opens the player when the network is available.
        if ("encoded".equals(adapterDataList.get(position).getVideo().getState())
                || "success".equals(adapterDataList.get(position).getVideo().getState())
                || "rejectvideo".equals(adapterDataList.get(position).getVideo().getState())
                || "upload".equals(adapterDataList.get(position).getVideo().getState())) {
        } else {
            if (NetWorkUtils.isNetworkAvailable(getActivity())) {
                // The player receives the row's video uuid and title, the entry's iid and title,
                // and the tapped position.
                Intent intent = new Intent(getActivity(), VideoPlayActivity.class);
                intent.putExtra("uuid", adapterDataList.get(position).getVideo().getUuid());
                intent.putExtra("title", adapterDataList.get(position).getVideo().getTitle());
                intent.putExtra("iid", adapterDataList.get(position).getIid());
                intent.putExtra("activity_title", adapterDataList.get(position).getTitle());
                intent.putExtra("isFromCall", true);
                intent.putExtra("isInvisible", false);
                intent.putExtra("currentPosition", position);
                startActivity(intent);
            } else {
                Toast.makeText(getActivity(), "网络不给力，请检查网络设置！", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onLoadMore() {
        // This compares the total number of loaded rows with limit times the pages requested so far.
        // With 40 rows loaded, the next request is for page 2.
        if (adapterDataList.size() >= current * limit){
            // The page is advanced before the request and is not stepped back if the request
            // fails.
            current++;
            Common.init();
            Common.init();
            get_PartLog(current + "","2815","",limit,Common.USER_ID,Common.verifycode);
        }else{
            // When the last page held fewer than limit rows there is no next page, so only the
            // load-more indicator is ended.
            mLRecyclerView.refreshComplete(limit);
        }
    }

    @Override
    public void onRefresh() {
        // The adapter is emptied at once so old rows disappear while page 1 loads; adapterDataList
        // itself is replaced only when the page 1 response arrives.
        mAdapter.clear();
        mLRecyclerViewAdapter.notifyDataSetChanged();
        current = 1;
        Common.init();
        Common.init();
        get_PartLog(current + "","2815","",limit,Common.USER_ID,Common.verifycode);
    }
    @Override
    public void onDestroyView() {
        // The popup is attached to the activity's window, so it is dismissed before the view goes
        // away and dropped so a later share creates a new one.
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
        super.onDestroyView();
    }

    @Override
    public void click(int position) {
        // Adapter callback carrying the row position whose share control was pressed.
        popwindow(position);
    }
    private void popwindow(int position) {
        // Fresh content is inflated on every call; an existing window is reused by swapping in
        // this content view.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.details_share_pop,null);
//             获取焦点
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);

        if (mPopupWindow == null) {
            mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
        } else {
            mPopupWindow.setContentView(view);
        }
        // The popup neither takes focus nor closes on outside touches, so its own buttons are how
        // it is closed.
        mPopupWindow.setFocusable(false);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(false);
        LinearLayout share_wx = (LinearLayout) view.findViewById(R.id.details_share_wx);
        share_wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each share button checks the network first, then whether the target app is
                // installed, and dismisses the popup whatever the outcome.
                if (NetWorkUtils.isNetworkAvailable(getActivity())) {

                    if (method.isWeiXinInstalled(getActivity())) {
                        Platform plat = ShareSDK.getPlatform(Wechat.NAME);
                        // The sharer receives the position together with the whole list, so the
                        // position must index adapterDataList.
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
        LinearLayout share_pyq = (LinearLayout) view.findViewById(R.id.details_share_pyq);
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
        LinearLayout share_sina = (LinearLayout) view.findViewById(R.id.details_share_sina);
        share_sina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetWorkUtils.isNetworkAvailable(getActivity())) {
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

        TextView cancel = view.findViewById(R.id.details_share_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });
        // Shown centred over the activity's decor view, which requires the fragment to still be
        // attached.
        mPopupWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }
    private void getAllGiveUpNum(String[] ids) {
        // All IDs go in one request; the string argument is passed as it stands.
        activityRetrofit.getAllGiveUpNum("aixiu", ids, new NetInterface.NetStringListener() {
            @Override
            public void onResponse(String response) {
                GiveUpDatas datas = MyApplication.getGson().fromJson(response,GiveUpDatas.class);
                // Only code 0 is used. The data field is itself a JSON string, parsed a second
                // time into a string-to-Integer map that is handed whole to the adapter. Errors
                // and other codes leave the shown counts unchanged.
                if (datas.getCode() == 0) {
                    Map<String, Integer> data = MyApplication.getGson().fromJson(datas.getData(), new TypeToken<Map<String,Integer>>(){}.getType());
                    mAdapter.setData(data);
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onErrorResponse() {

            }
        });
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Registering here rather than in onCreateView keeps one registration across view
        // recreation, matched by the unregister in onDestroy.
        super.onCreate(savedInstanceState);
        registerLoginBroadcast();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unRegisterLoginBroadcast();
    }
    private class LoginBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing progress extra reads as 0 and so takes the progress-update branch.
            int progress = intent.getIntExtra("progress", 0);
            if (progress == -101) {
                // This requires adapterDataList to be set, does nothing when it is empty, and it
                // always targets row 0.
                if (!adapterDataList.isEmpty()) {
                    adapterDataList.get(0).getVideo().setState("encoded");
                    mAdapter.refreshData(adapterDataList);
                }
            } else {
                // Any progress other than -101 is forwarded to the adapter with the video path and
                // percentage, and the whole list is redrawn.
                String videoPath = intent.getStringExtra("videoPath");
                double precent = intent.getDoubleExtra("precent", 0);
                mAdapter.setVideoPath(videoPath);
                mAdapter.setProgress(progress);
                mAdapter.setPrecent(precent);
                mAdapter.notifyDataSetChanged();
            }
        }
    }
    private void registerLoginBroadcast() {
        // Only broadcasts sent through LocalBroadcastManager with this exact action string reach
        // the receiver.
        IntentFilter intentFilter = new IntentFilter("com.ixtato.paike.UPLOAD_ACTION");//注册广播
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceiver, intentFilter);
    }

    private void unRegisterLoginBroadcast() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
    }
}
