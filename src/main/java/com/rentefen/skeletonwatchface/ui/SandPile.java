/*
 * Animates a looping 28-frame sand-pile image that rises through the day, using a background
 * thread so drawing never waits on decoding. init decodes frames 0 and 1 and starts the decoder
 * thread, and nothing is drawn until start records a start time. The draw thread shows mFrame
 * while the decoder fills mBuffer, and they pass the two bitmaps back and forth through
 * mNextFrameReady: draw swaps them and clears the flag, and the decoder decodes into the spare
 * bitmap and sets it. update moves the image by the minute of the day.
 */
package com.rentefen.skeletonwatchface.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;
import android.text.format.Time;

import com.rentefen.skeletonwatchface.R;

import java.util.concurrent.atomic.AtomicBoolean;

import org.joda.time.DateTime;

import temple.watchface.wear.ui.AbstractCanvasElement;

public class SandPile extends AbstractCanvasElement {

    private Resources mRes;
    private Bitmap mFrame;
    private BitmapFactory.Options mOptions;
    private Bitmap mBuffer;
    private Paint mPaint;

    /**
     * Set once by start. While it is -1, draw does nothing.
     */
    private long mStartTime = -1;

    /**
     * The 28 frames at 100 ms each give a 2.8 s loop.
     */
    private static final double FRAME_DELAY = 100;

    private Rect mRectDest;
    private int mFrameIdx = 0;
    /**
     * Pixels the pile has risen, set by update from the minute of the day.
     */
    private int mBottomOffset = 0;

    private boolean mIsRunning = false;

    public void init(final Resources res, Canvas canvas, boolean lowAmbient, Rect bounds) {
        super.init(canvas, lowAmbient);

        mRes = res;

        mOptions = new BitmapFactory.Options();
        mOptions.inMutable = true;
        // RGB_565 uses half the memory of ARGB_8888 and has no alpha channel.
        mOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        mOptions.outHeight = _canvas.getHeight();
        mOptions.outWidth = _canvas.getWidth();

        mFrame = BitmapFactory.decodeResource(mRes, FRAMES[mFrameIdx], mOptions);
        // The buffer already holds frame 1, which is why mNextFrameReady starts true.
        mBuffer = BitmapFactory.decodeResource(mRes, FRAMES[mFrameIdx+1], mOptions);

        mRectDest = bounds;
        mPaint = new Paint();
        mPaint.setFilterBitmap(true);
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);

        // Each init starts another decoder thread, which loops until stop() is called.
        new Thread(mBgDecoder).start();

    }

    /**
     * Calling it again does nothing, so the loop timing keeps its first start time.
     */
    public void start() {
        if(!mIsRunning) {
            mIsRunning = true;
            mStartTime = SystemClock.elapsedRealtime();
        }
    }

    /**
     * Ends the decoder thread.
     */
    public void stop() {
        mIsDecoding = false;
    }

    /**
     * True when mBuffer holds a decoded frame that the draw thread may swap in, and false while
     * the decoder still owes one.
     */
    private AtomicBoolean mNextFrameReady = new AtomicBoolean(true);
    /**
     * Declared volatile so the decoder thread sees the write made by stop and leaves its loop.
     */
    private volatile boolean mIsDecoding = true;

    // Decodes the next frame into the reused buffer off the draw thread
    private Runnable mBgDecoder = new Runnable() {
        @Override
        public void run() {
            while (mIsDecoding) {
                if(!mNextFrameReady.get()) {
                    // Decodes into the bitmap the draw thread just swapped out, reusing its
                    // memory.
                    mOptions.inBitmap = mBuffer;
                    mBuffer = BitmapFactory.decodeResource(mRes, FRAMES[(mFrameIdx + 1) % FRAMES.length], mOptions);
                    mNextFrameReady.set(true);
                }
                // Polls every 50 ms, half the frame delay.
                SystemClock.sleep(50);
            }
        }
    };

    private static final int[] FRAMES = new int[]{
            R.drawable.sand_pile_00000,
            R.drawable.sand_pile_00001,
            R.drawable.sand_pile_00002,
            R.drawable.sand_pile_00003,
            R.drawable.sand_pile_00004,
            R.drawable.sand_pile_00005,
            R.drawable.sand_pile_00006,
            R.drawable.sand_pile_00007,
            R.drawable.sand_pile_00008,
            R.drawable.sand_pile_00009,
            R.drawable.sand_pile_00010,
            R.drawable.sand_pile_00011,
            R.drawable.sand_pile_00012,
            R.drawable.sand_pile_00013,
            R.drawable.sand_pile_00014,
            R.drawable.sand_pile_00015,
            R.drawable.sand_pile_00016,
            R.drawable.sand_pile_00017,
            R.drawable.sand_pile_00018,
            R.drawable.sand_pile_00019,
            R.drawable.sand_pile_00020,
            R.drawable.sand_pile_00021,
            R.drawable.sand_pile_00022,
            R.drawable.sand_pile_00023,
            R.drawable.sand_pile_00024,
            R.drawable.sand_pile_00025,
            R.drawable.sand_pile_00026,
            R.drawable.sand_pile_00027
    };

    @Override
    protected void draw() {
        if(mStartTime != -1) {
            _canvas.save();
            // The shift is bottom/5 minus mBottomOffset, so the image sits lowest at midnight and
            // has almost no shift left by 23:59.
            _canvas.translate(0, (mRectDest.bottom / 5)-mBottomOffset);
            _canvas.drawBitmap(mFrame, null, mRectDest, mPaint);
            _canvas.restore();

            // The frame is advanced after drawing, so a swapped-in buffer appears on the next
            // draw. It advances only once the decoder has filled the buffer.
            int frame = (int) Math.floor((SystemClock.elapsedRealtime() - mStartTime) / FRAME_DELAY) % FRAMES.length;
            // With 2950 ms elapsed, floor(29.5) = 29 and 29 % 28 = 1, so the loop wraps. If the
            // decoder has not finished, the same frame is drawn again and the swap waits for a
            // later draw.
            if(mFrameIdx != frame && mNextFrameReady.get()) {
                mFrameIdx = frame;
                Bitmap shown = mFrame;
                mFrame = mBuffer;
                mBuffer = shown;
                mNextFrameReady.set(false);
            }

        }
    }

    @Override
    public void update(Time time) {

        // The pile rises by a fifth of the height over the course of the day
        // This reads the current Joda time in the default zone, not the Time passed in.
        int minuteOfDay = DateTime.now().getMinuteOfDay();
        // bottom / 5 is integer division done before the double math. With bottom 400, minute 720
        // (noon) gives 80 / 1440.0 * 720 = 40, so the shift in draw is 80 - 40 = 40.
        mBottomOffset = (int)((mRectDest.bottom / 5 / 1440.0) * minuteOfDay);

        super.update(time);
    }
}
