/*
 * Reviews a recorded audio clip before it is submitted. It plays the file named by the "filepath"
 * extra with a live waveform and an elapsed-time label, and it collects a title and a cover
 * picture. Playback starts one second after creation, is stopped on pause, is rebuilt on resume
 * once a player exists, and is released on destroy. Player callbacks reach the UI through
 * runOnUiThread, and the time listener and cover result go through the shared handler. Tapping
 * next checks the title, network, agreement box, cover, login state and upload preferences in that
 * order, then uploadImg sends the cover and on success opens EntryFormActivity.
 */
package com.ixtato.paike.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtato.paike.R;
import com.ixtato.paike.entity.PicUploadResponse;
import com.ixtato.paike.entity.UploadAudioData;
import com.ixtato.paike.entity.UploadAudioEntity;
import com.ixtato.paike.service.Common;
import com.ixtato.paike.service.MyApplication;
import com.ixtato.paike.util.NetWorkUtils;
import com.ixtato.paike.util.PreferencesService;
import com.ixtato.paike.view.MojiEditText;
import com.ixtato.paike.volley.NetInterface;
import com.ixtato.paike.volley.UploadAudioRetrofit;
import com.ixtato.paike.volley.VideoImgRetrofit;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.piterwilson.audio.MP3RadioStreamDelegate;
import com.piterwilson.audio.MP3RadioStreamPlayer;
import com.shuyu.waveview.AudioWaveView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * The activity is its own click listener for every clickable view and the player's delegate, so
 * the player callbacks below update playeEnd and the play button directly.
 */
public class EditAudioInfoActivity extends Activity implements View.OnClickListener, MP3RadioStreamDelegate{
    private ImageView ivEditNext;
    private SimpleDraweeView sdvEdit;
    private TextView tvUserProto;
    private Button editPlay, btnAudioBack;
    private AudioWaveView audioWaveView;
    private String imgUri;
    private String iid, uuid;
    private boolean isPause;
    // 录音音频播放路径
    private String playingPath;
    private String mAutioTitle;
    private TextView recordTime;
    // 需要的时间数据格式
    private SimpleDateFormat formatter = new SimpleDateFormat("mm:ss.S");
    // 音频播放器
    MP3RadioStreamPlayer player;
    // 录音播放时间、停止播放判定值
    int playingTime;
    /**
     * Becomes true once the player reports it stopped, and the next play tap then rebuilds the
     * player instead of toggling pause. The start and error callbacks set it back to false.
     */
    boolean playeEnd;

    // 音频名称、封面
    private CheckBox cb_editAudio;
    private MojiEditText editAudioName;
    private TextView tvSetCover;
    private SimpleDraweeView ivCover;
    private RelativeLayout set_coverpage;
    /**
     * pic_url is the local cover file built from the cover picker's result. new_pic_url is the
     * value the server returns for that file after uploadImg succeeds.
     */
    private String pic_url, new_pic_url;
    /**
     * Sent to HeadPortraitActivity as its "title" extra.
     */
    private String title = "title";
    // 网络处理类，上传文件
    private VideoImgRetrofit videoImgRetrofit;
    private UploadAudioRetrofit uploadAudioRetrofit;
    private ProgressDialog dialog;
    private PreferencesService pre;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_audio_info);

        initView();
    }

    private void initView() {
        pre = new PreferencesService(this);
        videoImgRetrofit = VideoImgRetrofit.getInstance();
        uploadAudioRetrofit = UploadAudioRetrofit.getInstance();
        sdvEdit = (SimpleDraweeView) findViewById(R.id.sdv_edit);
        imgUri = getIntent().getStringExtra("uri");
        iid = getIntent().getStringExtra("iid");
        Uri uri = Uri.parse(imgUri);
        sdvEdit.setImageURI(uri);
        audioWaveView = (AudioWaveView) findViewById(R.id.audioWaveEdit);
        editPlay = (Button) findViewById(R.id.edit_play);
        recordTime = (TextView) findViewById(R.id.record_time);
        // UTC keeps the local zone offset out of the output, so an elapsed time in milliseconds
        // prints as minutes, seconds and milliseconds. For example, 65300 prints as 01:05.300.
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        editAudioName = (MojiEditText) findViewById(R.id.edit_audio_name);
        btnAudioBack = (Button) findViewById(R.id.btn_audioedit_back);
        ivEditNext = (ImageView) findViewById(R.id.iv_edit_next);
        tvUserProto = (TextView) findViewById(R.id.tv_userproto);
        cb_editAudio = (CheckBox) findViewById(R.id.cb_edit);
        tvSetCover = (TextView) findViewById(R.id.tv_setcover);
        ivCover = (SimpleDraweeView) findViewById(R.id.iv_cover);
        set_coverpage = (RelativeLayout) findViewById(R.id.set_coverpage);
        editPlay.setOnClickListener(this);
        btnAudioBack.setOnClickListener(this);
        ivEditNext.setOnClickListener(this);
        tvUserProto.setOnClickListener(this);
        set_coverpage.setOnClickListener(this);
        editAudioName.setOnEditorActionListener(editorActionListener);
        playingPath = getIntent().getStringExtra("filepath");
        // handler is a field, so it is already initialised when onCreate runs and can schedule
        // this. onDestroy removes the runnable if the screen closes within the second.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                play();
            }
        },1000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_audioedit_back:
            finish();
            break;
        case R.id.iv_edit_next:
            mAutioTitle = editAudioName.getText().toString();
            // Only spaces are stripped, so a title made of spaces alone is rejected and the field
            // is cleared.
            String mAutioTitle1 = mAutioTitle.replace(" ", "");
            if (mAutioTitle1 == null || mAutioTitle1.equals("")) {
                editAudioName.setText("");
                Toast.makeText(this, "请填写音频名称!", Toast.LENGTH_SHORT).show();
            } else {
                // The checks run in this order and each failure stops with its own toast: network,
                // user agreement, cover picked, login, then no other upload in progress.
                if(!NetWorkUtils.isNetworkAvailable(this)){
                    Toast.makeText(this,"网络不给力，请检查网络设置！", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!cb_editAudio.isChecked()) {
                    Toast.makeText(this, "请阅读并同意用户协议!", Toast.LENGTH_SHORT).show();
                }else if(TextUtils.isEmpty(pic_url)){
                    Toast.makeText(this,"请设置音频封面!",Toast.LENGTH_SHORT).show();
                }else{
                    if (Common.isLogin) {

                        // The preferences flag another audio or video upload in progress, and
                        // entering is refused while it is set.
                        if(pre.isUpload()){
                            Toast.makeText(this,"正在有音频或视频正在上传中，无法进入",Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // With the wifi-only preference on, Common.init is called before
                        // Common.ISMOBILE is read. Off mobile data the cover uploads at once. On
                        // mobile data, the user is asked through setDialog while
                        // Common.IS_NO_WIFI_UPLOAD_ONCE is set, and otherwise the upload goes
                        // straight ahead.
                        if(pre.getIsOnlyWifiUpload()){
                            Common.init();
                            if(!Common.ISMOBILE){
                                dialog = new ProgressDialog(this);
                                dialog.setMessage("正在上传图片，请耐心等候...");
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.setCancelable(false);
                                dialog.show();
                                uploadImg();
                            }else{
                                Common.init();
                                if (Common.IS_NO_WIFI_UPLOAD_ONCE) {
                                    setDialog();
                                } else {
                                    dialog = new ProgressDialog(this);
                                    dialog.setMessage("正在上传图片，请耐心等候...");
                                    dialog.setCanceledOnTouchOutside(false);
                                    dialog.setCancelable(false);
                                    dialog.show();
                                    uploadImg();
                                }
                            }
                        }else{
                            // Without the wifi-only preference the cover uploads on any
                            // connection.
                            dialog = new ProgressDialog(this);
                            dialog.setMessage("正在上传图片，请耐心等候...");
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.setCancelable(false);
                            dialog.show();
                            uploadImg();
                        }
                        
                    } else {
                        // 跳转到登录页
                        Intent in = new Intent(this, LoginActivity.class);
                        // The "flag" extra tells the login screen which flow sent the user there.
                        in.putExtra("flag", "isEditVideo");
                        startActivity(in);
                    }
                }
            }
            break;

        case R.id.edit_play:
            // The playing icon is set first, and resolvePlayWaveRecord replaces it with the
            // restart icon when this tap pauses.
            editPlay.setBackgroundResource(R.drawable.btn_repus2);
            resolvePlayWaveRecord();
            break;

        case R.id.set_coverpage:
            Intent coverIntent = new Intent(this, HeadPortraitActivity.class);
            coverIntent.putExtra("title", title);
            // Request code 1 is the one onActivityResult matches to turn the picked cover into
            // pic_url.
            startActivityForResult(coverIntent, 1);
            break;

        case R.id.tv_userproto:
            Intent uIntent = new Intent(this, UserProtocolActivity.class);
            startActivity(uIntent);
            break;
        }
    }

    /**
     * Built with the default constructor on the main thread, so its messages run on the UI thread.
     * What 119 carries the cover file name from onActivityResult and joins it to
     * MyApplication.ZIP_PIC_PATH. What 120 comes from the player's time listener and writes
     * playingTime to the label.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 119) {
                pic_url = MyApplication.ZIP_PIC_PATH + msg.obj.toString();
                Uri uri = Uri.parse("file://" + pic_url);
                ivCover.setImageURI(uri);
            } else if (msg.what == 120) {
                recordTime.setText(formatter.format(playingTime));
            }
            super.handleMessage(msg);
        };
    };

    /**
     * get data from other activity
     * 
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            // A cancelled pick leaves pic_url as it was, so the next tap still asks for a cover if
            // none was set.
            if (resultCode == RESULT_OK) {
                Message msg = new Message();
                msg.what = 119;
                msg.obj = data.getStringExtra("url");
                handler.sendMessage(msg);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private final TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {

        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // actionId 0 is IME_ACTION_UNSPECIFIED, as sent by an enter key. Returning true
            // consumes every action, so no default editor handling runs.
            if (actionId == 0 || actionId == EditorInfo.IME_ACTION_DONE) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
            return true;
        }
    };

    // 播放器和播放波形处理
    private void resolvePlayWaveRecord() {
        // After playback has ended, the player is stopped and rebuilt from the start. Otherwise an
        // existing player toggles pause and the button icon follows. Before the delayed first play
        // there is no player, and a tap does nothing.
        if (playeEnd == true) {
            stop();
            play();
        } else if (player != null) {
            if (player.isPause()) {
                player.setPause(false);
                isPause = false;
                editPlay.setBackgroundResource(R.drawable.btn_repus2);
            } else {
                player.setPause(true);
                isPause = true;
                editPlay.setBackgroundResource(R.drawable.btn_restart2);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing all callbacks and messages cancels a pending delayed play and any queued time
        // updates before the player is torn down.
        handler.removeCallbacksAndMessages(null);
        audioWaveView.stopView();
        stop();
        if (player != null) {
            player.release();
        }
    }

    private void play() {
       // Any previous player is stopped and released first, so each call plays playingPath from
       // the beginning with a fresh player.
       if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        player = new MP3RadioStreamPlayer();
        player.setUrlString(playingPath);
        player.setDelegate(this);

        // One waveform bar per dip of screen width. For example, a 1080 px screen at density 3.0
        // gives dip2px(1) = 3 and so 360 bars.
        int deviceWidth = EditAudioInfoActivity.getScreenWidth(EditAudioInfoActivity.this);
        int barNum = deviceWidth / dip2px(EditAudioInfoActivity.this, 1);
        // The wave view's record list goes to the player, and the view then reads from the player,
        // so the waveform follows playback.
        player.setDataList(audioWaveView.getRecList(), barNum);

        audioWaveView.setBaseRecorder(player);
        audioWaveView.startView();

        player.setOnPlayListener(new MP3RadioStreamPlayer.OnPlayListener() {
            public void onPlayTime(long playTime) {
                // The position is stored in playingTime, and message 120 moves the label update
                // onto the handler's thread.
                playingTime = (int) playTime;
                Message msg = new Message();
                msg.what = 120;
                handler.sendMessage(msg);
            }
        });
        try {
            player.play();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only stops, and keeps the player object, which onResume checks to tell whether playback had
     * begun.
     */
    private void stop() {
        if (player != null) {
            player.stop();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping rather than pausing means onResume rebuilds playback from the start.
        if (player != null) {
            player.stop();
            isPause = true;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // A replay happens only once a player exists, so the first play still comes from the
        // delayed runnable in initView.
        if (player != null) {
            play();
        }
    }

    // 可操作的事件方法

    public void onRadioPlayerPlaybackStarted(MP3RadioStreamPlayer player) {
        // Each delegate callback switches to the UI thread before touching playeEnd or the play
        // button.
        runOnUiThread(new Runnable() {
            public void run() {

                playeEnd = false;
            }
        });
    }

    public void onRadioPlayerStopped(MP3RadioStreamPlayer player) {

        runOnUiThread(new Runnable() {
            public void run() {
                playeEnd = true;
                // The restart icon shows that the next tap replays from the start.
                editPlay.setBackgroundResource(R.drawable.btn_restart2);

            }
        });
    }

    public void onRadioPlayerError(MP3RadioStreamPlayer player) {
        runOnUiThread(new Runnable() {
            public void run() {
                // Clearing playeEnd makes the next tap toggle pause on the current player rather
                // than rebuild it.
                playeEnd = false;
            }
        });

    }

    public void onRadioPlayerBuffering(MP3RadioStreamPlayer player) {
        runOnUiThread(new Runnable() {
            public void run() {

            }
        });
    }

    /**
     * Returns the default display's width in physical pixels.
     */
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    /**
     * Adding 0.5 before the int cast rounds positive values to the nearest pixel. For example, 1
     * dip at density 1.5 gives 2.0, which becomes 2 px.
     */
    public static int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * Returns null when the file does not exist, when decoding yields no bitmap, or when any
     * exception is thrown, since exceptions are swallowed.
     */
    private Bitmap getDiskBitmap(String pathString) {
        Bitmap bitmap = null;
        try {
            File file = new File(pathString);
            if (file.exists()) {
                bitmap = BitmapFactory.decodeFile(pathString);
            }
        } catch (Exception e) {
        }
        return bitmap;
    }

    /**
     * Upload cover picture
     * 
     */

    private void uploadImg() {
        Log.v("FileIsEx", new File(pic_url).exists() + "");
        // Sends the local cover file at pic_url. Both callbacks dismiss the progress dialog if one
        // exists, and a network error or a non-200 code shows the retry toast.
        videoImgRetrofit.getImgUrl(new File(pic_url), "qr", "attachments",
                new NetInterface.NetClassListener() {
                    @Override
                    public void onErrorResponse() {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        Toast.makeText(EditAudioInfoActivity.this,"图片上传失败，请重试",Toast.LENGTH_SHORT).show();
                    }
                    @Override
                    public void onResponse(Object response) {
                        PicUploadResponse entity = (PicUploadResponse) response;
                        // Only code "200" counts as success, and its params field becomes
                        // new_pic_url.
                        if (entity.getCode().equals("200")) {
                            new_pic_url = entity.getParams();
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            // The audio file is not sent here. EntryFormActivity gets its local
                            // path together with iid, the title, the remote cover value, uuid and
                            // type "audio".
                            Intent in = new Intent(EditAudioInfoActivity.this, EntryFormActivity.class);
                            in.putExtra("iid", iid);
                            in.putExtra("title", mAutioTitle);
                            in.putExtra("pic_url", new_pic_url);
                            in.putExtra("filePath", playingPath);
                            in.putExtra("uuid", uuid);
                            in.putExtra("type", "audio");
                            startActivity(in);
                        }else{
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            Toast.makeText(EditAudioInfoActivity.this,"图片上传失败，请重试",Toast.LENGTH_SHORT).show();
                        }
                    }      
                });

    }

    /**
     * Sends the audio file with the access token, title, iid and new_pic_url. The reply string is
     * parsed with Gson, and on status "success" the data's video id becomes uuid before
     * EntryFormActivity opens with the local pic_url. An error response does nothing.
     */
    private void uploadAudio() {
        // Common.init is called before Common.ACCESS_TOKEN is read.
        Common.init();
        uploadAudioRetrofit.upload_audio(Common.ACCESS_TOKEN, "YOUR_UPLOAD_APP_ID", new File(playingPath), mAutioTitle, iid, new_pic_url, new NetInterface.NetStringListener() {

            @Override
            public void onErrorResponse() {
                
            }

            @Override
            public void onResponse(String result) {
                Gson gson = new Gson();
                UploadAudioEntity entity = gson.fromJson(result, UploadAudioEntity.class);
        
                if (entity.getStatus().equals("success")) {
                    UploadAudioData data = entity.getData();
                    uuid = data.getVideoid();
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    Intent in = new Intent(EditAudioInfoActivity.this, EntryFormActivity.class);
                    in.putExtra("iid", iid);
                    in.putExtra("title", mAutioTitle);
                    in.putExtra("pic_url", pic_url);
                    in.putExtra("filePath", playingPath);
                    in.putExtra("uuid", uuid);
                    in.putExtra("type", "audio");
                    startActivity(in);
                }
            
                
            }
            
        });
    }

    /**
     * 非wifi情况下询问上传
     */
    private void setDialog() {
        // Asks for confirmation on mobile data. Confirming uploads the cover and clears
        // Common.IS_NO_WIFI_UPLOAD_ONCE, so later attempts on mobile data skip the question.
        // Cancelling leaves the flag set. Neither button shows the progress dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("目前是3G/4G网络，确定上传音频？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        uploadImg();
                        Common.init();
                        // The dialog parameter here is the alert being answered, not the
                        // activity's progress dialog field.
                        Common.IS_NO_WIFI_UPLOAD_ONCE = false;// 只有第一次进行时才询问
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().setCanceledOnTouchOutside(false);
        builder.setCancelable(false);
        if (!this.isFinishing()) {
            builder.show();
        }
    }

}
