/*
 * Stand-in for the Wear watch-face framework's CanvasWatchFaceService, which no registry here
 * serves. The watch calls the Engine's callbacks; here the caller plays the watch. invalidate()
 * posts one draw to the main looper that locks the canvas of the SurfaceHolder given to onCreate,
 * calls onDraw and posts the canvas. See README.md.
 */
package android.support.wearable.watchface;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

public class CanvasWatchFaceService extends WatchFaceService {

    @Override
    public Engine onCreateEngine() {
        return new Engine();
    }

    public class Engine extends WallpaperService.Engine {

        private final Handler handler = new Handler(Looper.getMainLooper());
        private SurfaceHolder holder;
        private boolean ambient;
        private boolean visible;
        private boolean drawPosted;

        private final Runnable drawFrame = new Runnable() {
            @Override
            public void run() {
                drawPosted = false;
                Canvas canvas = holder.lockCanvas();
                if (canvas != null) {
                    try {
                        onDraw(canvas, holder.getSurfaceFrame());
                    } finally {
                        holder.unlockCanvasAndPost(canvas);
                    }
                }
            }
        };

        @Override
        public void onCreate(SurfaceHolder holder) {
            super.onCreate(holder);
            this.holder = holder;
        }

        @Override
        public void onDestroy() {
            handler.removeCallbacks(drawFrame);
            super.onDestroy();
        }

        public void onDraw(Canvas canvas, Rect bounds) {
        }

        /**
         * The draw is posted to the main looper's handler here, while the real engine draws on the
         * next display frame.
         */
        public void invalidate() {
            if (!drawPosted && holder != null) {
                drawPosted = true;
                handler.post(drawFrame);
            }
        }

        public void postInvalidate() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    invalidate();
                }
            });
        }

        public void onTimeTick() {
        }

        public void onPropertiesChanged(Bundle properties) {
        }

        public void onAmbientModeChanged(boolean inAmbientMode) {
            ambient = inAmbientMode;
        }

        public boolean isInAmbientMode() {
            return ambient;
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            this.visible = visible;
        }

        @Override
        public boolean isVisible() {
            return visible;
        }

        public void onInterruptionFilterChanged(int interruptionFilter) {
        }

        public void onPeekCardPositionUpdate(Rect rect) {
        }

        /**
         * The style is dropped here, while the real engine hands it to the system, which uses it
         * for the peek card and the system indicators.
         */
        public void setWatchFaceStyle(WatchFaceStyle style) {
        }
    }
}
