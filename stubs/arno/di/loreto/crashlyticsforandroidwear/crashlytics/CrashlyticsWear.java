/*
 * Stand-in for the CrashlyticsForAndroidWear crash reporter, which no registry here serves: no
 * report leaves the watch. init installs an uncaught-exception handler that logs the crash and
 * hands it on to the handler that was there before. See README.md.
 */
package arno.di.loreto.crashlyticsforandroidwear.crashlytics;

import android.content.Context;
import android.util.Log;

public class CrashlyticsWear {

    private static final String TAG = CrashlyticsWear.class.getSimpleName();

    public static void init(Context context) {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // Each engine calls init; the handler is installed once.
        if (previous instanceof Reporter) {
            return;
        }
        Thread.setDefaultUncaughtExceptionHandler(new Reporter(previous));
    }

    private static class Reporter implements Thread.UncaughtExceptionHandler {

        private final Thread.UncaughtExceptionHandler previous;

        Reporter(Thread.UncaughtExceptionHandler previous) {
            this.previous = previous;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable throwable) {
            Log.e(TAG, "Crash in thread " + thread.getName(), throwable);
            if (previous != null) {
                previous.uncaughtException(thread, throwable);
            }
        }
    }
}
