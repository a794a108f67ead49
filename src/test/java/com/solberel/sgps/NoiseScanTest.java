/*
 * Tests the RSSI noise scan, fed $RD_RSSI sentences. Arming checks the switch, period, times and
 * max Y; each round of period samples is then averaged in decibels and logged to an RSSI_ file,
 * and the scan stops by itself after the set number of rounds. The chart keeps a rolling window of
 * sample values.
 */
package com.solberel.sgps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

public class NoiseScanTest extends AppTest {
    /**
     * Sends one $RD_RSSI sentence carrying the raw value.
     */
    private void rssi(int value) {
        chip.simulateNmeaMessage("$RD_RSSI," + value + ",0\r\n", 1000L);
        idle();
    }

    private void arm(String period, String times, String maxY) {
        activity.noisePeriodEdit.setText(period);
        activity.noiseTimesEdit.setText(times);
        activity.noiseMaxYEdit.setText(maxY);
        activity.noiseScanButton.performClick();
    }

    private File[] logs() {
        return activity.getExternalFilesDir(null).listFiles((dir, name) -> name.startsWith("RSSI_"));
    }

    @Test
    public void scanAveragesEachRoundLogsAndEndsByItself() throws Exception {
        activity.sgpsSwitch.setChecked(true);
        // Period 3 and times 2 make two rounds from six samples; the seventh comes after the scan
        // ends.
        arm("3", "2", "150");
        assertEquals("Stop", text(activity.noiseScanButton));
        // Clearing Max Y after arming leaves the running scan alone.
        activity.noiseMaxYEdit.setText("");
        int[] values = {100, 1000, 10, 10, 100, 1000};
        for (int value : values) {
            rssi(value);
        }
        rssi(100);
        // Each round of 100, 1000 and 10 gives 40, 60 and 20 dB, averaging (40 + 60 + 20) / 3 =
        // 40.0.
        assertEquals(Arrays.asList(40.0, 40.0), activity.rssiAverages);
        assertEquals("Average Result per Time: \n1st time:  Average RSSI 40.0dB\r\n2nd time:  Average RSSI 40.0dB\r\n",
                text(activity.noiseResultView));
        assertEquals("Start", text(activity.noiseScanButton));
        assertFalse(activity.noiseScanning);
        String log = read(logs()[0]);
        // Six raw sentences plus two round lines make eight lines; each round's result follows its
        // three samples.
        assertEquals(8, log.split("\r\n").length);
        assertTrue(log.startsWith("$RD_RSSI,100,0\r\n$RD_RSSI,1000,0\r\n$RD_RSSI,10,0\r\n1st time"));
        assertTrue(log.endsWith("2nd time:  Average RSSI 40.0dB\r\n"));
    }

    @Test
    public void fieldsAreCheckedBeforeAScanIsArmed() {
        activity.noiseScanButton.performClick();
        // Checks run in turn: switch, period up to 3600, times up to 100, max Y from 60 to 150 in
        // tens; each failure leaves the scan unarmed and writes no log.
        assertEquals("please turn on SGPS Switch", ShadowToast.getTextOfLatestToast());
        activity.sgpsSwitch.setChecked(true);
        arm("3601", "2", "150");
        assertEquals("The input Period must between 0 and 3600", ShadowToast.getTextOfLatestToast());
        arm("3", "101", "150");
        assertEquals("The input Times must between 0 and 100", ShadowToast.getTextOfLatestToast());
        arm("3", "2", "155");
        assertEquals("The input Max Y must between 60 ~ 150 and can be divided by ten", ShadowToast.getTextOfLatestToast());
        assertEquals("Start", text(activity.noiseScanButton));
        assertEquals(0, logs().length);
    }

    @Test
    public void chartKeepsTheNewestSixtySamplesAndStopClearsThem() {
        activity.sgpsSwitch.setChecked(true);
        // A period of 70 exceeds the 65 samples, so no round ends; yList keeps the newest 60, from
        // 20·log10(106) to 20·log10(165).
        arm("70", "1", "100");
        for (int i = 1; i <= 65; i++) {
            rssi(100 + i);
        }
        assertEquals(60, activity.yList.size());
        assertEquals(20 * Math.log10(106), activity.yList.get(0), 1e-9);
        assertEquals(20 * Math.log10(165), activity.yList.get(59), 1e-9);
        // Drawing the chart onto a 320 by 220 bitmap with a full window must not throw.
        activity.noiseChart.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(320, 220,
                android.graphics.Bitmap.Config.ARGB_8888)));
        // Stopping by hand clears both the raw list and the chart values.
        activity.noiseScanButton.performClick();
        assertEquals("Start", text(activity.noiseScanButton));
        assertTrue(activity.noiseRssiList.isEmpty());
        assertTrue(activity.yList.isEmpty());
    }
}
