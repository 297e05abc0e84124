/*
 * Shows a two-column grid of videos loaded 20 per page, with pull-to-refresh and load-more, and
 * opens the player for a tapped video. getVideoList fetches a page: page 1 replaces
 * vedioEntityList, while later pages append to it and the adapter is refilled from the whole list.
 * Each successful page is also copied into the shared Common.vedioEntityList, which is cleared on
 * page 1. mCurrentPage holds the last requested page and is stepped back when a later page fails,
 * so the next load-more asks for it again.
 */
package com.ixtato.paike.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ixtato.paike.R;
import com.ixtato.paike.activity.VideoPlayActivity;
import com.ixtato.paike.adapter.HomeRecyclerViewAdapter;
import com.ixtato.paike.entity.VedioEntity;
import com.ixtato.paike.entity.VedioListResponse;
import com.ixtato.paike.service.Common;
import com.ixtato.paike.util.NetWorkUtils;
import com.ixtato.paike.volley.ActivityRetrofit;
import com.ixtato.paike.volley.NetInterface;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class ExpositionsFragment extends Fragment  implements OnLoadMoreListener,
        OnRefreshListener,OnItemClickListener{
    private LRecyclerView mRecyclerView;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    private View view;
    private ActivityRetrofit mActivityRetrofit;
    /**
     * Last page requested; it drives both the load-more threshold and the rollback in
     * onErrorResponse.
     */
    private int mCurrentPage = 1;
    private int limit = 20;
    private int state = 2;
    /**
     * All videos loaded so far; tap positions index into it.
     */
    private List<VedioEntity> vedioEntityList = new ArrayList<>();
    /**
     * Starting page, copied into mCurrentPage by initData.
     */
    private int currentPage = 1;
    private HomeRecyclerViewAdapter homeRecyclerViewAdapter;
    private VedioEntity vedioEntity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.expositions_fragment, null, false);
        }
        initView();
        initData();
        return view;
    }

    private void initView() {
        mActivityRetrofit = ActivityRetrofit.getInstance();
        mRecyclerView = view.findViewById(R.id.expositions_fragment_rv);
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        homeRecyclerViewAdapter = new HomeRecyclerViewAdapter(getActivity());
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(homeRecyclerViewAdapter);
        mRecyclerView.setAdapter(mLRecyclerViewAdapter);
        mRecyclerView.setOnLoadMoreListener(this);
        mRecyclerView.setOnRefreshListener(this);
        mLRecyclerViewAdapter.setOnItemClickListener(this);
    }


    private void initData() {
        mCurrentPage = currentPage;
        getVideoList(mCurrentPage + "", "");
    }

    @Override
    public void onItemClick(View view, int position) {
        if (NetWorkUtils.isNetworkAvailable(getActivity())) {
            // An empty list means nothing has loaded yet, so the user is asked to refresh instead
            // of opening the player.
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

    @Override
    public void onLoadMore() {
        // Load-more only advances while every loaded page was full. Otherwise it just ends the
        // indicator.
        if (vedioEntityList.size() >= mCurrentPage * limit) {
            // With 20 rows at page 1, 20 ≥ 20, so page 2 is requested; if it brings 15 rows, 35 <
            // 40 and the next load-more only ends the indicator.
            mCurrentPage++;
            getVideoList(mCurrentPage + "", "");
        } else {
            mRecyclerView.refreshComplete(limit);
        }
    }

    @Override
    public void onRefresh() {
        // Clears the grid at once and resets the page; the page 1 response then replaces
        // vedioEntityList.
        homeRecyclerViewAdapter.clearData();
        mCurrentPage = 1;
        getVideoList(mCurrentPage + "", "");
    }

    private void getVideoList(final String page, String iid) {
        // Only exceptions thrown while issuing the request are caught here; they are printed and
        // the indicator is left as it is.
        try {
            mActivityRetrofit.get_videoPlay_ac_VedioList2(page, iid, new NetInterface.NetStringListener() {
                @Override
                public void onResponse(String response) {
                    VedioListResponse vedioListResponse = new Gson().fromJson(response, VedioListResponse.class);
                    // Success needs both code "0" and message "success". Otherwise a toast is
                    // shown, but unlike onErrorResponse the page number is not stepped back.
                    if (vedioListResponse.getCode().equals("0") && vedioListResponse.getMsg().equals("success")) {
                        if (page.equals("1")) {
                            vedioEntityList = vedioListResponse.getData();
                            homeRecyclerViewAdapter.addData(vedioEntityList);
                            mRecyclerView.refreshComplete(limit);
                            homeRecyclerViewAdapter.notifyDataSetChanged();
                            Common.init();
                            // The shared list is cleared before page 1 is added, so it matches the
                            // fragment's list from the first page on.
                            Common.vedioEntityList.clear();
                            Common.init();
                            Common.vedioEntityList.addAll(vedioListResponse.getData());
                        } else {
                            homeRecyclerViewAdapter.clearData();
                            vedioEntityList.addAll(vedioListResponse.getData());
                            homeRecyclerViewAdapter.addData(vedioEntityList);
                            // Later pages pass the total expected so far, 60 for page 3, whereas
                            // page 1 passes 20.
                            mRecyclerView.refreshComplete(limit * Integer.parseInt(page));
                            homeRecyclerViewAdapter.notifyDataSetChanged();
                            Common.init();
                            Common.vedioEntityList.addAll(vedioListResponse.getData());
                        }
                    } else {
                        mRecyclerView.refreshComplete(limit);
                        homeRecyclerViewAdapter.notifyDataSetChanged();
                        // The response can arrive after the fragment has detached, so the toast is
                        // shown only while an activity is present.
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), "网络不给力，请检查网络设置！",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onErrorResponse() {
                    // If page 3 fails while mCurrentPage is 3, it drops to 2, and with 40 rows
                    // loaded the next load-more requests page 3 again. Page 1 failures, and
                    // failures of a page older than the current one, leave the number unchanged.
                    if (!page.equals("1") && page.equals(mCurrentPage + "")) {
                        mCurrentPage--;
                    }
                    mRecyclerView.refreshComplete(limit);
                    homeRecyclerViewAdapter.notifyDataSetChanged();
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), "网络不给力，请检查网络设置！", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
