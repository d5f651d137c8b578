/*
 * Provides a CanvasWatchFaceService whose abstract engine handles common watch-face bookkeeping
 * for subclasses. It records display properties (low-bit ambient, burn-in, round screen, mute),
 * measures the canvas on the first draw, and sends each frame to drawAmbient or drawLive. While
 * the face is visible, a Handler loop invalidates once per period, derived from the live or
 * ambient frames-per-second and aligned to the wall clock. Becoming visible registers a time-zone
 * receiver that resets the shared Time, and becoming invisible or being destroyed unregisters it.
 * Subclasses implement the abstract hooks and read the protected fields.
 */
package temple.watchface.wear;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.text.format.Time;
import android.view.SurfaceHolder;
import android.view.WindowInsets;

import java.util.TimeZone;

import temple.watchface.wear.utils.BandingUtils;

public class CoreWatchFaceService
    extends CanvasWatchFaceService
{
    /*-----------------------------------PUBLIC FUNCTIONS---------------------------------*/

    public static boolean isEmulator() {
        // A null fingerprint yields false instead of throwing.
        return Build.FINGERPRINT != null && Build.FINGERPRINT.contains("generic");
    }

    /*--------------------------------------INNER CLASS-----------------------------------*/

    /**
     * Base class for all CanvasWatchFaceService engines.
     *
     * Contains various functions and variables for common watch face logic.
     */
    public abstract class CoreWatchFaceEngine
        extends CanvasWatchFaceService.Engine
    {
        /*----------------------------------PUBLIC VARIABLES----------------------------------*/

        protected BandingUtils.BandingLevel _bandingLevel;

        protected boolean _burnIn;
        protected boolean _lowBitAmbient;
        protected boolean _mute;
        protected boolean _isRound;

        protected Point _canvasCenter;
        protected int _canvasWidth;
        protected int _canvasHeight;
        protected int _chin;

        /**
         * One shared instance, refreshed at the start of every draw and reset whenever the time
         * zone changes.
         */
        protected Time _time;

        /*----------------------------------PRIVATE VARIABLES---------------------------------*/

        private static final int UPDATE_TIME = 0;

        /**
         * Pairs register and unregister calls on _timeZoneReceiver, so the receiver is never
         * unregistered when not registered.
         */
        private boolean _registeredTimeZoneReceiver;
        /**
         * Latches after the first frame, so canvas measurements happen only once and later bound
         * changes are not picked up.
         */
        private boolean _canvasCreated;
        /**
         * Period in milliseconds between frames, not a frame rate.
         */
        private long _updateRate;
        private float _liveFrameRate;
        private float _ambientFrameRate;

        /*-------------------------------------CONSTRUCTOR------------------------------------*/

        protected CoreWatchFaceEngine() {
            // Defaults to 30 frames per second live and 0.1 ambient, which setUpdateRate turns
            // into periods of 33 ms and 10000 ms.
            this(30f, 0.1f);
        }

        protected CoreWatchFaceEngine(float liveFrameRate, float ambientFrameRate) {
            super();

            _liveFrameRate = liveFrameRate;
            _ambientFrameRate = ambientFrameRate;
            setUpdateRate(isInAmbientMode() ? _ambientFrameRate : _liveFrameRate);
        }

        /*-----------------------------------PUBLIC FUNCTIONS---------------------------------*/

        @Override
        public void onCreate(SurfaceHolder holder) {
            super.onCreate(holder);

            _time = new Time();

            _bandingLevel = BandingUtils.getBandingLevel(Build.MODEL, BandingUtils.BandingLevel.NONE);
        }

        @Override
        public void onDraw(Canvas canvas, Rect bounds) {
            super.onDraw(canvas, bounds);

            // Refreshed before either draw path runs, so both see the current time.
            _time.setToNow();

            if (!_canvasCreated) {
                _canvasCreated = true;

                _canvasWidth = bounds.width();
                _canvasHeight = bounds.height();
                _canvasCenter = new Point(_canvasWidth / 2, _canvasHeight / 2);

                // The chin is the canvas height minus the display height in pixels; for example, a
                // 320 px canvas on a 290 px display gives 30, and equal heights give 0.
                _chin = _canvasHeight - getResources().getDisplayMetrics().heightPixels;

                onCanvasCreated(canvas, bounds);
            }

            if (isInAmbientMode()) {
                drawAmbient(canvas, bounds);
            }
            else {
                drawLive(canvas, bounds);
            }
        }

        @Override
        public void onTimeTick() {
            super.onTimeTick();

            invalidate();
        }

        @Override
        public void onPropertiesChanged(Bundle properties) {
            super.onPropertiesChanged(properties);

            // Each property falls back to false when the bundle does not contain it.
            _lowBitAmbient = properties.getBoolean(PROPERTY_LOW_BIT_AMBIENT, false);
            _burnIn = properties.getBoolean(PROPERTY_BURN_IN_PROTECTION, false);
        }

        @Override
        public void onAmbientModeChanged(boolean inAmbientMode) {
            super.onAmbientModeChanged(inAmbientMode);

            // The subclass hook runs first, so its state is updated before the redraws below.
            onAmbientChanged(inAmbientMode);

            if (inAmbientMode) {
                postInvalidate();
            }

            // Restarts the loop at once, so the new mode is drawn without waiting out a delay
            // scheduled under the old rate.
            if (isVisible()) {
                _updateTimeHandler.removeMessages(UPDATE_TIME);
                _updateTimeHandler.sendEmptyMessage(UPDATE_TIME);
            }

            setUpdateRate(inAmbientMode ? _ambientFrameRate : _liveFrameRate);
            invalidate();
        }

        @Override
        public void onApplyWindowInsets(WindowInsets insets) {
            super.onApplyWindowInsets(insets);

            _isRound = insets.isRound();
        }

        @Override
        public void onInterruptionFilterChanged(int interruptionFilter) {
            super.onInterruptionFilterChanged(interruptionFilter);

            // Only the NONE filter counts as mute; every other filter value unmutes.
            boolean inMuteMode = (interruptionFilter == INTERRUPTION_FILTER_NONE);

            // The hooks and redraw fire only on an actual change.
            if (_mute != inMuteMode) {
                _mute = inMuteMode;

                onMuteChanged();
                invalidate();
            }
        }

        /**
         * Sets the update rate of the watch face
         * @param updateRate The number of frames per second
         */
        private void setUpdateRate(float updateRate) {
            // Converts frames per second to a millisecond period: 30 gives 1000/30 = 33.3,
            // truncated to 33. A rate of 0 gives infinity, which the int cast turns into
            // Integer.MAX_VALUE.
            long newRate = (int) (1000d / updateRate);
            if (newRate != _updateRate) {
                _updateRate = newRate;

                // The loop is restarted only while visible, because onVisibilityChanged starts it
                // when the face appears.
                if (isVisible()) {
                    _updateTimeHandler.removeMessages(UPDATE_TIME);
                    _updateTimeHandler.sendEmptyMessage(UPDATE_TIME);
                }
            }
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);

            if (visible) {
                registerReceiver();

                // The zone may have changed while the receiver was unregistered, so the Time is
                // reset to the current default zone.
                _time.clear(TimeZone.getDefault().getID());
                _time.setToNow();

                _updateTimeHandler.sendEmptyMessage(UPDATE_TIME);

                onVisible();
            }
            else {
                onInvisible();

                // Stops the loop so no frames are scheduled while hidden.
                _updateTimeHandler.removeMessages(UPDATE_TIME);

                unregisterReceiver();
            }
        }

        private void registerReceiver() {
            // Unregisters first so the same receiver is never registered twice.
            if (_registeredTimeZoneReceiver) {
                CoreWatchFaceService.this.unregisterReceiver(_timeZoneReceiver);
            }

            _registeredTimeZoneReceiver = true;
            IntentFilter filter = new IntentFilter(Intent.ACTION_TIMEZONE_CHANGED);
            CoreWatchFaceService.this.registerReceiver(_timeZoneReceiver, filter);
        }

        private void unregisterReceiver() {
            if (_registeredTimeZoneReceiver) {
                _registeredTimeZoneReceiver = false;
                CoreWatchFaceService.this.unregisterReceiver(_timeZoneReceiver);
            }
        }

        @Override
        public void onDestroy() {
            // The receiver is released before the engine is torn down.
            unregisterReceiver();

            super.onDestroy();
        }

        /*----------------------------------PROTECTED FUNCTIONS-------------------------------*/

        protected abstract void onCanvasCreated(Canvas canvas, Rect bounds);

        protected abstract void onAmbientChanged(boolean inAmbientMode);

        protected abstract void drawAmbient(Canvas canvas, Rect bounds);

        protected abstract void drawLive(Canvas canvas, Rect bounds);

        protected abstract void onMuteChanged();

        protected abstract void onVisible();

        protected abstract void onInvisible();

        /*-------------------------------PRIVATE/INTERNAL FUNCTIONS---------------------------*/

        private final Handler _updateTimeHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case UPDATE_TIME:
                        invalidate();

                        // Rescheduling only while visible lets the loop end by itself when the
                        // face is hidden.
                        if (isVisible()) {
                            // Schedule the next update on the next multiple of the update rate
                            long timeMs = System.currentTimeMillis();
                            // Example: with a 33 ms period at timeMs 1000050, the remainder is 18
                            // and the delay is 15, so the next frame lands on 1000065, a multiple
                            // of 33.
                            long delayMs = _updateRate - (timeMs % _updateRate);

                            _updateTimeHandler.sendEmptyMessageDelayed(UPDATE_TIME, delayMs);
                        }

                        break;
                }
            }
        };

        private final BroadcastReceiver _timeZoneReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The broadcast carries the new zone ID in the EXTRA_TIMEZONE extra.
                _time.clear(intent.getStringExtra(Intent.EXTRA_TIMEZONE));
                // Reloads the current time in the new zone, so the next draw shows the local time.
                _time.setToNow();
            }
        };

    }

}
