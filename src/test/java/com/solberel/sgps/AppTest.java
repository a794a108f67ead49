/*
 * Base for Robolectric tests of SgpsActivity. Before each test it copies stub GNSS config files
 * into /data/gnss, clears the activity's static flags and starts the activity, then waits briefly
 * for its startup engine command. Subclasses push GnssStatus and Location updates through the
 * shadow location manager, idling the main looper after each, and read back only the extra
 * commands sent after startup. restart needs a prior start because it reuses the controller.
 */
package com.solberel.sgps;

import static org.robolectric.Shadows.shadowOf;

import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/** Starts the app as the host does and feeds it what the chip would send. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    ActivityController<SgpsActivity> controller;
    SgpsActivity activity;
    ShadowGnssLocationManager chip;
    private int commandsAtStart;

    @Before
    public void startApp() throws IOException {
        // Each test gets the same config.xml and supl.xml from stubs/gnss, overwriting whatever a
        // previous test left behind.
        for (String file : new String[] {"config/config.xml", "supl/supl.xml"}) {
            Path target = Paths.get("/data/gnss", file);
            Files.createDirectories(target.getParent());
            Files.copy(Paths.get("stubs/gnss", file), target, StandardCopyOption.REPLACE_EXISTING);
        }
        // These statics outlive a single activity in the same JVM, so they are cleared before
        // every start.
        SgpsActivity.secondTabVisible = false;
        SgpsActivity.gnssEnabled = false;
        SgpsActivity.rtkEnabled = false;
        SgpsActivity.sEngineStatusMode = false;
        SgpsActivity.sNativeStatusMode = false;
        start();
    }

    void start() {
        controller = Robolectric.buildActivity(SgpsActivity.class).setup();
        activity = controller.get();
        chip = Shadow.extract(activity.getSystemService(LocationManager.class));
        // SetupThread applies the saved GNSS mode off the UI thread as the app starts
        int before = chip.getExtraCommands().size();
        // Polls at most 250 times at 20 ms, about five seconds, and stops as soon as the command
        // count changes; a timeout does not fail the test.
        for (int wait = 0; wait < 250 && chip.getExtraCommands().size() == before; wait++) {
            sleep(20);
        }
        // The extra pause and looper idle let work that follows the startup command settle before
        // the baseline is taken.
        sleep(50);
        idle();
        // This baseline is why commands() leaves out anything sent during startup.
        commandsAtStart = chip.getExtraCommands().size();
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // An interrupt becomes a test failure instead of being swallowed.
            throw new AssertionError(e);
        }
    }

    void restart() {
        // start() resets the baseline but not the static flags, so statics set during the test
        // carry into the new activity.
        controller.pause().stop().destroy();
        start();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Satellites as {constellation, svid, cn0, used (1) or not (0)}. */
    void status(int[]... satellites) {
        GnssStatus.Builder builder = new GnssStatus.Builder();
        for (int[] s : satellites) {
            // Elevation and azimuth are fixed at 45 and 90, and only s[3] equal to 1 marks the
            // satellite as used in the fix.
            builder.addSatellite(s[0], s[1], s[2], 45, 90, true, true, s[3] == 1, false, 0, false, 0);
        }
        chip.simulateGnssStatus(builder.build());
        idle();
    }

    void location(double latitude, double longitude) {
        Location location = new Location("gps");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        chip.simulateLocation(location);
        idle();
    }

    /** Commands sent to the engine since the start, as text: the command, then a reset's flags. */
    List<String> commands() {
        List<String> out = new ArrayList<>();
        List<ShadowGnssLocationManager.ExtraCommand> all = chip.getExtraCommands();
        for (ShadowGnssLocationManager.ExtraCommand c : all.subList(commandsAtStart, all.size())) {
            Bundle extras = c.extras;
            // Only extras keys are listed, sorted by the TreeSet; keys b and a become "cmd [a,
            // b]".
            out.add(extras == null ? c.command : c.command + " " + new java.util.TreeSet<>(extras.keySet()));
        }
        return out;
    }

    static String read(File file) throws IOException {
        // Decodes with the platform default charset.
        return new String(Files.readAllBytes(file.toPath()));
    }

    static String text(android.widget.TextView view) {
        return view.getText().toString();
    }
}
