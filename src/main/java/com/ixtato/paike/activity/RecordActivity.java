/*
 * Records an MP3 voice clip over a chosen image, with a live waveform, pause and resume, and a
 * running clock, then hands the clip on to the cut screen or the info-editing screen. A click
 * dispatcher drives the recorder and swaps which buttons are visible. A java.util.Timer ticks
 * every 100 ms and, on the UI thread, adds 100 to recorderMillisElapsed while isRecording holds.
 * When opened with a cutMusicPath extra, the earlier cut clip and any new recording are joined by
 * EpEditor before being passed on. Returning from the cut screen or restarting replaces this
 * activity with a fresh instance carrying the same uri and iid.
 */
package com.ixtato.paike.activity;

import VideoHandle.EpEditor;
import VideoHandle.EpVideo;
import VideoHandle.OnEditorListener;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtato.paike.Permissions.PermissionsActivity;
import com.ixtato.paike.Permissions.PermissionsChecker;
import com.ixtato.paike.R;
import com.ixtato.paike.Video.VideoFormat;
import com.ixtato.paike.service.MyApplication;
import com.ixtato.paike.util.TimeUtil;
import com.czt.mp3recorder.MP3Recorder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.shuyu.waveview.AudioWaveView;
import com.shuyu.waveview.FileUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class RecordActivity extends Activity implements View.OnClickListener {
    private MP3Recorder mRecorder;
    /**
     * Path of the current recording. It is null until recording starts, and resolveError sets it
     * to an empty string after deleting the file, which mergeRecord then reads as nothing
     * recorded.
     */
    private String filePath;
    private Button btnStartRecord;
    private Button btnRecording;
    /**
     * True from a successful recorder start until resolveStopRecord, and stays true while paused,
     * so the pause and resume guards pair it with the recorder's own pause flag.
     */
    private boolean isRecording = false;
    private ImageView ivRecordOk;

    private TextView tvRecordTime;//录制时间

    private AudioWaveView audioWave;
    private String imgUri;
    private SimpleDraweeView activity_record_img;

    private Button btnWave;
    private String iid;
    Timer timer;
    /**
     * Static, so the value stopTimer writes carries over to later instances of this activity; it
     * is the first-tick delay used by the next startTimer.
     */
    private static int delay = 100; // 延迟
    private static int period = 100; // 重复执行的时间间隔
    private long time;/*
     * 計算timer被停止的時間，保證timer的連續性，讓他延遲delay後，
	 * 在重新開始時不是總從0秒開始
	 */

    private Button btnReStart;
    private Button btnCut;
    private Button btnRecordBack;
    private Button btnPauseRecord;
    /**
     * Path of an earlier cut clip passed in by the extra of the same name; when non-null the
     * screen opens in edit state and new audio is appended after it.
     */
    private String cutMusicPath;
    private static final int PERMISSIONS_REQUEST_CODE = 0x18;
    private ProgressDialog mProgressDialog;
    /**
     * File handed on after mergeRecord: either the merged output or cutMusicPath itself.
     */
    private String outPath;
    /**
     * Request code for the cut screen, paired with the result code it must return for its clip to
     * be taken over in onActivityResult.
     */
    final int REQUEST_CODE = 1;
    final int RESULT_CODE = 101;
    static final String[] PERMISSIONS = new String[]{
            Manifest.permission.RECORD_AUDIO
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);

        // initData must run before initViews, which reads recorderMillisElapsed to show the
        // starting clock and cutMusicPath to choose the edit-state buttons.
        initData();
        initViews();
    }

    private void initData() {

        cutMusicPath = this.getIntent().getStringExtra("cutMusicPath");
        if (cutMusicPath!=null){

            // Starts the clock from a value derived from the inherited clip's duration, so the 5
            // second checks and the 99 minute cap count it too; the field initializer has already
            // run by now, so this value is not overwritten.
            recorderMillisElapsed=VideoFormat.getAudioInfo(cutMusicPath).getDuration()/1000;
        }
        // The dialog is only shown by mergeRecord and is dismissed by the callbacks of the
        // listener passed to it.
        mProgressDialog=new ProgressDialog(RecordActivity.this);
        mProgressDialog.setMessage("正在处理录音，请稍后...");
        mProgressDialog.setCanceledOnTouchOutside(false);      //设置在点击Dialog外是否取消Dialog进度条
        mProgressDialog.setCancelable(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The runtime permission check runs on every resume from Android 6.0 (M) up; on older
        // versions nothing is requested here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionsChecker mPermissionsChecker = new PermissionsChecker(this);
            if (mPermissionsChecker.lacksPermissions(PERMISSIONS)) {

                // The result comes back under PERMISSIONS_REQUEST_CODE, and a denial finishes this
                // activity in onActivityResult.
                PermissionsActivity.startActivityForResult(this, PERMISSIONS_REQUEST_CODE, PERMISSIONS);
            }
        }
    }

    private void initViews() {
        imgUri = this.getIntent().getStringExtra("uri");
        iid=this.getIntent().getStringExtra("iid");
        btnStartRecord = (Button) findViewById(R.id.btn_start_record);
        btnRecording = (Button) findViewById(R.id.btn_recording);
        btnReStart=(Button) findViewById(R.id.btn_restart);
        btnCut =(Button) findViewById(R.id.btn_cut);
        btnRecordBack=(Button) findViewById(R.id.btn_record_back);
        btnPauseRecord=(Button) findViewById(R.id.btn_pause_record);
        ivRecordOk = (ImageView) this.findViewById(R.id.iv_record_ok);
        tvRecordTime = (TextView) this.findViewById(R.id.tv_record_time);
        // Integer division drops the remainder, e.g. 65300 ms shows as 65 seconds.
        tvRecordTime.setText(TimeUtil.formatSeconds(recorderMillisElapsed/1000));
        audioWave = (AudioWaveView) findViewById(R.id.audioWave);
        activity_record_img = (SimpleDraweeView) this.findViewById(R.id.activity_record_img);

        // imgUri comes from the launching intent and is also forwarded to every screen opened from
        // here.
        Uri uri = Uri.parse(imgUri);
        activity_record_img.setImageURI(uri);
        btnWave = (Button) findViewById(R.id.btn_wave);
        btnStartRecord.setOnClickListener(this);
        btnRecording.setOnClickListener(this);
        ivRecordOk.setOnClickListener(this);
        btnReStart.setOnClickListener(this);
        btnCut.setOnClickListener(this);
        btnRecordBack.setOnClickListener(this);
        btnPauseRecord.setOnClickListener(this);
        btnWave.setOnClickListener(this);
        //如果有交换过来的MP3背景音乐,进入编辑状态
        if (cutMusicPath!=null){
            btnReStart.setVisibility(View.VISIBLE);
            btnCut.setVisibility(View.VISIBLE);
            ivRecordOk.setVisibility(View.VISIBLE);
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_record_back:
                showdialog();
                break;
            case R.id.iv_record_ok:
                // 5000 ms is the 5 second minimum, used for both finishing and cutting.
                if (recorderMillisElapsed<5000){
                    Toast.makeText(RecordActivity.this, "录制时间不足，无法编辑", Toast.LENGTH_SHORT).show();
                    break;
                }
                // Without an inherited clip the raw recording goes straight on; otherwise it is
                // merged first and the merged file is sent from the success callback.
                if (cutMusicPath==null){
                    Intent intent = new Intent(this,
                            EditAudioInfoActivity.class);
                    intent.putExtra("filepath", filePath);
                    intent.putExtra("uri", imgUri);
                    intent.putExtra("iid", iid);

                    startActivity(intent);
                }else {

                    mergeRecord(new OnEditorListener() {
                        @Override
                        public void onSuccess() {
                            mProgressDialog.dismiss();
                            Intent intent = new Intent(RecordActivity.this,
                                    EditAudioInfoActivity.class);
                            intent.putExtra("filepath", outPath);
                            intent.putExtra("uri", imgUri);
                            intent.putExtra("iid", iid);
                            startActivity(intent);

                        }

                        @Override
                        public void onFailure() {
                            mProgressDialog.dismiss();
                            Toast.makeText(RecordActivity.this, "处理失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                break;
            case R.id.btn_start_record:
                // resolveRecord creates a new file and recorder on each call; resolveRecordUI then
                // hides the start button even if starting failed.
                resolveRecord();
                resolveRecordUI();
                break;
            case R.id.btn_recording:
                // The recording button acts as pause: the recorder and timer pause, then the
                // paused-state buttons appear.
                resolvePause();
                resolveRecordingUI();
                break;
            case R.id.btn_pause_record:
                // The paused-state button resumes recording and hides the edit buttons again.
                resolveStart();
                resolvePauseUI();
                break;
            case R.id.btn_wave:
                btnWave.setBackgroundResource(R.drawable.btn_r82x);
                // Clears the clock without touching the recorder or the file.
                recorderMillisElapsed = 0;
                break;
            case R.id.btn_restart:
                AlertDialog.Builder builder = new AlertDialog.Builder(RecordActivity.this);
                builder.setTitle("是否要重新录音？");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The restart keeps "uri" and "iid"; "cutMusicPath" is dropped in the new
                        // instance.
                        FileUtils.deleteFile(filePath);
                        // A fresh instance replaces this one instead of resetting fields, so the
                        // counter and recorder start over, and this instance's onDestroy stops its
                        // recorder.
                        Intent intent1 =new Intent(RecordActivity.this,RecordActivity.class);
                        intent1.putExtra("uri",imgUri);
                        intent1.putExtra("iid",iid);
                        startActivity(intent1);
                        RecordActivity.this.finish();
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
                break;
            case R.id.btn_cut:
                if (recorderMillisElapsed<5000){
                    Toast.makeText(RecordActivity.this, "录制时间不足5秒，无法剪切", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (cutMusicPath==null){

                    Intent i = new Intent(RecordActivity.this, AudioCutActivity.class);

                    i.putExtra("filepath", filePath);
                    i.putExtra("uri", imgUri);
                    // The cut screen's answer is handled in onActivityResult under REQUEST_CODE.
                    startActivityForResult(i, REQUEST_CODE);
                }else {
                    // Merging first means the cut screen sees the inherited clip and the new audio
                    // as one file.
                    mergeRecord(new OnEditorListener() {
                        @Override
                        public void onSuccess() {
                            mProgressDialog.dismiss();
                            Intent i = new Intent(RecordActivity.this, AudioCutActivity.class);
                            i.putExtra("filepath", outPath);
                            i.putExtra("uri", imgUri);
                            startActivityForResult(i, REQUEST_CODE);
                        }

                        @Override
                        public void onFailure() {
                            mProgressDialog.dismiss();
                            Toast.makeText(RecordActivity.this, "处理失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                break;
        }
    }
    /**
     * Joins cutMusicPath and filePath into outPath and reports through the listener; callers rely
     * on outPath being set before onSuccess runs.
     */
    private void mergeRecord(OnEditorListener onEditorListener){
        if (filePath == null || filePath.isEmpty()) {
            // Nothing new was recorded, so the earlier clip is passed on as it is.
            outPath = cutMusicPath;
            // Called synchronously here, so the callback dismisses a progress dialog that was
            // never shown.
            onEditorListener.onSuccess();
            return;
        }
        List<EpVideo> epVideoList=new ArrayList<>();
        // Order matters: the inherited clip comes first and the new recording is appended after
        // it.
        epVideoList.add(new EpVideo(cutMusicPath));
        epVideoList.add(new EpVideo(filePath));
        // The name carries the current time, to the second, under the application's video
        // directory.
        outPath=MyApplication.VIDEO_PATH+"Audio_Merge"+getCurrentTime()+".mp3";
        // Shown before the merge starts; each callback of the caller's listener dismisses it.
        mProgressDialog.show();
        new EpEditor(RecordActivity.this).mergeByLc(epVideoList, new EpEditor.OutputOption(outPath),onEditorListener);
    }

    /**
     * 按返回键弹dialog
     */
    private void showdialog() {
        // Both the back button in the layout and the hardware back key come here; confirming
        // finishes the activity without deleting filePath.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("是否要放弃录音？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                RecordActivity.this.finish();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });
        builder.create().show();
    }

    /**
     * 有录音时的UI
     */
    private void resolveRecordUI() {
        btnRecording.setVisibility(View.VISIBLE);
        btnStartRecord.setVisibility(View.INVISIBLE);
    }

    /**
     * 暂停录音后的UI
     */
    private void resolveRecordingUI() {

        btnReStart.setVisibility(View.VISIBLE);
        btnCut.setVisibility(View.VISIBLE);
        ivRecordOk.setVisibility(View.VISIBLE);
        btnPauseRecord.setVisibility(View.VISIBLE);
        btnRecording.setVisibility(View.INVISIBLE);
    }

    /**
     * 继续录音时的UI
     */
    private void resolvePauseUI() {
        btnRecording.setVisibility(View.VISIBLE);
        btnPauseRecord.setVisibility(View.INVISIBLE);
        btnReStart.setVisibility(View.INVISIBLE);
        btnCut.setVisibility(View.INVISIBLE);
        ivRecordOk.setVisibility(View.INVISIBLE);
    }

    /**
     * 开始录制
     */
    private void resolveRecord() {
        // Each start gets its own timestamped file, so a later start does not reuse the earlier
        // file name.
        filePath=MyApplication.VIDEO_PATH+"Audio_"+getCurrentTime()+".mp3";
        mRecorder = new MP3Recorder(new File(filePath),this);
        int getScreenWidth = getScreenWidth(this); // 屏幕宽度
        // Number of 1 dp columns across the screen, e.g. 1080 px at density 3 gives 1080 / 3 = 360
        // points of waveform data.
        int num = getScreenWidth / dip2px(this, 1f); // 通过间距转换的个数
        mRecorder.setDataList(audioWave.getRecList(), num);
        mRecorder.setErrorHandler(new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 22) {// 没有麦克风权限
                    Toast.makeText(RecordActivity.this, "没有麦克风权限", Toast.LENGTH_SHORT).show();
                    // Deletes the partial file and blanks filePath, then stops the clock so no
                    // more ticks add time.
                    resolveError();
                    stopTimer();
                }
            }

        });
        try {
            // If start throws, the waveform and timer never start and isRecording stays false, so
            // later pause and resume calls do nothing.
            mRecorder.start();
            audioWave.startView();//频谱开始
            startTimer();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "录音出现异常", Toast.LENGTH_SHORT).show();
            resolveError();
            return;
        }
        isRecording = true;
    }

    /**
     * 暂停
     */
    private void resolvePause() {
        // Acts only on a running, unpaused recording; any other call is ignored.
        if (isRecording && !mRecorder.isPause()) {
            mRecorder.setPause(true);
            stopTimer();
        }
    }

    /**
     * 开始
     */
    private void resolveStart() {
        // Only a paused recording resumes, and the timer restarts with the delay left over from
        // the last stop.
        if (isRecording && mRecorder.isPause()) {
            mRecorder.setPause(false);
            startTimer();
        }
    }

    /**
     * 结束
     */
    private void resolveStopRecord() {
        if (mRecorder != null && mRecorder.isRecording()) {
            mRecorder.setPause(false);
            mRecorder.stop();
            audioWave.stopView();//频谱停止
            stopTimer();
        }
        // Cleared even when no recorder ran, so any tick still queued adds no time.
        isRecording = false;
    }

    /**
     * 出错时处理
     */
    private void resolveError() {
        FileUtils.deleteFile(filePath);
        // Later mergeRecord calls see the empty path and pass the inherited clip on alone.
        filePath = "";
        if (mRecorder != null && mRecorder.isRecording()) {
            mRecorder.stop();
            audioWave.stopView();//频谱停止
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // 后台处理
        if (isRecording) {
            // Going to the background pauses recording instead of stopping it, and shows the
            // paused-state buttons so the user can resume or finish on return.
            resolvePause();// 暂停录音
            resolveRecordingUI();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        resolveStopRecord();
    }

    private void startTimer() {
        // Cancels any running timer first, so two timers never add ticks at once.
        stopTimer();
        // Start of this run, read by stopTimer to find how far into the current 100 ms period the
        // stop fell.
        time = System.currentTimeMillis();
        timer = new Timer();
        // Fixed-rate ticks run on the timer's own thread; updateTimer moves to the UI thread
        // before touching state or views.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                updateTimer();
            }
        }, delay, period);
    }

    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
            long nowTime = System.currentTimeMillis();
            // The rest of the interrupted period becomes the next first delay, e.g. stopping 230
            // ms after start gives 230 % 100 = 30 and a delay of 70 ms, so the 30 ms before the
            // pause and the 70 ms after resuming make up one tick.
            delay = (int) (100 - (nowTime - time) % 100);
            Log.v("RecTimer", "delay:" + delay);
        }
    }

    /**
     * Each tick adds 100.
     */
    private long recorderMillisElapsed=0;

    private void updateTimer() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isRecording) {
                    // Adds a fixed 100 per tick instead of measuring wall time, so the clock
                    // counts ticks.
                    recorderMillisElapsed = recorderMillisElapsed + 100;
                    tvRecordTime.setText(TimeUtil.formatSeconds(recorderMillisElapsed / 1000));
                    // 录制99分钟后停止
                    if (recorderMillisElapsed >= 1000 * 60 * 99) {

                        // At the cap of 1000 * 60 * 99 = 5,940,000 ms the recording is stopped for
                        // good, and only restart, cut and finish stay visible.
                        resolveStopRecord();
                        btnRecording.setVisibility(View.GONE);
                        Toast.makeText(RecordActivity.this, "录音时间达到上限", Toast.LENGTH_SHORT).show();
                        btnReStart.setVisibility(View.VISIBLE);
                        btnCut.setVisibility(View.VISIBLE);
                        ivRecordOk.setVisibility(View.VISIBLE);

                    }
                }
            }
        });
    }

    //处理从裁切音频继承过来的音频路径
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE:
                // The cut file's path comes in "musicPath" and data must be non-null. The uncut
                // recording is deleted and a new instance opens with the cut clip as cutMusicPath.
                if (resultCode == RESULT_CODE) {
                    // filePath is null when nothing was recorded in this instance.
                    if (filePath!=null){
                        FileUtils.deleteFile(filePath);
                    }

                    // As with restart, a fresh instance takes over, here with the cut clip, so it
                    // opens in edit state.
                    Intent intent1 = new Intent(RecordActivity.this, RecordActivity.class);

                    intent1.putExtra("uri", imgUri);
                    intent1.putExtra("iid", iid);
                    intent1.putExtra("cutMusicPath", data.getStringExtra("musicPath"));
                    startActivity(intent1);
                    RecordActivity.this.finish();
                }
                break;
            case PERMISSIONS_REQUEST_CODE: // 有权限没有通过，需要申请
                // A PERMISSIONS_DENIED result from the permission screen closes this activity.
                if (resultCode == PermissionsActivity.PERMISSIONS_DENIED) {

                    finish();
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Width in pixels of the default display, used to size the waveform data list.
     */
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics); // 获取分辨率
        return outMetrics.widthPixels;
    }

    private String getCurrentTime() {
        // Timestamp to the second, used in recording and merge file names.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        Date curDate = new Date(System.currentTimeMillis());
        String str = formatter.format(curDate);
        return str;
    }

    public static int dip2px(Context context, float dp) {
        float s = context.getResources().getDisplayMetrics().density;

        // Adding 0.5 before the cast rounds to nearest, e.g. 1 dp at density 2.75 gives 3.25 and
        // so 3 px.
        return (int) (dp * s + 0.5f);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down of a press opens the dialog and is consumed; repeats from a held
        // key go to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            showdialog();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


}
