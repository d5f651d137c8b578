/*
 * Drives the watch face engine through WatchHost, which draws into a 320 x 320 bitmap under
 * Robolectric with native graphics, and reads placeholder colours at fixed pixels. The tests cover
 * the time digits, AM/PM, the skull frame, the sand layers, ambient mode, the peek card, glitch
 * scheduling in shared preferences, the sand decoder threads and the crash handler. Each test sets
 * the clock, and the 12/24-hour setting where it matters, before creating or running the host.
 * Joda's clock, which setClock fixes, is put back after every test.
 */
package com.rentefen.skeletonwatchface;

import static com.rentefen.skeletonwatchface.WatchHost.AM;
import static com.rentefen.skeletonwatchface.WatchHost.DIGITS;
import static com.rentefen.skeletonwatchface.WatchHost.DOTS;
import static com.rentefen.skeletonwatchface.WatchHost.GLITCH;
import static com.rentefen.skeletonwatchface.WatchHost.PM;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.text.format.Time;

import com.rentefen.skeletonwatchface.ui.Background;

import java.time.Duration;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatchFaceEngineTest
{
    /**
     * Left x of each slot in the 12-hour row: hour tens, hour units, dots, minute tens, minute
     * units and AM/PM. The 24-hour row has no AM/PM slot, and each of its slots sits 19 px further
     * right (52 to 71). Checks read 18 px into a digit or AM/PM slot and 6 px into the dots.
     */
    private static final int[] SLOTS_12 = { 52, 92, 132, 150, 190, 234 };
    private static final int[] SLOTS_24 = { 71, 111, 151, 169, 209 };

    /**
     * Millis for the given wall time on one fixed day, in the JVM's default zone, since DateTime
     * without a zone uses it; tests compare these with what the engine stores.
     */
    private static long today(int hour, int minute, int second)
    {
        return new DateTime(2026, 12, 17, hour, minute, second).getMillis();
    }

    /**
     * Sets the clock and the 12/24-hour setting before the host creates the engine. It then runs
     * 2000 ms, longer than a digit animation's 18 frames of 70 ms (1260 ms), so every digit ends
     * on its last frame.
     */
    private static WatchHost watchAt(long millis, boolean twelveHour)
    {
        WatchHost.setClock(millis);
        WatchHost.setTwelveHour(twelveHour);
        WatchHost watch = new WatchHost(true);
        watch.run(2000);
        return watch;
    }

    /**
     * Default shared preferences of the test application, where the engine keeps pref_next_offset,
     * the time the glitch is next due.
     */
    private static SharedPreferences prefs()
    {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** The skull placeholder's colour for a frame, one that RGB_565 keeps. */
    private static int skull(int frame)
    {
        // Red steps by 5 every 64 frames from 8, and green is the frame mod 64, both as 5- and
        // 6-bit values that the shifts widen to 8 bits; blue 99 is already such a widened value
        // (12 widened). Frame 164 gives r = 8 + 2 * 5 = 18 and g = 36, which widen to 0x94 and
        // 0x92, so the colour is 0x949263.
        int r = 8 + frame / 64 * 5, g = frame % 64;
        return (r << 3 | r >> 2) << 16 | (g << 2 | g >> 4) << 8 | 99;
    }

    /** Colour a drawn with alpha over colour b. */
    private static int blend(int a, int b, int alpha)
    {
        // Each of the three channels mixes as (a * alpha + b * (255 - alpha)) / 255 with integer
        // division, and the alpha byte stays 0. Red for 0xFF2000 over skull(164) at alpha 160:
        // (255 * 160 + 148 * 95) / 255 = 215.
        int result = 0;
        for (int shift = 0; shift < 24; shift += 8) {
            result |= ((a >> shift & 0xFF) * alpha + (b >> shift & 0xFF) * (255 - alpha)) / 255 << shift;
        }
        return result;
    }

    /** Each channel within 3 of the expected one, as skull frames are drawn dithered. */
    private static void assertNear(int expected, int actual)
    {
        // Only the RGB bytes are compared, and the failure message is the actual colour in hex.
        for (int shift = 0; shift < 24; shift += 8) {
            assertTrue(Integer.toHexString(actual), Math.abs((expected >> shift & 0xFF) - (actual >> shift & 0xFF)) <= 3);
        }
    }

    /** Threads running the sand layers' decoders. */
    private static Set<Thread> decoders()
    {
        // A thread counts when any frame on its stack at this moment belongs to a class in the ui
        // package; the set keeps each thread once.
        Set<Thread> decoders = new HashSet<>();
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().startsWith("com.rentefen.skeletonwatchface.ui.")) {
                    decoders.add(thread.getKey());
                }
            }
        }
        return decoders;
    }

    @After
    public void realJodaClock()
    {
        // setClock fixes Joda's clock, so putting it back on the system clock keeps that fixed
        // time out of later tests in the same JVM.
        DateTimeUtils.setCurrentMillisSystem();
    }

    @Test
    public void liveFaceDrawsEveryLayerAndTheTime()
    {
        WatchHost watch = watchAt(today(15, 7, 0), true);

        // 15:07 in 12-hour mode: 03:07 PM, each animation on its last frame.
        assertEquals(0, watch.digitAt(SLOTS_12[0]));
        assertEquals(3, watch.digitAt(SLOTS_12[1]));
        assertEquals(DOTS, watch.colourAt(SLOTS_12[2] + 6, 206));
        assertEquals(0, watch.digitAt(SLOTS_12[3]));
        assertEquals(7, watch.digitAt(SLOTS_12[4]));
        // After a change, PM shows at row 162 at once but reaches row 183 only later (see
        // aChangedDigitRestartsItsAnimation), so this row shows that the indicator's animation has
        // ended.
        assertEquals(PM, watch.colourAt(SLOTS_12[5] + 18, 183));
        // Skull frame 164 of the day, the round outline, the sand pile raised by 40 of its 64 px,
        // and the glare faded in to 160 of 255.
        assertNear(skull(164), watch.colourAt(100, 230));
        assertEquals(0x00C080, watch.colourAt(160, 5));
        assertEquals(0xC08040, watch.colourAt(160, 290));
        // Row 258 still shows the skull while row 290 shows sand, which puts the pile's raised top
        // between them.
        assertNear(skull(164), watch.colourAt(160, 258));
        assertNear(blend(0xFF2000, skull(164), 160), watch.colourAt(115, 125));
        // Falling sand lightens the skull once its frame passes 100.
        assertTrue(Integer.toHexString(watch.colourAt(160, 40)), (watch.colourAt(160, 40) >> 16) > 0xA8);
    }

    @Test
    public void sandShowsItsFrameWhileTheNextIsDecoded() throws InterruptedException
    {
        WatchHost.setClock(today(15, 7, 0));
        Bitmap bitmap = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
        Background background = new Background();
        // The Background is driven here without an engine and draws into its own bitmap; the same
        // Time object goes to every update.
        background.init(RuntimeEnvironment.getApplication().getResources(), new Canvas(bitmap), false, true, new Rect(0, 0, 320, 320));
        Time time = new Time();
        background.update(time);

        // 300 ms on, both sand layers show frame 1, decoded ahead, while their decoders fill the
        // other buffer with falling sand frame 11 and sand pile frame 4.
        ShadowSystemClock.advanceBy(Duration.ofMillis(300));
        background.update(time);
        // This is a real-time pause, since the decoders run on their own threads. The update after
        // it, at the same Robolectric time, must still show frame 1 and not the frames being
        // decoded.
        Thread.sleep(300);
        background.update(time);

        // Falling sand frame 1 ends above row 5 of 32, and sand pile frame 1 starts at row 24.
        assertNear(skull(164), bitmap.getPixel(160, 60) & 0xFFFFFF);
        // 270 px falls in row 27 of 32, inside the pile that frame 1 starts at row 24 (240 px).
        assertEquals(0xC08040, bitmap.getPixel(160, 270) & 0xFFFFFF);
        background.stop();
    }

    @Test
    public void destroyingTheEngineEndsTheSandDecoders() throws InterruptedException
    {
        // Decoder threads left over from earlier tests in this JVM are noted first, so only the
        // ones this host starts are counted.
        Set<Thread> earlier = decoders();
        WatchHost watch = new WatchHost(true);
        watch.run(100);
        Set<Thread> started = decoders();
        started.removeAll(earlier);
        // There is one decoder per sand layer: falling sand and the sand pile.
        assertEquals(2, started.size());

        watch.engine.onDestroy();
        for (Thread decoder : started) {
            // Each join waits at most 1 s, so a decoder that does not end fails the test instead
            // of hanging it.
            decoder.join(1000);
            assertFalse(decoder.isAlive());
        }
    }

    @Test
    public void ambientShowsTheTimeAloneAndThePeekCard()
    {
        WatchHost watch = watchAt(today(9, 41, 0), true);
        watch.engine.onAmbientModeChanged(true);
        // The 100 ms run lets the ambient draw land.
        watch.run(100);

        // Black at the skull and outline points shows that ambient draws no background.
        assertEquals(0, watch.colourAt(100, 230));
        assertEquals(0, watch.colourAt(160, 5));
        assertEquals(9, watch.digitAt(SLOTS_12[1]));
        assertEquals(1, watch.digitAt(SLOTS_12[4]));
        assertEquals(AM, watch.colourAt(SLOTS_12[5] + 18, 183));

        // The card's black rectangle covers the time; an empty one draws nothing.
        watch.engine.onPeekCardPositionUpdate(new Rect());
        watch.run(100);
        assertEquals(1, watch.digitAt(SLOTS_12[4]));
        // A card over rows 180 to 320 covers row 206, where digitAt reads, so the minute digit is
        // gone and that pixel is black.
        watch.engine.onPeekCardPositionUpdate(new Rect(0, 180, 320, 320));
        watch.run(100);
        assertEquals(-1, watch.digitAt(SLOTS_12[4]));
        assertEquals(0, watch.colourAt(SLOTS_12[4] + 18, 206));
    }

    @Test
    public void twentyFourHourLayoutOnASquareFace()
    {
        WatchHost.setClock(today(15, 7, 0));
        WatchHost.setTwelveHour(false);
        // false asks for a square face, which the host passes on through the window insets.
        WatchHost watch = new WatchHost(false);
        watch.run(2000);

        assertEquals(0x8080C0, watch.colourAt(5, 160));
        // 15:07 in 24-hour mode reads 15:07, and nothing PM-coloured is drawn where the 12-hour
        // indicator would be.
        assertEquals(1, watch.digitAt(SLOTS_24[0]));
        assertEquals(5, watch.digitAt(SLOTS_24[1]));
        assertEquals(DOTS, watch.colourAt(SLOTS_24[2] + 6, 206));
        assertEquals(0, watch.digitAt(SLOTS_24[3]));
        assertEquals(7, watch.digitAt(SLOTS_24[4]));
        assertNotEquals(PM, watch.colourAt(SLOTS_12[5] + 18, 183));
    }

    @Test
    public void twelveHourClockShowsMidnightAndNoonAsTwelve()
    {
        // In 12-hour mode, hour 0 shows as 12.
        WatchHost watch = watchAt(today(0, 30, 0), true);
        assertEquals(1, watch.digitAt(SLOTS_12[0]));
        assertEquals(2, watch.digitAt(SLOTS_12[1]));

        // Noon also shows as 12, not 0.
        WatchHost.setClock(today(12, 30, 0));
        watch.run(2000);
        assertEquals(1, watch.digitAt(SLOTS_12[0]));
        assertEquals(2, watch.digitAt(SLOTS_12[1]));

        // Hour 23 shows as 11.
        WatchHost.setClock(today(23, 30, 0));
        watch.run(2000);
        assertEquals(1, watch.digitAt(SLOTS_12[0]));
        assertEquals(1, watch.digitAt(SLOTS_12[1]));
    }

    @Test
    public void aChangedDigitRestartsItsAnimation()
    {
        // Three seconds before noon, the minute units slot shows 9 and the indicator shows AM.
        WatchHost watch = watchAt(today(11, 59, 57), true);
        assertEquals(9, watch.digitAt(SLOTS_12[4]));
        assertEquals(AM, watch.colourAt(SLOTS_12[5] + 18, 183));

        // Past noon the minute digit starts over from its first frame as a 0, and AM turns PM.
        WatchHost.setClock(today(12, 0, 1));
        // Only 100 ms after the change, the new 0's colour is at row 162 but not yet at row 206,
        // where digitAt reads the last frame.
        watch.run(100);
        assertEquals(DIGITS[0], watch.colourAt(SLOTS_12[4] + 18, 162));
        assertEquals(-1, watch.digitAt(SLOTS_12[4]));
        assertEquals(PM, watch.colourAt(SLOTS_12[5] + 18, 162));
        assertNotEquals(PM, watch.colourAt(SLOTS_12[5] + 18, 183));
        // The unchanged hour digits hold their last frame.
        assertEquals(1, watch.digitAt(SLOTS_12[0]));

        // 1500 ms is more than 18 frames of 70 ms (1260 ms), so the 0 and PM reach their last
        // frames.
        watch.run(1500);
        assertEquals(0, watch.digitAt(SLOTS_12[4]));
        assertEquals(PM, watch.colourAt(SLOTS_12[5] + 18, 183));
    }

    @Test
    public void animationsCutShortByAmbientHoldTheirLastFrame()
    {
        WatchHost.setClock(today(9, 41, 0));
        WatchHost.setTwelveHour(true);
        WatchHost watch = new WatchHost(true);
        // 100 ms only starts the first animations, far short of their 1260 ms.
        watch.run(100);

        // Back live after 2 s, no draw has landed in the last 70 ms slot of the 18 frames.
        watch.engine.onAmbientModeChanged(true);
        watch.run(2000);
        watch.engine.onAmbientModeChanged(false);
        // The 10 ms run lets the next live draw land, and the digits, dots and AM must already be
        // on their last frames.
        watch.run(10);

        assertEquals(1, watch.digitAt(SLOTS_12[4]));
        assertEquals(DOTS, watch.colourAt(SLOTS_12[2] + 6, 206));
        assertEquals(AM, watch.colourAt(SLOTS_12[5] + 18, 183));
    }

    @Test
    public void skullFrameFollowsTheSecondOfTheDay()
    {
        WatchHost watch = watchAt(today(6, 0, 0), true);
        // At 06:00 the skull is on frame 65.
        assertNear(skull(65), watch.colourAt(100, 230));

        // Six minutes later it is one frame on, at 66.
        WatchHost.setClock(today(6, 6, 0));
        watch.run(100);
        assertNear(skull(66), watch.colourAt(100, 230));
    }

    @Test
    public void firstInteractiveSwitchSchedulesTheGlitchFiveMinutesAhead()
    {
        WatchHost watch = watchAt(today(15, 7, 0), true);
        // The ambient round trip is the switch to interactive that schedules the glitch.
        watch.engine.onAmbientModeChanged(true);
        watch.engine.onAmbientModeChanged(false);

        // With nothing stored, the first switch stores the current time plus five minutes: 15:07
        // gives 15:12, in millis.
        assertEquals(today(15, 12, 0), prefs().getLong("pref_next_offset", 0));
    }

    @Test
    public void aDueGlitchPlaysOnceAndSchedulesTomorrowOnTheHour()
    {
        WatchHost watch = watchAt(today(15, 7, 0), true);
        // A due time one second in the past makes the glitch play on the next switch to
        // interactive.
        prefs().edit().putLong("pref_next_offset", System.currentTimeMillis() - 1000).apply();
        watch.engine.onAmbientModeChanged(true);
        watch.engine.onAmbientModeChanged(false);
        // The 50 ms run lets the glitch's first frame draw.
        watch.run(50);

        assertEquals(GLITCH, watch.colourAt(5, 30));
        DateTime next = new DateTime(prefs().getLong("pref_next_offset", 0));
        // The next glitch is stored for the following day, on a whole hour before 23:00.
        assertEquals(new DateTime(today(0, 0, 0)).plusDays(1).toLocalDate(), next.toLocalDate());
        assertTrue(next.getHourOfDay() < 23);
        assertEquals(next.withTime(next.getHourOfDay(), 0, 0, 0), next);

        // 55 frames of 70 ms, then nothing more.
        watch.run(4000);
        // 55 frames of 70 ms take 3850 ms, which fits inside the 4000 ms run, so no pixel from row
        // 0 to 119 of the left edge may keep the glitch colour.
        for (int y = 0; y < 120; y++) {
            assertNotEquals(GLITCH, watch.colourAt(5, y));
        }
    }

    @Test
    public void aGlitchNotYetDueDoesNothing()
    {
        WatchHost watch = watchAt(today(15, 7, 0), true);
        // One minute ahead, so the glitch is not yet due, and the stored time must stay as it was
        // rather than be rescheduled.
        long later = System.currentTimeMillis() + 60000;
        prefs().edit().putLong("pref_next_offset", later).apply();
        watch.engine.onAmbientModeChanged(true);
        watch.engine.onAmbientModeChanged(false);
        watch.run(50);

        assertNotEquals(GLITCH, watch.colourAt(5, 30));
        assertEquals(later, prefs().getLong("pref_next_offset", 0));
    }

    @Test
    public void theEngineInstallsTheCrashReporter()
    {
        // The one-element array lets the lambda record the throwable it is handed.
        final Throwable[] handedOn = new Throwable[1];
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.UncaughtExceptionHandler recorder = (thread, throwable) -> handedOn[0] = throwable;
        // The recorder goes in first, so the reporter finds it as the handler to hand crashes on
        // to.
        Thread.setDefaultUncaughtExceptionHandler(recorder);
        try {
            new WatchHost(true);
            // Creating the host creates the engine, which has replaced the default handler by now.
            assertNotSame(recorder, Thread.getDefaultUncaughtExceptionHandler());

            // The reporter hands the crash on to the handler it found.
            RuntimeException crash = new RuntimeException("crash");
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            assertSame(crash, handedOn[0]);
        } finally {
            // The handler found at the start is put back, so the reporter does not stay installed
            // for later tests.
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }
}
