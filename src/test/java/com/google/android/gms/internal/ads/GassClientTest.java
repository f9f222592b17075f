/*
 * Checks that GassClient.getResponse, given a 5000 ms limit, returns a result with flags 32768
 * within 2000 ms instead of waiting out the limit.
 */
package com.google.android.gms.internal.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GassClientTest {
    @Test
    public void failedConnectionGivesTheFallbackAtOnce() {
        long start = System.nanoTime();
        zzcf.zza result = new GassClient(RuntimeEnvironment.getApplication(), "com.fennero.bluelightfilter", "token").getResponse(5000);
        assertEquals(32768L, result.flags);
        // Elapsed nanoseconds divided by 1_000_000 give milliseconds.
        assertTrue((System.nanoTime() - start) / 1_000_000 < 2000);
    }
}
