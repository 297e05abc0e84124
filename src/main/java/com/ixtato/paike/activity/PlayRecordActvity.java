/*
 * Shows the user's play records in a two-column list and lets them be deleted. When logged in,
 * records come page by page from the server play log through PlayLogRetrofit, and refresh and
 * load-more move the current page. As a guest, every locally stored VedioEntity row is read
 * through LitePal, with no paging. Each successful load copies the shown records into
 * Common.playLog_VedioEntityList, and both no-data views empty it. Deleting takes two steps: edit
 * mode and the delete-all text only change the screen, and records are removed when
 * play_record_edit2 is pressed.
 */
package com.ixtato.paike.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtato.paike.R;
import com.ixtato.paike.adapter.PlayRecordAdapter;
import com.ixtato.paike.entity.DeleteResponse;
import com.ixtato.paike.entity.LoginResponse;
import com.ixtato.paike.entity.VedioEntity;
import com.ixtato.paike.entity.VedioListResponse;
import com.ixtato.paike.service.Common;
import com.ixtato.paike.util.NetWorkUtils;
import com.ixtato.paike.util.PreferencesService;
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

import org.litepal.crud.DataSupport;

/**
 * Acts as its own click, refresh, load-more and item-click listener, and initView registers it for
 * each of these.
 */
public class PlayRecordActvity extends AppCompatActivity implements View.OnClickListener, OnLoadMoreListener, OnRefreshListener, OnItemClickListener {

    /**
     * Records currently loaded: the server pages fetched so far, or every local row. Selected
     * deletions are removed from it in onClick, and a failed clear-all shows it again.
     */
    private List<VedioEntity> recordData;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    private PlayRecordAdapter mAdapter;
    private TextView del_all_text;
    /**
     * Set by the delete-all text and used up by the next press of play_record_edit2, which then
     * deletes everything instead of the selected positions.
     */
    private boolean isDeleteAll;

    public List<Integer> getPositionList() {
        return positionList;
    }

    public void setPositionList(List<Integer> positionList) {
        this.positionList = positionList;
    }

    /**
     * Positions chosen for deletion, each taken in the list as it shrank. It is replaced with an
     * empty list on every resume.
     */
    private List<Integer> positionList;

    private RelativeLayout play_record_rl, no_login_view,no_date_view;
    private ImageView play_record_edit, play_record_edit2;
    private LRecyclerView play_record_rv;
    private TextView tv_nodata,bt_nodata_login ;
    private PlayLogRetrofit playLogRetrofit;
    private LoginResponse userData;
    private String userSeqId, verifycode;
    private PreferencesService pre;

    /**
     * Server page number, starting at 1. It is reset on each resume and refresh, and onLoadMore
     * raises it.
     */
    private int current = 1;
    /**
     * Page size. onLoadMore uses it to decide whether the last page was full, and it is passed to
     * every refreshComplete call.
     */
    private int limit = 20;
    /**
     * Number of server records loaded. Each successful selective delete lowers it, and reaching 0
     * switches to the no-data view.
     */
    private int count=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_record);
        initView();
    }

    /**
     * Reloading here rather than in onCreate means that coming back from login or playback shows
     * fresh records, an empty selection and page 1.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initData();
    }

    /**
     * Picks the data source by login state. Logged in, the list is shown at once and filled
     * asynchronously by get_palyLog. As a guest, the local rows are shown directly.
     */
    private void initData() {
        positionList=new ArrayList<>();
        current = 1;

        recordData=new ArrayList<>();
        if (pre.get_isLogin()) {
            no_date_view.setVisibility(View.GONE);
            play_record_rv.setVisibility(View.VISIBLE);
            play_record_rl.setVisibility(View.VISIBLE);
            no_login_view.setVisibility(View.GONE);
            get_palyLog();
        } else {
            // LitePal returns every stored VedioEntity row. With none, the guest sees the login
            // prompt view instead of the list.
            recordData = DataSupport.findAll(VedioEntity.class);
            if (recordData.size() > 0){
                play_record_rv.setVisibility(View.VISIBLE);
                play_record_rl.setVisibility(View.VISIBLE);
                no_login_view.setVisibility(View.GONE);
                // The adapter is cleared first so a repeated resume does not add the same records
                // twice.
                mAdapter.clear();
                mAdapter.addData(recordData);
                play_record_rv.refreshComplete(limit);
                mAdapter.notifyDataSetChanged();
                // The shared list is emptied and then refilled so it holds the same records the
                // adapter shows.
                Common.init();
                Common.playLog_VedioEntityList.clear();
                Common.init();
                Common.playLog_VedioEntityList.addAll(recordData);
            }
            else {
                play_record_rv.setVisibility(View.GONE);
                play_record_rl.setVisibility(View.GONE);
                no_login_view.setVisibility(View.VISIBLE);
                bt_nodata_login.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
                bt_nodata_login.getPaint().setAntiAlias(true);// 抗锯齿
            }
        }

    }

    /**
     * Must run before initData, which uses pre, mAdapter and the views found here. onCreate calls
     * it once, and onResume follows it.
     */
    private void initView() {
        playLogRetrofit = PlayLogRetrofit.getInstance();
        pre = new PreferencesService(this);


        play_record_rv = (LRecyclerView) findViewById(R.id.play_record_rv);
        no_login_view = (RelativeLayout) findViewById(R.id.no_login_view);
        play_record_rl = (RelativeLayout) findViewById(R.id.play_record_rl);
        no_date_view=(RelativeLayout)findViewById(R.id.no_date_view);
        bt_nodata_login = (TextView) findViewById(R.id.bt_nodata_login);
        tv_nodata = (TextView) findViewById(R.id.tv_nodata);
        tv_nodata.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
        tv_nodata.getPaint().setAntiAlias(true);// 抗锯齿
        tv_nodata.setOnClickListener(this);
        bt_nodata_login.setOnClickListener(this);
        del_all_text = (TextView) findViewById(R.id.del_all_text);
        del_all_text.setOnClickListener(this);
        // mAdapter is wrapped in LRecyclerViewAdapter, which the LRecyclerView needs for its
        // refresh and load-more. Item clicks are therefore set on the wrapper.
        play_record_rv.setLayoutManager(new GridLayoutManager(this, 2));
        mAdapter = new PlayRecordAdapter(this);
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(mAdapter);
        play_record_rv.setAdapter(mLRecyclerViewAdapter);
        findViewById(R.id.play_record_back).setOnClickListener(this);
        play_record_edit = (ImageView) findViewById(R.id.play_record_edit);
        play_record_edit2 = (ImageView) findViewById(R.id.play_record_edit2);
        play_record_edit.setOnClickListener(this);
        play_record_edit2.setOnClickListener(this);

        play_record_rv.setOnRefreshListener(this);
        play_record_rv.setOnLoadMoreListener(this);
        mLRecyclerViewAdapter.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Leaves edit mode before opening login, so the list is not still in edit state on
            // return.
            case R.id.bt_nodata_login:
                play_record_edit2.setVisibility(View.GONE);
                play_record_edit.setVisibility(View.VISIBLE);
                mAdapter.set_edit(false);
                mAdapter.notifyDataSetChanged();
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                break;
            // Sets Common.PLAYRECORD to true before opening MainActivity.
            case R.id.tv_nodata:
                Common.init();
                Common.PLAYRECORD = true;
                Intent intent1 = new Intent(this, MainActivity.class);
                startActivity(intent1);
                break;
            case R.id.play_record_back:
                finish();
                break;
            // Enters edit mode: shows the delete-all text, swaps the edit buttons and redraws the
            // items in edit state.
            case R.id.play_record_edit:
                del_all_text.setVisibility(View.VISIBLE);

                mAdapter.set_edit(true);
                play_record_edit2.setVisibility(View.VISIBLE);
                play_record_edit.setVisibility(View.GONE);
                mAdapter.notifyDataSetChanged();
                break;
            // Leaves edit mode and carries out the deletion chosen while editing: either all
            // records or the selected positions.
            case R.id.play_record_edit2:
                del_all_text.setVisibility(View.GONE);
                mAdapter.set_edit(false);
                play_record_edit2.setVisibility(View.GONE);
                play_record_edit.setVisibility(View.VISIBLE);
                if (isDeleteAll) {
                    isDeleteAll = false;
                    // Logged in, the whole server log is cleared through deleteData. As a guest,
                    // all local rows are deleted and the login prompt view is shown.
                    if (pre.get_isLogin()) {
                        String[] ids = new String[recordData.size()];
                        for (int i = 0; i < recordData.size(); i++) {
                            ids[i] = recordData.get(i).getIid() + "|" + recordData.get(i).getUuid();
                        }
                        deleteData();
                    } else {
                        DataSupport.deleteAll(VedioEntity.class);
                        setNoDataView();
                    }
                }else{
                    // Each id is "iid|uuid" of a selected record. The positions were taken in the
                    // list as it shrank, so recordData is shrunk the same way to find each record.
                    String[] id = new String[positionList.size()];
                    for (int i = 0; i < positionList.size(); i++) {
                        VedioEntity selected = recordData.remove((int) positionList.get(i));
                        id[i] = selected.getIid() + "|" + selected.getUuid();
                    }
                    // Emptied so these positions are not applied again on the next edit.
                    positionList.clear();
                    // Selected deletions are sent to the server only when logged in.
                    if (pre.get_isLogin()) {
                        deleteDatas(id);
                    }
                }
                break;
            // Only empties the shown list. Nothing is deleted until play_record_edit2 is pressed,
            // and recordData still holds every record.
            case R.id.del_all_text:
                isDeleteAll=true;
                mAdapter.clear();
                mAdapter.notifyDataSetChanged();
                del_all_text.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Requests page current of the server play log for Common.USER_ID and Common.verifycode. Page
     * 1 replaces recordData and later pages append to it. In both cases the adapter is refilled
     * with the whole list.
     */
    private void get_palyLog() {
        String page = current + "";
        Common.init();
        String userId = Common.USER_ID;
        Common.init();
        playLogRetrofit.Get_palyLog(page, "paike", userId, Common.verifycode, new NetInterface.NetStringListener() {
            @Override
            public void onResponse(String response) {
                VedioListResponse vedioListResponse = new Gson().fromJson(response, VedioListResponse.class);
                // A response counts as success when the code is "0" or the message is "success".
                // Anything else shows the logged-in no-data view.
                if (vedioListResponse.getCode().equals("0") || vedioListResponse.getMsg().equals("success")) {
                    if (vedioListResponse.getData().size() != 0) {
                        mAdapter.clear();
                        if (current == 1) {
                            // Page 1, as after a resume or refresh, replaces the list, and the
                            // shared list is reset to match it.
                            recordData = vedioListResponse.getData();
                            count=recordData.size();
                            mAdapter.addData(recordData);
                            play_record_rv.refreshComplete(limit);
                            mAdapter.notifyDataSetChanged();
                            Common.init();
                            Common.playLog_VedioEntityList.clear();
                            Common.init();
                            Common.playLog_VedioEntityList.addAll(vedioListResponse.getData());
                        } else {
                            mAdapter.clear();
                            // Appends the new page; for example, 20 records plus a page of 15
                            // gives 35. The shared list gets only the new page, since it already
                            // holds the earlier ones.
                            recordData.addAll(vedioListResponse.getData());
                            count=recordData.size();
                            mAdapter.addData(recordData);
                            play_record_rv.refreshComplete(limit);
                            mAdapter.notifyDataSetChanged();
                            Common.init();
                            Common.playLog_VedioEntityList.addAll(vedioListResponse.getData());
                        }
                    } else if (current > 1) {
                        // An empty later page keeps the records already shown.
                        play_record_rv.refreshComplete(limit);
                    } else {
                        // An empty first page switches to the logged-in no-data view and
                        // empties the shared list.
                        play_record_rv.refreshComplete(limit);
                        mAdapter.notifyDataSetChanged();
                        setLoginNoDataView();
                    }
                } else {
                    play_record_rv.refreshComplete(limit);
                    mAdapter.notifyDataSetChanged();
                    setLoginNoDataView();
                }
            }

            // A request error on any page, even a later one, hides the list, shows the logged-in
            // no-data view and empties the shared list.
            @Override
            public void onErrorResponse() {
                play_record_rv.refreshComplete(limit);
                mAdapter.notifyDataSetChanged();
                setLoginNoDataView();

            }
        });

    }

    @Override
    public void onLoadMore() {
        // A load shorter than current * limit means there is nothing more to fetch. For example, 15
        // records stop paging, while 20 request page 2. Local records have no paging.
        if (pre.get_isLogin() && recordData.size() >= current * limit) {
            current++;
            get_palyLog();
        } else {
            play_record_rv.refreshComplete(limit);
        }
    }

    /**
     * Opens playback of the tapped record only when a network is available. It passes the record's
     * uuid, title, iid, activity title, its list position and isFromMysan set to true. Otherwise
     * it shows a toast.
     */
    @Override
    public void onItemClick(View view, int position) {
        if (NetWorkUtils.isNetworkAvailable(this)) {
            Intent intent = new Intent(this, VideoPlayActivity.class);
            intent.putExtra("uuid", mAdapter.getItem(position).getUuid());
            intent.putExtra("title", mAdapter.getItem(position).getTitle());
            intent.putExtra("iid", mAdapter.getItem(position).getIid());
            intent.putExtra("activity_title", mAdapter.getItem(position).getActive_title());
            intent.putExtra("currentPosition", position);
            intent.putExtra("isFromMysan",true);
            startActivity(intent);
        }else {
            Toast.makeText(this,"网络不给力，请检查网络设置！", Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Logged in, this empties the list and fetches again from page 1. Guests have no server data,
     * so only the refresh indicator is closed.
     */
    @Override
    public void onRefresh() {
        if (pre.get_isLogin()) {
            mAdapter.clear();
            mLRecyclerViewAdapter.notifyDataSetChanged();
            current = 1;
            get_palyLog();
        } else {
            play_record_rv.refreshComplete(limit);
        }
    }

    /**
     * Clears the whole server play log for the current user. On error the records are shown again.
     */
    private void deleteData() {
        Common.init();
        String userId = "" + Common.USER_ID;
        Common.init();
        playLogRetrofit.CLEAR_play_log("paike", userId, "" + Common.verifycode, new NetInterface.NetStringListener() {
            @Override
            public void onResponse(String response) {
                // On success the adapter and the shared list are emptied and the no-data view is
                // shown. A response that is not a success changes nothing on screen.
                DeleteResponse res = new Gson().fromJson(response, DeleteResponse.class);
                if (res.getCode().equals("0") | res.getMsg().equals("success")) {
                    mAdapter.clear();
                    mAdapter.notifyDataSetChanged();
                    Common.init();
                    Common.playLog_VedioEntityList.clear();
                    setLoginNoDataView();
                }

            }

            @Override
            public void onErrorResponse() {
                // recordData was left intact by the delete-all text, so it can refill the adapter
                // here.
                mAdapter.clear();
                mAdapter.addData(recordData);
                mAdapter.notifyDataSetChanged();
                Toast.makeText(PlayRecordActvity.this, "删除失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Guest empty state: hides the list and the edit bar, shows the login prompt with its link
     * underlined, and empties the shared list.
     */
    public void setNoDataView() {
        play_record_rv.setVisibility(View.GONE);
        play_record_rl.setVisibility(View.GONE);
        no_login_view.setVisibility(View.VISIBLE);
        bt_nodata_login.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
        bt_nodata_login.getPaint().setAntiAlias(true);// 抗锯齿
        Common.init();
        Common.playLog_VedioEntityList.clear();
    }
    /**
     * Logged-in empty state. Unlike setNoDataView, it shows no_date_view rather than the login
     * prompt.
     */
    public void setLoginNoDataView(){
        play_record_rv.setVisibility(View.GONE);
        play_record_rl.setVisibility(View.GONE);
        no_date_view.setVisibility(View.VISIBLE);
        Common.init();
        Common.playLog_VedioEntityList.clear();
    }

    /**
     * Deletes the given "iid|uuid" records on the server. onClick has already removed them from
     * recordData, and they are not put back on failure.
     */
    private void deleteDatas(final String[] ids) {
        Common.init();
        String userId = "" + Common.USER_ID;
        Common.init();
        playLogRetrofit.Delete_play_logs("paike", ids, userId, "" + Common.verifycode, new NetInterface.NetStringListener() {
            @Override
            public void onResponse(String response) {
                DeleteResponse res = new Gson().fromJson(response, DeleteResponse.class);
                if (res.getCode().equals("0") || res.getMsg().equals("success")) {
                    mAdapter.notifyDataSetChanged();
                    // count tracks the server records left. For example, with 3 loaded, deleting 2
                    // leaves 1 and the list stays, while deleting all 3 reaches 0 and shows the
                    // no-data view.
                    count=count-ids.length;
                    Toast.makeText(PlayRecordActvity.this, "删除成功", Toast.LENGTH_SHORT).show();
                    if (count==0){
                        setLoginNoDataView();
                    }


                } else {
                    mAdapter.notifyDataSetChanged();
                    Toast.makeText(PlayRecordActvity.this, "删除失败", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onErrorResponse() {
                mAdapter.notifyDataSetChanged();
                Toast.makeText(PlayRecordActvity.this, "删除失败", Toast.LENGTH_SHORT).show();
            }
        });

    }

}
