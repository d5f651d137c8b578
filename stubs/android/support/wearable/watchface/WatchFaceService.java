/*
 * Stand-in for the Wear watch-face framework (android.support.wearable), which no registry here
 * serves: only the constants that this app reads. See README.md.
 */
package android.support.wearable.watchface;

import android.service.wallpaper.WallpaperService;

public abstract class WatchFaceService extends WallpaperService {

    /** Properties key: the screen has fewer bits per pixel in ambient mode. */
    public static final String PROPERTY_LOW_BIT_AMBIENT = "low_bit_ambient";

    /** Properties key: the screen needs burn-in protection in ambient mode. */
    public static final String PROPERTY_BURN_IN_PROTECTION = "burn_in_protection";

    /** The interruption filter that lets nothing through, as in NotificationManager. */
    public static final int INTERRUPTION_FILTER_NONE = 3;
}
