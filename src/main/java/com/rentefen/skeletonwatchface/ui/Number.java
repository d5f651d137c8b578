/*
 * Draws one clock digit as a short bitmap animation on a shared canvas, choosing the digit from
 * the time it is given. The host calls init first, with a starting digit and one of the four TYPE
 * constants that says which place of the hour or minute this instance shows. update then works out
 * the new digit and, when it changes, switches to that digit's frame list and measures it again.
 * draw renders either the live animation or a still ambient frame. Live frames are decoded one at
 * a time into a reused bitmap, and the ambient bitmap is kept apart from it.
 */
package com.rentefen.skeletonwatchface.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.text.format.Time;

import com.rentefen.skeletonwatchface.App;
import com.rentefen.skeletonwatchface.R;

import temple.watchface.wear.ui.AbstractCanvasElement;

public class Number extends AbstractCanvasElement {

    /**
     * Frame lists for the digits 0 to 9, each holding 18 drawables that are played in order. The
     * last frame is the finished digit, and it is used both as the ambient image and to size the
     * drawing rectangle.
     */
    private static final int[] N_0 = new int[]{
            R.drawable.nr0_00000,
            R.drawable.nr0_00001,
            R.drawable.nr0_00002,
            R.drawable.nr0_00003,
            R.drawable.nr0_00004,
            R.drawable.nr0_00005,
            R.drawable.nr0_00006,
            R.drawable.nr0_00007,
            R.drawable.nr0_00008,
            R.drawable.nr0_00009,
            R.drawable.nr0_00010,
            R.drawable.nr0_00011,
            R.drawable.nr0_00012,
            R.drawable.nr0_00013,
            R.drawable.nr0_00014,
            R.drawable.nr0_00015,
            R.drawable.nr0_00016,
            R.drawable.nr0_00017
    };

    private static final int[] N_1 = new int[]{
            R.drawable.nr1_00000,
            R.drawable.nr1_00001,
            R.drawable.nr1_00002,
            R.drawable.nr1_00003,
            R.drawable.nr1_00004,
            R.drawable.nr1_00005,
            R.drawable.nr1_00006,
            R.drawable.nr1_00007,
            R.drawable.nr1_00008,
            R.drawable.nr1_00009,
            R.drawable.nr1_00010,
            R.drawable.nr1_00011,
            R.drawable.nr1_00012,
            R.drawable.nr1_00013,
            R.drawable.nr1_00014,
            R.drawable.nr1_00015,
            R.drawable.nr1_00016,
            R.drawable.nr1_00017
    };

    private static final int[] N_2 = new int[]{
            R.drawable.nr2_00000,
            R.drawable.nr2_00001,
            R.drawable.nr2_00002,
            R.drawable.nr2_00003,
            R.drawable.nr2_00004,
            R.drawable.nr2_00005,
            R.drawable.nr2_00006,
            R.drawable.nr2_00007,
            R.drawable.nr2_00008,
            R.drawable.nr2_00009,
            R.drawable.nr2_00010,
            R.drawable.nr2_00011,
            R.drawable.nr2_00012,
            R.drawable.nr2_00013,
            R.drawable.nr2_00014,
            R.drawable.nr2_00015,
            R.drawable.nr2_00016,
            R.drawable.nr2_00017
    };

    private static final int[] N_3 = new int[]{
            R.drawable.nr3_00000,
            R.drawable.nr3_00001,
            R.drawable.nr3_00002,
            R.drawable.nr3_00003,
            R.drawable.nr3_00004,
            R.drawable.nr3_00005,
            R.drawable.nr3_00006,
            R.drawable.nr3_00007,
            R.drawable.nr3_00008,
            R.drawable.nr3_00009,
            R.drawable.nr3_00010,
            R.drawable.nr3_00011,
            R.drawable.nr3_00012,
            R.drawable.nr3_00013,
            R.drawable.nr3_00014,
            R.drawable.nr3_00015,
            R.drawable.nr3_00016,
            R.drawable.nr3_00017
    };

    private static final int[] N_4 = new int[]{
            R.drawable.nr4_00000,
            R.drawable.nr4_00001,
            R.drawable.nr4_00002,
            R.drawable.nr4_00003,
            R.drawable.nr4_00004,
            R.drawable.nr4_00005,
            R.drawable.nr4_00006,
            R.drawable.nr4_00007,
            R.drawable.nr4_00008,
            R.drawable.nr4_00009,
            R.drawable.nr4_00010,
            R.drawable.nr4_00011,
            R.drawable.nr4_00012,
            R.drawable.nr4_00013,
            R.drawable.nr4_00014,
            R.drawable.nr4_00015,
            R.drawable.nr4_00016,
            R.drawable.nr4_00017
    };

    private static final int[] N_5 = new int[]{
            R.drawable.nr5_00000,
            R.drawable.nr5_00001,
            R.drawable.nr5_00002,
            R.drawable.nr5_00003,
            R.drawable.nr5_00004,
            R.drawable.nr5_00005,
            R.drawable.nr5_00006,
            R.drawable.nr5_00007,
            R.drawable.nr5_00008,
            R.drawable.nr5_00009,
            R.drawable.nr5_00010,
            R.drawable.nr5_00011,
            R.drawable.nr5_00012,
            R.drawable.nr5_00013,
            R.drawable.nr5_00014,
            R.drawable.nr5_00015,
            R.drawable.nr5_00016,
            R.drawable.nr5_00017
    };

    private static final int[] N_6 = new int[]{
            R.drawable.nr6_00000,
            R.drawable.nr6_00001,
            R.drawable.nr6_00002,
            R.drawable.nr6_00003,
            R.drawable.nr6_00004,
            R.drawable.nr6_00005,
            R.drawable.nr6_00006,
            R.drawable.nr6_00007,
            R.drawable.nr6_00008,
            R.drawable.nr6_00009,
            R.drawable.nr6_00010,
            R.drawable.nr6_00011,
            R.drawable.nr6_00012,
            R.drawable.nr6_00013,
            R.drawable.nr6_00014,
            R.drawable.nr6_00015,
            R.drawable.nr6_00016,
            R.drawable.nr6_00017
    };

    private static final int[] N_7 = new int[]{
            R.drawable.nr7_00000,
            R.drawable.nr7_00001,
            R.drawable.nr7_00002,
            R.drawable.nr7_00003,
            R.drawable.nr7_00004,
            R.drawable.nr7_00005,
            R.drawable.nr7_00006,
            R.drawable.nr7_00007,
            R.drawable.nr7_00008,
            R.drawable.nr7_00009,
            R.drawable.nr7_00010,
            R.drawable.nr7_00011,
            R.drawable.nr7_00012,
            R.drawable.nr7_00013,
            R.drawable.nr7_00014,
            R.drawable.nr7_00015,
            R.drawable.nr7_00016,
            R.drawable.nr7_00017
    };

    private static final int[] N_8 = new int[]{
            R.drawable.nr8_00000,
            R.drawable.nr8_00001,
            R.drawable.nr8_00002,
            R.drawable.nr8_00003,
            R.drawable.nr8_00004,
            R.drawable.nr8_00005,
            R.drawable.nr8_00006,
            R.drawable.nr8_00007,
            R.drawable.nr8_00008,
            R.drawable.nr8_00009,
            R.drawable.nr8_00010,
            R.drawable.nr8_00011,
            R.drawable.nr8_00012,
            R.drawable.nr8_00013,
            R.drawable.nr8_00014,
            R.drawable.nr8_00015,
            R.drawable.nr8_00016,
            R.drawable.nr8_00017
    };

    private static final int[] N_9 = new int[]{
            R.drawable.nr9_00000,
            R.drawable.nr9_00001,
            R.drawable.nr9_00002,
            R.drawable.nr9_00003,
            R.drawable.nr9_00004,
            R.drawable.nr9_00005,
            R.drawable.nr9_00006,
            R.drawable.nr9_00007,
            R.drawable.nr9_00008,
            R.drawable.nr9_00009,
            R.drawable.nr9_00010,
            R.drawable.nr9_00011,
            R.drawable.nr9_00012,
            R.drawable.nr9_00013,
            R.drawable.nr9_00014,
            R.drawable.nr9_00015,
            R.drawable.nr9_00016,
            R.drawable.nr9_00017
    };

    /**
     * Indexed by the digit itself, so NUMBERS[7] is N_7. init takes nr as given, so a value
     * outside 0 to 9 throws ArrayIndexOutOfBoundsException there.
     */
    private static final int[][] NUMBERS = new int[][]{ N_0, N_1, N_2, N_3, N_4, N_5, N_6, N_7, N_8, N_9 };

    private int[] mFrames;
    /**
     * Index of the frame now held in mFrame. The value -1 means no frame has been decoded yet for
     * the current animation run.
     */
    private int mFrameIdx = 0;

    private Resources mRes;
    /**
     * Live frame bitmap. After the first decode of a run, each later decode writes into this same
     * object through mOptions.inBitmap.
     */
    private Bitmap mFrame;
    private Bitmap mAmbientFrame;
    private BitmapFactory.Options mOptions;
    private Paint mPaint;

    /**
     * Milliseconds per frame, kept as a double so the elapsed-time division in drawLive is not
     * integer division. The 18 frames take 1260 ms to play.
     */
    public static final double FRAME_DELAY = 70;

    /**
     * Elapsed-realtime start of the current run, or -1 to make the next live draw restart the
     * animation from frame 0.
     */
    private long mStartTime = -1;

    /**
     * Sized by calculateSize to the pixel size of the last frame and placed at the origin of the
     * canvas.
     */
    private Rect mRectDest = new Rect();

    /**
     * Which place this instance shows. update treats any value other than the first three like
     * TYPE_MINUTE_SMALL.
     */
    public static final int TYPE_HOUR_LARGE = 0;
    public static final int TYPE_HOUR_SMALL = 1;
    public static final int TYPE_MINUTE_LARGE = 2;
    public static final int TYPE_MINUTE_SMALL = 3;

    /**
     * Digit now shown, compared in update to decide whether to switch frame lists.
     */
    private int mCurrentNr;
    private int mType;

    /**
     * Must run before update or draw, since it sets up the options, paint and frame list they use.
     * The frame index starts at the last frame, but the first live draw resets it because
     * mStartTime is still -1, so the digit animates in from frame 0.
     */
    public void init(final Resources res, Canvas canvas, boolean lowAmbient, int nr, int type) {
        super.init(canvas, lowAmbient);

        mType = type;

        mRes = res;

        mCurrentNr = nr;
        mFrames = NUMBERS[nr];
        mFrameIdx = mFrames.length - 1;

        mOptions = new BitmapFactory.Options();
        // Decoded bitmaps must be mutable so they can later be passed back as inBitmap and reused.
        mOptions.inMutable = true;

        mPaint = new Paint();
        mPaint.setDither(true);
        mPaint.setFilterBitmap(true);
        mPaint.setAntiAlias(true);

        calculateSize();
    }

    /**
     * Plays the current digit's frames once against elapsed real time and decodes only when the
     * computed frame index changes. It then draws the held frame scaled into mRectDest.
     */
    private void drawLive() {

        if (mStartTime == -1) {
            mStartTime = SystemClock.elapsedRealtime();
            // No computed frame can equal -1, so the first pass always decodes a frame.
            mFrameIdx = -1;
        }
        // Play the animation once, stopping on the last frame
        if (mFrameIdx < mFrames.length - 1) {

            // Elapsed time is divided into 70 ms slots. For example, 500 ms gives floor(7.14) = 7.
            // If the draws are far apart, the index stops at the last frame.
            int frame = Math.min((int) Math.floor((SystemClock.elapsedRealtime() - mStartTime) / FRAME_DELAY), mFrames.length - 1);
            // Skips decoding when several draws fall in the same 70 ms slot.
            if(frame != mFrameIdx) {
                mFrameIdx = frame;
                // Makes sure a full bitmap is decoded rather than only its bounds.
                mOptions.inJustDecodeBounds = false;
                mFrame = BitmapFactory.decodeResource(mRes, mFrames[mFrameIdx], mOptions);
                // The next decode reuses this bitmap's memory instead of allocating a new one.
                mOptions.inBitmap = mFrame;
            }

        }

        // Once the last frame is reached, the branch above is skipped and the final frame keeps
        // being drawn.
        _canvas.drawBitmap(mFrame, null, mRectDest, mPaint);
    }

    /**
     * Draws the finished digit prepared by calculateSize, with no decoding, so ambient mode costs
     * one bitmap draw.
     */
    private void drawAmbient() {
        _canvas.drawBitmap(mAmbientFrame, null, mRectDest, mPaint);
    }

    @Override
    protected void draw() {
        if(_isAmbient) {
            drawAmbient();
        } else {
            drawLive();
        }
    }

    /**
     * Decodes the last frame twice: first only its bounds, to set mRectDest, then in full as the
     * ambient bitmap.
     */
    private void calculateSize() {
        mOptions.inJustDecodeBounds = true;
        // Clearing inBitmap gives the ambient bitmap its own memory. If it were left set, the
        // ambient image would be decoded into the live frame's bitmap, and later live decodes
        // would overwrite it.
        mOptions.inBitmap = null;
        BitmapFactory.decodeResource(mRes, mFrames[mFrames.length - 1], mOptions);

        mRectDest.set(0, 0, mOptions.outWidth, mOptions.outHeight);

        // Reset here so the full decode below, and the later ones in drawLive, produce pixels.
        mOptions.inJustDecodeBounds = false;
        mAmbientFrame = BitmapFactory.decodeResource(mRes, mFrames[mFrames.length - 1], mOptions);
    }

    /**
     * Maps the time to this instance's digit. When that digit differs from the one shown, it swaps
     * to the new frame list and schedules a restart of the animation.
     */
    @Override
    public void update(Time time) {

        // While _time is still null, the digit check is skipped and the time only goes to the
        // superclass.
        if(_time == null) {
            super.update(time);
            return;
        }

        int hour = time.hour;
        // In 12-hour mode, 13..23 become 1..11 and 0 becomes 12, while 12 stays as it is. For
        // example, 15 shows as 03.
        if(!DateFormat.is24HourFormat(App.INSTANCE) && time.hour > 12) {
            hour -= 12;
        } else if(!DateFormat.is24HourFormat(App.INSTANCE) && time.hour == 0) {
            hour = 12;
        }

        // In 12-hour display, 12:47 gives 1, 2, 4 and 7 for the four places.
        int newNr;
        if(mType == TYPE_HOUR_LARGE) {
            // Tens digit. For example, 21 gives 2, and 9 gives 0.
            newNr = hour / 10;
        } else if (mType == TYPE_HOUR_SMALL) {
            // Ones digit, so 21 gives 1.
            newNr = hour % 10;
        } else if (mType == TYPE_MINUTE_LARGE) {
            newNr = time.minute / 10;
        } else {
            newNr = time.minute % 10;
        }

        // A repeated digit leaves the animation alone, so a digit animates only when it changes.
        if(newNr != mCurrentNr) {

            mCurrentNr = newNr;

            mFrames = NUMBERS[mCurrentNr];
            // The next live draw then starts the new digit's animation from frame 0.
            mStartTime = -1;
            // Resizes mRectDest and decodes the ambient bitmap again for the new digit.
            calculateSize();

        }

        super.update(time);

    }

}
