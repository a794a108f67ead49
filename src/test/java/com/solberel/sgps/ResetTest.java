/*
 * Checks reset and start buttons: each sends one delete_aiding_data command with its flags and
 * disables Start, and after 200 ms of looper time the activity is listening for locations again.
 * It also covers the saved start mode, resets dropped while auto-transfer runs, the engine status
 * restart path and plain command buttons.
 */
package com.solberel.sgps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.GnssStatus;
import android.os.Looper;
import android.widget.CompoundButton;

import org.junit.Test;

import java.time.Duration;
import java.util.Arrays;

public class ResetTest extends AppTest {
    private static final String COLD = "delete_aiding_data [ephemeris, health, iono, position, time, utc]";

    private void clickAndRestart(android.view.View button) {
        button.performClick();
        assertFalse(activity.startButton.isEnabled());
        // Start stays disabled until 200 ms of looper time pass; then the buttons are enabled and
        // startRequested is cleared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(activity.hotStartButton.isEnabled());
        assertTrue(activity.startButton.isEnabled());
        assertFalse(activity.startRequested);
    }

    @Test
    public void resetsAndStartSendTheirFlagsThenRestart() {
        // Cold, full and warm, chosen by radio and sent by Start, go out in that order with their
        // flag sets.
        clickAndRestart(activity.coldStartButton);
        clickAndRestart(activity.fullStartButton);
        activity.warmRadio.performClick();
        clickAndRestart(activity.startButton);
        assertEquals(Arrays.asList(COLD, "delete_aiding_data [all]", "delete_aiding_data [ephemeris]"), commands());
        // After the restarts TTFF shows N/A, one listener is registered and the counter reads 500
        // ms.
        assertEquals("N/A", text(activity.ttffText));
        assertEquals(1, shadowOf(activity.locationManager).getLocationUpdateListeners().size());
        assertEquals("500 ms", text(activity.findViewById(R.id.ttff_value)));
    }

    @Test
    public void savedStartModeIsCheckedAtStart() {
        activity.coldRadio.performClick();
        activity.autoFullRadio.performClick();
        // Radio choices survive restart, so Start with cold chosen sends the cold flag set.
        restart();
        assertTrue(activity.coldRadio.isChecked());
        assertTrue(activity.autoFullRadio.isChecked());
        activity.startButton.performClick();
        assertEquals(Arrays.asList(COLD), commands());
    }

    @Test
    public void resetsAreDroppedWhileATestRuns() {
        // With autoTransferRunning set, hot start, restart and Start send nothing.
        activity.autoTransferRunning = true;
        activity.hotStartButton.performClick();
        activity.restartButton.performClick();
        activity.startButton.performClick();
        assertTrue(commands().isEmpty());
    }

    @Test
    public void statusModeRestartsThroughTheEnginePath() {
        SgpsActivity.sEngineStatusMode = true;
        // In engine status mode a status fills cn0Text as number:signal; restart clears it and
        // sends its own flag set.
        status(new int[] {GnssStatus.CONSTELLATION_GPS, 5, 40, 1});
        assertEquals("5:40", activity.cn0Text);
        activity.restartButton.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("", activity.cn0Text);
        assertEquals(1, shadowOf(activity.locationManager).getLocationUpdateListeners().size());
        assertEquals(Arrays.asList("delete_aiding_data [almanac, ephemeris, iono, position, time, utc]"), commands());
    }

    @Test
    public void commandButtonsSendTheirText() {
        activity.assertButton.performClick();
        // Assert disables itself after one click; the RTD switch sends 4,1 on and 4,2 off.
        assertFalse(activity.assertButton.isEnabled());
        activity.command71Button.performClick();
        activity.command72Button.performClick();
        CompoundButton rtd = activity.findViewById(R.id.switch_rtd);
        rtd.setChecked(true);
        rtd.setChecked(false);
        assertEquals(Arrays.asList("$PSPRD,00,5,1", "$PSPRD,00,7,1", "$PSPRD,00,7,2", "$PSPRD,00,4,1", "$PSPRD,00,4,2"),
                commands());
    }
}
