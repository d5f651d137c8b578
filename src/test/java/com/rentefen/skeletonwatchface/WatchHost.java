package com.rentefen.skeletonwatchface;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.support.wearable.watchface.WatchFaceService;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowInsets;

import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageEvent;

import java.time.Duration;

import org.robolectric.Robolectric;

/**
 * Plays the watch system's part: creates the watch face service and its engine, hands the engine a
 * round 320 x 320 surface over a Bitmap, its properties and visibility, and lets the main looper run.
 */
public class WatchHost implements SurfaceHolder
{
    public final Bitmap bitmap = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
    public final TerminatorWatchFaceService service = Robolectric.setupService(TerminatorWatchFaceService.class);
    public final TerminatorWatchFaceService.SkeletonWatchFaceEngine engine =
            (TerminatorWatchFaceService.SkeletonWatchFaceEngine) service.onCreateEngine();

    public WatchHost(boolean round)
    {
        engine.onCreate(this);
        engine.onApplyWindowInsets(new WindowInsets.Builder().setRound(round).build());
        Bundle properties = new Bundle();
        properties.putBoolean(WatchFaceService.PROPERTY_LOW_BIT_AMBIENT, true);
        properties.putBoolean(WatchFaceService.PROPERTY_BURN_IN_PROTECTION, true);
        engine.onPropertiesChanged(properties);
        engine.onVisibilityChanged(true);
    }

    /** Runs the main looper, and so the engine's ticks, for this much of Robolectric's time. */
    public void run(long millis)
    {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A data-layer message as Play Services hands it to a listener service. */
    public static MessageEvent message(final String path, DataMap data)
    {
        final byte[] bytes = data.toByteArray();
        return new MessageEvent()
        {
            @Override
            public String getPath()
            {
                return path;
            }

            @Override
            public byte[] getData()
            {
                return bytes;
            }
        };
    }

    @Override
    public Canvas lockCanvas()
    {
        return new Canvas(bitmap);
    }

    @Override
    public Canvas lockCanvas(Rect dirty)
    {
        return lockCanvas();
    }

    @Override
    public void unlockCanvasAndPost(Canvas canvas)
    {
    }

    @Override
    public Rect getSurfaceFrame()
    {
        return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    @Override
    public Surface getSurface()
    {
        return null;
    }

    @Override
    public void addCallback(Callback callback)
    {
    }

    @Override
    public void removeCallback(Callback callback)
    {
    }

    @Override
    public boolean isCreating()
    {
        return false;
    }

    @Override
    public void setType(int type)
    {
    }

    @Override
    public void setFixedSize(int width, int height)
    {
    }

    @Override
    public void setSizeFromLayout()
    {
    }

    @Override
    public void setFormat(int format)
    {
    }

    @Override
    public void setKeepScreenOn(boolean screenOn)
    {
    }
}
