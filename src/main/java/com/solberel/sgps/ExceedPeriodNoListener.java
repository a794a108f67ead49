/*
 * On No, only clears continueAfterExceed on the activity, and no run is started or stopped here.
 */
package com.solberel.sgps;

import android.content.DialogInterface;

final class ExceedPeriodNoListener implements DialogInterface.OnClickListener {
    final AutoTestHandler handler;

    ExceedPeriodNoListener(AutoTestHandler handler) {
        this.handler = handler;
    }

    public void onClick(DialogInterface dialog, int whichButton) {
        handler.activity.continueAfterExceed = false;
    }
}
