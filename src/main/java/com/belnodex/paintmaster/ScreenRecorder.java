/*
 * Everything but quit() runs on this thread. run() configures a surface-fed H.264 encoder, opens
 * the muxer, registers a projection stop callback and creates the virtual display that draws into
 * the encoder's surface. It then calls drainEncoder until mQuit is set, and release() frees what
 * was created in a finally block. mQuit is the only state touched from other threads. The muxer
 * gets its track and starts only when the encoder reports its output format.
 */
package com.belnodex.paintmaster;

import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Records the screen that a MediaProjection shows: a virtual display renders into the input
 * surface of an H.264 encoder, whose output is muxed into an mp4 at the given path until quit()
 * or until the projection stops.
 */
public class ScreenRecorder extends Thread {
    private static final String TAG = "ScreenRecorder";
    private static final String MIME_TYPE = "video/avc";
    private static final int FRAME_RATE = 30;
    private static final int IFRAME_INTERVAL = 10;
    /**
     * Each dequeue waits at most 10 000 µs, that is 10 ms, so the run loop checks mQuit again
     * after at most that long without output.
     */
    private static final int TIMEOUT_US = 10000;

    private final int mWidth;
    private final int mHeight;
    private final int mBitRate;
    private final int mDpi;
    private final String mDstPath;
    private final MediaProjection mMediaProjection;
    /**
     * Atomic because quit() is called from other threads, including the main-looper callback,
     * while run() polls the flag.
     */
    private final AtomicBoolean mQuit = new AtomicBoolean(false);
    private final MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
    private MediaCodec mEncoder;
    private MediaMuxer mMuxer;
    private VirtualDisplay mVirtualDisplay;
    /**
     * Stays -1, and mMuxerStarted stays false, until the encoder reports its output format;
     * together they guard every write and the muxer stop.
     */
    private int mVideoTrackIndex = -1;
    private boolean mMuxerStarted = false;

    public ScreenRecorder(int width, int height, int bitrate, int dpi, MediaProjection mp, String dstPath) {
        super(TAG);
        mWidth = width;
        mHeight = height;
        mBitRate = bitrate;
        mDpi = dpi;
        mMediaProjection = mp;
        mDstPath = dstPath;
    }

    /**
     * Asks the recording to end; the thread drains the encoder and closes the file.
     */
    public final void quit() {
        mQuit.set(true);
    }

    @Override
    public void run() {
        try {
            MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, mWidth, mHeight);
            // Surface colour format means frames arrive through the surface from
            // createInputSurface, not through input buffers.
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            format.setInteger(MediaFormat.KEY_BIT_RATE, mBitRate);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, IFRAME_INTERVAL);
            mEncoder = MediaCodec.createEncoderByType(MIME_TYPE);
            mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            // MediaCodec needs createInputSurface after configure and before start.
            Surface surface = mEncoder.createInputSurface();
            mEncoder.start();
            mMuxer = new MediaMuxer(mDstPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            // Android 14 refuses capture without a callback; this thread has no Looper of its own.
            mMediaProjection.registerCallback(new MediaProjection.Callback() {
                @Override
                public void onStop() {
                    // The projection stopping ends the loop the same way an outside quit() does.
                    quit();
                }
            }, new Handler(Looper.getMainLooper()));
            // The display is created at the encoder's size and renders into its surface from here
            // on.
            mVirtualDisplay = mMediaProjection.createVirtualDisplay(TAG + "-display", mWidth, mHeight, mDpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC, surface, null, null);
            Log.d(TAG, "recording to " + mDstPath);
            while (!mQuit.get()) {
                drainEncoder();
            }
        } catch (Exception e) {
            // Any failure, from codec setup to muxer writes, is logged here, and the finally block
            // still releases whatever exists.
            Log.e(TAG, "recording failed", e);
        } finally {
            release();
        }
    }

    private void drainEncoder() {
        int index = mEncoder.dequeueOutputBuffer(mBufferInfo, TIMEOUT_US);
        // This signal comes before the first encoded data. A muxer needs its track format before
        // start(), so the track is added and the muxer started here. Other negative codes, such as
        // try-again-later, fall through and do nothing.
        if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            mVideoTrackIndex = mMuxer.addTrack(mEncoder.getOutputFormat());
            mMuxer.start();
            mMuxerStarted = true;
        } else if (index >= 0) {
            ByteBuffer encoded = mEncoder.getOutputBuffer(index);
            // Codec config data is already part of the format given to addTrack, so its size is
            // zeroed to keep it out of the sample stream.
            if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                mBufferInfo.size = 0;
            }
            if (mBufferInfo.size != 0 && mMuxerStarted && encoded != null) {
                // Narrows the buffer to the bytes from offset to offset+size that make up this
                // sample.
                encoded.position(mBufferInfo.offset);
                encoded.limit(mBufferInfo.offset + mBufferInfo.size);
                mMuxer.writeSampleData(mVideoTrackIndex, encoded, mBufferInfo);
            }
            // Every dequeued buffer goes back to the encoder, written or not; otherwise the
            // encoder would run out of output buffers.
            mEncoder.releaseOutputBuffer(index, false);
        }
    }

    private void release() {
        if (mEncoder != null) {
            mEncoder.stop();
            mEncoder.release();
        }
        if (mVirtualDisplay != null) {
            mVirtualDisplay.release();
        }
        if (mMediaProjection != null) {
            mMediaProjection.stop();
        }
        if (mMuxer != null) {
            // The muxer is stopped only if it was started, since stopping an unstarted MediaMuxer
            // throws IllegalStateException.
            if (mMuxerStarted) {
                mMuxer.stop();
            }
            mMuxer.release();
        }
    }
}
