/*
 * Handles progress and state messages for the GPS test and auto-transfer runs, dispatching on
 * msg.what. Progress codes pass arg1, and for auto transfer also arg2, to the activity. State
 * codes use arg1 as a flag: 1 enables the start buttons and refreshes both panels, and 0 enables
 * only the stop button. Other codes remove location updates, run an rti reset, or show a Yes/No
 * dialog whose listeners write continueAfterExceed on the activity.
 */
package com.solberel.sgps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

final class AutoTestHandler extends Handler {
    final SgpsActivity activity;

    AutoTestHandler(SgpsActivity activity) {
        this.activity = activity;
    }

    public void handleMessage(Message msg) {
        // stopEnabled starts false and is set only when arg1 is 0, so any other value, such as 2,
        // leaves both the start and stop buttons disabled.
        boolean stopEnabled = false;
        Log.d("SGPS/Activity", "mAutoTestHandler --- handleMessage " + msg.what);
        if (msg.what == 1050) {
            activity.onGpsTestProgress(msg.arg1);
        } else if (msg.what == 1040) {
            activity.gpsTestStartButton.setEnabled(1 == msg.arg1);
            activity.gpsTestSaveButton.setEnabled(1 == msg.arg1);
            if (msg.arg1 == 0) {
                stopEnabled = true;
            }
            activity.gpsTestStopButton.setEnabled(stopEnabled);
            if (msg.arg1 == 1) {
                activity.refreshAutoTransferViews();
                activity.refreshGpsTestViews();
            }
        } else if (msg.what == 1060) {
            if (activity.locationManager != null) {
                activity.locationManager.removeUpdates(activity.locationListener);
            }
        } else if (msg.what == 1090) {
            Bundle gpsStartBundle = new Bundle();
            gpsStartBundle.putBoolean("rti", true);
            activity.resetGps(gpsStartBundle, false, true);
        } else if (msg.what == 1080) {
            // arg1 is stored on the activity before the dialog is built. The shared builder is
            // reused, so each message replaces its buttons and creates a new dialog.
            activity.exceedPeriodArg = msg.arg1;
            activity.dialogBuilder.setPositiveButton("Yes", new ExceedPeriodYesListener(this));
            activity.dialogBuilder.setNegativeButton("No", new ExceedPeriodNoListener(this));
            activity.exceedPeriodDialog = activity.dialogBuilder.create();
            activity.exceedPeriodDialog.setTitle("Exceed period");
            activity.exceedPeriodDialog.setMessage("Exceed period!Are you want to continue?");
            // The dialog is shown only while the activity isn't finishing, which keeps show() off
            // a window that is being torn down.
            if (!activity.isFinishing()) {
                activity.exceedPeriodDialog.show();
            } else {
                Log.d("SGPS/Activity", "SgpsActivity has Destroyed.");
            }
        } else if (msg.what == 1010) {
            activity.onAutoTransferProgress(msg.arg1, msg.arg2);
        } else if (msg.what == 1008) {
            activity.autoTransferStartButton.setEnabled(1 == msg.arg1);
            if (msg.arg1 == 0) {
                stopEnabled = true;
            }
            activity.autoTransferStopButton.setEnabled(stopEnabled);
            if (msg.arg1 == 1) {
                activity.refreshGpsTestViews();
                activity.refreshAutoTransferViews();
            }
        }
    }
}
