/*
 * Lets the user pick a background track from a server catalogue grouped by tag: six tab views each
 * fetch one tag's list through ActivityRetrofit. Tapping a row downloads the track with
 * FileDownloader into MyApplication.MUSIC_PATH unless a file of that name is already there, then
 * loops it in the PLVideoView. The last picked name and local path are kept in returnName and
 * returnPath, and the "next" button hands them back to the caller as the "name" and "path" extras
 * with RESULT_OK. On a mobile network an uncached file can first need a confirmation dialog, and
 * running downloads are tracked so onDestroy can pause them.
 */
package com.ixtato.paike.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.SimpleClickListener;
import com.ixtato.paike.R;
import com.ixtato.paike.adapter.MusicLibAdapter;
import com.ixtato.paike.entity.AudioMatter;
import com.ixtato.paike.entity.AudioMatterEntity;
import com.ixtato.paike.service.Common;
import com.ixtato.paike.service.MyApplication;
import com.ixtato.paike.util.FileUtils;
import com.ixtato.paike.util.PreferencesService;
import com.ixtato.paike.volley.ActivityRetrofit;
import com.ixtato.paike.volley.NetInterface;
import com.google.gson.Gson;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.pili.pldroid.player.widget.PLVideoView;

import java.util.ArrayList;
import java.util.List;

public class MusicLibActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView recyclerView;
    private MusicLibAdapter musicLibAdapter;
    /**
     * Tab labels; the selected one carries the bottom drawable as an underline, and
     * clearBottomDraw removes it from all six before it is moved.
     */
    private TextView musiclib_tv_01, musiclib_tv_02, musiclib_tv_03, musiclib_tv_04, musiclib_tv_05, musiclib_tv_06;
    private PLVideoView mVideoView;
    /**
     * Rows of the current tab, replaced wholesale on each successful fetch and indexed by adapter
     * position in onItemClick, so it must stay the list the current adapter was built from.
     */
    private List<AudioMatter> matterList = new ArrayList<>();
    /**
     * Row last tapped; the confirmation dialog reads it later, when its button is pressed.
     */
    private AudioMatter audioMatter;
    private ActivityRetrofit activityRetrofit;
    /**
     * Local file of the last tapped track; completed() compares a finished task's path with it to
     * tell whether that download is still the one to play.
     */
    private String musicPath;
    private Drawable bottom;
    private PreferencesService pre;
    /**
     * Selection handed back by "next"; it stays null until getMusic runs, so "next" refuses to
     * finish before a row has been picked.
     */
    private String returnName;
    private String returnPath;
    /**
     * Downloads started here that have not yet completed or failed; onDestroy pauses them.
     */
    private List<BaseDownloadTask> downloadTasks = new ArrayList<>();
    /**
     * Set only when "next" finishes with a result, so onDestroy knows which download to leave
     * running.
     */
    private boolean returned;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_lib);
        pre = new PreferencesService(this);
        initView();
        initData();
        // Loads the list for the first tab's tag, the same tag that tab's click uses.
        getData("11");
    }

    @Override
    protected void handler(Message msg) {

    }

    private void initView() {
        // FileDownloader must be set up before getMusic calls FileDownloader.getImpl().
        FileDownloader.setup(this);
        findViewById(R.id.editvideo_img_finish).setOnClickListener(this);
        findViewById(R.id.editvideo_img_next).setOnClickListener(this);
        musiclib_tv_01 = (TextView) findViewById(R.id.musiclib_tv_01);
        musiclib_tv_02 = (TextView) findViewById(R.id.musiclib_tv_02);
        musiclib_tv_03 = (TextView) findViewById(R.id.musiclib_tv_03);
        musiclib_tv_04 = (TextView) findViewById(R.id.musiclib_tv_04);
        musiclib_tv_05 = (TextView) findViewById(R.id.musiclib_tv_05);
        musiclib_tv_06 = (TextView) findViewById(R.id.musiclib_tv_06);
        musiclib_tv_01.setOnClickListener(this);
        musiclib_tv_02.setOnClickListener(this);
        musiclib_tv_03.setOnClickListener(this);
        musiclib_tv_04.setOnClickListener(this);
        musiclib_tv_05.setOnClickListener(this);
        musiclib_tv_06.setOnClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.musiclib_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.addOnItemTouchListener(new SimpleClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, final int position) {
                // Derives the local path the same way getMusic does: the text after the last "/"
                // of the file URL, e.g. ".../bgm/song.mp3" gives MUSIC_PATH + "song.mp3"; with no
                // "/" lastIndexOf is -1 and the whole URL is used.
                MusicLibActivity.this.audioMatter = matterList.get(position);
                String musicUrl = MusicLibActivity.this.audioMatter.getFile();
                String musicName = musicUrl.substring(musicUrl.lastIndexOf("/") + 1, musicUrl.length());
                MusicLibActivity.this.musicPath = MyApplication.MUSIC_PATH + musicName;
                Common.init();
                // The dialog appears only on a mobile network, while Common.IS_NO_WIFI_UPLOAD_ONCE
                // is still set, and only for a file not yet on disk; a cached file plays with no
                // prompt.
                if (Common.ISMOBILE) {
                    Common.init();
                    if (Common.IS_NO_WIFI_UPLOAD_ONCE) {
                        if (!FileUtils.isFileExists(musicPath)) {
                            setDialog(position);
                            return;
                        }
                    }
                }
                MusicLibActivity.this.getMusic(position, audioMatter);
            }

            @Override
            public void onItemLongClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {

            }

            @Override
            public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {

            }

            @Override
            public void onItemChildLongClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {

            }
        });
        mVideoView = (PLVideoView) findViewById(R.id.musiclib_plvideo);
        // Looping keeps the previewed track repeating until another row is picked or the screen
        // stops.
        mVideoView.setLooping(true);
        // setCompoundDrawables draws with the drawable's own bounds, so they are set here to its
        // minimum size; without this the bounds stay empty and the underline would not show.
        bottom = ContextCompat.getDrawable(this, R.drawable.bg_title);
        bottom.setBounds(0, 0, bottom.getMinimumWidth(), bottom.getMinimumHeight());
    }

    /**
     * Asks before downloading on a mobile network. Confirming starts the download for the stored
     * audioMatter and clears IS_NO_WIFI_UPLOAD_ONCE, so later taps skip the prompt; cancelling
     * leaves the selection and the flag unchanged.
     */
    private void setDialog(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("目前是3G/4G网络，确定下载音乐？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        MusicLibActivity.this.getMusic(position, audioMatter);
                        Common.init();
                        Common.IS_NO_WIFI_UPLOAD_ONCE = false;
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create().setCanceledOnTouchOutside(false);
        // Non-cancelable, so only the two buttons close it; the isFinishing check keeps it from
        // being shown on an activity that is closing.
        builder.setCancelable(false);
        if (!isFinishing())
            builder.show();
    }

    private void initData() {
        activityRetrofit = ActivityRetrofit.getInstance();
    }

    /**
     * Records the tapped track as the selection before any download finishes, keeping the previous
     * one in lastName and lastPath so error() can put it back. A cached file is marked and played
     * at once; otherwise a task is created, stored in downloadTasks and started, and playback
     * waits for completed().
     */
    private void getMusic(final int position, AudioMatter audioMatter) {
        String musicUrl = audioMatter.getFile();
        String musicName = musicUrl.substring(musicUrl.lastIndexOf("/") + 1, musicUrl.length());
        musicPath = MyApplication.MUSIC_PATH + musicName;
        final String lastName = returnName;
        final String lastPath = returnPath;
        returnName = audioMatter.getName();
        returnPath = musicPath;
        if (!FileUtils.isFileExists(musicPath)) {
            // Marks the row as downloading; completed() or error() clears the mark.
            musicLibAdapter.setDownload(position, true);
            //下载音频文件
            BaseDownloadTask downloadTask = FileDownloader.getImpl().create(musicUrl)
                    .setPath(musicPath)
                    .setListener(new FileDownloadListener() {
                        @Override
                        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                        }

                        @Override
                        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                            float percent = (float) soFarBytes / (float) totalBytes;
                        }

                        @Override
                        protected void completed(BaseDownloadTask task) {
                            downloadTasks.remove(task);
                            Toast.makeText(MusicLibActivity.this, "下载音乐完成", Toast.LENGTH_SHORT).show();
                            musicLibAdapter.setDownload(position, false);
                            // Plays the finished file only if the activity still exists and no
                            // other row was tapped meanwhile; e.g. tapping A then B before A
                            // finishes leaves A downloaded but not played.
                            if (!isDestroyed() && task.getPath().equals(musicPath)) {
                                musicLibAdapter.refreshView(musicPath);
                                mVideoView.setVideoPath(musicPath);
                            }
                        }

                        @Override
                        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                        }

                        @Override
                        protected void error(BaseDownloadTask task, Throwable e) {
                            downloadTasks.remove(task);
                            Toast.makeText(MusicLibActivity.this, "下载失败:" + e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                            musicLibAdapter.setDownload(position, false);
                            // Restores the previous selection only if the failed track is still
                            // the selection, so a failed older download does not undo a newer
                            // pick.
                            if (task.getPath().equals(returnPath)) {
                                returnName = lastName;
                                returnPath = lastPath;
                            }
                        }

                        @Override
                        protected void warn(BaseDownloadTask task) {

                        }
                    });
            downloadTasks.add(downloadTask);
            downloadTask.start();
        } else {
            // The file is already on disk, so no task is made and the row is marked and played at
            // once.
            musicLibAdapter.refreshView(musicPath);
            mVideoView.setVideoPath(musicPath);
        }
    }

    /**
     * Fetches one tag's list with type 2; on code 0 the list and adapter are replaced, while any
     * other code or a network error keeps the rows already shown.
     */
    private void getData(String tag) {
        activityRetrofit.getMatter(2, tag, new NetInterface.NetStringListener() {
            @Override
            public void onResponse(String response) {
                AudioMatterEntity matterEntity = new Gson().fromJson(response, AudioMatterEntity.class);
                Log.v("Music", matterEntity.getCode() + "");
                if (matterEntity.getCode() == 0) {
                    matterList = matterEntity.getData();
                    refreshList();
                }
            }

            @Override
            public void onErrorResponse() {

            }
        });
    }

    /**
     * Builds a new adapter over matterList instead of updating the old one and hands it musicPath,
     * the last picked track's file, which is null until a row has been picked.
     */
    private void refreshList() {
        musicLibAdapter = new MusicLibAdapter(matterList);
        recyclerView.setAdapter(musicLibAdapter);
        musicLibAdapter.notifyDataSetChanged();
        musicLibAdapter.refreshView(musicPath);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.editvideo_img_finish:
                finish();
                break;
            case R.id.editvideo_img_next:
                // returnName is set as soon as getMusic runs, so a track whose download is still
                // running can be returned; onDestroy then leaves that download going.
                if (returnName != null) {
                    // Playback stops before finishing, and returned is set before finish() so
                    // onDestroy sees it.
                    mVideoView.stopPlayback();
                    Intent intent = new Intent();
                    intent.putExtra("name", returnName);
                    intent.putExtra("path", returnPath);
                    setResult(RESULT_OK, intent);
                    returned = true;
                    finish();
                } else {
                    Toast.makeText(this, "请选择一个背景音乐", Toast.LENGTH_SHORT).show();
                }
                break;
            // Each tab fetches its own tag and then moves the underline to itself; the fetch is
            // asynchronous, so the underline moves before the list changes.
            case R.id.musiclib_tv_01:
                getData("11");
                clearBottomDraw();
                musiclib_tv_01.setCompoundDrawables(null, null, null, bottom);
                break;
            case R.id.musiclib_tv_02:
                getData("12");
                clearBottomDraw();
                musiclib_tv_02.setCompoundDrawables(null, null, null, bottom);
                break;
            case R.id.musiclib_tv_03:
                getData("13");
                clearBottomDraw();
                musiclib_tv_03.setCompoundDrawables(null, null, null, bottom);
                break;
            case R.id.musiclib_tv_04:
                getData("14");
                clearBottomDraw();
                musiclib_tv_04.setCompoundDrawables(null, null, null, bottom);
                break;
            case R.id.musiclib_tv_05:
                getData("16");
                clearBottomDraw();
                musiclib_tv_05.setCompoundDrawables(null, null, null, bottom);
                break;
            case R.id.musiclib_tv_06:
                getData("17");
                clearBottomDraw();
                musiclib_tv_06.setCompoundDrawables(null, null, null, bottom);
                break;
        }
    }

    private void clearBottomDraw() {
        musiclib_tv_01.setCompoundDrawables(null, null, null, null);
        musiclib_tv_02.setCompoundDrawables(null, null, null, null);
        musiclib_tv_03.setCompoundDrawables(null, null, null, null);
        musiclib_tv_04.setCompoundDrawables(null, null, null, null);
        musiclib_tv_05.setCompoundDrawables(null, null, null, null);
        musiclib_tv_06.setCompoundDrawables(null, null, null, null);
    }

    @Override
    protected void onDestroy() {
        for (BaseDownloadTask task : downloadTasks) {
            // The track handed back by "next" keeps arriving for the caller.
            if (!returned || !task.getPath().equals(returnPath)) {
                task.pause();
            }
        }
        downloadTasks.clear();
        mVideoView.stopPlayback();
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        // onRestart follows onStop, which paused playback; the check avoids starting a player that
        // is already running.
        if (!mVideoView.isPlaying())
            mVideoView.start();
        super.onRestart();
    }

    @Override
    protected void onStop() {
        mVideoView.pause();
        super.onStop();
    }
}
