/*
 * Shows the activities the user follows. When logged in it pages them from the server through
 * AttentionRetrofit, with current and limit picking the page; when logged out it shows every
 * ActivityEntity row stored locally with LitePal, or a login prompt if there are none. Each
 * onResume empties the adapter and loads from page 1, so coming back to this screen reloads the
 * list. Pull-to-refresh and load-more reuse getAttention, and list keeps every row loaded so far
 * so the adapter can be refilled as a whole after each page.
 */
package com.ixtato.paike.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtato.paike.R;
import com.ixtato.paike.adapter.MyAttentionAdapter;
import com.ixtato.paike.entity.ActivityEntity;
import com.ixtato.paike.entity.ActivtyListResponse;
import com.ixtato.paike.service.Common;
import com.ixtato.paike.util.NetWorkUtils;
import com.ixtato.paike.util.NoDoubleClickUtil;
import com.ixtato.paike.volley.AttentionRetrofit;
import com.ixtato.paike.volley.NetInterface;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.google.gson.Gson;

import java.util.List;

import org.litepal.crud.DataSupport;

public class MyAttentionActivity extends AppCompatActivity implements View.OnClickListener, OnRefreshListener, OnLoadMoreListener, OnItemClickListener {

    private TextView bt_nodata_login;
    private TextView tv_nodata;
    private MyAttentionAdapter mAdapter;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    private LRecyclerView mLRecyclerView;
    private AttentionRetrofit mAttentionRetrofit;
    /**
     * 1-based page number sent to the server; reset to 1 on resume and refresh, raised by
     * onLoadMore.
     */
    private int current = 1;
    /**
     * Page size sent to the server; the same value is passed to each refreshComplete call.
     */
    private int limit = 20;
    private RelativeLayout no_login_view;
    /**
     * All rows loaded so far: the first server page grown by later pages, or the local rows when
     * logged out.
     */
    private List<ActivityEntity> list;
    private RelativeLayout no_date_view;
    /**
     * Value of msg.what for which the handler hides the list and shows the no-data view.
     */
    public static final int NO_DATA = 12315;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_attention);
        initView();
    }

    @Override
    protected void onResume() {
        // addData appends, so without this clear each resume would add the rows a second time.
        if (mAdapter != null) {
            mAdapter.clear();
        }
        current = 1;
        initData();
        super.onResume();
    }

    private void initData() {
        Common.init();
        // Logged in, rows come from the server; logged out, it falls back to locally saved rows
        // and shows the login prompt only when there are none.
        if (Common.isLogin) {
            mLRecyclerView.setVisibility(View.VISIBLE);
            no_login_view.setVisibility(View.GONE);
            getAttention();
        } else {
            list = DataSupport.findAll(ActivityEntity.class);
            if (list.size() > 0) {
                mLRecyclerView.setVisibility(View.VISIBLE);
                no_login_view.setVisibility(View.GONE);
                mAdapter.addData(list);
                // Ends the list's loading state even though no request was made.
                mLRecyclerView.refreshComplete(limit);
                mAdapter.notifyDataSetChanged();
            } else {
                mLRecyclerView.setVisibility(View.GONE);
                no_login_view.setVisibility(View.VISIBLE);
                bt_nodata_login.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                bt_nodata_login.getPaint().setAntiAlias(true);// 抗锯齿
            }
        }
    }

    private void initView() {
        mAttentionRetrofit = AttentionRetrofit.getInstance();
        tv_nodata = (TextView) findViewById(R.id.tv_nodata);
        tv_nodata.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_nodata.getPaint().setAntiAlias(true);// 抗锯齿
        tv_nodata.setOnClickListener(this);
        bt_nodata_login = (TextView) findViewById(R.id.bt_nodata_login);
        bt_nodata_login.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        bt_nodata_login.getPaint().setAntiAlias(true);// 抗锯齿
        no_date_view = (RelativeLayout) findViewById(R.id.no_date_view);
        mLRecyclerView = (LRecyclerView) findViewById(R.id.attention_rv);
        no_login_view = (RelativeLayout) findViewById(R.id.no_login_view);
        bt_nodata_login.setOnClickListener(this);
        mLRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // 初始化Adapter
        mAdapter = new MyAttentionAdapter(this, handler);
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(mAdapter);
        //设置adapter
        mLRecyclerView.setAdapter(mLRecyclerViewAdapter);
        // 设置加载更多和下拉刷新的监听
        mLRecyclerView.setOnLoadMoreListener(this);
        mLRecyclerView.setOnRefreshListener(this);
        //for recyclerview item click
        mLRecyclerViewAdapter.setOnItemClickListener(this);
        findViewById(R.id.my_attention_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_attention_back:
                finish();
                break;
            case R.id.tv_nodata:
                Common.init();
                Common.MYATTENTION = true;
                Intent mainIntent = new Intent(this, MainActivity.class);
                startActivity(mainIntent);
                break;
            case R.id.bt_nodata_login:
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Built as a field initialiser, so it already exists when initView hands it to the adapter; it
     * is created while the activity is constructed, so it uses that thread's looper.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case NO_DATA:
                    mLRecyclerView.setVisibility(View.GONE);
                    no_date_view.setVisibility(View.VISIBLE);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onItemClick(View view, int position) {
        // Opens the detail screen only with a network and only when NoDoubleClickUtil accepts the
        // tap, so a fast double tap opens one screen; the id travels as the string extra
        // "activityId".
        if (NetWorkUtils.isNetworkAvailable(this)) {
            if (NoDoubleClickUtil.isNotFastClick()) {
                Intent intent = new Intent(this, ActivityDetailsActivity.class);//跳转到对活动详情页
                intent.putExtra("activityId", "" + mAdapter.getItem(position).getIid());
                startActivity(intent);
            }
        } else {
            Toast.makeText(this, "网络不给力，请检查网络设置！", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onLoadMore() {
        // list holds every item loaded so far. Another page is requested only while logged in and
        // every page so far was full; e.g. 20 items with limit 20 on page 1 requests page 2.
        if (Common.isLogin && list.size() >= current * limit) {
            current++;
            getAttention();
        } else {
            mLRecyclerView.refreshComplete(limit);
        }
    }

    /**
     * Logged in, it empties the adapter and asks for page 1 again; logged out, it only ends the
     * refresh state, and local rows are reloaded on the next resume, not here.
     */
    @Override
    public void onRefresh() {
        Common.init();
        if (Common.isLogin) {
            mAdapter.clear();
            mLRecyclerViewAdapter.notifyDataSetChanged();
            current = 1;
            getAttention();
        } else {
            mLRecyclerView.refreshComplete(limit);
        }
    }

    /**
     * Requests page current of size limit for Common.USER_ID with Common.verifycode, the other two
     * arguments being fixed strings. A reply counts as success when its code is 0 or its msg is
     * "success".
     */
    private void getAttention() {
        Common.init();
        String userId = Common.USER_ID;
        Common.init();
        mAttentionRetrofit.get_attention_ac("" + current, "" + limit, "2815", "form", userId,
                Common.verifycode, new NetInterface.NetStringListener() {
                    @Override
                    public void onResponse(String response) {
                        ActivtyListResponse activtyListResponse = new Gson().fromJson(response, ActivtyListResponse.class);
                        if (activtyListResponse.getCode() == 0 || activtyListResponse.getMsg().equals("success")) {
                            if (activtyListResponse.getData().size() != 0) {//如果数据不为空
                                // Page 1 replaces list; a later page is appended to list, and the
                                // adapter is cleared and refilled with the whole list. E.g. 20
                                // rows, then a page of 5, gives 25 rows, and onLoadMore then stops
                                // because 25 < 2 * 20.
                                if (1 == current) {//如果是第一页
                                    list = activtyListResponse.getData();
                                    mAdapter.addData(list);
                                    mLRecyclerView.refreshComplete(limit);
                                    mAdapter.notifyDataSetChanged();
                                } else {
                                    mAdapter.clear();
                                    list.addAll(activtyListResponse.getData());
                                    mAdapter.addData(list);
                                    mLRecyclerView.refreshComplete(limit);
                                    mAdapter.notifyDataSetChanged();
                                }
                            } else {
                                // An empty first page, a failed code and a network error all hide
                                // the list and show the no-data view.
                                mLRecyclerView.refreshComplete(limit);
                                mAdapter.notifyDataSetChanged();
                                // An empty later page only ends loading and keeps the rows already
                                // shown.
                                if (1 == current) {
                                    no_date_view.setVisibility(View.VISIBLE);
                                    mLRecyclerView.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            mLRecyclerView.refreshComplete(limit);
                            mAdapter.notifyDataSetChanged();
                            no_date_view.setVisibility(View.VISIBLE);
                            mLRecyclerView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onErrorResponse() {
                        mLRecyclerView.refreshComplete(limit);
                        mAdapter.notifyDataSetChanged();
                        no_date_view.setVisibility(View.VISIBLE);
                        mLRecyclerView.setVisibility(View.GONE);
                    }
                });
    }
}
