package com.rentefen.skeletonwatchface;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.SystemClock;

import com.google.android.gms.wearable.DataMap;
import com.rentefen.common.data.constants.DataLayerKeys;
import com.rentefen.skeletonwatchface.data.services.ConfigListenerService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/**
 * The watch system's part, run by hand (README): it drives the watch face as a watch would and
 * writes what the face shows live and in ambient mode to PNGs under target/. It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatchSystemExample
{
    @Test
    public void run() throws IOException
    {
        ShadowLog.stream = System.out;
        // Time reads Robolectric's clock; the app's own code and Joda read the real one.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());

        WatchHost watch = new WatchHost(true);
        watch.run(2000);
        write(watch.bitmap, "watchface-live.png");

        // The phone's config message, handed on as Play Services would.
        DataMap config = new DataMap();
        config.putInt(DataLayerKeys.WATCH_ID, 2);
        Robolectric.setupService(ConfigListenerService.class)
                .onMessageReceived(WatchHost.message(DataLayerKeys.PATH, config));

        watch.engine.onAmbientModeChanged(true);
        watch.engine.onPeekCardPositionUpdate(new Rect(0, 200, 320, 320));
        watch.engine.onTimeTick();
        watch.run(100);
        write(watch.bitmap, "watchface-ambient.png");

        watch.engine.onAmbientModeChanged(false);
        watch.run(100);
        watch.engine.onDestroy();
    }

    private static void write(Bitmap bitmap, String name) throws IOException
    {
        File file = new File("target", name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote " + file.getAbsolutePath());
    }
}
