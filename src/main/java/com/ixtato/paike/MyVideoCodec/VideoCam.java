/*
 * Copies a single video or audio track of a media file into a new MPEG-4 file, keeping only the
 * samples whose rebuilt timestamps fall between start and end, and repeats raw PCM bytes into
 * output files. clip reads compressed samples with MediaExtractor and hands them unchanged to
 * MediaMuxer, so nothing is decoded or re-encoded. Output timestamps are not taken from the
 * source: they are rebuilt from a fixed step measured between two early samples. extensionPcm
 * works on plain files with no codec involved, and the two methods share no state.
 */
package com.ixtato.paike.MyVideoCodec;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.support.annotation.IntDef;
import android.support.annotation.Nullable;

import com.ixtato.paike.MyMediaCodec.TrackUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.nio.ByteBuffer;

public class VideoCam {

    private static final String TAG = "VideoCam";

    /**
     * track type to clip
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({TYPE_VIDEO, TYPE_AUDIO})
    public @interface Type {}

    public static final int TYPE_VIDEO = 1;
    public static final int TYPE_AUDIO = 2;

    /**
     * clip Video with mediacodec MP4?
     * @param filePath absolute path
     * @param outPath absolute path
     * @param type see {@link Type}
     * @throws IOException
     */
    public static void clip(String filePath, String outPath, @Type int type, long start, long end)
            throws IOException {
        // Start equal to end passes this check. It runs before any extractor or muxer exists, so
        // nothing needs releasing when it throws.
        if (start > end)
            throw new RuntimeException("Start time is not greater than the end time!");
        MediaExtractor mMediaExtractor = new MediaExtractor();
        MediaMuxer mMediaMuxer = null;
        try {
        mMediaExtractor.setDataSource(filePath);
        // If type matches neither constant, index 0 is used.
        int trackIndex = 0;
        switch (type) {
            case TYPE_VIDEO:
                trackIndex = TrackUtils.selectVideoTrack(mMediaExtractor);
                break;
            case TYPE_AUDIO:
                trackIndex = TrackUtils.selectAudioTrack(mMediaExtractor);
                break;
        }
        MediaFormat mediaFormat = mMediaExtractor.getTrackFormat(trackIndex);
        // Duration stays 0 when the format has no KEY_DURATION, and then any positive start is
        // rejected below.
        long duration = 0;
        if (mediaFormat.containsKey(MediaFormat.KEY_DURATION))
            duration = mediaFormat.getLong(MediaFormat.KEY_DURATION);
        if (start > duration)
            throw new RuntimeException("Start time is not greater than the duration!");

        // readSampleData only returns samples from selected tracks.
        mMediaExtractor.selectTrack(trackIndex);

        mMediaMuxer = new MediaMuxer(outPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        // The muxer track must be added before start, and start must come before any
        // writeSampleData call.
        int muxerTrackIndex = mMediaMuxer.addTrack(mediaFormat);
        mMediaMuxer.start();

        // The buffer must hold the largest sample of the track, or readSampleData cannot fit it.
        ByteBuffer byteBuffer = ByteBuffer.allocate(mediaFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        // This probe measures the sample spacing. For samples at 0, 33333 and 66666 µs where the
        // first is a sync sample, it is skipped, secondTime is 33333, thirdTime is 66666, and
        // stampTime is 33333.
        mMediaExtractor.readSampleData(byteBuffer, 0);
        //skip the first sample if it is a sync sample
        if (mMediaExtractor.getSampleFlags() == MediaExtractor.SAMPLE_FLAG_SYNC) {
            mMediaExtractor.advance();
        }
        mMediaExtractor.readSampleData(byteBuffer, 0);
        long secondTime = mMediaExtractor.getSampleTime();
        mMediaExtractor.advance();
        mMediaExtractor.readSampleData(byteBuffer, 0);
        long thirdTime = mMediaExtractor.getSampleTime();

        long stampTime = Math.abs(thirdTime - secondTime);

        mMediaExtractor.unselectTrack(trackIndex);
        mMediaExtractor.selectTrack(trackIndex);

        int readVideoSampleSize;
        long stamp = 0;
        // readSampleData returns a negative size once the track has no more samples. Each sample's
        // time is the running count times stampTime, so the first sample gets stampTime, not 0.
        // With stampTime 33333, start 100000 and end 200000: 33333, 66666 and 99999 are skipped,
        // 133332, 166665 and 199998 are written, and 233331 ends the loop.
        while ((readVideoSampleSize = mMediaExtractor.readSampleData(byteBuffer, 0)) >= 0) {
            bufferInfo.size = readVideoSampleSize;
            bufferInfo.flags = mMediaExtractor.getSampleFlags();
            // Size and flags are captured before advance because they describe the sample just
            // read; advancing first would pair this data with the next sample's flags.
            mMediaExtractor.advance();
            bufferInfo.offset = 0;
            bufferInfo.presentationTimeUs += stampTime;
            stamp += stampTime;
            if (stamp > end)
                break;
            if (stamp < start) {
                byteBuffer.clear();
                continue;
            }
            mMediaMuxer.writeSampleData(muxerTrackIndex, byteBuffer, bufferInfo);
        }
        mMediaMuxer.stop();
        } finally {
            // The muxer is still null if setup failed before it was created.
            if (mMediaMuxer != null)
                mMediaMuxer.release();
            mMediaExtractor.release();
        }
    }

    /**
     *
     * @param inPath absolute path
     * @param outPath absolute path
     * @param lastPath if you want to append the input once more to another file, set the path
     * @throws Exception
     */
    public static void extensionPcm(String inPath, String outPath, @Nullable String lastPath, int times)
            throws Exception {
        FileOutputStream fos = null;
        FileOutputStream fos2 = null;
        FileInputStream fis = null;
        // Every later write appends, so an existing output is removed first; otherwise each call
        // would add to the old content.
        File lastFile = new File(outPath);
        if (lastFile.exists()) {
            lastFile.delete();
        }
        try {
            File file = new File(inPath);
            fis = new FileInputStream(file);
            // The input is read once into the front of data, and each pass below writes those same
            // first file.length() bytes. For a 1000-byte input and times 3, the output is 3000
            // bytes: the input three times over.
            byte[] data = new byte[(int)(file.length()*times)];
            fis.read(data);
            for (int i = 0; i < times; i++) {
                // Each pass opens the output in append mode and closes it, so the output grows by
                // one input length per pass.
                fos = new FileOutputStream(lastFile, true);
                fos.write(data,0,(int)file.length());
                fos.close();
            }
            if (lastPath != null) {
                // Append mode keeps whatever lastPath already holds and adds one more copy of the
                // input.
                fos2 = new FileOutputStream(new File(lastPath), true);
                fos2.write(data, 0, (int)file.length());
            }
        } catch (Exception e) {
            // The exception is printed and swallowed, so callers see no failure even though the
            // method declares throws Exception.
            e.printStackTrace();
        } finally {
            try {
                if (fos2 != null)
                    fos2.close();
                // fos was already closed in the loop; closing a closed FileOutputStream again has
                // no effect.
                if (fos != null)
                    fos.close();
                fis.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
