/*
 * Binds MyWorkData items to rows that each hold an inline video player and like, share and report
 * buttons. Tapping a player closes a start gate (the adapter's startAble plus the static start
 * flags on JCVideoPlayer and JCVideoPlayerStandard), then chains requests: getPlayId resolves a
 * play id, getVideoPath resolves the first chapter URL and starts playback, and getPlayLog reports
 * the play. Failure paths reopen the gate, and the player's onStart reopens it once playback
 * begins. Liked and reported states come from LitePal records keyed by item uuid, read on each
 * bind and written on clicks. nowPlayView, isPlay and isBackState let the host find, query or
 * pause the current player.
 */
package com.ixtato.paike.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtato.paike.R;
import com.ixtato.paike.activity.VideoPlayActivity;
import com.ixtato.paike.entity.GiveUpRecord;
import com.ixtato.paike.entity.MyWorkData;
import com.ixtato.paike.entity.ReportRecord;
import com.ixtato.paike.entity.VideoPlayIdEntity;
import com.ixtato.paike.entity.VideoPlayResponse;
import com.ixtato.paike.service.Common;
import com.ixtato.paike.util.NetWorkUtils;
import com.ixtato.paike.volley.AccessTokenRetrofit;
import com.ixtato.paike.volley.AttentionRetrofit;
import com.ixtato.paike.volley.NetInterface;
import com.ixtato.paike.volley.VideoPlayRetrofit;
import com.google.gson.Gson;

import fm.jiecao.jcvideoplayer_lib.JCMediaManager;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;
import fm.jiecao.jcvideoplayer_lib.OnFullClickListener;
import fm.jiecao.jcvideoplayer_lib.OnVideoClickListener;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class MyWorkAdapter extends RecyclerView.Adapter<MyWorkAdapter.MyViewHolder> {
    /**
     * Player whose playback last started; set in onStart, and cleared by setPlayView(null) before
     * full screen opens or by clearNowPlayView.
     */
    private JCVideoPlayerStandard nowPlayView;
    private List<MyWorkData> list = new ArrayList<>();
    private Context mContext;
    private LayoutInflater inflater;
    /**
     * Play id from the last successful getPlayId response, passed on to getVideoPath.
     */
    private String playId;
    private List<GiveUpRecord> giveUpRecordList = new ArrayList<>();
    private List<ReportRecord> reportRecordList = new ArrayList<>();
    private AccessTokenRetrofit mAccessTokenRetrofit = AccessTokenRetrofit.getInstance();
    /**
     * Response of the most recent getPlayId call; getVideoPath reads its thumbpath and getPlayLog
     * its uuid, so both read whichever response arrived last.
     */
    private VideoPlayIdEntity videoPlayIdEntity;
    private VideoPlayRetrofit mVideoPlayRetrofit = VideoPlayRetrofit.getInstance();
    private AttentionRetrofit attentionRetrofit = AttentionRetrofit.getInstance();
    /**
     * URL of the last chapter played; null until the first one plays. The next tap passes it to
     * clearSavedProgress, so the cleared progress is that of the previously played URL.
     */
    private String video_self_adaption;
    private Callback callback;
    /**
     * Adapter-side start gate: false from a player tap until playback starts or a request in the
     * chain fails; the share button also checks it.
     */
    private boolean startAble = true;
    /**
     * True from onStart until pause or completion, and reset at once when onStart pauses for the
     * back state; returned by getPlayState.
     */
    private boolean isPlay = false;
    /**
     * When true at the moment playback starts, onStart pauses the player straight away.
     */
    private boolean isBackState = false;
    /**
     * The value "qualityAgency" shows the report button; any other value, null included, hides it.
     */
    private String flag;

    public boolean isBackState() {
        return isBackState;
    }

    public void setBackState(boolean backState) {
        isBackState = backState;
    }

    public MyWorkAdapter(Context mContext, Callback callback, String flag) {
        this.mContext = mContext;
        this.callback = callback;
        this.flag = flag;
        inflater = LayoutInflater.from(mContext);
    }

    /**
     * Appends without notifying RecyclerView, so the caller must notify after adding; clear, by
     * contrast, notifies itself.
     */
    public void addData(List<MyWorkData> newlist) {
        list.addAll(newlist);
    }

    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyViewHolder holder;
        View view;
        view = inflater.inflate(R.layout.my_work_item, parent, false);
        holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Rows are not recycled, so a player set up for one item is never rebound to another item
        // while scrolling.
        holder.setIsRecyclable(false);
        Uri uri = Uri.parse(list.get(position).getThumbpath());
        holder.videoView.thumbImageView.setImageURI(uri);
        if ("qualityAgency".equals(flag)) {
            holder.item_bt_report.setVisibility(View.VISIBLE);
        } else {
            holder.item_bt_report.setVisibility(View.GONE);
        }
        holder.work_item_title.setText(list.get(position).getTitle());
        holder.work_item_uptime.setText("于" + list.get(position).getUploadtime() + "上传");
        holder.item_bt_up.setText(list.get(position).getUpcount() + "个赞");
        //查询赞的记录，根据记录先设置赞的状态
        giveUpRecordList = DataSupport.findAll(GiveUpRecord.class);
        if (giveUpRecordList != null) {
            for (int i = 0; i < giveUpRecordList.size(); i++) {
                // A non-matching record writes the unliked state, and a later match overwrites it
                // and stops the scan. With records [A, B] and item B, i=0 sets "个赞", then i=1 sets
                // "已赞" and breaks.
                if (giveUpRecordList.get(i).getUuid().equals(list.get(position).getUuid())) {
                    holder.item_bt_up.setText("已赞");
                    holder.item_bt_up.setClickable(false);
                    holder.item_bt_up.setBackgroundResource(R.drawable.zhuxiao);
                    break;
                } else {
                    holder.item_bt_up.setClickable(true);
                    holder.item_bt_up.setText(list.get(position).getUpcount() + "个赞");
                    holder.item_bt_up.setBackgroundResource(R.drawable.btn_fow);
                }
            }
        }
        // Same scan over report records, giving the report button its reported or unreported look.
        reportRecordList = DataSupport.findAll(ReportRecord.class);
        if (reportRecordList != null) {
            for (int i = 0; i < reportRecordList.size(); i++) {
                if (reportRecordList.get(i).getUuid().equals(list.get(position).getUuid())) {
                    holder.item_bt_report.setText("已举报");
                    holder.item_bt_report.setClickable(false);
                    holder.item_bt_report.setBackgroundResource(R.drawable.zhuxiao);
                    break;
                } else {
                    holder.item_bt_report.setClickable(true);
                    holder.item_bt_report.setText("举报");
                    holder.item_bt_report.setBackgroundResource(R.drawable.btn_fow);
                }
            }
        }
        holder.item_bt_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing needs the adapter gate and both static library gates open; the callback
                // gets the bind-time position, then the shared media player is paused.
                if (startAble) {
                    if (JCVideoPlayer.isStartAble() && JCVideoPlayerStandard.isStartAble()) {
                        callback.click(position);
                        JCMediaManager.instance().mediaPlayer.pause();
                    } else {
                        Toast.makeText(mContext, "正在加载中，请稍后分享", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(mContext, "正在加载中，请稍后分享", Toast.LENGTH_SHORT).show();
                }
            }
        });

        holder.item_bt_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetWorkUtils.isNetworkAvailable(mContext)) {
                    // The holder's own button is passed so the request callback updates this row's
                    // view.
                    giveUp(list.get(position).getUuid(), holder.item_bt_up);
                } else {
                    Toast.makeText(mContext, "网络不给力，请检查网络设置！", Toast.LENGTH_SHORT).show();
                }
            }
        });
        holder.item_bt_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reporting only saves a local record and restyles the button; no request is sent
                // here. The next bind reads the record back.
                ReportRecord reportRecord = new ReportRecord();
                reportRecord.setUuid(list.get(position).getUuid());
                reportRecord.save();
                holder.item_bt_report.setClickable(false);
                holder.item_bt_report.setText("已举报");
                holder.item_bt_report.setBackgroundResource(R.drawable.zhuxiao);
                Toast.makeText(mContext, "已提交成功！马上进行相应处理", Toast.LENGTH_SHORT).show();
            }
        });
        //视频播放view的监听
        holder.videoView.setPosition(holder.getAdapterPosition());
        holder.videoView.setOnVideoClickListener(new OnVideoClickListener() {
            @Override
            public void onVideoClickToStart() {
                if (NetWorkUtils.isNetworkAvailable(mContext)) {
                    // Gates close before the requests start, so further taps on share are refused
                    // until onStart or a failure path reopens them.
                    startAble = false;
                    JCVideoPlayer.setStartAble(false);
                    JCVideoPlayerStandard.setStartAble(false);
                    // Clears saved progress for the previously played URL, or for null on the
                    // first tap.
                    JCVideoPlayer.clearSavedProgress(mContext, video_self_adaption);
                    // The position captured at bind time is what getVideoPath later uses to read
                    // the title and uuid for full screen.
                    getPlayId(list.get(position).getUuid(), "CLIENT_ID_PLACEHOLDER", position, holder.videoView);
                } else {
                    Toast.makeText(mContext, "网络不给力，请检查网络设置！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private JCVideoPlayerStandard videoView;
        private TextView work_item_title;
        private TextView work_item_uptime;
        private TextView item_bt_up, item_bt_share, item_bt_report;

        public MyViewHolder(View itemView) {
            super(itemView);
            videoView = (JCVideoPlayerStandard) itemView.findViewById(R.id.work_video);
            work_item_title = (TextView) itemView.findViewById(R.id.work_item_title);
            work_item_uptime = (TextView) itemView.findViewById(R.id.work_item_uptime);
            item_bt_up = (TextView) itemView.findViewById(R.id.item_bt_up);
            item_bt_share = (TextView) itemView.findViewById(R.id.item_bt_share);
            item_bt_report = (TextView) itemView.findViewById(R.id.item_bt_report);
        }
    }

    /**
     * Implemented by the host; receives the position of the row whose share button was tapped.
     */
    public interface Callback {
        public void click(int position);
    }

    /**
     * On status "success", stores the play id and calls getVideoPath with the same player and
     * position. Other statuses and request errors reopen all three gates, since playback will not
     * start.
     */
    private void getPlayId(String uuid, String client_id, final int position, final JCVideoPlayerStandard videoView) {
        mAccessTokenRetrofit.getPlayId(uuid, "json", client_id, new NetInterface.NetStringListener() {
            @Override
            public void onResponse(String string) {
                // Stored in the field before the status check, so later getVideoPath and
                // getPlayLog calls read this response.
                videoPlayIdEntity = new Gson().fromJson(string, VideoPlayIdEntity.class);
                if (videoPlayIdEntity.getStatus().equals("success")) {
                    playId = videoPlayIdEntity.getData().getPlayid();
                    getVideoPath(playId, videoView, position);
                } else {
                    //播放ID获取失败，设置视频可点击
                    startAble = true;
                    JCVideoPlayer.setStartAble(true);
                    JCVideoPlayerStandard.setStartAble(true);
                }
            }

            @Override
            public void onErrorResponse() {
                //播放ID获取出现异常，设置视频可点击
                startAble = true;
                JCVideoPlayer.setStartAble(true);
                JCVideoPlayerStandard.setStartAble(true);
            }
        });
    }

    /**
     * 获取视频流，也用于视频的播放
     *
     * @param playID
     */
    public void
    getVideoPath(final String playID, final JCVideoPlayerStandard videoView, final int position) {
        // Plays the URL of the first chapter. When the ack is not "yes", the chapter list is null or empty,
        // the first chapter is null, or the request fails, the start gates reopen.
        mVideoPlayRetrofit.get_VedioURL_List(playID, new NetInterface.NetStringListener() {
            @Override
            public void onResponse(String string) {
                final VideoPlayResponse videoPlayResponse = new Gson().fromJson(string, VideoPlayResponse.class);
                if (videoPlayResponse.getAck().equals("yes")) {
                    if (videoPlayResponse.getVideo().getChapters() != null && !videoPlayResponse.getVideo().getChapters().isEmpty()) {
                        if (videoPlayResponse.getVideo().getChapters().get(0) != null) {
                            // Kept in the field so the next tap can clear this URL's saved
                            // progress.
                            video_self_adaption = videoPlayResponse.getVideo().getChapters().get(0).getUrl();
                            final String videoUrl = video_self_adaption;
                            // Thumbnail for full screen comes from the shared getPlayId response,
                            // not from the list item.
                            final String imgUrl = videoPlayIdEntity.getData().getThumbpath();
                            videoView.setVisibility(View.VISIBLE);
                            //开始播放视频
                            videoView.setUp(video_self_adaption, 1, "");
                            videoView.tinyBackImageView.setVisibility(View.GONE);
                            videoView.startButton.performClick();
                            videoView.setOnFullClickListener(new OnFullClickListener() {
                                @Override
                                public void onClick() {
                                    //进入全屏模式
                                    Intent intent = new Intent(mContext, VideoPlayActivity.class);
                                    // The current playback position goes to VideoPlayActivity as
                                    // seekTime, so full screen can continue from there.
                                    intent.putExtra("seekTime", videoView.getCurrentPositionWhenPlaying());
                                    intent.putExtra("videoUrl", videoUrl);
                                    intent.putExtra("title", videoPlayResponse.getTitle());
                                    intent.putExtra("activity_title", list.get(position).getTitle());
                                    intent.putExtra("uuid", list.get(position).getUuid());
                                    intent.putExtra("imgUrl", imgUrl);
                                    intent.putExtra("flag", "myWork");
                                    intent.putExtra("isMywork", true);
                                    // The adapter no longer treats this row as the current player
                                    // once the full-screen activity takes over.
                                    setPlayView(null);
                                    mContext.startActivity(intent);

                                }
                            });
                            videoView.setOnVideoStateListener(new JCVideoPlayer.OnVideoStateListener() {
                                @Override
                                public void onStart() {
                                    // Playback actually began, so this player becomes the current
                                    // one and the start gates reopen for all rows.
                                    nowPlayView = videoView;
                                    isPlay = true;
                                    //当视频能够播放时，静态变量视频可以播放的状态可以更新
                                    startAble = true;
                                    JCVideoPlayer.setStartAble(true);
                                    JCVideoPlayerStandard.setStartAble(true);
                                    // If the host marked the back state before playback started,
                                    // the video is paused at once and isPlay returns to false.
                                    if (isBackState) {
                                        nowPlayView.pauseVideo();
                                        isPlay = false;
                                    }

                                }

                                @Override
                                public void onComplete(int state) {
                                    isPlay = false;
                                }

                                @Override
                                public void onPause() {
                                    isPlay = false;
                                }
                            });
                            videoView.getPosition();
                            // Logs the play of the video the most recent getPlayId response named.
                            getPlayLog();
                        } else {
                            startAble = true;
                            JCVideoPlayer.setStartAble(true);
                            JCVideoPlayerStandard.setStartAble(true);
                        }
                    } else {
                        //若是因为播放视频未获取到对应的播放路径，则设置可播放状态
                        startAble = true;
                        JCVideoPlayer.setStartAble(true);
                        JCVideoPlayerStandard.setStartAble(true);
                    }
                } else {
                    //若是因为播放视频未获取到对应的播放路径，则设置可播放状态
                    startAble = true;
                    JCVideoPlayer.setStartAble(true);
                    JCVideoPlayerStandard.setStartAble(true);
                }
            }

            @Override
            public void onErrorResponse() {
                //异常情况下，视频的播放和分享等均可以点击
                startAble = true;
                JCVideoPlayer.setStartAble(true);
                JCVideoPlayerStandard.setStartAble(true);
            }
        });
    }

    /**
     * Both the success and the error callback mark the button as liked and save a local record, so
     * a failed request still shows as liked. A successful request also disables the button; after
     * an error, the next bind disables it from the saved record.
     */
    public void giveUp(final String uuid, final TextView item_bt_up) {
        // Common.init runs before Common.USER_ID is read for the request.
        Common.init();
        mAccessTokenRetrofit.giveUp("CLIENT_ID_PLACEHOLDER", Common.USER_ID, uuid, new NetInterface.NetStringListener() {
            @Override
            public void onResponse(String string) {
                item_bt_up.setText("已赞");
                item_bt_up.setClickable(false);
                item_bt_up.setBackgroundResource(R.drawable.zhuxiao);

                GiveUpRecord giveUpRecord = new GiveUpRecord();
                giveUpRecord.setUuid(uuid);
                giveUpRecord.save();
            }

            @Override
            public void onErrorResponse() {
                item_bt_up.setText("已赞");
                item_bt_up.setBackgroundResource(R.drawable.zhuxiao);
                GiveUpRecord giveUpRecord = new GiveUpRecord();
                giveUpRecord.setUuid(uuid);
                giveUpRecord.save();
            }
        });
    }

    /**
     * Sends "paike", the uuid from the latest getPlayId response, the user id and
     * Common.verifycode; both callbacks are empty, so the result is ignored.
     */
    private void getPlayLog() {
        Common.init();
        String userId = Common.USER_ID;
        Common.init();
        attentionRetrofit.Set_palyLog("paike", videoPlayIdEntity.getData().getUuid()
                , userId, Common.verifycode, new NetInterface.NetStringListener() {
                    @Override
                    public void onResponse(String string) {
                    }

                    @Override
                    public void onErrorResponse() {
                    }
                });
    }

    /**
     * Returns null before any playback starts or after the current player is cleared.
     */
    public JCVideoPlayerStandard getPlayView() {
        return nowPlayView;
    }

    public void setPlayView(JCVideoPlayerStandard jcVideoPlayerStandard) {
        this.nowPlayView = jcVideoPlayerStandard;
    }

    /**
     * Reflects onStart, onPause and onComplete of the current player only.
     */
    public boolean getPlayState() {
        return isPlay;
    }

    /**
     * Same effect as setPlayView(null).
     */
    public void clearNowPlayView() {
        nowPlayView = null;
    }


}
