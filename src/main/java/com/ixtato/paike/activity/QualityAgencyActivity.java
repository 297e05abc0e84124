/*
 * Shows a three-column grid of agencies for one media category and opens MyWorkActivity for the
 * tapped one. onCreate sets up the views, then initData reads the category from the "media" intent
 * extra. getQualityAgencies fetches the agencies with AccessTokenRetrofit and fills the adapter. A
 * response that cannot be parsed or is not a success only shows a toast. A request error also
 * posts NO_DATA to mHandler, which hides the grid and shows the network error text.
 */
package com.ixtato.paike.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtato.paike.R;
import com.ixtato.paike.adapter.QualityAgencyAdapter;
import com.ixtato.paike.entity.QualityAgencyEntity;
import com.ixtato.paike.util.NetWorkUtils;
import com.ixtato.paike.volley.AccessTokenRetrofit;
import com.ixtato.paike.volley.NetInterface;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.List;

public class QualityAgencyActivity extends Activity {

    private RecyclerView recyclerView;
    private AccessTokenRetrofit accessTokenRetrofit;
    private QualityAgencyAdapter agencyAdapter;
    private List<QualityAgencyEntity.DataBean> agencyEntityList;
    private TextView tvAgencyTitle, tvNetError;
    /**
     * Parent id sent with every agency request, alongside the category id 131 or 132.
     */
    private int PID = 100;
    public static final int NO_DATA = 1;
    /**
     * Created without a looper argument on the UI thread, so handleMessage runs on that thread's
     * looper.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case NO_DATA:
                    recyclerView.setVisibility(View.INVISIBLE);
                    tvNetError.setVisibility(View.VISIBLE);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quality_agency);
        initView();
        initData();
    }

    private void initView() {
        accessTokenRetrofit = AccessTokenRetrofit.getInstance();
        recyclerView = (RecyclerView) findViewById(R.id.rv_quality_agency);
        tvAgencyTitle = (TextView) findViewById(R.id.tv_agency_title);
        tvNetError = (TextView) findViewById(R.id.tv_net_error);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));

        agencyAdapter = new QualityAgencyAdapter(this);
        recyclerView.setAdapter(agencyAdapter);
        // The position indexes agencyEntityList, which holds the same list last given to the
        // adapter.
        agencyAdapter.setOnItemClickListener(new QualityAgencyAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(QualityAgencyActivity.this, MyWorkActivity.class);
                intent.putExtra("userid", agencyEntityList.get(position).getUserid());
                intent.putExtra("name", agencyEntityList.get(position).getUsername());
                intent.putExtra("flag", "qualityAgency");
                startActivity(intent);
            }
        });
        findViewById(R.id.tv_agency_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Fetches only when a network is available and media is "132" or "131". Otherwise the grid
     * stays empty and no message is shown. Only 131 changes the title.
     */
    protected void initData() {
        agencyEntityList = new ArrayList<>();
        String media = getIntent().getStringExtra("media");
        if (NetWorkUtils.isNetworkAvailable(this)) {
            if ("132".equals(media)) {
                getQualityAgencies(PID, 132);
            } else if ("131".equals(media)) {
                getQualityAgencies(PID, 131);
                tvAgencyTitle.setText("爱秀达人");
            }
        }
    }

    public void getQualityAgencies(int pid, int cid) {
        accessTokenRetrofit.getQualityAgency(pid, cid, new NetInterface.NetStringListener() {
            @Override
            public void onResponse(String response) {
                QualityAgencyEntity qualityAgencyEntity = null;
                try {
                    // A parse failure becomes null, so it takes the same toast path as a
                    // non-success status.
                    qualityAgencyEntity = new Gson().fromJson(response, QualityAgencyEntity.class);
                } catch (JsonParseException e) {
                    qualityAgencyEntity = null;
                }
                if (qualityAgencyEntity != null && "success".equals(qualityAgencyEntity.getStatus())) {
                    // Kept for item clicks, which read the tapped agency's userid and username
                    // from this list.
                    agencyEntityList = qualityAgencyEntity.getData();
                    agencyAdapter.addData(agencyEntityList);
                    agencyAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(QualityAgencyActivity.this, "网络不给力，请检查网络设置！", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onErrorResponse() {
                // The error view change goes through mHandler as a NO_DATA message, and the toast
                // is shown directly.
                Message msg = new Message();
                msg.what = NO_DATA;
                mHandler.sendMessage(msg);
                Toast.makeText(QualityAgencyActivity.this, "网络不给力，请检查网络设置！", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
