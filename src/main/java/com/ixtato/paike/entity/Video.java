/*
 * Groups three independent lists of VideoInfo2. Each getter returns the stored list reference, and
 * each list stays null until its setter is called. Nothing links the three lists or checks their
 * contents.
 */
package com.ixtato.paike.entity;

import java.util.List;

public class Video {
    private List<VideoInfo2> chapters;
    private List<VideoInfo2> chapters2;
    private List<VideoInfo2> chapters3;

    public List<VideoInfo2> getChapters() {
        return chapters;
    }

    public void setChapters(List<VideoInfo2> chapters) {
        this.chapters = chapters;
    }

    public List<VideoInfo2> getChapters2() {
        return chapters2;
    }

    public void setChapters2(List<VideoInfo2> chapters2) {
        this.chapters2 = chapters2;
    }

    public List<VideoInfo2> getChapters3() {
        return chapters3;
    }

    public void setChapters3(List<VideoInfo2> chapters3) {
        this.chapters3 = chapters3;
    }
}
