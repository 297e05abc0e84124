/*
 * Plays one video at a time from a playlist. initView reads the launch intent and wires the player
 * to a MediaController. initData then either plays a direct URL or resolves the uuid to a play id
 * (getPlayId) and then to a stream URL (getVideoPath); along the way it saves a local history row
 * and reports the play. The playlist comes from lists held in Common or is fetched by activity id,
 * and the completion listener, the error listener and controller messages move through it by
 * index. With the Wi-Fi-only setting on mobile data, setup waits for a confirmation dialog, and
 * isBackState is shared between the lifecycle methods and the info listener.
 */
package com.ixtato.paike.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixtato.paike.R;
import com.ixtato.paike.entity.MyWorkData;
import com.ixtato.paike.entity.PlayIdData;
import com.ixtato.paike.entity.VedioEntity;
import com.ixtato.paike.entity.VedioListResponse;
import com.ixtato.paike.entity.VideoPlayIdEntity;
import com.ixtato.paike.entity.VideoPlayResponse;
import com.ixtato.paike.service.Common;
import com.ixtato.paike.util.PreferencesService;
import com.ixtato.paike.view.MediaController;
import com.ixtato.paike.volley.AccessTokenRetrofit;
import com.ixtato.paike.volley.ActivityRetrofit;
import com.ixtato.paike.volley.AttentionRetrofit;
import com.ixtato.paike.volley.NetInterface;
import com.ixtato.paike.volley.PlayLogRetrofit;
import com.ixtato.paike.volley.VideoPlayRetrofit;
import com.google.gson.Gson;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLMediaPlayer;
import com.pili.pldroid.player.widget.PLVideoTextureView;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class VideoPlayActivity extends BaseActivity {

    private PLVideoTextureView mPLVideoTextureView;//播放器
    private MediaController mMediaController;//播放器管理类
    /**
     * uuid, iid, mVideoTitle and activity_title together describe the current item; the handler,
     * the completion listener and the error listener overwrite them before calling getPlayId,
     * which copies the title, activity title and iid into the saved history row.
     */
    private String uuid;
    private String activity_title;
    /**
     * Set only from a successful getPlayId response and passed straight to getVideoPath.
     */
    private String playId;
    // 流量播放提示对话框
    AlertDialog.Builder builder;

    /**
     * Besides "myWork", the completion listener checks for "home_vf", which closes the screen when
     * a video ends instead of moving to the next entry.
     */
    private String flag; // "myWork"——从我的作品跳转来的播放标志位

    /**
     * True from onPause until onResume; onInfo reads it so that finishing buffering or starting
     * rendering pauses instead of resuming playback while the screen is hidden.
     */
    private boolean isBackState = false;
    // 我的作品播放
    private String myWorkPlayID;
    // 播放记录列表
    private boolean isFromMysan = false;

    /**
     * Indexes videoPlay_ac_VedioEntityList, or videoPlay_ac_VedioEntityList2 when isMywork is set;
     * starts from the "currentPosition" extra, defaulting to 0.
     */
    private int current_video_position = 0;//当前视频的list中的具体位置
    private List<VedioEntity> videoPlay_ac_VedioEntityList = new ArrayList<>();  //播放列表实体
    /**
     * Both lists are refilled by get_ac_video; isMywork decides which one the handler and the
     * completion listener read.
     */
    private List<MyWorkData> videoPlay_ac_VedioEntityList2 = new ArrayList<>();  //我的作品播放列表实体

    private AttentionRetrofit attentionRetrofit;    //关注好友接口回调
    private PlayLogRetrofit playLogRetrofit;    //播放记录接口回调
    private ActivityRetrofit activityRetrofit;  //活动说接口
    private String iid; //活动id

    /**
     * The same code is also handled by the handler(Message) override, where it rebuilds the player
     * instead of switching items.
     */
    public static final int VIDEO_PLAY_START = 5; //开始播放页面

    /**
     * Given to the MediaController in initView; obj carries the new uuid and arg1 its index, which
     * must be in range for the list that isMywork selects or get throws. In the my-work branch the
     * video title is shown as the activity title, and iid and activity_title keep their earlier
     * values.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case VIDEO_PLAY_START://播放视频
                    uuid = (String) msg.obj;
                    current_video_position = msg.arg1;//当前视频位置

                    if (!isMywork) {
                        mVideoTitle = videoPlay_ac_VedioEntityList.get(current_video_position).getTitle();
                        iid = videoPlay_ac_VedioEntityList.get(current_video_position).getIid();
                        activity_title = videoPlay_ac_VedioEntityList.get(current_video_position).getActive_title();
                        mMediaController.setActive_title(activity_title);
                    } else {
                        mVideoTitle = videoPlay_ac_VedioEntityList2.get(current_video_position).getTitle();
                        mMediaController.setActive_title(mVideoTitle);
                    }
                    mMediaController.setTitle(mVideoTitle);
                    mMediaController.setUuid(uuid);
                    // 获取视频播放ID
                    getPlayId(uuid,"YOUR_CLIENT_ID");
                    break;
            }
        }
    };

    private boolean isFromCall = false;  //是否从播客过来 播放结束自动播放

    // 详情列表播放
    private boolean isFromDetail = false;

    // 记录视频当前跳转时间 断网 重连接续播放
    private int seekTime;

    /**
     * Passed on to the controller with every setPop_Data call.
     */
    private boolean isInvisible = false;    //视频播放列表是否可见

    // 是否从我的作品播放
    private boolean isMywork = false;

    private PreferencesService pre;

    // 播放视频地址
    private String mVideoPath;
    /**
     * Used only on the "myWork" path, where this URL is played directly without getPlayId.
     */
    private String videoUrl;
    // 播放视频名称
    private String mVideoTitle;

    private AccessTokenRetrofit mAccessTokenRetrofit;
    private VideoPlayRetrofit mVideoPlayRetrofit;//播放接口

    /**
     * Shown by the controller only on the "myWork" path; otherwise getPlayId supplies the
     * thumbnail.
     */
    private String imgUrl;

    private RelativeLayout loading_rl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // With the Wi-Fi-only preference on and Common.ISMOBILE set, returns before initView. The
        // view, the controller and every retrofit field stay null until handler(Message) or the
        // dialog's confirm button runs initView.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);
        pre = new PreferencesService(this);
        if (pre.getIsOnlyWifiPlay()) {
            if (Common.ISMOBILE) {
                return;
            }
        }
        initView();
        initData();
    }

    @Override
    protected void handler(Message msg) {
        switch (msg.what) {
            case VIDEO_PLAY_START:
                if (pre.getIsOnlyWifiPlay()) {
                    if (Common.ISMOBILE) {
                        if (Common.IS_NO_WIFI_PLAY_VIDEO_ONCE) {
                            setDialog();
                            break;
                        }
                    }
                }
                if (mPLVideoTextureView != null) {
                    if (!mPLVideoTextureView.isPlaying()) {
                        initView();
                        initData();
                    }
                    break;
                }
                initView();
                initData();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Nulling the view makes the getVideoPath callback skip playback if a response arrives
        // after the screen is destroyed.
        super.onDestroy();
        if (mPLVideoTextureView != null) {
            mPLVideoTextureView.stopPlayback();
            mPLVideoTextureView = null;
        }
        builder = null;
    }

    @Override
    protected void onPause() {
        // isBackState is set after pausing so that a later buffering-end event in onInfo keeps the
        // player paused.
        super.onPause();
        if (mPLVideoTextureView != null) {
            mPLVideoTextureView.pause();
        }
        isBackState = true;
        if (mMediaController != null) {
            mMediaController.setBackState(isBackState);
            mMediaController.stopTimer();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared before the timer restarts, so the controller and onInfo treat the screen as
        // visible again.
        isBackState = false;
        if (mMediaController != null) {
            mMediaController.setBackState(isBackState);
            mMediaController.statTimer();
        }
    }

    /**
     * Chooses between direct playback of the intent URL and the uuid to playId to stream URL
     * chain, so initView must have run first to set flag, uuid and the player.
     */
    private void initData() {

        if ("myWork".equals(flag)) { // 在我的作品中进来
            mMediaController.setImg(imgUrl);
            mPLVideoTextureView.setVideoPath(videoUrl);
            mPLVideoTextureView.start();
            // Resumes from the "seekTime" extra; with no extra it seeks to 0.
            mPLVideoTextureView.seekTo(seekTime);
            // On this path get_ac_video runs right away, because getVideoPath, which normally
            // calls it, is never reached.
            get_ac_video();
        } else {
            getPlayId(uuid,"YOUR_CLIENT_ID");
        }
    }

    /**
     * May run more than once (from handler(Message) or the dialog). Each run re-reads every extra
     * and creates a new MediaController, so uuid, position and titles return to the intent's
     * values.
     */
    private void initView() {
        mAccessTokenRetrofit = AccessTokenRetrofit.getInstance();
        activityRetrofit = ActivityRetrofit.getInstance();
        mVideoPlayRetrofit = VideoPlayRetrofit.getInstance();
        attentionRetrofit = AttentionRetrofit.getInstance();
        playLogRetrofit = PlayLogRetrofit.getInstance();
        uuid = getIntent().getStringExtra("uuid");
        mVideoTitle = getIntent().getStringExtra("title");
        iid = getIntent().getStringExtra("iid");
        flag = getIntent().getStringExtra("flag");
        // 我的作品播放
        myWorkPlayID = getIntent().getStringExtra("playId");
        activity_title = getIntent().getStringExtra("activity_title");
        isInvisible = getIntent().getBooleanExtra("isInvisible", false);
        isFromCall = getIntent().getBooleanExtra("isFromCall", false);
        isFromDetail = getIntent().getBooleanExtra("isFromDetail", false);
        // 播放记录列表
        isFromMysan = getIntent().getBooleanExtra("isFromMysan", false);
        isMywork = getIntent().getBooleanExtra("isMywork", false);
        current_video_position = getIntent().getIntExtra("currentPosition", 0);
        // 记录视频当前跳转时间 断网 重连接续播放
        seekTime = getIntent().getIntExtra("seekTime", 0);
        videoUrl = getIntent().getStringExtra("videoUrl");
        imgUrl = getIntent().getStringExtra("imgUrl");
        loading_rl = (RelativeLayout) findViewById(R.id.loading_rl);

        mPLVideoTextureView = (PLVideoTextureView) findViewById(R.id.videoview);
        // Both timeouts are 10 * 1000 ms, that is 10 seconds.
        AVOptions options = new AVOptions();
        // the unit of timeout is ms
        options.setInteger("timeout", 10 * 1000);
        options.setInteger("get-av-frame-timeout", 10 * 1000);
        options.setInteger("mediacodec", 2);
        mPLVideoTextureView.setAVOptions(options);

        // The controller receives the view, this activity's handler, the flag and the start index,
        // then is attached to the view so it can drive playback and post VIDEO_PLAY_START.
        mMediaController = new MediaController(this, uuid);
        mMediaController.setPLVideoTextureView(mPLVideoTextureView);
        mMediaController.setVideoview(handler);
        mMediaController.setFlag(flag);
        mMediaController.setCurrent_play_postion(current_video_position);
        mPLVideoTextureView.setMediaController(mMediaController);
        mMediaController.setTitle(mVideoTitle);
        mMediaController.setActive_title(activity_title);
        mMediaController.setMywork(isMywork);

        // The overlay stays visible until onInfo sees rendering start or code 702, or until
        // hideLoadingView is called.
        loading_rl.setVisibility(View.VISIBLE);
        mPLVideoTextureView.setDisplayAspectRatio(1);
        mPLVideoTextureView.setOnInfoListener(mOnInfoListener);
        mPLVideoTextureView.setOnBufferingUpdateListener(mOnBufferingUpdateListener);
        mPLVideoTextureView.setOnCompletionListener(mOnCompletionListener);
        mPLVideoTextureView.setOnSeekCompleteListener(mOnSeekCompleteListener);
        mPLVideoTextureView.setOnErrorListener(mOnErrorListener);
        mPLVideoTextureView.setOnPreparedListener(mOnPreparedListener);

        // Finishing here leads to onDestroy, which stops playback.
        findViewById(R.id.iv_about_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    public void hideLoadingView(){
        // Assumes initView has run; loading_rl is null before that.
        loading_rl.setVisibility(View.GONE);
    }

    /**
     * Every code returns false. MEDIA_INFO_VIDEO_RENDERING_START and 702 resume playback and hide the
     * overlay unless the screen is in the background; 701 pauses while buffering; 503 only logs the
     * rate.
     */
    private PLMediaPlayer.OnInfoListener mOnInfoListener = new PLMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(PLMediaPlayer mp, int what, int extra) {
            switch (what) {
                // Code 1 pauses the player like 701 but leaves the loading overlay as it is.
                case 1:
                    if (mPLVideoTextureView != null) {
                        mPLVideoTextureView.pause();
                    }
                    break;
                case PLMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                case 702:
                    System.out.println("缓冲完成----");
                    if (isBackState) {
                        mPLVideoTextureView.pause();
                        return false;
                    }
                    if (mPLVideoTextureView != null) {
                        mPLVideoTextureView.start();
                        loading_rl.setVisibility(View.GONE);
                    }
                    break;
                case 701:
                    System.out.println("正在缓冲----\"");
                    if (mPLVideoTextureView != null) {
                        mPLVideoTextureView.pause();
                    }
                    if (isBackState) {
                        mPLVideoTextureView.pause();
                    }
                    break;
                case 503:
                    System.out.println("download rate:" + extra);
                    break;
            }

            return false;
        }
    };

    /**
     * Progress percentages are ignored; the overlay is driven only by onInfo.
     */
    private PLMediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener = new PLMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(PLMediaPlayer mp, int percent) {
        }
    };

    /**
     * Advances to the next list entry when a video ends and closes the screen after the last one.
     * Each step re-runs getPlayId, so every video gets its own history row and play count.
     */
    private PLMediaPlayer.OnCompletionListener mOnCompletionListener = new PLMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(PLMediaPlayer plMediaPlayer) {
            // "home_vf" playback is a single video, so the screen closes instead of advancing.
            if ("home_vf".equals(flag)) {
                finish();
            } else {
                mMediaController.setPauseButton();
                loading_rl.setVisibility(View.VISIBLE);
                // The index is raised before the bound check: with 4 entries and index 3, it
                // becomes 4, which is not less than the size 4, so the screen finishes.
                current_video_position++;
                if (isMywork) {
                    if (current_video_position >= videoPlay_ac_VedioEntityList2.size()) {
                        finish();
                    } else {
                        // The controller is told the new index so its list highlight and later
                        // VIDEO_PLAY_START messages start from the right entry.
                        mMediaController.setCurrent_play_postion(current_video_position);
                        uuid = videoPlay_ac_VedioEntityList2.get(current_video_position).getUuid();
                        mVideoTitle = videoPlay_ac_VedioEntityList2.get(current_video_position).getTitle();
                        mMediaController.setUuid(uuid);
                        // 获取视频播放ID
                        getPlayId(uuid,"YOUR_CLIENT_ID");
                    }
                } else {

                    // The main list also updates iid and the activity title, so the row saved in
                    // getPlayId records the next video's activity.
                    if (current_video_position >= videoPlay_ac_VedioEntityList.size()) {
                        finish();
                    } else {
                        mMediaController.setCurrent_play_postion(current_video_position);
                        uuid = videoPlay_ac_VedioEntityList.get(current_video_position).getUuid();
                        iid = videoPlay_ac_VedioEntityList.get(current_video_position).getIid();
                        mVideoTitle = videoPlay_ac_VedioEntityList.get(current_video_position).getTitle();
                        activity_title = videoPlay_ac_VedioEntityList.get(current_video_position).getActive_title();
                        mMediaController.setActive_title(activity_title);
                        mMediaController.setUuid(uuid);
                        // 获取视频播放ID
                        getPlayId(uuid,"YOUR_CLIENT_ID");
                    }
                }
            }
        }
    };

    private PLMediaPlayer.OnSeekCompleteListener mOnSeekCompleteListener = new PLMediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(PLMediaPlayer plMediaPlayer) {
            System.out.println("onSeekComplete !");
            System.out.println();
        }
    };

    /**
     * For codes -110 and -2001 only, skips to the next entry of the main list and wraps to the
     * start after the last one; other codes change nothing. Either way it returns false.
     */
    private PLMediaPlayer.OnErrorListener mOnErrorListener = new PLMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(PLMediaPlayer mp, int errorCode) {
            switch (errorCode) {
                case -110:
                case -2001:
                    // With an empty main list there is nothing to skip to, so the error leaves
                    // state untouched.
                    if (videoPlay_ac_VedioEntityList.isEmpty()) {
                        break;
                    }
                    mMediaController.setPauseButton();
                    loading_rl.setVisibility(View.VISIBLE);
                    current_video_position++;
                    // Example: 3 entries and index 2 gives 3, which fails the bound check, so the
                    // index wraps to 0 and the first entry plays.
                    if (current_video_position < videoPlay_ac_VedioEntityList.size()) {
                        uuid = videoPlay_ac_VedioEntityList.get(current_video_position).getUuid();
                        iid = videoPlay_ac_VedioEntityList.get(current_video_position).getIid();
                    } else {
                        current_video_position = 0;
                        uuid = videoPlay_ac_VedioEntityList.get(current_video_position).getUuid();
                        iid = videoPlay_ac_VedioEntityList.get(current_video_position).getIid();
                    }
                    mVideoTitle = videoPlay_ac_VedioEntityList.get(current_video_position).getTitle();
                    activity_title = videoPlay_ac_VedioEntityList.get(current_video_position).getActive_title();
                    mMediaController.setActive_title(activity_title);
                    // 获取视频播放ID
                    getPlayId(uuid,"YOUR_CLIENT_ID");
                    break;
            }
            return false;
        }
    };

    /**
     * Once the stream is ready and a user is logged in, reports the play with Set_palyLog; the
     * response and any failure are ignored.
     */
    private PLMediaPlayer.OnPreparedListener mOnPreparedListener = new PLMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(PLMediaPlayer mp) {
            if (Common.isLogin) { // 若已登录
                attentionRetrofit.Set_palyLog("paike", uuid, Common.USER_ID, Common.verifycode, new NetInterface.NetStringListener() {
                    @Override
                    public void onResponse(String response) {

                    }

                    @Override
                    public void onErrorResponse() {

                    }
                });
            }
        }
    };

    // 获取视频播放ID
    private void getPlayId(String uuid,String client_id) {
        // Asks for a play id for uuid. On "success" it rewrites the local history row, updates the
        // controller's title and thumbnail, and chains into getVideoPath. Any other status or a
        // network error shows a toast and closes the screen.
        mAccessTokenRetrofit.getPlayId(uuid, "json",client_id,  new NetInterface.NetStringListener() {
            @Override
            public void onResponse(String jsonData) {
                VideoPlayIdEntity mVideoPlayIdEntity = new Gson().fromJson(jsonData,
                        VideoPlayIdEntity.class);
                if (mVideoPlayIdEntity.getStatus().equals("success")) {
                    playId = mVideoPlayIdEntity.getData().getPlayid();

                    PlayIdData mPlayIdData = new PlayIdData();
                    // Deletes every stored row with this uuid, so after the save below at most one
                    // row per uuid exists.
                    if (DataSupport.where("uuid = ?", mVideoPlayIdEntity.getData().getUuid()).find(VedioEntity.class).size() > 0){
                        DataSupport.deleteAll(VedioEntity.class,"uuid = ?", mVideoPlayIdEntity.getData().getUuid());
                    }
                    // saved again after the delete, so a replay stays in the guest's history as its newest row
                    {
                        VedioEntity mVedioEntity = new VedioEntity();
                        mVedioEntity.setUsername(mVideoPlayIdEntity.getData().getUsername());
                        mVedioEntity.setUuid(mVideoPlayIdEntity.getData().getUuid());
                        mVedioEntity.setTitle(mVideoTitle);
                        mVedioEntity.setActive_title(activity_title);
                        mVedioEntity.setImg(mVideoPlayIdEntity.getData().getThumbpath());
                        mVedioEntity.setTime_span(mVideoPlayIdEntity.getData().getTimespan());
                        mVedioEntity.setUid(mVideoPlayIdEntity.getData().getUserid());
                        mVedioEntity.setIid(iid);
                        mVedioEntity.save();
                    }

                    // The title is applied again here because the completion and error paths
                    // change mVideoTitle without telling the controller.
                    mMediaController.setTitle(mVideoTitle);
                    mMediaController.setImg(mVideoPlayIdEntity.getData().getThumbpath());
                    // Playback starts only after this second request returns; until then the
                    // loading overlay stays up.
                    getVideoPath(playId);
                } else {
                    Toast.makeText(VideoPlayActivity.this, "网络不给力，请检查网络设置！", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }

            @Override
            public void onErrorResponse() {
                Toast.makeText(VideoPlayActivity.this, "网络不给力，请检查网络设置！", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    // 获取视频地址
    public void getVideoPath(String playID) {

        // Fetches the play info for playID. On ack "yes" it starts the stream, counts the play and
        // loads the playlist; any other ack or a network error shows a toast and finishes.
        mVideoPlayRetrofit.get_VedioURL_List(playID, new NetInterface.NetStringListener() {
            @Override
            public void onResponse(String jsonData) {
                VideoPlayResponse mVideoPlayResponse = new Gson().fromJson(jsonData,
                        VideoPlayResponse.class);

                if (mVideoPlayResponse.getAck().equals("yes")) {

                    // Uses the first chapter's URL and falls back to hls_url when there is no
                    // chapter or that URL is null or empty.
                    String playUrl = mVideoPlayResponse.getVideo().getChapters().isEmpty() || mVideoPlayResponse.getVideo().getChapters().get(0).getUrl() ==
                            null || mVideoPlayResponse.getVideo().getChapters().get(0).getUrl().isEmpty() ? mVideoPlayResponse.getHls_url()
                            : mVideoPlayResponse.getVideo().getChapters().get(0).getUrl();
                    // Skipped when onDestroy has already nulled the view, so a late response
                    // neither plays nor triggers the count and playlist requests.
                    if (mPLVideoTextureView != null) {
                        mPLVideoTextureView.setVideoPath(playUrl);
                        mPLVideoTextureView.start();
                        mMediaController.setPlayId(playID);
                        // Counts the play for the current uuid each time a stream starts,
                        // including automatic advances.
                        giveUp(uuid);
                        get_ac_video();
                    }

                } else {
                    Toast.makeText(VideoPlayActivity.this, "网络不给力，请检查网络设置！", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }

            @Override
            public void onErrorResponse() {
                Toast.makeText(VideoPlayActivity.this, "网络不给力，请检查网络设置！", Toast.LENGTH_SHORT).show();
                finish();
            }

        });
    }

    /**
     * Pauses playback and marks the dialog as shown in the controller. The dialog cannot be
     * dismissed except through its buttons: confirm resumes, cancel closes the screen.
     */
    private void setDialog() {
        if (mPLVideoTextureView != null) {
            mPLVideoTextureView.pause();
        }
        if (mMediaController != null) {
            mMediaController.setNetDialogShow(true);
        }
        builder = new AlertDialog.Builder(this);
        builder.setTitle("目前是3G/4G网络，确定进行播放？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (mMediaController != null) {
                    mMediaController.setNetDialogShow(false);
                }
                // Clearing the one-time flag makes later VIDEO_PLAY_START messages skip this
                // dialog.
                Common.IS_NO_WIFI_PLAY_VIDEO_ONCE = false;
                // The view is null when onCreate returned early, so confirming runs the whole
                // setup instead of just resuming.
                if (mPLVideoTextureView == null) {
                    initView();
                    initData();
                } else {
                    mPLVideoTextureView.start();
                }
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        }).create().setCanceledOnTouchOutside(false);
        builder.setCancelable(false);
        // Skips showing the dialog once the activity is finishing.
        if (!isFinishing()) {
            builder.show();
        }
    }

    //判断条件  1.活动说  2.个人中心-已赞视频和已关注播客视频 3.我的作品-->直接播放 4.从播放记录进入
    private void get_ac_video() {
        // With any source flag set, copies the matching list from Common without a network call,
        // checking isFromCall, then isFromDetail, then isFromMysan, then isMywork; only the first
        // match is used. Otherwise it fetches the activity's list by iid.
        if (isFromCall || isFromDetail || isFromMysan || isMywork) {
            if (isFromCall) {
                videoPlay_ac_VedioEntityList.clear();
                videoPlay_ac_VedioEntityList.addAll(Common.vedioEntityList);
            } else if (isFromDetail) {
                videoPlay_ac_VedioEntityList.clear();
                videoPlay_ac_VedioEntityList.addAll(Common.ac_VedioEntityList);
            } else if (isFromMysan) {
                videoPlay_ac_VedioEntityList.clear();
                videoPlay_ac_VedioEntityList.addAll(Common.playLog_VedioEntityList);
            } else if (isMywork) {
                videoPlay_ac_VedioEntityList2.clear();
                videoPlay_ac_VedioEntityList2.addAll(Common.myWork_VedioEntityList);
            } else {
                videoPlay_ac_VedioEntityList.clear();
                videoPlay_ac_VedioEntityList.addAll(Common.videoPlay_ac_VedioEntityList);
            }
            mMediaController.setPop_Data(videoPlay_ac_VedioEntityList, videoPlay_ac_VedioEntityList2, isInvisible);
        } else {
            // iid is concatenated with an empty string, so the request always receives a String.
            activityRetrofit.get_videoPlay_ac_VedioList(iid + "", new NetInterface.NetStringListener() {
                @Override
                public void onResponse(String jsonData) {
                    VedioListResponse mVedioListResponse = new Gson().fromJson(jsonData, VedioListResponse.class);
                    if (mVedioListResponse.getCode().equals("0") && mVedioListResponse.getMsg().equals("success")) {
                        // An empty result still hands the controller the current local list, with
                        // null as the second list.
                        if (mVedioListResponse.getData().size() <= 0) {
                            mMediaController.setPop_Data(videoPlay_ac_VedioEntityList, null, isInvisible);
                        } else {
                            // Replaces the list shared through Common, so other screens reading it
                            // see this activity's videos.
                            Common.videoPlay_ac_VedioEntityList.clear();
                            Common.videoPlay_ac_VedioEntityList.addAll(mVedioListResponse.getData());
                            // The outer check already found all four flags false, so this chain
                            // ends in the last branch and copies the list just fetched.
                            if (isFromCall) {
                                videoPlay_ac_VedioEntityList.clear();
                                videoPlay_ac_VedioEntityList.addAll(Common.vedioEntityList);
                            } else if (isFromDetail) {
                                videoPlay_ac_VedioEntityList.clear();
                                videoPlay_ac_VedioEntityList.addAll(Common.ac_VedioEntityList);
                            } else if (isFromMysan) {
                                videoPlay_ac_VedioEntityList.clear();
                                videoPlay_ac_VedioEntityList.addAll(Common.playLog_VedioEntityList);
                            } else if (isMywork) {
                                videoPlay_ac_VedioEntityList2.clear();
                                videoPlay_ac_VedioEntityList2.addAll(Common.myWork_VedioEntityList);
                            } else {
                                videoPlay_ac_VedioEntityList.clear();
                                videoPlay_ac_VedioEntityList.addAll(Common.videoPlay_ac_VedioEntityList);
                            }
                            mMediaController.setPop_Data(videoPlay_ac_VedioEntityList, videoPlay_ac_VedioEntityList2, isInvisible);
                        }
                    }
                }

                // A failed request leaves the controller's list unchanged and shows nothing.
                @Override
                public void onErrorResponse() {

                }
            });
        }
    }

    // 增加播放次数
    private void giveUp(String uuid) {
        // Sends "aixiu" and the uuid to addPlayCount; the response and any failure are ignored.
        playLogRetrofit.addPlayCount("aixiu", uuid, new NetInterface.NetStringListener() {
            @Override
            public void onResponse(String response) {

            }

            @Override
            public void onErrorResponse() {

            }
        });
    }

}
