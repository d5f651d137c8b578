/*
 * Plays a 55-frame glitch animation once each time start() is called, then draws nothing until it
 * is started again. start() stamps the clock. Each draw shows the current bitmap, then works out
 * the frame for the elapsed time and decodes it into that same bitmap, so a new frame appears on
 * the following draw. When elapsed time runs past the last frame, draw clears mStartTime and
 * mIsRunning, and the next start() can then replay it. The element draws the same way in ambient
 * and live mode.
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

public class Glitch extends AbstractCanvasElement {
    /**
     * Milliseconds per frame, so one run lasts 55 × 70 = 3850 ms.
     */
    private static final double FRAME_DELAY = 70.0;

    private static final int[] FRAMES = new int[] { R.drawable.watchface_terminator_glitch_00000,
            R.drawable.watchface_terminator_glitch_00001,
            R.drawable.watchface_terminator_glitch_00002,
            R.drawable.watchface_terminator_glitch_00003,
            R.drawable.watchface_terminator_glitch_00004,
            R.drawable.watchface_terminator_glitch_00005,
            R.drawable.watchface_terminator_glitch_00006,
            R.drawable.watchface_terminator_glitch_00007,
            R.drawable.watchface_terminator_glitch_00008,
            R.drawable.watchface_terminator_glitch_00009,
            R.drawable.watchface_terminator_glitch_00010,
            R.drawable.watchface_terminator_glitch_00011,
            R.drawable.watchface_terminator_glitch_00012,
            R.drawable.watchface_terminator_glitch_00013,
            R.drawable.watchface_terminator_glitch_00014,
            R.drawable.watchface_terminator_glitch_00015,
            R.drawable.watchface_terminator_glitch_00016,
            R.drawable.watchface_terminator_glitch_00017,
            R.drawable.watchface_terminator_glitch_00018,
            R.drawable.watchface_terminator_glitch_00019,
            R.drawable.watchface_terminator_glitch_00020,
            R.drawable.watchface_terminator_glitch_00021,
            R.drawable.watchface_terminator_glitch_00022,
            R.drawable.watchface_terminator_glitch_00023,
            R.drawable.watchface_terminator_glitch_00024,
            R.drawable.watchface_terminator_glitch_00025,
            R.drawable.watchface_terminator_glitch_00026,
            R.drawable.watchface_terminator_glitch_00027,
            R.drawable.watchface_terminator_glitch_00028,
            R.drawable.watchface_terminator_glitch_00029,
            R.drawable.watchface_terminator_glitch_00030,
            R.drawable.watchface_terminator_glitch_00031,
            R.drawable.watchface_terminator_glitch_00032,
            R.drawable.watchface_terminator_glitch_00033,
            R.drawable.watchface_terminator_glitch_00034,
            R.drawable.watchface_terminator_glitch_00035,
            R.drawable.watchface_terminator_glitch_00036,
            R.drawable.watchface_terminator_glitch_00037,
            R.drawable.watchface_terminator_glitch_00038,
            R.drawable.watchface_terminator_glitch_00039,
            R.drawable.watchface_terminator_glitch_00040,
            R.drawable.watchface_terminator_glitch_00041,
            R.drawable.watchface_terminator_glitch_00042,
            R.drawable.watchface_terminator_glitch_00043,
            R.drawable.watchface_terminator_glitch_00044,
            R.drawable.watchface_terminator_glitch_00045,
            R.drawable.watchface_terminator_glitch_00046,
            R.drawable.watchface_terminator_glitch_00047,
            R.drawable.watchface_terminator_glitch_00048,
            R.drawable.watchface_terminator_glitch_00049,
            R.drawable.watchface_terminator_glitch_00050,
            R.drawable.watchface_terminator_glitch_00051,
            R.drawable.watchface_terminator_glitch_00052,
            R.drawable.watchface_terminator_glitch_00053,
            R.drawable.watchface_terminator_glitch_00054 };

    private Resources mRes;
    /**
     * -1 means idle; draw skips all work until start() sets it.
     */
    private long mStartTime = -1;

    private int mFrameIdx = 0;
    private BitmapFactory.Options mOptions;
    private Paint mPaint;
    private Rect mRectDest;

    private Bitmap mFrame;

    /**
     * Stops repeated start() calls from restarting a run already in progress. draw clears it when
     * the run ends.
     */
    private boolean mIsRunning = false;

    public void init(Resources res, Canvas canvas, boolean lowAmbient, Rect bounds) {
        super.init(canvas, lowAmbient);

        mRes = res;

        mOptions = new BitmapFactory.Options();
        mOptions.outHeight = _canvas.getHeight();
        mOptions.outWidth = _canvas.getWidth();
        mOptions.inMutable = true;

        // Frame 0 decodes into a fresh bitmap because inBitmap is still null. Every later frame is
        // written into that bitmap.
        mFrame = BitmapFactory.decodeResource(mRes, FRAMES[mFrameIdx], mOptions);

        // Keeps the caller's Rect object itself, so later changes to that Rect move where the
        // glitch is drawn.
        mRectDest = bounds;

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setFilterBitmap(true);
    }

    public void start() {
        if (!mIsRunning) {
            mIsRunning = true;
            mStartTime = SystemClock.elapsedRealtime();
        }
    }

    @Override
    protected void draw() {
        if (mStartTime != -1) {
            // The bitmap is drawn before the new frame is decoded, so each draw shows the frame
            // decoded on the previous call.
            _canvas.drawBitmap(mFrame, null, mRectDest, mPaint);

            int nextFrame =
                    (int) Math.floor((SystemClock.elapsedRealtime() - mStartTime) / FRAME_DELAY);

            // plays once, then stops until started again
            if (nextFrame > FRAMES.length - 1) {
                // From 3850 ms on, floor(3850 / 70) = 55 is past the last index 54, so the run
                // ends here and nothing more is decoded.
                mStartTime = -1;
                mIsRunning = false;
            } else if (mFrameIdx != nextFrame) {
                // Example: 1000 ms in, floor(1000 / 70) = 14, so frame 14 is decoded. Slots that
                // fall between two draws are never decoded.
                mFrameIdx = nextFrame;

                // Decodes over the bitmap just drawn instead of allocating a new one, and the
                // result replaces mFrame for the next draw.
                mOptions.inBitmap = mFrame;
                mFrame = BitmapFactory.decodeResource(mRes, FRAMES[mFrameIdx], mOptions);
            }
        }
    }
}
