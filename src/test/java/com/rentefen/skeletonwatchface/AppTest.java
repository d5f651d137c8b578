/*
 * Checks that starting the application under Robolectric sets App.INSTANCE to it and makes Joda's
 * zone data usable, including daylight saving rules.
 */
package com.rentefen.skeletonwatchface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppTest
{
    @Test
    public void startSetsInstanceAndLoadsZoneData()
    {
        assertSame(RuntimeEnvironment.getApplication(), App.INSTANCE);

        // The zone data comes from the resources that App.onCreate hands to Joda.
        DateTimeZone berlin = DateTimeZone.forID("Europe/Berlin");
        // Offsets come in milliseconds, so dividing by 3600000 gives hours: Berlin is at 1 in
        // January and at 2 in July.
        assertEquals(1, berlin.getOffset(new DateTime(2026, 1, 15, 12, 0, DateTimeZone.UTC)) / 3600000);
        assertEquals(2, berlin.getOffset(new DateTime(2026, 7, 15, 12, 0, DateTimeZone.UTC)) / 3600000);
    }
}
