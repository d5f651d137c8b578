/*
 * Checks engine behaviour driven through WatchHost: a time-zone broadcast, ticks while the face is
 * hidden and while it is visible, and the mute flag set by the interruption filter.
 */
package temple.watchface.wear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.rentefen.skeletonwatchface.WatchHost;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CoreWatchFaceEngineTest
{
    @After
    public void realJodaClock()
    {
        // Puts Joda back on the system clock, which setClock fixed.
        DateTimeUtils.setCurrentMillisSystem();
    }

    @Test
    public void timeZoneBroadcastChangesTheZone()
    {
        WatchHost watch = new WatchHost(true);
        watch.run(100);

        // The zone comes from the broadcast's time-zone extra, and the next 100 ms let the
        // receiver run.
        watch.service.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED).putExtra("time-zone", "Asia/Tokyo"));
        watch.run(100);

        assertEquals("Asia/Tokyo", watch.engine._time.timezone);
    }

    @Test
    public void ticksStopWhileInvisible()
    {
        long start = new DateTime(2026, 12, 17, 15, 7, 0).getMillis();
        WatchHost.setClock(start);
        WatchHost watch = new WatchHost(true);
        watch.run(100);
        assertEquals(7, watch.engine._time.minute);

        // While the face is hidden, a minute passes on the clock and 2 s on the looper, yet _time
        // keeps minute 7.
        watch.engine.onVisibilityChanged(false);
        WatchHost.setClock(start + 60000);
        watch.run(2000);
        assertEquals(7, watch.engine._time.minute);

        watch.engine.onVisibilityChanged(true);
        WatchHost.setClock(start + 120000);
        // Once visible again, the next tick reads the clock: 15:07 plus 120 s gives minute 9.
        watch.run(100);
        assertEquals(9, watch.engine._time.minute);
    }

    @Test
    public void muteFollowsTheInterruptionFilter()
    {
        WatchHost watch = new WatchHost(true);

        watch.engine.onInterruptionFilterChanged(android.support.wearable.watchface.WatchFaceService.INTERRUPTION_FILTER_NONE);
        assertTrue(watch.engine._mute);
        // Another filter value clears the flag.
        watch.engine.onInterruptionFilterChanged(1);
        assertFalse(watch.engine._mute);
    }
}
