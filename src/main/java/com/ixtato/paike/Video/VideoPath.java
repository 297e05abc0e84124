/*
 * List item whose getItemType returns videoType, so a multi-type list can choose a row layout per
 * item: PATH for a video entry, ADD for the add entry. Besides name and path, it carries a
 * thumbnail, VideoFormat info and VideosEdit state, all null until set.
 */
package com.ixtato.paike.Video;

import android.graphics.Bitmap;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class VideoPath implements MultiItemEntity {

    /**
     * Item type values returned by getItemType.
     */
    public static final int PATH = 0;
    public static final int ADD = 1;
    private int videoType;
    private String videoName;
    private String videoPath;
    private Bitmap videoImage;
    private VideoFormat.VideoInfo videoInfo;
    private VideosEdit videosEdit;

    /**
     * Thumbnail, info and edit state start as null and must be set separately.
     */
    public VideoPath(int videoType, String name, String path) {
        this.videoType = videoType;
        this.videoName = name;
        this.videoPath = path;
    }

    public String getVideoName() {
        return videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }


    public int getVideoType() {
        return videoType;
    }

    public void setVideoType(int videoType) {
        this.videoType = videoType;
    }

    public Bitmap getVideoImage() {
        return videoImage;
    }

    public void setVideoImage(Bitmap videoImage) {
        this.videoImage = videoImage;
    }

    public VideoFormat.VideoInfo getVideoInfo() {
        return videoInfo;
    }

    public void setVideoInfo(VideoFormat.VideoInfo videoInfo) {
        this.videoInfo = videoInfo;
    }

    public VideosEdit getVideosEdit() {
        return videosEdit;
    }

    public void setVideosEdit(VideosEdit videosEdit) {
        this.videosEdit = videosEdit;
    }

    /**
     * This mirrors videoType, so setVideoType also changes the item's row type.
     */
    @Override
    public int getItemType() {
        return videoType;
    }
}
