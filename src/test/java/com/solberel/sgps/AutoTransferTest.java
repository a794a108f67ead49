/*
 * Drives the auto-transfer loop through Robolectric's paused main looper, advancing virtual time
 * so its timed restarts fire without real waiting. One test checks that each cycle sends one RTI
 * reset and lists its first-fix time, or N/A, once stopped. The other checks that a run outliving
 * its period stops and goes on only if the question dialog is answered Yes.
 */
package com.solberel.sgps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

public class AutoTransferTest extends AppTest {
    /**
     * Runs the main-looper tasks due within the given span of virtual time, so scheduled restarts
     * fire in a fixed order.
     */
    private void advance(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Matches the exact RTI command, so other delete_aiding_data variants are not counted.
     */
    private long rtiResets() {
        return commands().stream().filter(c -> c.equals("delete_aiding_data [rti]")).count();
    }

    @Test
    public void restartsEveryFourthSecondAndReportsEachCycle() {
        activity.autoTransferStartButton.performClick();
        idle();
        assertFalse(activity.autoTransferStartButton.isEnabled());
        assertTrue(activity.autoTransferStopButton.isEnabled());
        assertTrue(activity.isTestBusy());
        // This fix comes before any time passes and is listed for cycle 1; the 1500 ms fix three
        // seconds later is listed for cycle 2.
        chip.simulateGnssStatusFirstFix(1200);
        advance(3);
        chip.simulateGnssStatusFirstFix(1500);
        advance(4);
        advance(4);
        // In all 3 + 4 + 4 + 2 = 13 seconds pass; the third cycle gets no fix and is listed as
        // N/A, with three RTI resets sent.
        advance(2);
        activity.autoTransferStopButton.performClick();
        idle();
        assertEquals("1: 1200 ms\n2: 1500 ms\n3: N/A\n", text(activity.autoTransferResultView));
        assertEquals("Cycles: 3", text(activity.autoTransferCountView));
        assertEquals(3, rtiResets());
        assertTrue(activity.autoTransferStartButton.isEnabled());
        assertFalse(activity.autoTransferStopButton.isEnabled());
        // After Stop no message with what 1003 is pending, both run flags are cleared, and one
        // location listener remains.
        assertFalse(activity.handler.hasMessages(1003));
        assertFalse(activity.isAutoTransferRunning());
        assertFalse(activity.autoTransferStopping);
        assertEquals(1, shadowOf(activity.locationManager).getLocationUpdateListeners().size());
        // Stop clicked again on a finished run leaves it disabled.
        activity.autoTransferStopButton.performClick();
        assertFalse(activity.autoTransferStopButton.isEnabled());
    }

    @Test
    public void pastThePeriodItAsksAndStartsAgainOnlyOnYes() {
        activity.autoTransferStartButton.performClick();
        // 1001 seconds carry the run past its period; it is no longer running while the dialog
        // waits.
        advance(1001);
        assertFalse(activity.isAutoTransferRunning());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(activity.continueAfterExceed);
        assertFalse(activity.isAutoTransferRunning());
        assertTrue(activity.autoTransferStartButton.isEnabled());

        activity.autoTransferStartButton.performClick();
        advance(1001);
        // Yes sets continueAfterExceed and restarts with zero cycles, and another 1001 seconds no
        // longer stop it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.continueAfterExceed);
        assertTrue(activity.isAutoTransferRunning());
        assertEquals(0, activity.autoTransferCycles);
        advance(1001);
        assertTrue(activity.isAutoTransferRunning());
    }
}
