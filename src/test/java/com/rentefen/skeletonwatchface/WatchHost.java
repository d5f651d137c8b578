package com.rentefen.skeletonwatchface;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.wearable.watchface.WatchFaceService;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowInsets;

import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageEvent;

import java.time.Duration;

import org.joda.time.DateTimeUtils;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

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

    /** Placeholder colours (src/main/res): digits 0-9, dots, AM, PM, glitch. */
    public static final int[] DIGITS = { 0xFFFFFF, 0xFFFF00, 0xFF9900, 0x66FF33, 0x00FFFF, 0x3399FF, 0xCC66FF, 0xFF66CC, 0xFFCC99, 0x9999FF };
    public static final int DOTS = 0xFF3366, AM = 0xCCFF66, PM = 0x6666CC, GLITCH = 0xFF00FF;

    /** Sets both clocks: Robolectric's, which Time reads, and Joda's. */
    public static void setClock(long millis)
    {
        SystemClock.setCurrentTimeMillis(millis);
        DateTimeUtils.setCurrentMillisFixed(millis);
    }

    public static void setTwelveHour(boolean twelveHour)
    {
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.System.TIME_12_24, twelveHour ? "12" : "24");
    }

    public int colourAt(int x, int y)
    {
        return bitmap.getPixel(x, y) & 0xFFFFFF;
    }

    /**
     * The digit whose last frame fills the slot that starts at x, or -1. Only the last frame
     * reaches the bottom row that this reads.
     */
    public int digitAt(int x)
    {
        for (int digit = 0; digit < DIGITS.length; digit++) {
            if (colourAt(x + 18, 206) == DIGITS[digit]) {
                return digit;
            }
        }
        return -1;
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
