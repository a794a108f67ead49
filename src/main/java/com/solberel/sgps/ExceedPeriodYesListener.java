/*
 * On Yes, records that the run should continue past the exceeded period and restarts it: the GPS
 * test if one is running, otherwise auto transfer.
 */
package com.solberel.sgps;

import android.content.DialogInterface;

final class ExceedPeriodYesListener implements DialogInterface.OnClickListener {
    final AutoTestHandler handler;

    ExceedPeriodYesListener(AutoTestHandler handler) {
        this.handler = handler;
    }

    public void onClick(DialogInterface dialog, int whichButton) {
        handler.activity.continueAfterExceed = true;
        if (handler.activity.isGpsTestRunning()) {
            handler.activity.startGpsTest();
        } else {
            handler.activity.startAutoTransfer();
        }
    }
}
