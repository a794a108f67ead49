/*
 * Checks the main tab: tab setup, the switch that adds and removes the location listener, and how
 * satellite status, first-fix events and locations become on-screen text, counters and
 * per-constellation bitmasks. GNSS events come from the chip shadow and the status() helper, each
 * status array giving constellation, satellite number, signal and a used flag; looper idling or
 * direct onTimerTick calls take the place of elapsed time. Lifecycle checks cover the wake lock,
 * the static pause and stop flags, and that destroy removes receivers and GNSS status listeners.
 */
package com.solberel.sgps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.GnssStatus;
import android.location.LocationManager;
import android.os.PowerManager;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;

import java.time.Duration;

public class MainTabTest extends AppTest {
    private static final int GPS = GnssStatus.CONSTELLATION_GPS;
    private static final int GLONASS = GnssStatus.CONSTELLATION_GLONASS;

    /**
     * Finds a TextView by id and returns its text; several tests pass raw id numbers.
     */
    private String view(int id) {
        return text((TextView) activity.findViewById(id));
    }

    @Test
    public void startsWithTabsTtffAndSatelliteViews() {
        TabHost tabs = activity.findViewById(android.R.id.tabhost);
        assertEquals("Main", tabs.getCurrentTabTag());
        tabs.setCurrentTabByTag("NMEA");
        assertEquals("NMEA", tabs.getCurrentTabTag());
        assertNotNull(activity.findViewById(0x7f0a00b0));
        assertTrue(activity.findViewById(R.id.satellite_view) instanceof SatelliteSignalView);
        assertEquals("Provider gps enabled", view(0x7f0a00ae));
    }

    @Test
    public void switchSatellitesFirstFixAndLocationsReachTheScreen() {
        activity.sgpsSwitch.setChecked(true);
        idle();
        // Switching on registers exactly one location listener.
        assertEquals(1, shadowOf(activity.locationManager).getLocationUpdateListeners().size());
        chip.simulateGnssStatusStarted();
        idle();
        assertEquals("GPS started", view(0x7f0a00af));
        status(new int[] {GPS, 5, 40, 1}, new int[] {GPS, 12, 30, 0}, new int[] {GLONASS, 6, 35, 1});
        // With two of the three satellites used, the state reads Fixed.
        assertEquals("Fixed", view(0x7f0a00af));
        int[] prns = new int[352];
        float[] snrs = new float[352];
        int[] mask = new int[11];
        // calculate fills the arrays and returns the count, 3. GLONASS 6 appears as 70, and the
        // used mask sets bit (number - 1) % 32 of word (number - 1) / 32: bit 4 of word 0 for GPS
        // 5, bit 5 of word 2 for 70.
        assertEquals(3, activity.calculate(prns, snrs, null, null, 0, 0, mask));
        assertEquals(70, prns[2]);
        assertEquals(40f, snrs[0], 0f);
        assertEquals(1 << 4, mask[0]);
        assertEquals(1 << 5, mask[2]);

        chip.simulateGnssStatusFirstFix(1234);
        idle();
        TextView ttff = activity.findViewById(0x7f0a00b0);
        assertEquals("1234 ms", text(ttff));
        // The reported TTFF replaces the running count and is drawn in opaque green.
        assertEquals(0xFF00FF00, ttff.getCurrentTextColor());
        assertEquals("First fix", view(0x7f0a00af));

        // Two fixes 0.001 degrees of latitude apart: one view shows 31.2314, another keeps
        // 31.2304, and the distance reads about 111 m.
        location(31.2304, 121.4737);
        location(31.2314, 121.4737);
        assertEquals("31.2314", view(0x7f0a00b6));
        assertEquals("121.4737", view(0x7f0a00b7));
        assertEquals("31.2304", view(0x7f0a00b3));
        assertEquals(111.2, Double.parseDouble(view(0x7f0a00bf)), 0.5);
        assertEquals("1234 ms", text(ttff));

        // Switching off removes the listener and resets both TTFF views to 0 ms.
        activity.sgpsSwitch.setChecked(false);
        idle();
        assertTrue(shadowOf(activity.locationManager).getLocationUpdateListeners().isEmpty());
        assertEquals("0 ms", text(ttff));
        assertEquals("0 ms", view(0x7f0a00b5));
    }

    @Test
    public void ttffCountsUntilAFixIsReported() {
        activity.sgpsSwitch.setChecked(true);
        idle();
        TextView ttff = activity.findViewById(0x7f0a00b0);
        // Without a fix the value counts up: 500 ms at once, 1500 ms a second later, drawn in
        // opaque red.
        assertEquals("500 ms", text(ttff));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("1500 ms", text(ttff));
        assertEquals(0xFFFF0000, ttff.getCurrentTextColor());
        assertEquals("1500 ms", view(0x7f0a00b5));
        status(new int[] {GPS, 5, 40, 1});
        chip.simulateGnssStatusFirstFix(1800);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("1800 ms", text(ttff));
        // The 1800 ms fix replaces the red count, while the other view keeps counting to 2500 ms.
        assertEquals("2500 ms", view(0x7f0a00b5));
    }

    @Test
    public void usedInFixMaskReadsEachWord() {
        // GPS 32 sits at the top bit of word 0 and GLONASS 1 counts as 65; isUsedInFix(0) holds
        // while any satellite is used and fails once none is.
        status(new int[] {GPS, 32, 40, 1}, new int[] {GPS, 1, 30, 0}, new int[] {GLONASS, 1, 35, 1});
        assertTrue(activity.isUsedInFix(32));
        assertFalse(activity.isUsedInFix(1));
        assertTrue(activity.isUsedInFix(65));
        assertFalse(activity.isUsedInFix(33));
        assertTrue(activity.isUsedInFix(0));
        status(new int[] {GPS, 32, 40, 0});
        assertFalse(activity.isUsedInFix(0));
        assertEquals("Searching, no satellite in use", view(0x7f0a00af));
    }

    @Test
    public void topSnrAveragesTheStrongestInItsWindow() {
        activity.sgpsSwitch.setChecked(true);
        chip.simulateGnssStatusStarted();
        idle();
        chip.simulateGnssStatusFirstFix(5000);
        idle();
        // Samples with the start moved back 90 s count, those at 200 s do not: satellite 9
        // averages (44 + 47) / 2 = 45.5, shown as 45, and satellite 7 averages 30.5, shown as 30.
        activity.startSearchTime = System.currentTimeMillis() - 90000L;
        status(new int[] {GPS, 7, 30, 1}, new int[] {GPS, 9, 44, 1});
        status(new int[] {GPS, 7, 31, 1}, new int[] {GPS, 9, 47, 1});
        activity.startSearchTime = System.currentTimeMillis() - 200000L;
        status(new int[] {GPS, 7, 10, 1}, new int[] {GPS, 9, 10, 1});
        location(31.0, 121.0);
        assertEquals("9,45  7,30  0,  0,  0,", text(activity.topSnrView).trim());
    }

    @Test
    public void barsClearWhenStatusReportsStop() {
        status(new int[] {GPS, 5, 40, 1});
        // Nine ticks without status keep the satellite; fresh status zeroes statusMissCount, and
        // ten ticks then clear it so calculate returns 0.
        for (int tick = 0; tick < 9; tick++) {
            activity.onTimerTick();
        }
        assertEquals(1, activity.calculate(new int[352], new float[352], null, null, 0, 0, new int[11]));
        status(new int[] {GPS, 5, 40, 1});
        assertEquals(0, activity.statusMissCount);
        for (int tick = 0; tick < 10; tick++) {
            activity.onTimerTick();
        }
        assertEquals(0, activity.calculate(new int[352], new float[352], null, null, 0, 0, new int[11]));
    }

    @Test
    public void gpsOffAtStartOffersLocationSettings() {
        // With GPS off before restart, the dialog's positive button opens location settings and
        // the activity stays open.
        shadowOf(activity.locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        restart();
        assertEquals("Provider gps disabled", view(0x7f0a00ae));
        ShadowAlertDialog.getLatestAlertDialog().getButton(-1).performClick();
        idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.settings.Settings$LocationSettingsActivity", settings.getComponent().getClassName());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void tabsAndLifecycleKeepTheirFlags() {
        TabHost tabs = activity.findViewById(android.R.id.tabhost);
        // Selecting a tab updates the static secondTabVisible flag and the instance selection
        // flags.
        tabs.setCurrentTabByTag("NMEA");
        assertTrue(SgpsActivity.secondTabVisible);
        assertFalse(activity.mainTabSelected);
        tabs.setCurrentTabByTag("Main");
        assertFalse(activity.secondTabSelected);
        assertTrue(activity.mainTabSelected);

        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        // The wake lock is held while resumed and released on pause.
        assertTrue(lock.isHeld());
        controller.pause();
        assertTrue(SgpsActivity.paused);
        assertFalse(lock.isHeld());
        controller.stop();
        assertTrue(SgpsActivity.stopped);
        // One application receiver stays registered until destroy.
        assertEquals(1, shadowOf(activity.getApplication()).getRegisteredReceivers().size());
        controller.destroy();
        assertTrue(shadowOf(activity.getApplication()).getRegisteredReceivers().isEmpty());
        assertTrue(chip.getGpsStatusListeners().isEmpty());
        // A newly built activity starts with the static paused and stopped flags false.
        controller = org.robolectric.Robolectric.buildActivity(SgpsActivity.class).setup();
        assertFalse(SgpsActivity.paused);
        assertFalse(SgpsActivity.stopped);
    }
}
