/*
 * Reads media metadata with MediaMetadataRetriever: a thumbnail bitmap and a duration string. Both
 * methods release the retriever in a finally block and log failures instead of throwing. Each
 * returns null when nothing could be read.
 */
package com.ixtato.paike.Video;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.Method;

public class VideoHelper {

    private static final String TAG = "VideoHelper";

    /**
     * @param filePath absolute path
     * @return Bitmap
     */
    public static Bitmap createVideoThumbnail(String filePath) {
        Class<?> clazz = null;
        Object instance = null;
        Bitmap bitmap = null;
        try {
            // The class is loaded and its methods are looked up by name, so a method missing on
            // this platform surfaces as an exception that the catch below logs.
            clazz = Class.forName("android.media.MediaMetadataRetriever");
            instance = clazz.newInstance();

            Method method = clazz.getMethod("setDataSource", String.class);
            method.invoke(instance, filePath);

            // SDK 9 and lower use captureFrame. Newer versions prefer an embedded picture and fall
            // back to getFrameAtTime when there is none or it fails to decode.
            if (Build.VERSION.SDK_INT <= 9) {
                bitmap = (Bitmap) clazz.getMethod("captureFrame").invoke(instance);

            } else {
                byte[] embeddedPicture = (byte[]) clazz.getMethod("getEmbeddedPicture").invoke(instance);
                if (embeddedPicture != null) {
                    bitmap = BitmapFactory.decodeByteArray(embeddedPicture, 0, embeddedPicture.length);
                    if (bitmap != null) {
                        // Returning here still runs the finally block, so the retriever is
                        // released.
                        return bitmap;
                    }
                }
                bitmap = (Bitmap) clazz.getMethod("getFrameAtTime").invoke(instance);
            }

        } catch (Exception e) {
            Log.e(TAG, "createVideoThumbnail", e);
        } finally {
            // instance is null only if creating it failed, and then there is nothing to release.
            if (instance != null) {
                try {
                    clazz.getMethod("release").invoke(instance);
                } catch (Exception e) {
                    Log.e(TAG, "createVideoThumbnail", e);
                }
            }

        }
        return bitmap;
    }

    /**
     * get the duration of the media
     * @param mUri absolute path
     * @return time
     */
    public static String getRingDuring(String mUri) {
        try {
            String duration = null;

            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            try {

                mmr.setDataSource(mUri);

                // The value is the raw metadata string in milliseconds, not parsed. It is null if
                // the file has no duration or setDataSource failed.
                duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);


            } catch (Exception ex) {
                Log.e(TAG, "getRingDuring", ex);
            } finally {
                // release() declares IOException on newer SDKs.
                try { mmr.release(); } catch (java.io.IOException e) { Log.e(TAG, "getRingDuring", e); }
            }
            return duration;
        } catch (Throwable th) {
            // Anything thrown outside the inner try, such as by the retriever constructor, passes
            // to the caller unchanged.
            throw th;
        }
    }
}
