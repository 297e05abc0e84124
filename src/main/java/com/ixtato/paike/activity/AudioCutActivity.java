/*
 * Lets the user mark a start and end point on an audio file passed in the intent, previews it with
 * MP3RadioStreamPlayer drawing into an AudioWaveView, and cuts the chosen range with EpEditor into
 * a new mp3 under MyApplication.VIDEO_PATH. initViews reads the extras, sizes the seekbars from
 * the file's duration and schedules play one second later on mHandler. During playback, each
 * play-time callback moves the progress seekbar and posts the time to mHandler, which updates the
 * label and stops playback past mEndTime. The range seekbar's final values set mStartTime and
 * mEndTime, which are read by both play and cutAudio. On success, the output path and the image
 * uri go back to the caller with result code 101.
 */
package com.ixtato.paike.activity;

import VideoHandle.EpEditor;
import VideoHandle.OnEditorListener;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtato.paike.R;
import com.ixtato.paike.Video.VideoFormat;
import com.ixtato.paike.service.MyApplication;
import com.ixtato.paike.view.CrystalRangeSeekbar;
import com.facebook.drawee.view.SimpleDraweeView;
import com.piterwilson.audio.MP3RadioStreamDelegate;
import com.piterwilson.audio.MP3RadioStreamPlayer;
import com.shuyu.waveview.AudioWaveView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;

public class AudioCutActivity extends Activity implements MP3RadioStreamDelegate, View.OnClickListener {
    /**
     * Numbers passed to format are taken as milliseconds since the epoch. Setting UTC stops a
     * local offset from shifting them, so the result reads as elapsed time: 65000 becomes
     * "01:05.0".
     */
    private SimpleDateFormat formatter = new SimpleDateFormat("mm:ss.S");
    {
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
    }
    private static final String TAG = "AudioCutActivity";
    boolean playeEnd;
    MP3RadioStreamPlayer player;
    private long mp3time;
    private String filePath;
    private float mStartTime;
    private float mEndTime;
    private int playerSecondsElapsed;
    private CrystalRangeSeekbar mRangeSeekbar;
    private ProgressDialog dialog1;
    private Timer timer;
    private TextView tvPlayTime;
    private TextView tvMin;
    private TextView tvMax;
    private AudioWaveView audioWaveView;
    private ImageButton btnStartPlay;
    private Button btnBackCut;
    private ImageView ivCutOk;
    private SeekBar seekbar;
    private String imgUri;
    private boolean isReadly = false;
    private SimpleDraweeView activity_cut_img;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cut);
        initViews();
    }

    private void initViews() {
        mp3time = getIntent().getIntExtra("mp3time", 0);
        filePath = getIntent().getStringExtra("filepath");
        imgUri = getIntent().getStringExtra("uri");
        // The duration VideoFormat reports for the file, divided by 1000, becomes the maximum of
        // both seekbars and the initial end of the range.
        mp3time = VideoFormat.getAudioInfo(filePath).getDuration() / 1000;


        activity_cut_img = (SimpleDraweeView) findViewById(R.id.activity_cut_img);
        // The caller must supply the uri extra, because Uri.parse needs a non-null string.
        Uri uri = Uri.parse(imgUri);
        activity_cut_img.setImageURI(uri);

        audioWaveView = (AudioWaveView) findViewById(R.id.audioWavecut);
        btnStartPlay = (ImageButton) findViewById(R.id.btn_startplay);
        btnBackCut = (Button) findViewById(R.id.btn_back_cut);
        tvPlayTime = (TextView) findViewById(R.id.tv_playtime);
        btnBackCut.setOnClickListener(this);
        btnStartPlay.setOnClickListener(this);

        seekbar = (SeekBar) findViewById(R.id.seekbar);
        // The bar only displays progress; the user cannot drag it, and its value comes from the
        // player's play-time callback.
        seekbar.setEnabled(false);
        seekbar.setMax((int) mp3time);
        // Playback starts one second after setup. onDestroy clears mHandler, so leaving before
        // then means the player is never created.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                play();
            }
        }, 1000);

        mRangeSeekbar = (CrystalRangeSeekbar) findViewById(R.id.doubleseekbar);
        // The selection starts out covering the whole track.
        mStartTime = 0;
        mEndTime = mp3time;
        mRangeSeekbar.setMinValue(mStartTime);
        mRangeSeekbar.setMaxValue(mEndTime);
        tvMin = (TextView) findViewById(R.id.tv_min);
        tvMax = (TextView) findViewById(R.id.tv_Max);
        ivCutOk = (ImageView) findViewById(R.id.iv_cut);
        ivCutOk.setOnClickListener(this);


        // set listener
        mRangeSeekbar.setOnRangeSeekbarChangeListener(new CrystalRangeSeekbar.OnRangeSeekbarChangeListener() {
            @Override
            public void valueChanged(Number minValue, Number maxValue) {
                // Labels follow the thumbs while dragging, but the range used for cutting and
                // seeking changes only when the final-value listener fires on release.
                tvMin.setText(formatter.format(minValue));
                tvMax.setText(formatter.format(maxValue));

            }
        });

        mRangeSeekbar.setOnRangeSeekbarFinalValueListener(new CrystalRangeSeekbar.OnRangeSeekbarFinalValueListener() {
            @Override
            public void finalValue(Number minValue, Number maxValue) {
                mStartTime = minValue.floatValue();
                mEndTime = maxValue.floatValue();

            }
        });


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back_cut:
                finish();
                break;

            case R.id.iv_cut:
                // isReadly becomes true only after player.play() returns without an IOException,
                // so the cut button does nothing until playback has begun. Playback stays paused
                // while the dialog is open and resumes only through the cancel button.
                if (isReadly) {
                    showDialog();
                    player.setPause(true);
                }

                break;
            case R.id.btn_startplay:
                btnStartPlay.setBackgroundResource(R.drawable.btn_r82x);
                resolvePlayWaveRecord();

                break;
            default:
                break;
        }
    }

    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("确定剪切音频？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The progress dialog cannot be cancelled or closed by an outside touch, so the
                // screen stays blocked until cutMusic calls back, and both callbacks dismiss it.
                dialog1 = new ProgressDialog(AudioCutActivity.this);
                dialog1.setMessage("正在裁剪音频，请耐心等候...");
                dialog1.setCanceledOnTouchOutside(false);
                dialog1.setCancelable(false);
                dialog1.show();
                cutAudio();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                player.setPause(false);
            }
        });
        builder.create().show();
    }

    private void cutAudio() {
        EpEditor epEditor = new EpEditor(this);
        final String musicPath = MyApplication.VIDEO_PATH + getCurrentTime() + ".mp3";
        // The range is in milliseconds (mp3time is the duration in microseconds / 1000), and
        // cutMusic takes seconds.
        epEditor.cutMusic(filePath, musicPath, mStartTime / 1000f, (mEndTime - mStartTime) / 1000f, new OnEditorListener() {
            @Override
            public void onSuccess() {
                if (dialog1 != null) {
                    dialog1.dismiss();
                }
                Intent i = new Intent();
                i.putExtra("musicPath", musicPath);
                i.putExtra("uri", imgUri);
                // The result is set before finish so the caller receives musicPath and uri
                // together with code 101.
                setResult(101, i);
                Toast.makeText(AudioCutActivity.this, "音频剪切成功", Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onFailure() {
                if (dialog1 != null) {
                    dialog1.dismiss();
                }
                Toast.makeText(AudioCutActivity.this, "音频剪切失败,请检查音频源和存储空间", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Handles the play button in three cases: a missing or empty path shows a toast; after
     * playback has ended, a fresh player restarts and seeks back to the range start; otherwise the
     * current player toggles between pause and play and swaps the icon to match.
     */
    private void resolvePlayWaveRecord() {
        if (TextUtils.isEmpty(filePath) || !new File(filePath).exists()) {
            Toast.makeText(AudioCutActivity.this, "文件不存在", Toast.LENGTH_SHORT).show();
            return;
        } else {
            if (playeEnd) {
                stop();
                playerSecondsElapsed = 0;
                play();
            } else {
                // A tap before the delayed first play has created the player is ignored.
                if (player == null) {
                    return;
                }
                if (player.isPause()) {
                    player.setPause(false);
                    btnStartPlay.setBackgroundResource(R.drawable.btn_r82x);
                } else {
                    player.setPause(true);
                    btnStartPlay.setBackgroundResource(R.drawable.btn_ra62x);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending play runnables and time messages are removed first so that none of them run
        // against views or a player that is being torn down.
        mHandler.removeCallbacksAndMessages(null);
        audioWaveView.stopView();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        stop();
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * Any earlier player is stopped and released before a new one is made, so only one instance is
     * ever playing.
     */
    private void play() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        player = new MP3RadioStreamPlayer();
        player.setUrlString(getIntent().getStringExtra("filepath"));
        player.setDelegate(this);
        int baseLine = RecordActivity.getScreenWidth(this) / RecordActivity.dip2px(this, 1);
        // The player gets the wave view's own record list, and the view is bound to the player, so
        // both work from one list.
        player.setDataList(audioWaveView.getRecList(), baseLine);
        audioWaveView.setBaseRecorder(player);
        audioWaveView.startView();
        player.setOnPlayListener(new MP3RadioStreamPlayer.OnPlayListener() {
            @Override
            public void onPlayTime(long playTime) {
                // playTime drives both the progress bar and, as the message's what value, the
                // label update and end check in mHandler.
                seekbar.setProgress((int) playTime);
                mHandler.sendEmptyMessage((int) playTime);
            }
        });
        try {
            player.play();
            isReadly = true;
            // Playback is repositioned after play() starts, and only when a start point other than
            // zero has been chosen; mStartTime is scaled by 1000 for seekTo.
            if (mStartTime != 0) {
                player.seekTo((long) (mStartTime * 1000));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void stop() {
        // 延时播放前退出页面时播放器尚未创建
        if (player != null) {
            player.stop();
        }
    }

    @Override
    public void onRadioPlayerPlaybackStarted(MP3RadioStreamPlayer player) {
        Log.i(TAG, "onRadioPlayerPlaybackStarted");
        // The delegate callbacks run playeEnd changes and view updates through runOnUiThread, so
        // they happen on the UI thread, where onClick reads them.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                playeEnd = false;
            }
        });
    }

    @Override
    public void onRadioPlayerStopped(MP3RadioStreamPlayer player) {
        Log.i(TAG, "onRadioPlayerStopped");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Once the player stops, the next play tap takes the restart branch in
                // resolvePlayWaveRecord instead of toggling pause.
                playeEnd = true;
                btnStartPlay.setBackgroundResource(R.drawable.btn_ra62x);
            }
        });
    }

    @Override
    public void onRadioPlayerError(MP3RadioStreamPlayer player) {
        Log.i(TAG, "onRadioPlayerError");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                playeEnd = false;
            }
        });
    }

    @Override
    public void onRadioPlayerBuffering(MP3RadioStreamPlayer player) {
        Log.i(TAG, "onRadioPlayerBuffering");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    // 更新播放时间，超过剪切终点时停止播放
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            tvPlayTime.setText(formatter.format(msg.what));
            if (msg.what > mEndTime) {
                stop();
            }

        }
    };

    /**
     * Builds a local-time stamp with second precision, used as the output file name.
     */
    private String getCurrentTime() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = new Date(System.currentTimeMillis());
        String str = format.format(date);
        return str;
    }

}
