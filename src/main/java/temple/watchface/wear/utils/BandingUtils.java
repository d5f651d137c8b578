package temple.watchface.wear.utils;

/**
 * Colour banding of a watch model's display.
 */
public final class BandingUtils
{
    public enum BandingLevel
    {
        NONE
    }

    /**
     * No model is known to band, so every model gets the fallback.
     */
    public static BandingLevel getBandingLevel(String model, BandingLevel fallback) {
        return fallback;
    }

}
