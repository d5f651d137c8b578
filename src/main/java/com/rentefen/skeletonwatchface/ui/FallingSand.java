/*
 * Loops a 43-frame falling sand animation with double buffering: draw shows mFrame while a
 * background thread decodes the next frame into mBuffer. The two sides hand off through
 * mNextFrameReady. draw swaps the bitmaps and clears the flag, and the worker sees it cleared,
 * decodes into the old bitmap and sets it again. Nothing is drawn until start() stamps the clock.
 * update fades the sand in from the owning Background's frame index, so setBackground must come
 * before the first update.
 */
package com.rentefen.skeletonwatchface.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.SystemClock;
import android.text.format.Time;

import com.rentefen.skeletonwatchface.R;

import java.util.concurrent.atomic.AtomicBoolean;

import temple.watchface.wear.ui.AbstractCanvasElement;

public class FallingSand extends AbstractCanvasElement {
    /**
     * Milliseconds per frame, so the 43 frames loop every 43 × 30 = 1290 ms.
     */
    private static final double FRAME_DELAY = 30.0;

    private static final int[] FRAMES = new int[] { R.drawable.falling_sand_00000,
            R.drawable.falling_sand_00001, R.drawable.falling_sand_00002,
            R.drawable.falling_sand_00003, R.drawable.falling_sand_00004,
            R.drawable.falling_sand_00005, R.drawable.falling_sand_00006,
            R.drawable.falling_sand_00007, R.drawable.falling_sand_00008,
            R.drawable.falling_sand_00009, R.drawable.falling_sand_00010,
            R.drawable.falling_sand_00011, R.drawable.falling_sand_00012,
            R.drawable.falling_sand_00013, R.drawable.falling_sand_00014,
            R.drawable.falling_sand_00015, R.drawable.falling_sand_00016,
            R.drawable.falling_sand_00017, R.drawable.falling_sand_00018,
            R.drawable.falling_sand_00019, R.drawable.falling_sand_00020,
            R.drawable.falling_sand_00021, R.drawable.falling_sand_00022,
            R.drawable.falling_sand_00023, R.drawable.falling_sand_00024,
            R.drawable.falling_sand_00025, R.drawable.falling_sand_00026,
            R.drawable.falling_sand_00027, R.drawable.falling_sand_00028,
            R.drawable.falling_sand_00029, R.drawable.falling_sand_00030,
            R.drawable.falling_sand_00031, R.drawable.falling_sand_00032,
            R.drawable.falling_sand_00033, R.drawable.falling_sand_00034,
            R.drawable.falling_sand_00035, R.drawable.falling_sand_00036,
            R.drawable.falling_sand_00037, R.drawable.falling_sand_00038,
            R.drawable.falling_sand_00039, R.drawable.falling_sand_00040,
            R.drawable.falling_sand_00041, R.drawable.falling_sand_00042 };

    private Background mBackground;
    private BitmapFactory.Options mOptions;
    private Paint mPaint;
    private Rect mRectDest;

    private Resources mRes;
    private Bitmap mFrame, mBuffer;

    private long mStartTime = -1;
    private int mFrameIdx = 0;

    private boolean mIsRunning = false;
    /**
     * Starts true because init already decodes frame 1 into mBuffer, so the first swap needs no
     * wait.
     */
    private AtomicBoolean mNextFrameReady = new AtomicBoolean(true);
    /**
     * Cleared by stop(), which ends the worker's loop.
     */
    private volatile boolean mIsDecoding = true;

    public void init(Resources res, Canvas canvas, boolean lowAmbient, Rect bounds) {
        super.init(canvas, lowAmbient);

        mPaint = new Paint();
        // LIGHTEN keeps the lighter of the sand and the pixels under it, so dark areas of the
        // frames leave the skull beneath unchanged.
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        mPaint.setDither(true);
        mPaint.setAntiAlias(true);
        mPaint.setFilterBitmap(true);

        mRes = res;

        mOptions = new BitmapFactory.Options();
        mOptions.inMutable = true;
        mOptions.outHeight = _canvas.getHeight();
        mOptions.outWidth = _canvas.getWidth();

        mFrame = BitmapFactory.decodeResource(mRes, FRAMES[mFrameIdx], mOptions);
        // Before the thread starts, mFrame holds frame 0 and mBuffer holds frame 1.
        mBuffer = BitmapFactory.decodeResource(mRes, FRAMES[mFrameIdx + 1], mOptions);

        mRectDest = bounds;

        // The thread loops until stop() is called.
        new Thread(mBgDecoder).start();
    }

    // Decodes the next frame into the buffer in the background
    private Runnable mBgDecoder = new Runnable() {
        @Override
        public void run() {
            while (mIsDecoding) {
                if (!mNextFrameReady.get()) {
                    // Uses the bitmap just swapped out of view as the decode target, so no new
                    // bitmap is allocated per frame.
                    mOptions.inBitmap = mBuffer;
                    mBuffer = BitmapFactory.decodeResource(mRes, FRAMES[(mFrameIdx + 1) % FRAMES.length], mOptions);

                    mNextFrameReady.set(true);
                }

                // Polls every 25 ms, shorter than the 30 ms frame time. After stop(), the loop
                // ends within one sleep.
                SystemClock.sleep(25);
            }
        }
    };

    public void setBackground(Background bg) {
        mBackground = bg;
    }

    public void start() {
        if (!mIsRunning) {
            mIsRunning = true;
            // Only the first call stamps the start time; Background's init calls it.
            mStartTime = SystemClock.elapsedRealtime();
        }
    }

    /**
     * Ends the decoder thread.
     */
    public void stop() {
        mIsDecoding = false;
    }

    @Override
    protected void draw() {
        if (mStartTime != -1) {
            _canvas.drawBitmap(mFrame, null, mRectDest, mPaint);

            // Example: 1400 ms after start, floor(1400 / 30) = 46, and 46 % 43 = 3, so the loop is
            // in slot 3 of its second pass.
            int nextFrame =
                    (int) Math.floor((SystemClock.elapsedRealtime() - mStartTime) / FRAME_DELAY)
                            % FRAMES.length;

            // The frame advances only once the worker has filled the buffer.
            if (mFrameIdx != nextFrame && mNextFrameReady.get()) {
                mFrameIdx = nextFrame;
                // The drawn bitmap becomes the buffer, and clearing the flag tells the worker to
                // refill it.
                Bitmap shown = mFrame;
                mFrame = mBuffer;

                mBuffer = shown;
                mNextFrameReady.set(false);
            }
        }
    }

    @Override
    public void update(Time time) {
        // fade in once the skull background passes frame 100
        double alpha = Math.min(mBackground.getFrameIdx() - 100.0, 100.0);
        // Background frame 100 or below gives 0 and frame 150 gives 100. From frame 200 on, the
        // value stays at 200, so the sand never becomes fully opaque.
        mPaint.setAlpha(Math.max((int) (alpha * 2.0), 0));

        super.update(time);
    }
}
