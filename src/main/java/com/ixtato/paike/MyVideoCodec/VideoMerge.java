/*
 * Joins a list of clips into one output file through EpEditor, taking the output size and frame
 * rate from the smallest values among the inputs. mergeVideo reads each clip's info with
 * VideoFormat.getVideoInfo and replaces its width and height with the crop size when a crop is
 * set. It then lowers the minimums from the default 1920x1080 at 30 fps. The chosen aspect type
 * turns those minimums into output dimensions, and the editor's success or failure is passed on to
 * the caller's listener. The info list and minimums are instance fields that each call overwrites.
 */
package com.ixtato.paike.MyVideoCodec;

import VideoHandle.EpEditor;
import VideoHandle.EpVideo;
import VideoHandle.OnEditorListener;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class VideoMerge {

    /**
     * Aspect type values for mergeVideo; the same int is also passed unchanged to setSar.
     */
    public static final int ONE_TO_ONE=1;
    public static final int FOUR_TO_THREE=2;
    public static final int SIXTEEN_TO_NINE=3;
    public static final int NINE_TO_SIXTEEN=4;

    /**
     * Minimums start at 1920x1080 and 30 fps. mergeVideo resets them at the start of each call, so a
     * second call on the same instance does not start from the previous minimums.
     */
    private int minWidth = VideoConstant.DEFAULT_WIDTH;
    private int minHeight = VideoConstant.DEFAULT_HEIGHT;
    private int minFrameRate = VideoConstant.DEFAULT_FRAMERATE;
    private List<VideoFormat.VideoInfo> videoInfos;
    private String outFiles;
    private Context context;

    /**
     * The context is kept only to build an EpEditor on each merge.
     */
    public VideoMerge(Context context) {
        this.context = context;
    }
    public void mergeVideo(final List<EpVideo> epLists, String outFile, final int type, final OnEditorListener onFFVideoListener) {
        videoInfos = new ArrayList<>();
        minWidth = VideoConstant.DEFAULT_WIDTH;
        minHeight = VideoConstant.DEFAULT_HEIGHT;
        minFrameRate = VideoConstant.DEFAULT_FRAMERATE;
        VideoFormat.VideoInfo videoInfo;
        this.outFiles = outFile;
        final EpEditor epEditor = new EpEditor(context);
        for (EpVideo epVideo : epLists) {
            // Crop sizes are cast to int, so fractional crop dimensions are truncated.
            videoInfo = VideoFormat.getVideoInfo(epVideo.getVideoPath());
            if (epVideo.getCrop() != null) {
                videoInfo.setWidth((int) epVideo.getCrop().getWidth());
                videoInfo.setHeight((int) epVideo.getCrop().getHeight());
            }
            videoInfos.add(videoInfo);
        }
        EpEditor.OutputOption outputOption = new EpEditor.OutputOption(outFiles);
        Boolean isSame = false;
        if (isSame) {
            epEditor.mergeByLc(epLists, outputOption, new OnEditorListener() {
                @Override
                public void onSuccess() {
                    onFFVideoListener.onSuccess();
                }

                @Override
                public void onFailure() {
                    onFFVideoListener.onFailure();
                }
            });
        } else {
            // find min height and min width and min frame rate
            for (VideoFormat.VideoInfo temp : videoInfos) {
                // For clips of 1280x720 at 30 fps and 1920x1080 at 25 fps, the minimums become
                // 1280x720 at 25 fps. Width, height and frame rate are taken separately, so they
                // can come from different clips. Defaults win only when every clip is larger.
                if (temp.getWidth() < minWidth) {
                    minWidth = temp.getWidth();
                }
                if (temp.getHeight() < minHeight) {
                    minHeight = temp.getHeight();
                }
                if (temp.getFrameRate() < minFrameRate) {
                    minFrameRate = temp.getFrameRate();
                }
            }
            // judge the resolution ratio 判断项目建立的长宽
            switch (type) {
                // The square side is the smaller of the two minimums; when they are equal, the
                // else branch gives the same result. A type matching no case leaves the output
                // size unset.
                case ONE_TO_ONE:
                    if (minWidth > minHeight) {
                        outputOption.setWidth(minHeight);
                        outputOption.setHeight(minHeight);
                    } else {
                        outputOption.setWidth(minWidth);
                        outputOption.setHeight(minWidth);
                    }
                    break;
                // Integer arithmetic truncates. Landscape 1280x720 gives 960x720; portrait
                // 720x1280 gives 720x540.
                case FOUR_TO_THREE:
                    if (minWidth > minHeight) {
                        outputOption.setWidth(minHeight*4/3);
                        outputOption.setHeight(minHeight);
                    } else {
                        outputOption.setWidth(minWidth);
                        outputOption.setHeight(minWidth*3/4);
                    }
                    break;
                // Landscape 1280x720 gives 1280x720. Portrait 1080x1920 gives 1080x607, because
                // 607.5 is truncated.
                case SIXTEEN_TO_NINE:
                    if (minWidth > minHeight) {
                        outputOption.setWidth(minHeight*16/9);
                        outputOption.setHeight(minHeight);
                    } else {
                        outputOption.setWidth(minWidth);
                        outputOption.setHeight(minWidth*9/16);
                    }
                    break;
                // Landscape 1280x720 gives 405x720; portrait 720x1280 gives 720x1280.
                case NINE_TO_SIXTEEN:
                    if (minWidth > minHeight) {
                        outputOption.setWidth(minHeight*9/16);
                        outputOption.setHeight(minHeight);
                    } else {
                        outputOption.setWidth(minWidth);
                        outputOption.setHeight(minWidth*16/9);
                    }
                    break;
            }
            // The output uses the lowest frame rate found, so no clip needs frames made up.
            outputOption.frameRate = minFrameRate;
            outputOption.setSar(type);
            // Both callbacks call the caller's listener directly, so it must not be null.
            epEditor.merge(epLists, outputOption, new OnEditorListener() {
                @Override
                public void onSuccess() {
                    onFFVideoListener.onSuccess();
                }

                @Override
                public void onFailure() {
                    onFFVideoListener.onFailure();
                }
            });
        }
    }
}
