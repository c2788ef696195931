/*
 * Calls WorkManagerLogger.init with sampling rates given as strings, "1", "0" and "0.2", and reads
 * the static sampled flag after each call. Every init overwrites the flag, so each check must
 * follow its own call.
 */
package work.log;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WorkManagerLoggerTest {
    @Test
    public void samplingRateDecidesTheSample() {
        WorkManagerLogger.init(true, "1", null);
        assertTrue(WorkManagerLogger.sampled);
        WorkManagerLogger.init(true, "0", null);
        assertFalse(WorkManagerLogger.sampled);
        WorkManagerLogger.init(true, "0.2", null);
        assertTrue(WorkManagerLogger.sampled);
    }
}
