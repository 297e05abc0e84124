/*
 * Binds MyWorkData items into the my_work_item layout through BaseQuickAdapter's convert, with
 * like, share and report buttons and an inline player. Tapping a player chains getPlayId and
 * getVideoPath to play the response's HLS URL; there are no start gates, network checks or
 * tracking of the current player, and failed requests are ignored. A like is stored as a local
 * GiveUpRecord only when the server status is "success", and each bind reads those records back.
 * The report button only shows a toast.
 */
package com.ixtato.paike.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixtato.paike.R;
import com.ixtato.paike.entity.GiveUpEntity;
import com.ixtato.paike.entity.GiveUpRecord;
import com.ixtato.paike.entity.MyWorkData;
import com.ixtato.paike.entity.VideoPlayIdEntity;
import com.ixtato.paike.entity.VideoPlayResponse;
import com.ixtato.paike.service.Common;
import com.ixtato.paike.volley.AccessTokenRetrofit;
import com.ixtato.paike.volley.NetInterface;
import com.ixtato.paike.volley.VideoPlayRetrofit;
import com.google.gson.Gson;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;
import fm.jiecao.jcvideoplayer_lib.OnVideoClickListener;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class MyWorkQuickAdapter extends BaseQuickAdapter<MyWorkData,BaseViewHolder> {

    private Context mContext;
    /**
     * The same list object is handed to the base class and kept here; addData and clear change it
     * in place, and getItemCount reads its size.
     */
    private List<MyWorkData> list;
    private String playId;
    private List<GiveUpRecord> giveUpRecordList = new ArrayList<>();
    private AccessTokenRetrofit mAccessTokenRetrofit = AccessTokenRetrofit.getInstance();
    private VideoPlayRetrofit mVideoPlayRetrofit = VideoPlayRetrofit.getInstance();
    private MyWorkAdapter.Callback callback;
    private String flag;
    public MyWorkQuickAdapter(Context mContext, MyWorkAdapter.Callback callback, String flag,List<MyWorkData> list){
        super(R.layout.my_work_item,list);
        this.list = list;
        this.mContext = mContext;
        this.callback = callback;
        this.flag = flag;
    }

    /**
     * Appends in place without notifying, so the caller must notify after adding; clear notifies
     * itself.
     */
    public void addData(List<MyWorkData> newlist) {
        list.addAll(newlist);
    }

    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }

    @Override
    protected void convert(final BaseViewHolder baseViewHolder, final MyWorkData myWorkData) {
        // Views are looked up through the holder on each bind; the final ones are captured by the
        // click listeners below.
        final JCVideoPlayerStandard videoView = baseViewHolder.getView(R.id.work_video);
        final TextView work_item_title = baseViewHolder.getView(R.id.work_item_title);
        final TextView work_item_uptime = baseViewHolder.getView(R.id.work_item_uptime);
        final TextView item_bt_up= baseViewHolder.getView(R.id.item_bt_up);
        TextView item_bt_share= baseViewHolder.getView(R.id.item_bt_share);
        TextView item_bt_report= baseViewHolder.getView(R.id.item_bt_report);

        Uri uri = Uri.parse(myWorkData.getThumbpath());
        videoView.thumbImageView.setImageURI(uri);
        if ("qualityAgency".equals(flag)) {
            item_bt_report.setVisibility(View.VISIBLE);
        } else {
            item_bt_report.setVisibility(View.GONE);
        }
        work_item_title.setText(myWorkData.getTitle());
        work_item_uptime.setText("于" + myWorkData.getUploadtime() + "上传");

        //查询赞的记录，根据记录先设置赞的状态
        giveUpRecordList = DataSupport.findAll(GiveUpRecord.class);
        // Every bind starts from the upcount text and the unliked background; a matching
        // record then switches the row to the liked state.
        item_bt_up.setBackgroundResource(R.drawable.btn_fow);
        item_bt_up.setText(myWorkData.getUpcount() + "个赞");
        item_bt_up.setClickable(true);
        if (giveUpRecordList != null){
            for (int i= 0;i < giveUpRecordList.size(); i++){
                // A matching uuid switches the row to the liked, non-clickable look and ends the
                // scan.
                if (giveUpRecordList.get(i).getUuid().equals(myWorkData.getUuid())){
                    item_bt_up.setText("已赞");
                    item_bt_up.setClickable(false);
                    item_bt_up.setBackgroundResource(R.drawable.zhuxiao);
                    break;
                } else {
                    item_bt_up.setClickable(true);
                }
            }
        } else {
            item_bt_up.setText(myWorkData.getUpcount() + "个赞");
            item_bt_up.setEnabled(true);
        }


        item_bt_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the tap happens, not when the row was bound; for a row
                // no longer in the adapter RecyclerView reports NO_POSITION, which is -1.
                callback.click(baseViewHolder.getAdapterPosition());
            }
        });

        item_bt_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                giveUp(myWorkData.getUuid(), item_bt_up);
            }
        });
        item_bt_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a toast is shown; no record is saved and the button keeps its look.
                Toast.makeText(mContext, "已提交成功！马上进行相应处理", Toast.LENGTH_SHORT).show();
            }
        });
        //视频播放view的监听
        videoView.setPosition(baseViewHolder.getAdapterPosition());
        videoView.setOnVideoClickListener(new OnVideoClickListener() {
            @Override
            public void onVideoClickToStart() {
                // Each tap starts a new request chain; no network check or start gate stops
                // repeated taps.
                getPlayId(myWorkData.getUuid(), "CLIENT_ID_PLACEHOLDER", videoView);
            }
        });

    }

    @Override
    public int getItemCount() {
        return list.size();
    }
    public interface Callback {
        public void click(int position);
    }
    /**
     * Only status "success" leads on to getVideoPath; other statuses and request errors do
     * nothing, so the player stays idle.
     */
    private void getPlayId(String uuid, String client_id, final JCVideoPlayerStandard videoView) {
        mAccessTokenRetrofit.getPlayId(uuid, "json", client_id, new NetInterface.NetStringListener() {
            @Override
            public void onResponse(String string) {
                VideoPlayIdEntity videoPlayIdEntity = new Gson().fromJson(string, VideoPlayIdEntity.class);
                if (videoPlayIdEntity.getStatus().equals("success")) {
                    playId = videoPlayIdEntity.getData().getPlayid();
                    getVideoPath(playId, videoView);
                }
            }

            @Override
            public void onErrorResponse() {

            }
        });
    }

    /**
     * 获取视频流，也用于视频的播放
     *
     * @param playID
     */
    public void getVideoPath(final String playID, final JCVideoPlayerStandard videoView) {
        mVideoPlayRetrofit.get_VedioURL_List(playID, new NetInterface.NetStringListener() {
            @Override
            public void onResponse(String string) {
                final VideoPlayResponse videoPlayResponse = new Gson().fromJson(string, VideoPlayResponse.class);
                if (videoPlayResponse.getAck().equals("yes")) {
                    // Plays the response's HLS URL directly; the chapter list is not consulted,
                    // and a non-"yes" ack leaves the player untouched.
                    String video_self_adaption = videoPlayResponse.getHls_url();
                    videoView.setVisibility(View.VISIBLE);
                    //开始播放视频
                    videoView.setUp(video_self_adaption, 1, "");
                    videoView.tinyBackImageView.setVisibility(View.GONE);
                    // The programmatic click on the start button begins playback without another
                    // user tap.
                    videoView.startButton.performClick();
                }
            }

            @Override
            public void onErrorResponse() {
            }
        });
    }

    /**
     * The button turns liked and a local record is saved only when the parsed status is "success".
     * Other statuses and request errors leave the button clickable, so it can be tapped again.
     */
    public void giveUp(final String uuid,final TextView item_bt_up) {
        Common.init();
        mAccessTokenRetrofit.giveUp("CLIENT_ID_PLACEHOLDER", Common.USER_ID, uuid, new NetInterface.NetStringListener() {
            @Override
            public void onResponse(String string) {
                GiveUpEntity giveUpEntity = new Gson().fromJson(string, GiveUpEntity.class);
                if (giveUpEntity.getStatus().equals("success")) {
                    item_bt_up.setText("已赞");
                    item_bt_up.setClickable(false);
                    item_bt_up.setBackgroundResource(R.drawable.zhuxiao);

                    GiveUpRecord giveUpRecord = new GiveUpRecord();
                    giveUpRecord.setUuid(uuid);
                    giveUpRecord.save();
                }
            }

            @Override
            public void onErrorResponse() {

            }
        });
    }
}
