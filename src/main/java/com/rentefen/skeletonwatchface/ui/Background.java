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
import org.joda.time.Seconds;

import temple.watchface.wear.ui.AbstractCanvasElement;

/*
 * Animates a skull background over a 24 hour period,
 * with falling sand and a sand pile drawn on top.
 */
public class Background extends AbstractCanvasElement {
    private static final String RESOURCE_FORMAT = "terminator_skull_bg_00%03d";

    private int mFrameIdx;
    private int mSkullResId = R.drawable.terminator_skull_bg_00000;
    
    private SandPile mSandPile;
    private FallingSand mFallingSand;
    
    private BitmapFactory.Options mOptions;
    private Rect mRectCanvas;
    private Resources mRes;

    private Bitmap mOutline, mSkull;
    private Paint mPaint;
    
    public void init(Resources res, Canvas canvas, boolean lowAmbient, boolean isRound, Rect bounds) {
    	super.init(canvas, lowAmbient);
    	
        mRes = res;
        
        mOptions = new BitmapFactory.Options();
        // No alpha channel and 2 bytes per pixel, so each skull frame takes half the memory of
        // ARGB_8888.
        mOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        mOptions.inMutable = true;
        
        mSandPile = new SandPile();
        mSandPile.init(res, canvas, lowAmbient, bounds);
        
        mFallingSand = new FallingSand();
        mFallingSand.setBackground(this);
        mFallingSand.init(res, canvas, lowAmbient, bounds);

        mPaint = new Paint();
        mPaint.setDither(true);
        mPaint.setAntiAlias(true);
        mPaint.setFilterBitmap(true);
        
        // Outline drawn on top of everything (circle_outline, or square_outline)
        mOutline = BitmapFactory.decodeResource(res, isRound ? R.drawable.circle_outline : R.drawable.square_outline);
                
        // Skull frame follows the seconds elapsed since midnight
        mFrameIdx = (int) (0.0030208333333333333 * Seconds.secondsBetween(DateTime.now().withTimeAtStartOfDay(), DateTime.now()).getSeconds());

        // Frame 65 becomes "terminator_skull_bg_00065". The name is resolved at run time in a
        // fixed package rather than through R, so a missing frame only shows up when it is looked
        // up.
        mSkullResId = mRes.getIdentifier(String.format(RESOURCE_FORMAT, mFrameIdx), "drawable", "paramount.terminator.watchface");
        // No inBitmap is set, so every skull change allocates a new Bitmap.
        mSkull = BitmapFactory.decodeResource(res, mSkullResId, mOptions);
        
        // Rectangle to paint to - will depend on the device's canvas ... 
        mRectCanvas = bounds;
        setAntiAlias(true);
        
        // sets init time for mSandPile and mFallingSand
        mSandPile.start();
        mFallingSand.start();
	}

	/*
	 * Draws the skull, then the falling sand and sand pile, then the outline on top.
	 */
    private void drawLive() {
		// The draw order is the layering: the skull first, the two sand updates in between, and
		// the outline last on top.
		_canvas.drawBitmap(mSkull, null, mRectCanvas, mPaint);
		mFallingSand.update(_time);
		mSandPile.update(_time);        
		_canvas.drawBitmap(mOutline, null, mRectCanvas, mPaint);
    }

    private void drawAmbient() {
    	// nothing is drawn in ambient mode
    }

    @Override
    protected void draw() {
        if (_isAmbient) {
            drawAmbient();
        } else {
            drawLive();
        }
    }
    
    /**
     * FallingSand reads this to time its fade-in.
     */
    public int getFrameIdx() {
    	return mFrameIdx;
    }

    /**
     * Ends the sand decoder threads; the engine calls this when it is destroyed.
     */
    public void stop() {
        mSandPile.stop();
        mFallingSand.stop();
    }

    @Override
    public void update(Time time) {
        // Recomputed on every update from the second of the day. At 06:00, 21600 × 0.0030208… ≈
        // 65.25, which gives frame 65.
        int frameIdx = (int) (0.0030208333333333333 * DateTime.now().secondOfDay().get());

        // A new skull is decoded only when the index changes, not on every tick.
        if (mFrameIdx != frameIdx) {
            mFrameIdx = frameIdx;

            mSkullResId = mRes.getIdentifier(String.format(RESOURCE_FORMAT, mFrameIdx), "drawable", "paramount.terminator.watchface");
            mSkull = BitmapFactory.decodeResource(mRes, mSkullResId, mOptions);
        }

        super.update(time);
    }
}
