/*
 * Tests the mode buttons, which a timer applies off the UI thread as $PSPRD commands, plus system
 * toggles and option buttons; settle() waits until a given number of commands is recorded. It
 * checks that the last mode is resent at start, that a second click replaces a pending one, and
 * that toggles keep their state across restart.
 */
package com.solberel.sgps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemProperties;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

public class ModeTest extends AppTest {
    /** Waits for the mode timer to apply the count-th mode off the UI thread. */
    private void settle(int count) {
        // Checks every 20 ms for up to 250 tries, about five seconds, then waits 100 ms more and
        // idles so UI changes land.
        for (int i = 0; i < 250 && commands().size() < count; i++) {
            sleep(20);
        }
        sleep(100);
        idle();
    }

    @Test
    public void modesReachTheEngineAndTheLastIsRestoredAtStart() {
        activity.mode3Button.performClick();
        settle(1);
        activity.showCustomSettings();
        // Sub-mode 9 enables the period controls; setting period 5 sends the sub-mode command with
        // 5 appended.
        activity.subMode9Button.performClick();
        assertTrue(activity.periodView.isEnabled());
        assertTrue(activity.periodButton.isEnabled());
        settle(2);
        activity.periodView.setText("5");
        activity.periodButton.performClick();
        settle(3);
        assertEquals(Arrays.asList("$PSPRD,00,2,3", "$PSPRD,00,2,9,1", "$PSPRD,00,2,9,5"), commands());
        // After these commands MINIPVT in the engine config reads FALSE.
        assertEquals("FALSE", activity.getConfigValue(SgpsActivity.ENGINE_CONFIG, "MINIPVT"));
        assertTrue(activity.mode0Button.isEnabled());
        // Restart resends the last command, period included; sub-mode 5 then disables the period
        // field.
        restart();
        List<ShadowGnssLocationManager.ExtraCommand> all = chip.getExtraCommands();
        assertEquals("$PSPRD,00,2,9,5", all.get(all.size() - 1).command);
        activity.subMode5Button.performClick();
        assertFalse(activity.periodView.isEnabled());
    }

    @Test
    public void firstStartAppliesModeOne() {
        List<ShadowGnssLocationManager.ExtraCommand> all = chip.getExtraCommands();
        // With no saved mode, the first start applies mode 1.
        assertEquals("$PSPRD,00,2,1", all.get(all.size() - 1).command);
    }

    @Test
    public void aNewClickCancelsThePendingMode() {
        // Only the second click's mode is sent; the extra 400 ms shows the first is not sent late.
        activity.mode3Button.performClick();
        activity.mode4Button.performClick();
        settle(1);
        sleep(400);
        assertEquals(Arrays.asList("$PSPRD,00,2,4"), commands());
    }

    @Test
    public void systemTogglesFlipTheirPropertiesAndLabels() {
        assertEquals("Hot still: on", text(activity.hotStillButton));
        // Hot still starts on, so a click writes 0 to BEE_enabled; both labels keep their state
        // after restart.
        activity.hotStillButton.performClick();
        assertEquals("0", SystemProperties.get("BEE_enabled"));
        assertEquals("Hot still: off", text(activity.hotStillButton));
        activity.suplLogButton.performClick();
        assertEquals("1", SystemProperties.get("SUPPLOG_enabled"));
        restart();
        assertEquals("Hot still: off", text(activity.hotStillButton));
        assertEquals("SUPL log: on", text(activity.suplLogButton));
    }

    @Test
    public void optionCustomAndTestButtonsShowTheirResult() {
        activity.sgpsSwitch.setChecked(true);
        // Location toasts, once on, end with latitude,longitude.
        activity.optionButton.performClick();
        assertTrue(activity.showLocationToast);
        location(31.5, 121.25);
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("\n31.5,121.25"));
        activity.customButton.performClick();
        assertEquals(View.VISIBLE, activity.customLayout.getVisibility());
        activity.gpsHwTestButton.performClick();
        assertEquals("GPS HW test started", ShadowToast.getTextOfLatestToast());
        activity.gpsJammingButton.performClick();
        // The HW test and jamming buttons send mode 6 commands 1 and 2.
        assertEquals(Arrays.asList("$PSPRD,00,6,1", "$PSPRD,00,6,2"), commands());
    }
}
