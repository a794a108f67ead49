/*
 * Covers NMEA logging: Start and Stop record sentences to a Nmealog_ file, the NMEA tab shows them
 * only while visible, Save writes a NmeaSave_ copy, and the screen log is trimmed to whole
 * screens. Other tests flip debug properties and check that with RTK on sentences go to an
 * nmea_record file and a stage result is toasted.
 */
package com.solberel.sgps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemProperties;
import android.widget.TabHost;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class NmeaTest extends AppTest {
    /**
     * Feeds one sentence with timestamp 1000 and idles so the activity handles it.
     */
    private void nmea(String sentence) {
        chip.simulateNmeaMessage(sentence, 1000L);
        idle();
    }

    /**
     * Fails unless exactly one file with the prefix exists in the external files directory.
     */
    private File onlyFile(String prefix) {
        File[] files = activity.getExternalFilesDir(null).listFiles((dir, name) -> name.startsWith(prefix));
        assertEquals(1, files.length);
        return files[0];
    }

    @Test
    public void startFiveSentencesStopSavesThemAndShowsThemOnTheNmeaTab() throws Exception {
        ((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTabByTag("NMEA");
        activity.nmeaStartButton.performClick();
        assertFalse(activity.nmeaStartButton.isEnabled());
        assertTrue(activity.nmeaStopButton.isEnabled());
        StringBuilder fed = new StringBuilder();
        for (int i = 1; i <= 5; i++) {
            // Sentences differ only in time and check digit; file and screen must match them
            // exactly, CR LF included.
            String sentence = "$GPGGA,00000" + i + ",3114.0,N,12128.0,E,1,05,1.0,10.0,M,0,M,,*4" + i + "\r\n";
            fed.append(sentence);
            nmea(sentence);
        }
        activity.nmeaStopButton.performClick();
        assertTrue(activity.nmeaStartButton.isEnabled());
        assertFalse(activity.nmeaStopButton.isEnabled());
        // A sentence after Stop reaches neither file nor screen.
        nmea("$GPGSA,after,stop\r\n");
        assertEquals(fed.toString(), read(onlyFile("Nmealog_")));
        assertEquals(fed.toString(), text(activity.nmeaLogText));
        assertEquals("GPS version: stand-in 1.0", text(activity.versionView));

        activity.nmeaSaveButton.performClick();
        assertEquals(fed.toString(), read(onlyFile("NmeaSave_")));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("NMEA log saved to "));
        activity.nmeaClearButton.performClick();
        // Clear leaves a notice line, not empty text.
        assertEquals("NMEA log cleared\n", text(activity.nmeaLogText));
    }

    @Test
    public void sentencesReachTheScreenOnlyWhileTheNmeaTabShows() throws Exception {
        activity.nmeaStartButton.performClick();
        nmea("$GPRMC,1\r\n");
        // A sentence arriving while another tab shows goes to the file but not to the screen.
        assertEquals("", text(activity.nmeaLogText));
        ((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTabByTag("NMEA");
        nmea("$GPRMC,2\r\n");
        assertEquals("$GPRMC,2\r\n", text(activity.nmeaLogText));
        activity.nmeaStopButton.performClick();
        assertEquals("$GPRMC,1\r\n$GPRMC,2\r\n", read(onlyFile("Nmealog_")));
    }

    @Test
    public void longLogIsTrimmedToItsScreens() {
        ((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTabByTag("NMEA");
        activity.nmeaStartButton.performClick();
        for (int i = 0; i < 400; i++) {
            activity.nmeaLogText.append("$GPGSV,3,1,12,01,40,083,46," + i + "\n");
        }
        // Measuring the scroll view 400 px high sets the screen height used for trimming.
        activity.nmeaScrollView.measure(android.view.View.MeasureSpec.makeMeasureSpec(320, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(400, android.view.View.MeasureSpec.EXACTLY));
        int lineHeight = activity.nmeaLogText.getLineHeight();
        activity.logRunnable.run();
        int kept = (400 / lineHeight) * activity.nmeaMaxScreens;
        String log = text(activity.nmeaLogText);
        assertTrue(log.startsWith("$GPGSV,3,1"));
        assertTrue(log.endsWith(",399\n"));
        assertEquals(kept, log.split("\n").length, 1);
    }

    @Test
    public void debugTogglesFlipTheirProperties() {
        activity.dbgSocketButton.performClick();
        // dbg2socket goes from 0 to 1 and debug_nmea from on to 0; the socket label survives
        // restart.
        assertEquals("1", SystemProperties.get("debug.dbg2socket"));
        assertEquals("Stop dbg2socket", text(activity.dbgSocketButton));
        activity.debugDdmsButton.performClick();
        assertEquals("0", SystemProperties.get("debug.debug_nmea"));
        assertEquals("Debug to DDMS: off", text(activity.debugDdmsButton));
        restart();
        assertEquals("Stop dbg2socket", text(activity.dbgSocketButton));
        activity.dbgSocketButton.performClick();
        assertEquals("0", SystemProperties.get("debug.dbg2socket"));
    }

    @Test
    public void recorderRecordsWhileRtkIsOnAndShowsStageResults() throws Exception {
        // The sentence before RTK is on is not recorded; the switch takes effect after restart.
        nmea("$GPGGA,before\r\n");
        ((android.widget.CompoundButton) activity.findViewById(R.id.switch_rtk)).setChecked(true);
        restart();
        assertTrue(SgpsActivity.rtkEnabled);
        nmea("$GPGGA,1\r\n");
        nmea("$PSPRD,00,9,1,FIX-OK\r\n");
        assertEquals("$GPGGA,1\r\n$PSPRD,00,9,1,FIX-OK\r\n", read(onlyFile("nmea_record")));
        // The $PSPRD,00,9 sentence is recorded like the others and its last field is toasted as
        // the stage result.
        assertEquals("Stage result: FIX-OK", ShadowToast.getTextOfLatestToast());
    }
}
