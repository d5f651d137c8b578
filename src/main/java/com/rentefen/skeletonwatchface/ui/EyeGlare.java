/*
 * Draws an eye glare bitmap over the given bounds, and its opacity rises through the day from 0 at
 * midnight.
 */
package com.rentefen.skeletonwatchface.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.format.Time;

import com.rentefen.skeletonwatchface.R;

import org.joda.time.DateTime;

import temple.watchface.wear.ui.AbstractCanvasElement;

public class EyeGlare extends AbstractCanvasElement {
    private Paint mPaint;

    private Bitmap mBitmap;
    private Rect mRectDest;

    public void init(Resources res, Canvas canvas, boolean lowAmbient, Rect bounds) {
        super.init(canvas, lowAmbient);

        mBitmap = BitmapFactory.decodeResource(res, R.drawable.eye_glare);

        mPaint = new Paint();
        mPaint.setFilterBitmap(true);
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);

        mRectDest = bounds;
    }

    @Override
    public void update(Time time) {
        int minutes = DateTime.now().getMinuteOfDay();
        // glare fades in over the course of the day
        int alpha = (int) (255.0 / (24 * 60) * minutes);
        mPaint.setAlpha(alpha);

        super.update(time);
    }

    @Override
    protected void draw() {
        _canvas.drawBitmap(mBitmap, null, mRectDest, mPaint);
    }
}
