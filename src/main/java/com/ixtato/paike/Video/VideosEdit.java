/*
 * Per-clip editing state: the source path, a crop view, three rotation values, a movable text
 * overlay with its size and colors, and a start/end trim range with two seek bars. It only stores
 * values and never converts or checks them. Views are held by reference, so their state is
 * whatever the code that set them leaves.
 */
package com.ixtato.paike.Video;

import android.widget.RelativeLayout;

import com.ixtato.paike.view.CropView;
import com.ixtato.paike.view.CrystalRangeSeekbar;
import com.ixtato.paike.view.MoveTextView;

public class VideosEdit {
    private String videoPath;

    private CropView cropView;

    /**
     * Three separate rotations that no method here keeps in step. All start at 0, and setR
     * replaces all three at once.
     */
    private int videoRoatation;
    private int rotation;
    private int playRotation;

    private int position;
    private MoveTextView moveTextView;
    /**
     * Zero until set; nothing here supplies a real default size.
     */
    private float textSize;
    private RelativeLayout relativeLayout;
    /**
     * The color name string and the int choice are separate fields with separate defaults, and
     * setting one does not change the other.
     */
    private String textColor="White";
    private int chooseTextColor=0;
    /**
     * Both start at 0 until set, and nothing checks that start is at most end.
     */
    private float startTime;
    private float endTime;
    /**
     * Two independent seek bar references with their own accessors; setting one does not touch the
     * other.
     */
    private CrystalRangeSeekbar crystalRangeSeekbar;
    private CrystalRangeSeekbar seekbar;

    /**
     * The constructor sets only path and crop view; the text, trim and seek bar fields keep their
     * defaults until set.
     */
    public VideosEdit(String videoPath, CropView cropView) {
        this.videoPath = videoPath;
        this.cropView = cropView;
        rotation=0;
        playRotation=0;
    }


    public String getVideoPath() {
        return videoPath;
    }


    public CropView getCropView() {
        return cropView;
    }

    public void setCropView(CropView cropView) {
        this.cropView = cropView;
    }

    public void setR(int videoRoatation,int rotation,int playRotation){
        this.videoRoatation=videoRoatation;
        this.rotation=rotation;
        this.playRotation=playRotation;
    }
    public int getVideoRoatation() {
        return videoRoatation;
    }

    public int getRotation() {
        return rotation;
    }

    public int getPlayRotation() {
        return playRotation;
    }

    public void setVideoRoatation(int videoRoatation) {
        this.videoRoatation = videoRoatation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setPlayRotation(int playRotation) {
        this.playRotation = playRotation;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public MoveTextView getMoveTextView() {
        return moveTextView;
    }

    public void setMoveTextView(MoveTextView moveTextView) {
        this.moveTextView = moveTextView;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public RelativeLayout getRelativeLayout() {
        return relativeLayout;
    }

    public void setRelativeLayout(RelativeLayout relativeLayout) {
        this.relativeLayout = relativeLayout;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public int getChooseTextColor() {
        return chooseTextColor;
    }

    public void setChooseTextColor(int chooseTextColor) {
        this.chooseTextColor = chooseTextColor;
    }

    public float getStartTime() {
        return startTime;
    }

    public void setStartTime(float startTime) {
        this.startTime = startTime;
    }

    public float getEndTime() {
        return endTime;
    }

    public void setEndTime(float endTime) {
        this.endTime = endTime;
    }

    public CrystalRangeSeekbar getSeekbar() {
        return seekbar;
    }

    public void setSeekbar(CrystalRangeSeekbar seekbar) {
        this.seekbar = seekbar;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public CrystalRangeSeekbar getCrystalRangeSeekbar() {
        return crystalRangeSeekbar;
    }

    public void setCrystalRangeSeekbar(CrystalRangeSeekbar crystalRangeSeekbar) {
        this.crystalRangeSeekbar = crystalRangeSeekbar;
    }
}
