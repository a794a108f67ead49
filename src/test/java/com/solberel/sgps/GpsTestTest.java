/*
 * Exercises the multi-round GPS test, where each round sends a delete_aiding_data reset, registers
 * for locations and waits for a fix or its timeout. The run advances outside the looper's virtual
 * clock, so helpers poll with real sleeps plus looper idling. They also feed first fixes,
 * satellite status and locations, and save the reference point that distances are measured from.
 * Tests cover a full two-mode run with its per-mode logs and summaries, stopping mid-run, the
 * reference range, summary percentiles, and the dialog shown when a round overruns its period.
 */
package com.solberel.sgps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.location.GnssStatus;
import android.os.Message;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

public class GpsTestTest extends AppTest {
    private static final int GPS = GnssStatus.CONSTELLATION_GPS;

    /**
     * Checks up to 400 times with a 25 ms sleep and a looper idle between checks, about ten
     * seconds in all, then fails if the condition still does not hold.
     */
    private void waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            sleep(25);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Counts any delete_aiding_data command whatever its flags, so the count equals the rounds
     * started across all modes.
     */
    private int resets() {
        return (int) commands().stream().filter(c -> c.startsWith("delete_aiding_data")).count();
    }

    /** Waits for round n of the run to reset the GPS and ask for fixes. */
    private void roundStarts(int n) {
        // Requiring a location listener too means the round has registered for updates, not just
        // sent its reset.
        waitUntil(() -> resets() == n && !shadowOf(activity.locationManager).getLocationUpdateListeners().isEmpty());
    }

    /**
     * Simulates one successful round: three GPS satellites, of which 3 and 9 carry a used flag of
     * 1, the given TTFF, then a fix at the given latitude and the reference longitude.
     */
    private void fix(int ttffMs, double latitude) {
        chip.simulateGnssStatusStarted();
        idle();
        status(new int[] {GPS, 3, 41, 1}, new int[] {GPS, 9, 35, 1}, new int[] {GPS, 17, 20, 0});
        chip.simulateGnssStatusFirstFix(ttffMs);
        idle();
        location(latitude, 121.4737);
        status(new int[] {GPS, 3, 41, 1}, new int[] {GPS, 9, 35, 1}, new int[] {GPS, 17, 20, 0});
    }

    /**
     * Later logs and distances are measured from the point saved here.
     */
    private void saveReference(String latitude, String longitude) {
        activity.latitudeEdit.setText(latitude);
        activity.longitudeEdit.setText(longitude);
        activity.gpsTestSaveButton.performClick();
    }

    @Test
    public void runOverTwoModesLogsRecordsAndSummaries() throws Exception {
        saveReference("31.2304", "121.4737");
        // Two rounds per mode with the first two modes checked give four rounds: Hot 1 and 2, then
        // Cold 1 and 2, each timing out after 2 s.
        activity.testTimesEdit.setText("2");
        activity.testTimeoutEdit.setText("2");
        activity.testIntervalEdit.setText("1");
        activity.modeBox0.setChecked(true);
        activity.modeBox1.setChecked(true);
        activity.gpsTestStartButton.performClick();
        assertFalse(activity.gpsTestStartButton.isEnabled());
        // While the run is active, Save, Start and the mode buttons are disabled and Stop is
        // enabled.
        roundStarts(1);
        assertFalse(activity.gpsTestSaveButton.isEnabled());
        assertTrue(activity.gpsTestStopButton.isEnabled());
        assertFalse(activity.mode0Button.isEnabled());
        assertEquals("Hot 1/2", text(activity.gpsTestProgressView));
        fix(1000, 31.2314);
        roundStarts(2);
        fix(3000, 31.2324);
        // Round 3, the first Cold round, gets no fix and must time out before round 4 starts.
        roundStarts(3);
        assertEquals("Cold", text(activity.modeView));
        roundStarts(4);
        fix(2000, 31.2304);
        waitUntil(() -> activity.gpsTestStartButton.isEnabled());
        idle();
        assertFalse(activity.isGpsTestRunning());
        assertTrue(activity.gpsTestSaveButton.isEnabled());
        assertFalse(activity.gpsTestStopButton.isEnabled());
        assertTrue(activity.mode0Button.isEnabled());
        assertEquals("GPS test finished", ShadowToast.getTextOfLatestToast());

        // Index 1 is the second Hot round's reset and index 2 the first Cold round's, so Hot sends
        // an RTI delete and Cold a wider flag set.
        String[] resetsSent = commands().stream().filter(c -> c.startsWith("delete")).toArray(String[]::new);
        assertEquals("delete_aiding_data [rti]", resetsSent[1]);
        assertEquals("delete_aiding_data [ephemeris, health, iono, position, time, utc]", resetsSent[2]);
        // One log per mode; sorting by name puts the Hot log before the Cold log.
        File[] logs = activity.getExternalFilesDir(null).listFiles((dir, name) -> name.startsWith("GPSTest_"));
        assertEquals(2, logs.length);
        Arrays.sort(logs);
        String hot = read(logs[0]);
        String cold = read(logs[1]);
        // Each log holds one header, the saved reference and one summary block after the TTFF
        // timeoutTimes marker.
        for (String log : new String[] {hot, cold}) {
            assertTrue(log.startsWith("SGPS Autotest"));
            assertEquals(1, log.split("SGPS Autotest").length - 1);
            assertTrue(log.contains("Refence input Latitude : 31.2304 Longitude : 121.4737"));
            assertEquals(2, log.split("TTFF timeoutTimes").length);
        }
        // A fix 0.001 degrees of latitude north of the reference is about 111 m away, hence a
        // three-digit distance starting with 1; 0.002 degrees gives one starting with 2.
        assertTrue(hot.matches("(?s).*\n1 31\\.2314 121\\.4737 1\\d\\d\\.\\d+ 3:41 9:35 17:20 1\\.0 -?\\d+ Hot\n.*"));
        assertTrue(hot.matches("(?s).*\n2 31\\.2324 121\\.4737 2\\d\\d\\.\\d+ 3:41 9:35 17:20 3\\.0 -?\\d+ Hot\n.*"));
        assertFalse(hot.contains("Cold"));
        // The timed-out Cold round is logged as its number and N/A; the Cold fix exactly at the
        // reference gives 0.0 m.
        assertTrue(cold.contains("\n1   N/A\n"));
        assertTrue(cold.matches("(?s).*\n2 31\\.2304 121\\.4737 0\\.0 3:41 9:35 17:20 2\\.0 -?\\d+ Cold\n.*"));
        assertFalse(cold.contains("Hot"));
        String hotSummary = hot.split("TTFF timeoutTimes")[1];
        // Both Hot rounds fixed: TTFFs of 1.0 s and 3.0 s average 2.0 with a max of 3.0, and each
        // round had two used and three visible satellites.
        assertTrue(hotSummary.contains("Success rate          1.0"));
        assertTrue(hotSummary.contains("Average TTFF(s)       2.0"));
        assertTrue(hotSummary.contains("maxTtff is            3.0"));
        assertTrue(hotSummary.contains("USE(TOT)       2        2         2.0"));
        assertTrue(hotSummary.contains("VIEW(GPS)     3         3         3.0"));
        String coldSummary = cold.split("TTFF timeoutTimes")[1];
        // One timeout in two Cold rounds gives a success rate of 0.5, while the averages cover
        // only the fixed round.
        assertTrue(coldSummary.startsWith("     1\nTotle times           2\nSuccess rate          0.5"));
        assertTrue(coldSummary.contains("Average TTFF(s)       2.0"));
        assertTrue(coldSummary.contains("Average distance(m)   0.0"));
        // The screen shows the Cold rounds; 121.4737 stored as a float prints as 121.473701 at six
        // decimals.
        assertTrue(text(activity.autoTestResultView).startsWith("1    N/A\n2     31.230400    121.473701     0.00     2.0\n"));
    }

    @Test
    public void stopEndsTheRunAtOnce() {
        // A 60 s timeout keeps round 1 waiting so Stop lands mid-round; the third mode's reset
        // deletes ephemeris only.
        activity.testTimeoutEdit.setText("60");
        activity.modeBox2.setChecked(true);
        activity.gpsTestStartButton.performClick();
        roundStarts(1);
        assertEquals("delete_aiding_data [ephemeris]", commands().get(commands().size() - 1));
        // Stop shows a dialog while the run ends; once it closes, Start is back and both flags are
        // cleared.
        activity.gpsTestStopButton.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(activity.gpsTestStartButton.isEnabled());
        assertFalse(activity.gpsTestStopping);
        assertFalse(activity.isGpsTestRunning());
    }

    @Test
    public void referenceMustLieWithinRange() {
        // 400 is rejected and nothing is stored; -360 passes, so the bound is inclusive, and it is
        // stored in parsed double form.
        saveReference("400", "121");
        assertEquals("Latitude and longitude must be numbers between -360 and 360", ShadowToast.getTextOfLatestToast());
        assertNull(activity.getSharedPreferences("save.gps", 0).getString("save.gps.latitude", null));
        saveReference("-360", "12.5");
        assertEquals("-360.0", activity.getSharedPreferences("save.gps", 0).getString("save.gps.latitude", null));
    }

    @Test
    public void summaryReadsPercentilesAfterSortingRecordedValues() {
        // The arrays are larger than the ten values; only the first distanceCount and ttffCount
        // entries feed the summary.
        activity.distances = new float[999];
        activity.ttffTimes = new float[999];
        float[] recorded = {40, 10, 100, 20, 70, 30, 90, 60, 50, 80};
        System.arraycopy(recorded, 0, activity.distances, 0, 10);
        System.arraycopy(recorded, 0, activity.ttffTimes, 0, 10);
        activity.distanceCount = 10;
        activity.ttffCount = 10;
        activity.totalTimes = 10;
        // Handing the handler a message with what 1106 builds the summary at once from these
        // arrays.
        activity.handler.handleMessage(Message.obtain(activity.handler, 1106));
        String summary = text(activity.autoTestResultView);
        // Sorted, the values run 10 to 100, giving 60, 90 and 100 for the 68th, 95th percentile
        // and max; TTFF is in milliseconds, so a max of 100 shows as 0.1 s.
        assertTrue(summary.contains("m68FirstDistance is   60.0"));
        assertTrue(summary.contains("m95FirstDistance is   90.0"));
        assertTrue(summary.contains("maxFirstDistance is   100.0"));
        assertTrue(summary.contains("maxTtff is            0.1"));
        // The sort is in place over the recorded entries only: distances[0] becomes 10 while slot
        // 10 stays 0.
        assertEquals(10f, activity.distances[0], 0f);
        assertEquals(0f, activity.distances[10], 0f);
    }

    @Test
    public void exceedQuestionGoesOnOnYesAndEndsOnNo() throws Exception {
        for (int answer : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            activity.gpsTestRunning = true;
            // abortRound runs on its own thread, and the test joins it only after answering the
            // dialog.
            Thread round = new Thread(() -> activity.abortRound(999, 0));
            round.start();
            waitUntil(() -> activity.exceedPeriodDialog != null && activity.exceedPeriodDialog.isShowing());
            activity.exceedPeriodDialog.getButton(answer).performClick();
            idle();
            round.join(2000);
            // Yes keeps the test running and sets continueAfterExceed; No ends it and clears the
            // flag. Neither starts auto-transfer.
            assertEquals(answer == DialogInterface.BUTTON_POSITIVE, activity.isGpsTestRunning());
            assertEquals(answer == DialogInterface.BUTTON_POSITIVE, activity.continueAfterExceed);
        }
        assertFalse(activity.isAutoTransferRunning());
    }
}
