/*
 * Default output size (1920x1080) and frame rate (30) that VideoMerge starts its minimums from,
 * plus the video cache path.
 */
package com.ixtato.paike.MyVideoCodec;

import android.content.Context;

import com.ixtato.paike.service.MyApplication;

public class VideoConstant {
    public static final int DEFAULT_WIDTH = 1920;
    public static final int DEFAULT_HEIGHT = 1080;
    public static final int DEFAULT_FRAMERATE = 30;

    public static String getCachePath(Context context){
        return MyApplication.VIDEO_PATH;
    }

}
