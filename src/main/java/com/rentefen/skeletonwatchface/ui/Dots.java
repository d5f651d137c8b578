/*
 * Plays an 18-frame dots animation and then holds its last frame, with a fixed ambient frame.
 * calculateSize decodes the last frame as the ambient bitmap and sizes the destination rectangle
 * from it. Live draws pick the frame from elapsed time and decode it into one reused bitmap.
 * Resetting mStartTime to -1 makes the next live draw replay from the first frame.
 */
package com.rentefen.skeletonwatchface.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;

import com.rentefen.skeletonwatchface.R;

import temple.watchface.wear.ui.AbstractCanvasElement;

public class Dots extends AbstractCanvasElement {
    public static final double FRAME_DELAY = 70;

    private static final int[] DOTS =
            new int[] { R.drawable.dots_00000, R.drawable.dots_00001, R.drawable.dots_00002,
                    R.drawable.dots_00003, R.drawable.dots_00004, R.drawable.dots_00005,
                    R.drawable.dots_00006, R.drawable.dots_00007, R.drawable.dots_00008,
                    R.drawable.dots_00009, R.drawable.dots_00010, R.drawable.dots_00011,
                    R.drawable.dots_00012, R.drawable.dots_00013, R.drawable.dots_00014,
                    R.drawable.dots_00015, R.drawable.dots_00016, R.drawable.dots_00017 };

    private Resources mRes;
    private int mFrameIdx = 0;

    private long mStartTime = -1;
    private BitmapFactory.Options mOptions;
    private Paint mPaint;
    private Rect mRectDest = new Rect();

    private Bitmap mFrame, mAmbientFrame;

    private boolean mIsAnimating = false;

    public void init(Resources res, Canvas canvas, boolean lowAmbient) {
        super.init(canvas, lowAmbient);

        mRes = res;

        mOptions = new BitmapFactory.Options();
        mOptions.inMutable = true;

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setFilterBitmap(true);

        calculateSize();
    }

    private void drawAmbient() {
        _canvas.drawBitmap(mAmbientFrame, null, mRectDest, mPaint);
    }

    private void drawLive() {
        if (mStartTime == -1) {
            mStartTime = SystemClock.elapsedRealtime();
            // -1 makes frame 0 differ from the current index, so it is decoded on this same call.
            mFrameIdx = -1;
        }

        // Example: 1000 ms in, floor(1000 / 70) = 14 gives frame 14. Decoding stops after frame
        // 17, reached at 1190 ms, and the last decoded bitmap keeps being drawn.
        if (mFrameIdx < DOTS.length - 1) {
            // A late draw past the last slot lands on the last frame.
            int nextFrame =
                    Math.min((int) Math.floor((SystemClock.elapsedRealtime() - mStartTime) / FRAME_DELAY),
                            DOTS.length - 1);
            if (nextFrame != mFrameIdx) {
                mFrameIdx = nextFrame;

                mFrame = BitmapFactory.decodeResource(mRes, DOTS[mFrameIdx], mOptions);
                // The first frame decodes into a fresh bitmap because inBitmap is still null; each
                // later frame overwrites that bitmap in place.
                mOptions.inBitmap = mFrame;
            }
        }

        _canvas.drawBitmap(mFrame, null, mRectDest, mPaint);
    }

    @Override
    protected void draw() {
        if (_isAmbient) {
            drawAmbient();
        } else {
            drawLive();
        }
    }

    private void calculateSize() {
        // Decoded before inBitmap is ever set, so live frames never overwrite the ambient bitmap.
        // This decode also fills outWidth and outHeight.
        mAmbientFrame = BitmapFactory.decodeResource(mRes, DOTS[DOTS.length - 1], mOptions);

        mRectDest.set(0, 0, mOptions.outWidth, mOptions.outHeight);
    }

    /**
     * Returns outWidth from the most recent decode through mOptions, first filled by
     * calculateSize.
     */
    public int getWidth() {
        return mOptions.outWidth;
    }

    public int getHeight() {
        return mOptions.outHeight;
    }

    /**
     * Resets mStartTime only while mIsAnimating is false, and nothing in this class clears that
     * flag, so only the first call restarts the animation.
     */
    public void start() {
        if (!mIsAnimating) {
            mIsAnimating = true;
            mStartTime = -1;
        }
    }
}
