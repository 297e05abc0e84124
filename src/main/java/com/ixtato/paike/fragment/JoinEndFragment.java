/*
 * Shows a paged, pull-to-refresh list of activities with state 3. It loads 20 rows per page
 * through ActivityRetrofit when the network is up, and otherwise from local LitePal rows with the
 * same state. onCreateView runs initView, which sizes adapter items from the screen width, then
 * initData. Refresh, load-more and the first load all go through get_ActivityList. Its callback
 * replaces or extends activityEntityList and refills the adapter with the whole list. onItemClick
 * opens ActivityDetailsActivity with the clicked row's id and an "isEnd" extra.
 */
package com.ixtato.paike.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ixtato.paike.R;
import com.ixtato.paike.activity.ActivityDetailsActivity;
import com.ixtato.paike.adapter.JoinEndAdapter;
import com.ixtato.paike.entity.ActivityEntity;
import com.ixtato.paike.entity.ActivtyListResponse;
import com.ixtato.paike.util.NetWorkUtils;
import com.ixtato.paike.util.NoDoubleClickUtil;
import com.ixtato.paike.volley.ActivityRetrofit;
import com.ixtato.paike.volley.NetInterface;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.litepal.crud.DataSupport;

/**
 * 已结束的活动列表
 */
public class JoinEndFragment extends Fragment implements
        OnLoadMoreListener, OnRefreshListener, OnItemClickListener {

    /**
     * Inflated once; later onCreateView calls reuse it.
     */
    private View view;
    private LRecyclerView mJoinRecyclerView;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    private ActivityRetrofit mActivityRetrofit;
    private JoinEndAdapter mAdapter;
    /**
     * Rows shown in adapter order; onItemClick indexes it by the clicked position.
     */
    private List<ActivityEntity> activityEntityList;
    /**
     * 1-based number of the last page requested. onLoadMore raises it, initData and onRefresh
     * reset it, and onErrorResponse lowers it after a later page fails.
     */
    private int mCurrentPage = 1;
    /**
     * Page size for each request, also handed to refreshComplete.
     */
    private int limit = 20;
    /**
     * Status filter for both the server request and the local query.
     */
    private int state = 3;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.joinfragment_collecting, null, false);
        }
        // initView must come first because initData and the callbacks use the adapter and the
        // recycler view it creates.
        initView();
        initData();
        return view;
    }

    private void initView() {
        mActivityRetrofit = ActivityRetrofit.getInstance();
        mJoinRecyclerView = (LRecyclerView) view.findViewById(R.id.join_collecting_recycler);

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;// 获取分辨率宽度（像素）
        // Adapter items get the screen width and half of it as height; for example, a
        // 720-pixel-wide screen gives 360.
        int height = screenW / 2;
        //设置布局管理器
        mJoinRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        //设置适配器
        mAdapter = new JoinEndAdapter(getActivity(), screenW, height);
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(mAdapter);
        mJoinRecyclerView.setAdapter(mLRecyclerViewAdapter);

        mJoinRecyclerView.setOnLoadMoreListener(this);
        mJoinRecyclerView.setOnRefreshListener(this);
        // Clicks are registered on the wrapping LRecyclerViewAdapter, not on mAdapter.
        mLRecyclerViewAdapter.setOnItemClickListener(this);
    }

    private void initData() {
        // An empty list keeps onLoadMore and onItemClick away from null until the first reply.
        activityEntityList = new ArrayList<>();
        mCurrentPage = 1;
        if (NetWorkUtils.isNetworkAvailable(getActivity())) {
            get_ActivityList(mCurrentPage);
        } else {
            // The number is appended into the where clause, giving "state =3". Cached rows replace
            // the list, and no request is made.
            activityEntityList = DataSupport.where("state =" + state).find(ActivityEntity.class);
            // With nothing cached, the adapter is left empty.
            if (activityEntityList.size() > 0) {
                mAdapter.addData(activityEntityList);
                mJoinRecyclerView.refreshComplete(limit);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onLoadMore() {
        // The check compares the total held so far with what full pages would hold. For example, a
        // first page of 12 rows with limit 20 stops paging and only closes the footer.
        if (activityEntityList.size() >= mCurrentPage * limit) {
            mCurrentPage += 1;
            get_ActivityList(mCurrentPage);
        } else {
            mJoinRecyclerView.refreshComplete(limit);
        }
    }

    @Override
    public void onRefresh() {
        // The adapter is emptied first because the page-1 branch only appends with addData.
        mAdapter.clear();
        mLRecyclerViewAdapter.notifyDataSetChanged();
        mCurrentPage = 1;
        get_ActivityList(mCurrentPage);
    }

    @Override
    public void onItemClick(View view, int position) {
        // Opening details requires network; without it a toast asks the user to check the
        // settings.
        if (NetWorkUtils.isNetworkAvailable(getActivity())) {
            if (NoDoubleClickUtil.isNotFastClick()) {
                // An empty list produces a "refresh and retry" toast instead of opening details.
                if (activityEntityList.size() > 0) {
                    Intent mIntent = new Intent(getActivity(), ActivityDetailsActivity.class);
                    // The id goes as a String built by concatenating with "".
                    mIntent.putExtra("activityId", activityEntityList.get(position).getIid() + "");
                    // This list adds an "isEnd" extra whose value repeats its key.
                    mIntent.putExtra("isEnd", "isEnd");
                    startActivity(mIntent);
                } else {
                    Toast.makeText(getActivity(), "网络不给力，请刷新后重试！", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            Toast.makeText(getActivity(), "网络不给力，请检查网络设置！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 按状态分页获取活动列表数据
     */
    private void get_ActivityList(final int page) {
        try {
            // page is final so the callback handles the page it asked for, even if mCurrentPage
            // has changed by then.
            mActivityRetrofit.activityList(page, limit, state, "", new NetInterface.NetStringListener() {

                @Override
                public void onResponse(String response) {
                    ActivtyListResponse activtyListResponse = new Gson().fromJson(response, ActivtyListResponse.class);
                    // A reply counts as success only with code 0 and the message "success";
                    // otherwise the indicator ends and the rows stay.
                    if (activtyListResponse.getCode() == 0 && activtyListResponse.getMsg().equals("success")) {
                        if (page == 1) {
                            // Page 1 replaces the held list, and null data becomes an empty list
                            // so later size checks and addAll keep working.
                            activityEntityList = activtyListResponse.getData() != null
                                    ? activtyListResponse.getData() : new ArrayList<ActivityEntity>();
                            mAdapter.addData(activityEntityList);
                            mJoinRecyclerView.refreshComplete(limit);
                            mAdapter.notifyDataSetChanged();
                        } else {
                            // Later pages append to the held list, then clear and refill the
                            // adapter with all of it. For example, 40 held rows plus 20 new ones
                            // push 60.
                            mAdapter.clear();
                            activityEntityList.addAll(activtyListResponse.getData());
                            mAdapter.addData(activityEntityList);
                            mJoinRecyclerView.refreshComplete(limit);
                            mAdapter.notifyDataSetChanged();
                        }
                    } else {
                        mJoinRecyclerView.refreshComplete(limit);
                        mAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onErrorResponse() {
                    // Stepping back only when the failed page is still the latest makes the next
                    // onLoadMore retry that page; a page-1 failure leaves the count at 1.
                    if (page > 1 && page == mCurrentPage) {
                        mCurrentPage = page - 1;
                    }
                    mJoinRecyclerView.refreshComplete(limit);
                    mAdapter.notifyDataSetChanged();
                    // Skips the toast when the fragment is detached and getActivity() returns
                    // null.
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), "网络不给力，请检查网络设置！", Toast.LENGTH_SHORT).show();
                    }
                }

            });
        } catch (JSONException e) {
            // Exceptions raised while issuing the request are only printed; the list and page
            // count stay as they were.
            e.printStackTrace();
        } catch (JsonIOException e) {
            e.printStackTrace();
        } catch (JsonParseException e) {
            e.printStackTrace();
        }
    }

}
