/*
 * Lists AudioMatter entries from a music and sound-effect library. Each row shows whether the file
 * is already stored locally, whether it is the chosen track, and whether it is downloading. The
 * adapter keeps the chosen path and the downloading row as its own state. refreshView and
 * setDownload change that state and redraw every row, and BaseQuickAdapter calls convert for each
 * row it binds.
 */
package com.ixtato.paike.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixtato.paike.R;
import com.ixtato.paike.entity.AudioMatter;
import com.ixtato.paike.service.MyApplication;
import com.ixtato.paike.util.FileUtils;

import java.util.List;

/**
 * <p>描述：音乐音效库</p>
 */
public class MusicLibAdapter extends BaseQuickAdapter<AudioMatter, BaseViewHolder> {
    /**
     * Holds the local path of the chosen track. convert compares it with each row's local path to
     * decide whether to show the play icon.
     */
    private String choosePath;
    private int clickTemp;
    private boolean isDownload;

    public MusicLibAdapter(List<AudioMatter> data) {
        super(R.layout.adapter_musiclib_layout, data);
        choosePath="";
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, AudioMatter audioMatter) {
        baseViewHolder.setText(R.id.ad_musiclib_tv, audioMatter.getName());
        ImageView play = (ImageView) baseViewHolder.getView(R.id.ad_musiclib_play);
        ImageView imageView = (ImageView) baseViewHolder.getView(R.id.ad_musiclib_iv);
        ProgressBar download_musiclib_progress = (ProgressBar) baseViewHolder.getView(R.id.download_musiclib_progress);
        // The local path is MUSIC_PATH plus the text after the last "/" of the file string. For
        // example, "a/b/rain.mp3" maps to MUSIC_PATH + "rain.mp3". With no "/", lastIndexOf
        // returns -1 and the whole string is used.
        String musicPath = MyApplication.MUSIC_PATH + audioMatter.getFile().substring(audioMatter.getFile().lastIndexOf("/") + 1, audioMatter.getFile().length());
        // An existing local file gets the musiclib_ok icon; any other row gets ic_music.
        if (FileUtils.isFileExists(musicPath)) {
            imageView.setBackgroundResource(R.drawable.musiclib_ok);
        } else {
            imageView.setBackgroundResource(R.drawable.ic_music);
        }
        if (musicPath.equals(choosePath)) {
            play.setVisibility(View.VISIBLE);
        } else {
            play.setVisibility(View.GONE);
        }

        // Progress is shown only for the row at clickTemp, and clickTemp starts at 0
        // before any setDownload call.
        if (clickTemp==baseViewHolder.getAdapterPosition()) {
            if (isDownload) {
                download_musiclib_progress.setVisibility(View.VISIBLE);
            }else{
                download_musiclib_progress.setVisibility(View.GONE);

            }
        } else {
            download_musiclib_progress.setVisibility(View.GONE);
        }

    }

    /**
     * Stores the chosen path and redraws all rows, so only the matching row shows the play icon.
     */
    public void refreshView(String choose){
        this.choosePath=choose;
        notifyDataSetChanged();
    }
    public boolean isDownload() {
        return isDownload;
    }

    /**
     * Stores the row position and the flag together, then redraws all rows. The spinner therefore
     * appears only on that row, and only while download is true.
     */
    public void setDownload(int clickTemp, boolean download) {
        this.clickTemp=clickTemp;
        isDownload = download;
        notifyDataSetChanged();
    }
}
