/*
 * Records every NMEA sentence it is fed to a file in the app's external files folder while GNSS
 * or RTK is enabled. A $PSPRD stage report of five or more fields is also handed to the attached
 * activity's handler as message 1001 (arg1 1108), which shows its fifth field.
 */
package com.solberel.sgps;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

final class NmeaRecorder {
    private final File file;
    private SgpsActivity target;

    NmeaRecorder(SgpsActivity activity) {
        file = new File(activity.getExternalFilesDir(null), "nmea_record.txt");
    }

    void attach(SgpsActivity activity) {
        target = activity;
    }

    void feed(String nmea) {
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(nmea);
        } catch (IOException e) {
            Log.w("SGPS/Activity", "NmeaRecorder: " + e.getMessage());
        }
        String[] fields = nmea.trim().split(",");
        if (target != null && fields[0].equals("$PSPRD") && fields.length >= 5) {
            target.handler.obtainMessage(1001, 1108, 0, fields).sendToTarget();
        }
    }
}
