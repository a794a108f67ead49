/*
 * Switches the GNSS image mode between two settings when one of two radio buttons is clicked. A
 * click writes GPS-IMG-MODE into config.xml through the activity. Only if that write succeeds does
 * it swap which pair of modem options is enabled, write the matching CP-MODE value and call
 * onImageModeChanged. If the write fails, the options stay as they were and only a debug line is
 * logged.
 */
package com.solberel.sgps;

import android.util.Log;
import android.view.View;

final class GpsModeClickListener implements View.OnClickListener {
    final SgpsActivity activity;

    GpsModeClickListener(SgpsActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        String imageMode;
        // Views are matched by identity against the activity's fields, so a click on any other
        // view does nothing.
        if (v == activity.gnssBdModemRadio) {
            imageMode = "GNSSBDMODEM";
            if (activity.writeConfig("/data/gnss/config/config.xml", "GPS-IMG-MODE", imageMode)) {
                activity.gnssModemPrimaryOption.setEnabled(false);
                activity.gnssModemSecondaryOption.setEnabled(false);
                activity.bdModemPrimaryOption.setEnabled(true);
                activity.bdModemSecondaryOption.setEnabled(true);
                // The CP-MODE write's return value is not checked, and onImageModeChanged runs
                // either way.
                activity.writeConfig("/data/gnss/config/config.xml", "CP-MODE", "011");
                activity.onImageModeChanged();
                return;
            }
            Log.d("SGPS/Activity", "Set GPS-IMG-MODE to GNSSBDMODEM failed.");
        } else if (v == activity.gnssModemRadio) {
            imageMode = "GNSSMODEM";
            if (activity.writeConfig("/data/gnss/config/config.xml", "GPS-IMG-MODE", imageMode)) {
                activity.bdModemPrimaryOption.setEnabled(false);
                activity.bdModemSecondaryOption.setEnabled(false);
                activity.gnssModemPrimaryOption.setEnabled(true);
                activity.gnssModemSecondaryOption.setEnabled(true);
                activity.writeConfig("/data/gnss/config/config.xml", "CP-MODE", "101");
                activity.onImageModeChanged();
                return;
            }
            Log.d("SGPS/Activity", "Set GPS-IMG-MODE to GNSSMODEM failed.");
        }
    }
}
