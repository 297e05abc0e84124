/*
 * Shows a paged list of part entries from PlayLogRetrofit, loads more pages as the user scrolls,
 * and fetches like counts for every loaded entry. onCreateView builds the list and requests page
 * 1. Each success response goes into adapterDataList and the adapter, then getAllGiveUpNum sends
 * the uuids of all loaded entries, and the counts it gets back are handed to the adapter.
 * adapterDataList and current are the shared state. Paging, pull-to-refresh, item taps that open
 * VideoPlayActivity and the share popup all read or change them. A failed or non-success response
 * hides the list and shows a retry panel.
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

import org.litepal.crud.DataSupport;

public class RecommendedPartLogFragment extends Fragment implements OnLoadMoreListener, OnRefreshListener, OnItemClickListener, PartLogAdapter.Callback {
    private LRecyclerView mLRecyclerView;
    private PartLogAdapter mAdapter;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    private PlayLogRetrofit playLogRetrofit;
    private String userSeqId, verifycode;
    /**
     * Page size sent with every request and used by onLoadMore's full-page test; current is the
     * 1-based number of the page last requested.
     */
    private int limit = 40;
    private int current = 1;
    private View view;
    private PopupWindow mPopupWindow;
    private ShareMethod method = new ShareMethod();
    /**
     * Entries loaded so far, in display order. Positions from item clicks and from the adapter's
     * share callback index straight into this list, so it must match what the adapter shows.
     */
    private List<MyPartEntity> adapterDataList;
    private LoginResponse userDataList;


    private LinearLayout loading_error;

    private ActivityRetrofit activityRetrofit;//获取每个作品点赞数

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreations, but initView and initData still run
        // each time, so a new adapter is built and page 1 is requested again.
        if (view == null) {
            view = inflater.inflate(R.layout.all_part_log_fragment, null, false);
        }
        initView();
        initData();
        return view;
    }

    private void initData() {
        adapterDataList = new ArrayList<>();
        current = 1;
        // Reads the LoginResponse row with id 1 through LitePal; without a stored row the two
        // fields stay unset. The request below takes its user id and code from Common instead.
        userDataList = DataSupport.find(LoginResponse.class, 1);
        if (null != userDataList) {
            userSeqId = userDataList.getUser_id();
            verifycode = userDataList.getVerifycode();
        }
        Common.init();
        String userId = Common.USER_ID;
        Common.init();
        // Column and filter stay the same for every request in this fragment, so paging, refresh
        // and retry change only the page number.
        get_PartLog("" + current, "2815", "3", limit, userId, Common.verifycode);
    }

    private void initView() {
        playLogRetrofit = PlayLogRetrofit.getInstance();
        activityRetrofit = ActivityRetrofit.getInstance();

        mLRecyclerView = (LRecyclerView) view.findViewById(R.id.recycler_view);

        loading_error = (LinearLayout) view.findViewById(R.id.loading_error);


        mLRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The adapter gets this fragment as its Callback, so its click(position) calls open the
        // share popup for that entry.
        mAdapter = new PartLogAdapter(getActivity(), 3, this);


        mLRecyclerViewAdapter = new LRecyclerViewAdapter(mAdapter);

        mLRecyclerView.setAdapter(mLRecyclerViewAdapter);

        mLRecyclerView.setOnLoadMoreListener(this);

        mLRecyclerView.setOnRefreshListener(this);

        mLRecyclerViewAdapter.setOnItemClickListener(this);
        // Retry repeats the request for the current page, so a failed page 3 is asked for again as
        // page 3 rather than restarting at 1.
        loading_error.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Common.init();
                String userId = Common.USER_ID;
                Common.init();
                get_PartLog("" + current, "2815", "3", limit, userId, Common.verifycode);

            }
        });
    }

    private void get_PartLog(String page, String column, final String filter, final int limit, String userSeqId, String verifycode) {
        playLogRetrofit.get_PartLog(page, column, filter, limit, userSeqId,
                verifycode, new NetInterface.NetStringListener() {
                    @Override
                    public void onResponse(String response) {

                        MyPartAcResponse myPartAcResponse = new Gson().fromJson(response, MyPartAcResponse.class);
                        // Only a msg of "success" counts; any other value takes the same path as a
                        // network error, hiding the list and showing the retry panel.
                        if ("success".equals(myPartAcResponse.getMsg())) {
                            mLRecyclerView.setVisibility(View.VISIBLE);

                            // Page 1 replaces adapterDataList with the response list and adds it
                            // to the adapter. onRefresh clears the adapter before asking for page
                            // 1, so rows are not shown twice.
                            if ("1".equals(page)) {
                                adapterDataList = myPartAcResponse.getData();
                                mAdapter.addData(adapterDataList);
                                mLRecyclerView.refreshComplete(limit);
                                mAdapter.notifyDataSetChanged();
                            } else {
                                // Later pages clear the adapter and add the whole accumulated list
                                // again. For example, 40 loaded entries plus a page 2 of 40 gives
                                // 80 rows, and adapterDataList holds the same 80.
                                mAdapter.clear();
                                adapterDataList.addAll(myPartAcResponse.getData());
                                mAdapter.addData(adapterDataList);
                                mLRecyclerView.refreshComplete(limit);
                                mAdapter.notifyDataSetChanged();
                            }

                            // One uuid per loaded entry, not just per new page, so like counts for
                            // all rows are requested again after every page (80 ids after the
                            // example above).
                            String[] ids = new String[adapterDataList.size()];
                            for (int i = 0; i < adapterDataList.size(); i++) {
                                ids[i] = adapterDataList.get(i).getVideo().getUuid();
                            }
                            getAllGiveUpNum(ids);//获取所有作品点赞数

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

                        // The loading indicator is stopped here too, so a failed refresh or
                        // load-more does not leave the spinner running.
                        mLRecyclerView.refreshComplete(limit);
                        mAdapter.notifyDataSetChanged();

                        mLRecyclerView.setVisibility(View.GONE);
                        loading_error.setVisibility(View.VISIBLE);


                    }
                });
    }

    @Override
    public void onItemClick(View view, int position) {//进入视频观看页面

        // Opening the player needs the network. Offline, only a toast is shown and no activity
        // starts.
        if (NetWorkUtils.isNetworkAvailable(getActivity())) {

            Intent it = new Intent(getActivity(), VideoPlayActivity.class);

            // position comes from the list adapter and is used as an index into adapterDataList,
            // which relies on the two holding the same order.
            it.putExtra("uuid", adapterDataList.get(position).getVideo().getUuid());//video   uuid

            it.putExtra("title", adapterDataList.get(position).getVideo().getTitle());//video   title

            it.putExtra("iid", adapterDataList.get(position).getIid());

            it.putExtra("activity_title", adapterDataList.get(position).getTitle());//作品 title

            it.putExtra("isFromCall", true);

            it.putExtra("isInvisible", false);

            it.putExtra("currentPosition", position);
            startActivity(it);

        } else {

            Toast.makeText(getActivity(), "网络不给力，请检查网络设置！", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onLoadMore() {

        // Compares the accumulated total with what full pages up to current would hold, so a short
        // or empty page stops paging. With limit 40, a first page of 39 entries stops paging,
        // while 40 entries lead to a request for page 2.
        if (adapterDataList.size() >= current * limit) {
            current++;
            Common.init();
            String userId = Common.USER_ID;
            Common.init();
            get_PartLog("" + current, "2815", "3", limit, userId, Common.verifycode);
        } else {
            mLRecyclerView.refreshComplete(limit);
        }

    }

    @Override
    public void onRefresh() {
        // The adapter is emptied before the request so the page 1 response, which only adds, fills
        // an empty list.
        mAdapter.clear();
        mLRecyclerViewAdapter.notifyDataSetChanged();
        current = 1;
        Common.init();
        String userId = Common.USER_ID;
        Common.init();
        get_PartLog("" + current, "2815", "3", limit, userId, Common.verifycode);
    }

    @Override
    public void onDestroyView() {
        // The popup is dismissed before the view goes away, and the field is nulled so the next
        // popwindow call builds a new PopupWindow.
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
        super.onDestroyView();
    }

    @Override
    public void click(int position) {

        popwindow(position);
    }

    /**
     * Inflates a new share layout on each call and wires it for the given position. Each share
     * button checks the network, then whether the target app is installed, and passes the position
     * and the whole adapterDataList to ShareMethod.showShare.
     */
    private void popwindow(final int position) {
        View contentView = LayoutInflater.from(getActivity()).inflate(
                R.layout.details_share_pop, null);
        contentView.setFocusable(true); // 这个很重要
        contentView.setFocusableInTouchMode(true);
        if (mPopupWindow == null) {
            mPopupWindow = new PopupWindow(contentView,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, false);
        } else {
            // show the freshly wired view so the listeners share the current position
            mPopupWindow.setContentView(contentView);
        }
        // The popup does not take focus and ignores outside touches, so it closes only through a
        // share button or cancel.
        mPopupWindow.setFocusable(false);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(false);
        LinearLayout share_wx = (LinearLayout) contentView.findViewById(R.id.details_share_wx);
        share_wx.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (NetWorkUtils.isNetworkAvailable(getActivity())) {
                    if (ShareMethod.isWeiXinInstalled(getActivity())) {
                        Platform plat = ShareSDK.getPlatform(Wechat.NAME);
                        method.showShare(getActivity(), plat.getName(), position, adapterDataList);
                    } else {
                        Toast.makeText(getActivity(), "该手机未安装微信", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "网络不给力，请检查网络设置", Toast.LENGTH_LONG).show();
                }
                // The popup closes after any tap on this button, whether sharing started, the app
                // was missing, or there was no network.
                if (mPopupWindow != null) {
                    mPopupWindow.dismiss();
                }
            }
        });
        LinearLayout share_pyq = (LinearLayout) contentView.findViewById(R.id.details_share_pyq);
        share_pyq.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (NetWorkUtils.isNetworkAvailable(getActivity())) {
                    if (ShareMethod.isWeiXinInstalled(getActivity())) {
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
        LinearLayout share_sina = (LinearLayout) contentView.findViewById(R.id.details_share_sina);
        share_sina.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (NetWorkUtils.isNetworkAvailable(getActivity())) {
                    if (ShareMethod.isWeiboInstalled(getActivity())) {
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
        TextView cancel = (TextView) contentView.findViewById(R.id.details_share_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });
        // Shown centred over the activity's decor view, covering the screen because of the
        // MATCH_PARENT size set above.
        mPopupWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    //获取所有作品点赞总数
    private void getAllGiveUpNum(String[] ids) {
        // Sends "aixiu" with the ids. On error nothing happens and the adapter keeps any counts it
        // already had.
        activityRetrofit.getAllGiveUpNum("aixiu", ids, new NetInterface.NetStringListener() {
            @Override
            public void onResponse(String response) {
                GiveUpDatas giveUpDatas = MyApplication.getGson().fromJson(response, GiveUpDatas.class);
                // Only code 0 is used. Its data field is itself a JSON string, parsed a second
                // time into a map of string keys to integer counts and passed to the adapter
                // whole.
                if (giveUpDatas.getCode() == 0) {
                    Map<String, Integer> test = MyApplication.getGson().fromJson(giveUpDatas.getData(), new TypeToken<Map<String, Integer>>() {
                    }.getType());
                    mAdapter.setData(test);
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onErrorResponse() {

            }
        });
    }
}
