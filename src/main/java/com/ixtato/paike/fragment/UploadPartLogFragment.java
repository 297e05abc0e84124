/*
 * Shows the part entries whose video state is "upload" and updates the adapter with upload
 * progress from local broadcasts. onCreateView requests page 1 with an empty filter, keeps only
 * entries in the upload state, and hands them to the adapter. Load-more and pull-to-refresh are
 * turned off on the list. A LocalBroadcastManager receiver is registered in onCreate and removed
 * in onDestroy. It passes the video path, progress and percent from each broadcast to the adapter,
 * and at progress 100 it hides and empties the list.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixtato.paike.R;
import com.ixtato.paike.adapter.PartLogAdapter;
import com.ixtato.paike.entity.LoginResponse;
import com.ixtato.paike.entity.MyPartAcResponse;
import com.ixtato.paike.entity.MyPartEntity;
import com.ixtato.paike.service.Common;
import com.ixtato.paike.volley.NetInterface;
import com.ixtato.paike.volley.PlayLogRetrofit;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class UploadPartLogFragment extends Fragment implements OnLoadMoreListener, OnRefreshListener, OnItemClickListener, PartLogAdapter.Callback {
    private LRecyclerView mLRecyclerView;
    private PartLogAdapter mAdapter;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    private PlayLogRetrofit playLogRetrofit;
    private String userSeqId, verifycode;
    private int limit = 40;
    private int current = 1;
    private View view;
    private List<MyPartEntity> adapterDataList;
    /**
     * Entries from adapterDataList whose video state is "upload". Each page 1 response adds to
     * this list without clearing it first.
     */
    private List<MyPartEntity> uploadDataList;


    private LinearLayout loading_error;
    private LoginResponse userDataList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is kept across recreations, but initView and initData run again each time,
        // building a new adapter and requesting page 1.
        if (view == null) {
            view = inflater.inflate(R.layout.all_part_log_fragment, null, false);
        }
        initView();
        initData();
        return view;
    }

    private void initData() {
        adapterDataList = new ArrayList<>();
        uploadDataList = new ArrayList<>();
        Common.init();
        String userId = Common.USER_ID;
        Common.init();
        // An empty filter, unlike the "3" used by the recommended list. Filtering happens on the
        // client by video state.
        get_PartLog("" + current, "2815", "", limit, userId, Common.verifycode);
    }

    private void initView() {
        playLogRetrofit = PlayLogRetrofit.getInstance();

        mLRecyclerView = (LRecyclerView) view.findViewById(R.id.recycler_view);

        loading_error = (LinearLayout) view.findViewById(R.id.loading_error);


        mLRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        mAdapter = new PartLogAdapter(getActivity(), 0, this);

        mLRecyclerViewAdapter = new LRecyclerViewAdapter(mAdapter);

        mLRecyclerView.setAdapter(mLRecyclerViewAdapter);

        // With both gestures turned off, onLoadMore and onRefresh are not triggered by the list,
        // even though the listeners are set below.
        mLRecyclerView.setLoadMoreEnabled(false);

        mLRecyclerView.setPullRefreshEnabled(false);

        mLRecyclerView.setOnLoadMoreListener(this);

        mLRecyclerView.setOnRefreshListener(this);

        mLRecyclerViewAdapter.setOnItemClickListener(this);

        loading_error.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Common.init();
                String userId = Common.USER_ID;
                Common.init();
                get_PartLog("" + current, "2815", "", limit, userId, Common.verifycode);

            }
        });
    }

    private void get_PartLog(String page, String column, final String filter, final int limit, String userSeqId, String verifycode) {
        playLogRetrofit.get_PartLog(page, column, filter, limit, userSeqId,
                verifycode, new NetInterface.NetStringListener() {
                    @Override
                    public void onResponse(String response) {

                        MyPartAcResponse myPartAcResponse = new Gson().fromJson(response, MyPartAcResponse.class);
                        if ("success".equals(myPartAcResponse.getMsg())) {
                            mLRecyclerView.setVisibility(View.VISIBLE);

                            // Only page 1 is shown. Since current only changes in onLoadMore and
                            // onRefresh, requests made here always ask for page 1.
                            if ("1".equals(page)) {
                                adapterDataList = myPartAcResponse.getData();
                                for (int i = 0; i < adapterDataList.size(); i++) {
                                    // Entries in any other state are dropped. For example, 40
                                    // entries of which 2 are in the upload state show 2 rows.
                                    if ("upload".equals(adapterDataList.get(i).getVideo().getState())) {
                                        uploadDataList.add(adapterDataList.get(i));
                                    }
                                }
                                mAdapter.addData(uploadDataList);
                                mLRecyclerView.refreshComplete(limit);
                                mAdapter.notifyDataSetChanged();
                            }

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

    }

    @Override
    public void onLoadMore() {
        // Tests the size of the last page 1 response against one full page, advancing current when
        // it held at least 40 entries. No request is sent here.
        if (adapterDataList.size() >= limit) {
            current++;
        } else {
            mLRecyclerView.refreshComplete(limit);
        }

    }

    @Override
    public void onRefresh() {
        mAdapter.clear();
        mLRecyclerViewAdapter.notifyDataSetChanged();
        // Empties the adapter and resets the page counter without requesting new data.
        current = 1;
    }

    @Override
    public void click(int posotion) {

    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and removed in onDestroy, so progress updates arrive for the
        // fragment's whole life, even while its view is destroyed.
        registerLoginBroadcast();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unRegisterLoginBroadcast();
    }

    /**
     * 监听广播
     */
    private LoginBroadcastReceiver mReceiver = new LoginBroadcastReceiver();

    private void registerLoginBroadcast() {
        // Only local broadcasts with exactly this action reach the receiver. Senders must use
        // LocalBroadcastManager and the same action string.
        IntentFilter intentFilter = new IntentFilter("com.ixtato.paike.UPLOAD_ACTION");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceiver, intentFilter);
    }

    private void unRegisterLoginBroadcast() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
    }

    private class LoginBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {//上传广播事件
            String uuid = intent.getStringExtra("uuid");
            // A missing progress reads as 0 and a missing percent as 0.0. A missing videoPath is
            // passed to the adapter as null.
            int progress = intent.getIntExtra("progress", 0);
            String videoPath = intent.getStringExtra("videoPath");

            double precent = intent.getDoubleExtra("precent", 0.0);
            mAdapter.setVideoPath(videoPath);
            mAdapter.setProgress(progress);
            mAdapter.setPrecent(precent);
            mAdapter.notifyDataSetChanged();
            // At progress 100 the list is hidden and the adapter emptied. Nothing here shows the
            // list again until a later page 1 response sets it visible.
            if (progress == 100) {
                mLRecyclerView.setVisibility(View.GONE);
                mAdapter.clear();
                mAdapter.notifyDataSetChanged();
            }
            Log.v("BroadCastUp", uuid + ":" + progress);
        }
    }
}
