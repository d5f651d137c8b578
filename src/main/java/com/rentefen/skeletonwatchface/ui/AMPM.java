/*
 * Plays an 18-frame AM or PM text animation once and then holds its last frame, picking the
 * sequence from the current hour. init chooses the sequence and calls calculateSize, which reads
 * the frame size and decodes the last frame as a separate ambient bitmap. Each live draw works out
 * the frame from elapsed time and decodes it into one reused live bitmap, while ambient draws show
 * the ambient bitmap. update swaps the sequence when the hour crosses noon or midnight and resets
 * mStartTime so the next live draw replays from the first frame.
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

import org.joda.time.DateTime;

import temple.watchface.wear.ui.AbstractCanvasElement;

/*
 * Animates the AM/PM Text.
 * 
 *  Instead of pre-parsing all frames, use inBitmap to overwrite the same 
 *  Bitmap for the frames.
 */
public class AMPM extends AbstractCanvasElement {
    /**
     * Milliseconds per frame, so the 18 frames reach the last one after 17 × 70 = 1190 ms.
     */
    public static final double FRAME_DELAY = 70;

    private static final int[] AM = new int[] { 
        R.drawable.am_00000,    R.drawable.am_00001,    R.drawable.am_00002,    R.drawable.am_00003, 
        R.drawable.am_00004,    R.drawable.am_00005,    R.drawable.am_00006                          ,
        R.drawable.am_00007,    R.drawable.am_00008,    R.drawable.am_00009                          ,
        R.drawable.am_00010,    R.drawable.am_00011,    R.drawable.am_00012    ,R.drawable.am_00013,  
        R.drawable.am_00014,    R.drawable.am_00015,    R.drawable.am_00016,    R.drawable.am_00017 
        };

    private static final int[] PM = new int[] { 
        R.drawable.pm_00000,    R.drawable.pm_00001,    R.drawable.pm_00002,    R.drawable.pm_00003, 
        R.drawable.pm_00004,    R.drawable.pm_00005,    R.drawable.pm_00006                           ,
        R.drawable.pm_00007,    R.drawable.pm_00008,    R.drawable.pm_00009                           ,
        R.drawable.pm_00010,    R.drawable.pm_00011,    R.drawable.pm_00012    ,R.drawable.pm_00013,   
        R.drawable.pm_00014,    R.drawable.pm_00015,    R.drawable.pm_00016,    R.drawable.pm_00017  
        };

    private Resources mRes;
    /**
     * -1 means not started; the next drawLive stamps the clock and replays from frame 0.
     */
    private long mStartTime = -1;

    private int mFrameIdx = 0;
    private int[] mFrames;

    private Rect mRectDest = new Rect();

    private Bitmap mFrame, mAmbientFrame;
    private BitmapFactory.Options mOptions;
    private Paint mPaint;

    public void init(Resources res, Canvas canvas, boolean lowAmbient) {
        super.init(canvas, lowAmbient);

        mRes = res;

        int hour = DateTime.now().getHourOfDay();
        mFrames = hour < 12 ? AM : PM;
        mFrameIdx = mFrames.length - 1;

        mOptions = new BitmapFactory.Options();
        mOptions.inMutable = true;

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setFilterBitmap(true);

        calculateSize();
    }

    private void drawLive() {
        // The first live draw after init or after a noon or midnight switch starts the clock.
        // Setting -1 makes frame 0 differ from the current index, so it is decoded on this same
        // call.
        if (mStartTime == -1) {
            mStartTime = SystemClock.elapsedRealtime();
            mFrameIdx = -1;
        }

        // Decoding stops once the last frame is shown, and that frame holds until mStartTime is
        // reset. A late draw past the last slot lands on the last frame.
        if (mFrameIdx < mFrames.length - 1) {
            // Example: 500 ms after the start, floor(500 / 70) = 7, so frame 7 is shown; from 1190
            // ms on, the index clamps to 17.
            int nextFrame = Math.min((int) Math.floor((SystemClock.elapsedRealtime() - mStartTime) / FRAME_DELAY),
                    mFrames.length - 1);
            if (nextFrame != mFrameIdx) {
                mFrameIdx = nextFrame;

                mOptions.inJustDecodeBounds = false;
                mFrame = BitmapFactory.decodeResource(mRes, mFrames[mFrameIdx], mOptions);
                // Later decodes write into this same bitmap instead of allocating a new one, which
                // needs inMutable and frames no larger than it.
                mOptions.inBitmap = mFrame;
            }
        }

        _canvas.drawBitmap(mFrame, null, mRectDest, mPaint);
    }


    private void drawAmbient() {
        _canvas.drawBitmap(mAmbientFrame, null, mRectDest, mPaint);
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
        mOptions.inJustDecodeBounds = true;
        // Cleared so the ambient frame gets its own bitmap. With the live bitmap as inBitmap,
        // ambient and live would share one bitmap and the animation would overwrite the ambient
        // image.
        mOptions.inBitmap = null;
        BitmapFactory.decodeResource(mRes, mFrames[mFrames.length - 1], mOptions);

        // The destination rectangle is the last frame's size placed at the origin, and every frame
        // is drawn into it.
        mRectDest.set(0, 0, mOptions.outWidth, mOptions.outHeight);
        mOptions.inJustDecodeBounds = false;
        mAmbientFrame = BitmapFactory.decodeResource(mRes, mFrames[mFrames.length - 1], mOptions);
    }

    @Override
    public void update(Time time) {
        // The AM/PM check runs only once _time holds a value; hour 12 or later counts as PM.
        if (_time != null) {
            int hour = DateTime.now().getHourOfDay();

            // am or pm has changed, reset animation from the start
            if (hour >= 12 && mFrames != PM) {
                mFrames = PM;
                calculateSize();
                mStartTime = -1;
            } else if (hour < 12 && mFrames != AM) {
                mFrames = AM;
                calculateSize();
                mStartTime = -1;
            }
        }

        super.update(time);
    }
}
