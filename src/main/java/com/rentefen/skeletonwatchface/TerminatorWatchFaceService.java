/*
 * Draws a digital watch face on the canvas from separate image elements: background, eye glare,
 * hour and minute digits, separator dots, an AM/PM marker and a glitch effect. The engine builds
 * every element once in onCanvasCreated, handing each the canvas, and each frame then clears to
 * black and calls update with the current time on the elements used by live or ambient mode. Digit
 * positions are laid out lazily by positionTime and recomputed only when the 12/24-hour setting
 * changes. A timestamp in shared preferences schedules the glitch: on leaving ambient mode it
 * fires once the stored time has passed and is then rescheduled for a random hour on the next day.
 */
package com.rentefen.skeletonwatchface;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.support.wearable.watchface.WatchFaceStyle;
import android.text.format.DateFormat;
import android.view.Gravity;

import arno.di.loreto.crashlyticsforandroidwear.crashlytics.CrashlyticsWear;

import com.rentefen.common.data.constants.DataLayerKeys;
import com.rentefen.common.data.vo.WatchFaceVO;
import com.rentefen.skeletonwatchface.data.services.WearApiService;
import com.rentefen.skeletonwatchface.data.services.WearApiServiceImpl;
import com.rentefen.skeletonwatchface.ui.AMPM;
import com.rentefen.skeletonwatchface.ui.Background;
import com.rentefen.skeletonwatchface.ui.Dots;
import com.rentefen.skeletonwatchface.ui.EyeGlare;
import com.rentefen.skeletonwatchface.ui.Glitch;
import com.rentefen.skeletonwatchface.ui.Number;
import com.rentefen.skeletonwatchface.ui.PeekCardBackground;

import java.util.Random;

import org.joda.time.DateTime;

import temple.watchface.common.data.services.GoogleApiService;
import temple.watchface.wear.CoreWatchFaceService;

/**
 * The service only creates the engine; all drawing and scheduling happen inside it.
 */
public class TerminatorWatchFaceService extends CoreWatchFaceService
{
    private static final String TAG = TerminatorWatchFaceService.class.getSimpleName();

    @Override
    public CanvasWatchFaceService.Engine onCreateEngine()
    {
        return new SkeletonWatchFaceEngine();
    }

    public class SkeletonWatchFaceEngine extends CoreWatchFaceService.CoreWatchFaceEngine
    {
        /**
         * Bounds saved in onCanvasCreated; positionTime centres the digit row on them, so
         * onCanvasCreated has to have run before any draw.
         */
        private Rect mRect;

        /**
         * Boxed so that null means no layout has been computed yet; positionTime sets it before
         * either draw method tests it.
         */
        private Boolean mIs12HourDisplay;

        private WearApiService _googleApiService;

        private PeekCardBackground _peekCardBackground;

        private Background mBackground;
        private Dots mDots;
        private AMPM mAMPM;
        private Number mHourLarge;
        private Number mHourSmall;
        private Number mMinuteLarge;
        private Number mMinuteSmall;
        private Glitch mGlitch;
        private EyeGlare mEyeGlare;

        public SkeletonWatchFaceEngine()
        {
            super(30, 0);

            CrashlyticsWear.init(getApplication());

            // The service reports config changes as WatchFaceVO objects through the listener
            // registered below.
            _googleApiService = new WearApiServiceImpl(TerminatorWatchFaceService.this, DataLayerKeys.PATH);
            _googleApiService.setServiceUpdateListener(new GoogleApiService.ServiceUpdateListener<WatchFaceVO>()
            {
                @Override
                public void update(WatchFaceVO data) {
                }
            });

            // Preferences and the Random are created here because onAmbientChanged reads and
            // writes the glitch schedule with them.
            mPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            mRandom = new Random();
        }

        // setup

        @Override
        protected void onCanvasCreated(Canvas canvas, Rect bounds)
        {
            setWatchFaceStyle(new WatchFaceStyle.Builder(TerminatorWatchFaceService.this)
                    .setCardPeekMode(WatchFaceStyle.PEEK_MODE_SHORT)
                    .setBackgroundVisibility(WatchFaceStyle.BACKGROUND_VISIBILITY_INTERRUPTIVE)
                    .setShowSystemUiTime(false)
                    .setViewProtection(WatchFaceStyle.PROTECT_HOTWORD_INDICATOR | WatchFaceStyle.PROTECT_STATUS_BAR)
                    .setHotwordIndicatorGravity(Gravity.TOP | Gravity.CENTER)
                    .setStatusBarGravity(Gravity.TOP | Gravity.CENTER)
                    .build());

            mRect = bounds;

            // Connecting here lets the service fetch the stored config once the Google API
            // connection comes up.
            _googleApiService.connect();

            _peekCardBackground = new PeekCardBackground(Color.BLACK);
            _peekCardBackground.init(canvas, _lowBitAmbient);

            mBackground = new Background();
            mBackground.init(getResources(), canvas, _lowBitAmbient, _isRound, bounds);

            mGlitch = new Glitch();
            mGlitch.init(getResources(), canvas, _lowBitAmbient, bounds);

            mHourLarge = new Number();
            // Tens and units go to separate elements: an hour value of 17 gives 1 to the large
            // digit and 7 to the small one, and minutes are split the same way below.
            mHourLarge.init(getResources(), canvas, _lowBitAmbient, _time.hour / 10, Number.TYPE_HOUR_LARGE);
            mHourSmall = new Number();
            mHourSmall.init(getResources(), canvas, _lowBitAmbient, _time.hour % 10, Number.TYPE_HOUR_SMALL);

            mDots = new Dots();
            mDots.init(getResources(), canvas, _lowBitAmbient);

            mMinuteLarge = new Number();
            mMinuteLarge.init(getResources(), canvas, _lowBitAmbient, _time.minute / 10, Number.TYPE_MINUTE_LARGE);
            mMinuteSmall = new Number();
            mMinuteSmall.init(getResources(), canvas, _lowBitAmbient, _time.minute % 10, Number.TYPE_MINUTE_SMALL);

            mAMPM = new AMPM();
            mAMPM.init(getResources(), canvas, _lowBitAmbient);

            mEyeGlare = new EyeGlare();
            mEyeGlare.init(getResources(), canvas, _lowBitAmbient, bounds);
        }

        @Override
        public void onPeekCardPositionUpdate(Rect rect)
        {
            super.onPeekCardPositionUpdate(rect);
            // The new peek card rectangle is stored and invalidate requests a fresh frame so the
            // change shows without waiting for the next tick.
            _peekCardBackground.setRectangle(rect);

            invalidate();
        }

        @Override
        protected void drawAmbient(Canvas canvas, Rect bounds)
        {
            // Layout runs first so mIs12HourDisplay is non-null before the AM/PM test below
            // unboxes it.
            positionTime();

            // Each element was given this canvas in init and update takes only the time, so
            // clearing here starts every frame from black.
            canvas.drawColor(Color.BLACK);

            mHourLarge.update(_time);
            mHourSmall.update(_time);
            mDots.update(_time);
            mMinuteLarge.update(_time);
            mMinuteSmall.update(_time);

            if (mIs12HourDisplay)
                mAMPM.update(_time);

            _peekCardBackground.update();
        }

        @Override
        protected void drawLive(Canvas canvas, Rect bounds)
        {
            // Live mode also updates the background, eye glare and glitch, which ambient mode
            // leaves out; the glitch is updated last of all.
            positionTime();

            canvas.drawColor(Color.BLACK);

            mBackground.update(_time);
            mEyeGlare.update(_time);

            mHourLarge.update(_time);
            mHourSmall.update(_time);
            mDots.update(_time);
            mMinuteLarge.update(_time);
            mMinuteSmall.update(_time);

            if (mIs12HourDisplay)
                mAMPM.update(_time);

            mGlitch.update(_time);
        }

        private void positionTime()
        {
            boolean is12HourDisplay = !DateFormat.is24HourFormat(getApplicationContext());
            // only re-layout when the 12/24 hour setting is unknown or has changed
            if (mIs12HourDisplay == null || mIs12HourDisplay != is12HourDisplay)
            {
                mIs12HourDisplay = is12HourDisplay;
                // The row starts 89 pixels left of centre, or 108 in 12-hour mode to leave room
                // for AM/PM. With centerX 160 in 24-hour mode the x positions are 71, 111, 151,
                // 169 and 209; in 12-hour mode they are 52, 92, 132, 150, 190 and AM/PM at 234.
                int startX = mRect.centerX() - (5 * 18) + 1;
                if (mIs12HourDisplay) startX -= 19;
                int y = mRect.centerY();
                mHourLarge.setPosition(new Point(startX, y));
                startX += 40;
                mHourSmall.setPosition(new Point(startX, y));
                startX += 40;
                mDots.setPosition(new Point(startX, y));
                startX += 18;
                mMinuteLarge.setPosition(new Point(startX, y));
                startX += 40;
                mMinuteSmall.setPosition(new Point(startX, y));
                if (mIs12HourDisplay)
                {
                    startX += 44;
                    mAMPM.setPosition(new Point(startX, y));
                }
            }
        }

        @Override
        protected void onVisible() {}

        @Override
        protected void onMuteChanged() {}

        @Override
        protected void onInvisible() { }

        @Override
        protected void onAmbientChanged(boolean isAmbient)
        {
            // Each element gets the ambient flag so it can switch its own appearance.
            mHourLarge.setIsAmbient(isAmbient);
            mHourSmall.setIsAmbient(isAmbient);
            mDots.setIsAmbient(isAmbient);
            mMinuteLarge.setIsAmbient(isAmbient);
            mMinuteSmall.setIsAmbient(isAmbient);
            if (mAMPM != null)
                mAMPM.setIsAmbient(isAmbient);

            if (!isAmbient)
            {
                // A stored 0 means no glitch time exists yet; then the else branch stores now plus
                // five minutes, so the first glitch can fire on the first switch out of ambient
                // after that.
                long timeStamp = mPrefs.getLong(PREF_NEXT_OFFSET, 0);
                if (timeStamp > 0)
                {
                    long now = System.currentTimeMillis();
                    // The glitch only fires on a switch out of ambient after the stored time, not
                    // at the time itself.
                    if (now > timeStamp)
                    {
                        mGlitch.start();

                        // The next glitch falls on the following day at a random whole hour;
                        // nextInt(23) yields 0 to 22, so for example a glitch today sets tomorrow
                        // at 07:00:00.000, and 23:00 is never chosen.
                        timeStamp = DateTime.now().plusDays(1).withTime(mRandom.nextInt(23), 0, 0, 0).getMillis();
                        mPrefs.edit().putLong(PREF_NEXT_OFFSET, timeStamp).apply();
                    }
                }
                else
                    mPrefs.edit().putLong(PREF_NEXT_OFFSET, DateTime.now().plusMinutes(5).getMillis()).apply();
            }
        }

        private PowerManager.WakeLock _wakeLock;
        private SharedPreferences mPrefs;
        private Random mRandom;

        private void wakeUp()
        {
            if (_wakeLock == null)
                _wakeLock = ((PowerManager) getSystemService(POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "WAKE_UP_WATCH");
            if (_wakeLock.isHeld()) _wakeLock.release();
            _wakeLock.acquire(3000);
        }

        @Override
        public void onDestroy()
        {
            // Disconnects the Google API service and stops the background before the base engine
            // is torn down.
            if (_googleApiService != null)
                _googleApiService.disconnect();
            if (mBackground != null)
                mBackground.stop();
            super.onDestroy();
        }

        /**
         * Preference key for the time in epoch milliseconds after which the next glitch may start.
         */
        private final static String PREF_NEXT_OFFSET = "pref_next_offset";
    }
}
